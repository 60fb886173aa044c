/*
 * Owns one scan: Create finds the drives and, if any is mounted, builds the proxy and the picker.
 * Start connects the proxy, starts the picker and refreshes the activity every 500 ms on the main
 * thread until IsActivityToFinish holds, and Destroy undoes all of it. Start and
 * IsActivityToFinish need a Create that returned true, because both use the proxy and picker that
 * only such a Create builds.
 */
package com.midadex.library;

import android.os.Handler;
import android.os.Looper;

/**
 * The media scan behind LJMediaScannerActivity, which it refreshes through UpdateUI.
 */
final class LJMediaScanner {

  private static final long UPDATE_INTERVAL_MS = 500;

  private LJMediaScannerActivity activity;
  private StorageDevices storageDevices;
  private MediaScannerProxy mediaScannerProxy;
  private FilePickerThread filePickerThread;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * IsActivityToFinish never turns false again, so the call that showed the finished state is the
   * last.
   */
  private final Runnable updater = new Runnable() {

    public void run() {
      activity.UpdateUI();
      if (!IsActivityToFinish()) handler.postDelayed(this, UPDATE_INTERVAL_MS);
    }
  };

  /**
   * False when no drive is mounted.
   */
  boolean Create(LJMediaScannerActivity _activity) {
    activity = _activity;
    storageDevices = new StorageDevices(activity);
    if (!storageDevices.IsAnyStorageMounted()) return false;
    mediaScannerProxy = new MediaScannerProxy(activity);
    filePickerThread = new FilePickerThread(storageDevices, mediaScannerProxy);
    return true;
  }

  void Start() {
    mediaScannerProxy.Connect();
    filePickerThread.start();
    // The first refresh comes 500 ms after Start, not at once.
    handler.postDelayed(updater, UPDATE_INTERVAL_MS);
  }

  void Destroy() {
    // Safe after a failed Create.
    handler.removeCallbacks(updater);
    // The picker sees the interrupt at its next directory entry and ends without clearing its
    // normal-run flag.
    if (filePickerThread != null) filePickerThread.interrupt();
    if (mediaScannerProxy != null) mediaScannerProxy.Disconnect();
    if (storageDevices != null) storageDevices.Unregister();
  }

  /**
   * True once the picker has ended and every file that it picked has been processed.
   */
  boolean IsActivityToFinish() {
    // Failures count as processed. For example, if the picker ended after picking 5 files and the
    // proxy has 3 successes and 1 failure, the total is 4, so this stays false until one more
    // onScanCompleted arrives.
    return filePickerThread.getState() == Thread.State.TERMINATED &&
        mediaScannerProxy.GetFilesProcessedTotal() == filePickerThread.GetPickedFilesCount();
  }

  MediaScannerProxy GetMediaScannerProxy() {
    return mediaScannerProxy;
  }

  FilePickerThread GetFilePickerThread() {
    return filePickerThread;
  }

  StorageDevices GetStorageDevices() {
    return storageDevices;
  }
}
