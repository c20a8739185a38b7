/*
 * Stand-in for the Tiny image compression library (com.zxy.tiny), which no registry here serves:
 * the answer of a file compression, delivered on the main thread.
 */
package com.zxy.tiny.callback;

public interface FileCallback {
    /** outfile is the path of the compressed JPEG when isSuccess; t is the failure otherwise. */
    void callback(boolean isSuccess, String outfile, Throwable t);
}
