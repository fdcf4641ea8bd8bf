// Stand-in for me.jessyan.progressmanager.body.ProgressInfo (ProgressManager library).
package me.jessyan.progressmanager.body;

/**
 * Holds only the two byte counts, while the library's ProgressInfo also reports an id, speed and
 * percent.
 */
public final class ProgressInfo {
  private final long currentbytes;
  private final long contentLength;

  public ProgressInfo(long currentbytes, long contentLength) {
    this.currentbytes = currentbytes;
    this.contentLength = contentLength;
  }

  public long getCurrentbytes() { return currentbytes; }

  public long getContentLength() { return contentLength; }
}
