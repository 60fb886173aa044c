/*
 * Walks each mounted drive's standard media folders depth first on its own thread, passing every
 * regular file path to MediaScannerProxy.AddFile and counting it. Only this thread writes the
 * count, and the count only rises. Other threads read it, and IsRunNormally, through the volatile
 * fields.
 */
package com.midadex.library;

import android.os.Environment;

import java.io.File;

/**
 * Walks the public media folders of every mounted drive and hands each file to the proxy.
 */
final class FilePickerThread extends Thread {

  private static final String[] BASE_DIRECTORY_TYPES = {
    Environment.DIRECTORY_MUSIC,
    Environment.DIRECTORY_PODCASTS,
    Environment.DIRECTORY_RINGTONES,
    Environment.DIRECTORY_ALARMS,
    Environment.DIRECTORY_NOTIFICATIONS,
    Environment.DIRECTORY_PICTURES,
    Environment.DIRECTORY_MOVIES,
    Environment.DIRECTORY_DOWNLOADS,
    Environment.DIRECTORY_DCIM
  };

  private final StorageDevices storageDevices;
  private final MediaScannerProxy mediaScannerProxy;
  private volatile int iPickedFilesCount;
  private volatile boolean bRunNormally = true;

  FilePickerThread(StorageDevices _storageDevices, MediaScannerProxy _mediaScannerProxy) {
    storageDevices = _storageDevices;
    mediaScannerProxy = _mediaScannerProxy;
  }

  static String[] GetBaseDirectoryTypes() {
    return BASE_DIRECTORY_TYPES;
  }

  @Override
  public void run() {
    try {
      for (StorageMedia s : storageDevices.GetDrives()) {
        for (String dir : BASE_DIRECTORY_TYPES) {
          // Mount state is read again for every folder, so a drive unmounted mid-walk loses only
          // the folders not yet started.
          if (s.IsMounted()) PickFiles(new File(s.GetMountPointPath(), dir));
        }
      }
    } catch (InterruptedException e) {
      // Destroy stopped the walk: not a failure.
    } catch (RuntimeException e) {
      // A runtime failure, such as one thrown by AddFile, ends the whole walk, and the files
      // counted so far stay counted.
      bRunNormally = false;
    }
  }

  /**
   * A file that the proxy refused with an exception is not counted, so nobody waits for it.
   */
  private void PickFiles(File directory) throws InterruptedException {
    File[] files = directory.listFiles();
    // listFiles gives null for a missing or unreadable folder, and such a folder is skipped.
    if (files == null) return;
    for (File file : files) {
      if (isInterrupted()) throw new InterruptedException();
      if (file.isDirectory()) {
        PickFiles(file);
      } else {
        mediaScannerProxy.AddFile(file.getPath());
        iPickedFilesCount++;
      }
    }
  }

  int GetPickedFilesCount() {
    return iPickedFilesCount;
  }

  boolean IsRunNormally() {
    return bRunNormally;
  }
}
