/*
 * Pairs an HTTP status code with the response body text.
 */
package com.syvabex.lockscreen.weather;

public class HttpResult {
  public HttpResult(int statusCode, String body) {
    this.statusCode = statusCode;
    this.body = body;
  }

  public int statusCode;
  public String body;
}
