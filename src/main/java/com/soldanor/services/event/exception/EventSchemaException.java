/*
 * Checked exception with the four standard constructors, taking a message, a cause, both or
 * neither and passing them to Exception unchanged.
 */
package com.soldanor.services.event.exception;

public class EventSchemaException extends Exception {
  private static final long serialVersionUID = 7554682276821974707L;

  public EventSchemaException() {
  }

  public EventSchemaException(String message, Throwable cause) {
    super(message, cause);
  }

  public EventSchemaException(String message) {
    super(message);
  }

  public EventSchemaException(Throwable cause) {
    super(cause);
  }

}
