package com.soldanor.services.event.exception;

public class EventCreationException extends Exception {
  private static final long serialVersionUID = 5138870372406657411L;

  public EventCreationException() {
  }

  public EventCreationException(String message, Throwable cause) {
    super(message, cause);
  }

  public EventCreationException(String message) {
    super(message);
  }

  public EventCreationException(Throwable cause) {
    super(cause);
  }

}
