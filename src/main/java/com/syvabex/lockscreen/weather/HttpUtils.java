/*
 * Performs a blocking HTTP GET and reads the whole response body into a string, decompressing it
 * when the server's Content-Encoding names gzip or deflate. fetch applies a 20-second connect and
 * read timeout. fetchWithTimeout builds the request through openConnection and releases the
 * connection and both streams in its finally block. A null return means no status code was
 * obtained.
 */
package com.syvabex.lockscreen.weather;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class HttpUtils {

  public static HttpResult fetch(String url) {
    return fetchWithTimeout(url, 20000);
  }

  /**
   * Returns null when no response code was read (status stays 0) or the input stream was null. If
   * an exception occurs after the status arrived, it returns that status with a null body. For
   * example, HttpURLConnection.getInputStream throws on a 404, so a result with code 404 comes
   * back.
   */
  public static HttpResult fetchWithTimeout(String url, int timeout) {
    HttpResult result = new HttpResult(0, null);
    HttpResult finalResult = null;
    ByteArrayOutputStream output = null;
    InputStream stream = null;
    HttpURLConnection connection = null;
    try {
      connection = openConnection(url, false, timeout);
      connection.connect();
      result.statusCode = connection.getResponseCode();

      String zipType = connection.getContentEncoding();
      stream = connection.getInputStream();
      if (stream != null) {
        // The check uses contains, not equals, so a header value such as "x-gzip" also selects
        // gzip.
        if (zipType != null && zipType.contains("gzip")) {
          stream = new GZIPInputStream(stream);
        } else if (zipType != null && zipType.contains("deflate")) {
          stream = new InflaterInputStream(stream);
        }

        output = new ByteArrayOutputStream(1024);
        byte buffer[] = new byte[1024];
        int rc;

        while ((rc = stream.read(buffer, 0, buffer.length)) != -1) {
          output.write(buffer, 0, rc);
        }
        output.close();

        // Decodes with the platform default charset, not any charset the server declares.
        result.body = new String(output.toByteArray());
        finalResult = result;
      }
    } catch (Exception e) {
      // keep the status code received before the failure
      finalResult = result;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }

      try {
        if (stream != null) {
          stream.close();
        }
      } catch (Exception e) {
      }
      try {
        if (output != null) {
          output.close();
        }
      } catch (Exception e) {
      }
    }

    if (finalResult != null && finalResult.statusCode == 0) {
      finalResult = null;
    }

    return finalResult;
  }

  private static HttpURLConnection openConnection(String url, boolean postMode, int timeout)
      throws IOException {
    URL uri = new URL(url);
    HttpURLConnection httpConn = (HttpURLConnection) uri.openConnection();
    httpConn.setConnectTimeout(timeout);
    httpConn.setReadTimeout(timeout);
    httpConn.setDoInput(true);
    httpConn.setUseCaches(false);
    httpConn.setRequestProperty("Accept-Encoding", "gzip,deflate");
    httpConn.setRequestProperty("Charset", "utf-8");

    if (postMode) {
      httpConn.setDoOutput(true);
      httpConn.setRequestMethod("POST");
    } else {
      httpConn.setRequestMethod("GET");
    }

    return httpConn;

  }
}
