package com.soldanor.services.event.exception;

public class EventValidationException extends Exception {
  private static final long serialVersionUID = -2291713860441723845L;

  public EventValidationException() {
  }

  public EventValidationException(String message, Throwable cause) {
    super(message, cause);
  }

  public EventValidationException(String message) {
    super(message);
  }

  public EventValidationException(Throwable cause) {
    super(cause);
  }

}
