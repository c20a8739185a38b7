/*
 * Holds a decode outcome: whether it succeeded and the decoded text.
 */
package com.dalrizo.scannerlibrary.codec;

public class ScanResult {
  public final boolean isSucceed;
  public final String content;

  public ScanResult(boolean isSucceed, String message) {
    this.isSucceed = isSucceed;
    this.content = message;
  }
}
