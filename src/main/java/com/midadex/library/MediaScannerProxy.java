/*
 * Queues file paths and keeps at most one scan in flight. AddFile, the connect callback and the
 * completion callback all call ScanNext, which starts the next queued path only when the proxy is
 * connected and idle. Every field is read and written under the object's lock, while Connect alone
 * is unsynchronised and touches only the final connection. Paths added before the connection is up
 * wait in the queue.
 */
package com.midadex.library;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;

import java.util.ArrayDeque;

/**
 * Hands the picked files to the media scanner one at a time. The picker, the scanner's callback
 * thread and the UI use it at once.
 */
final class MediaScannerProxy implements MediaScannerConnection.MediaScannerConnectionClient {

  enum State { CONNECTING, WAIT_DATA, SCANNING, UNRESPONSIVE }

  private static final long UNRESPONSIVE_TIMEOUT_MS = 10000;

  private final MediaScannerConnection connection;
  private final ArrayDeque<String> pendingPaths = new ArrayDeque<String>();
  private boolean bConnected;
  private boolean bScanning;
  private String currentPath;
  private long lScanStartTime;
  private int iFilesProcessedSuccessCount;
  private int iFilesProcessedFailCount;

  MediaScannerProxy(Context context) {
    connection = new MediaScannerConnection(context, this);
  }

  void Connect() {
    connection.connect();
  }

  synchronized void Disconnect() {
    // Once this is cleared, a completion that arrives afterwards still counts but starts no
    // further scan.
    bConnected = false;
    connection.disconnect();
  }

  synchronized void AddFile(String sPath) {
    pendingPaths.add(sPath);
    ScanNext();
  }

  public synchronized void onMediaScannerConnected() {
    bConnected = true;
    ScanNext();
  }

  public synchronized void onScanCompleted(String sPath, Uri uri) {
    // A null Uri still counts as processed, but in the fail count.
    if (uri != null) iFilesProcessedSuccessCount++;
    else iFilesProcessedFailCount++;
    bScanning = false;
    ScanNext();
  }

  private void ScanNext() {
    if (bConnected && !bScanning && !pendingPaths.isEmpty()) {
      String sPath = pendingPaths.poll();
      connection.scanFile(sPath, null);
      currentPath = sPath;
      lScanStartTime = SystemClock.uptimeMillis();
      bScanning = true;
    }
  }

  synchronized int GetFilesProcessedSuccessCount() {
    return iFilesProcessedSuccessCount;
  }

  synchronized int GetFilesProcessedFailCount() {
    return iFilesProcessedFailCount;
  }

  synchronized int GetFilesProcessedTotal() {
    return iFilesProcessedSuccessCount + iFilesProcessedFailCount;
  }

  /**
   * The file being scanned, or the last one while waiting.
   */
  synchronized String GetCurrentPath() {
    return currentPath;
  }

  synchronized State GetState() {
    if (!bConnected) return State.CONNECTING;
    if (!bScanning) return State.WAIT_DATA;
    // For example, a scan started at 1000 ms reads UNRESPONSIVE from 11001 ms, while at exactly
    // 11000 it is still SCANNING. This only reports the stall; nothing cancels the scan.
    if (SystemClock.uptimeMillis() - lScanStartTime > UNRESPONSIVE_TIMEOUT_MS) return State.UNRESPONSIVE;
    return State.SCANNING;
  }
}
