/*
 * Checked exception that carries only a message text, with no underlying cause set.
 */
package com.soldanor.services.event.exception;

public class EventValidationException extends Exception {
  private static final long serialVersionUID = -2291713860441723845L;

  public EventValidationException(String message) {
    super(message);
  }

}
