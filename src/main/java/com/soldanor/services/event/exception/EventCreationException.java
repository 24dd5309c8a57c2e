/*
 * Checked exception that carries only an underlying cause, which getCause returns.
 */
package com.soldanor.services.event.exception;

public class EventCreationException extends Exception {
  private static final long serialVersionUID = 5138870372406657411L;

  public EventCreationException(Throwable cause) {
    super(cause);
  }

}
