package com.ixneren.common;

import com.google.gson.Gson;

/**
 * An e-mail for the app's server to send; field names form its JSON format.
 */
public class MailMessage {
  private String from;
  /**
   * Comma-separated addresses.
   */
  private String to;
  private String subject;
  private String body;
  private boolean html;
  private String replyTo;

  public MailMessage(String from, String to, String subject, String body, boolean html) {
    this.from = from;
    this.to = to;
    this.subject = subject;
    this.body = body;
    this.html = html;
  }

  public void setReplyTo(String replyTo) {
    this.replyTo = replyTo;
  }

  public String toJson() {
    // A new Gson is built on every call. It writes the private fields, and it leaves out the null
    // ones such as an unset replyTo.
    return new Gson().toJson(this);
  }
}
