package com.norvino;

/**
 * An error of the app's own, with a message that may be shown to the user and one for the log.
 */
public class SimonException extends Exception {

  private final String mUserMessage;

  public SimonException(String userMessage, String devMessage) {
    super(devMessage);
    mUserMessage = userMessage;
  }

  public String getUserMessage() {
    return mUserMessage;
  }
}
