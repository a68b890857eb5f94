/*
 * Output sink for a download. Each chunk is written to the file, counted in the task's resume
 * record, and then reported as progress with the received and total byte counts.
 */
package com.huawei.hms.update.ota;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

// writes the download into the file, advances the resume record and reports progress
class DownloadOutputStream extends OutputStream {
  private static final int STATUS_DOWNLOADING = 100;

  private final OtaUpdater.DownloadTask task;
  private final RandomAccessFile file;

  DownloadOutputStream(OtaUpdater.DownloadTask task, RandomAccessFile file) {
    this.task = task;
    this.file = file;
  }

  @Override
  public void write(int b) throws IOException {
    write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    // The file is written before the record is advanced, so the record never counts bytes the file
    // does not hold.
    file.write(b, off, len);
    task.resumeRecord.advance(len);
    task.reportProgress(STATUS_DOWNLOADING, task.resumeRecord.getReceived(), task.resumeRecord.getSize());
  }
}
