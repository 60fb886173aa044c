/*
 * Builds, only at construction, a StorageMedia for every volume StorageManager reports, counting
 * mounted or mounted read-only as mounted. It also registers a receiver that marks a matching
 * drive unmounted on unmount, eject or removal broadcasts. After construction the list never
 * changes size; only the flags inside it change. Unregister releases the receiver.
 */
package com.midadex.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One StorageMedia per storage volume; a receiver marks those that get unmounted or removed.
 */
final class StorageDevices {

  private final Context context;
  private final List<StorageMedia> drives = new ArrayList<StorageMedia>();
  private final BroadcastReceiver unmountReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context c, Intent intent) {
      // Matching is by exact path, so a volume with no directory, and so a null path, is never
      // matched.
      String sPath = intent.getData().getPath();
      for (StorageMedia s : drives) {
        if (sPath.equals(s.GetMountPointPath())) s.SetUnmounted();
      }
    }
  };

  StorageDevices(Context _context) {
    context = _context;
    StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    for (StorageVolume volume : storageManager.getStorageVolumes()) {
      File directory = volume.getDirectory();
      drives.add(new StorageMedia(
          directory == null ? null : directory.getPath(),
          Environment.MEDIA_MOUNTED.equals(volume.getState()) ||
              Environment.MEDIA_MOUNTED_READ_ONLY.equals(volume.getState())));
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
    filter.addAction(Intent.ACTION_MEDIA_EJECT);
    filter.addAction(Intent.ACTION_MEDIA_REMOVED);
    filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
    // Without a data scheme the filter would match only intents that carry no data, and these
    // broadcasts carry a file: Uri of the mount point.
    filter.addDataScheme("file");
    context.registerReceiver(unmountReceiver, filter);
  }

  void Unregister() {
    context.unregisterReceiver(unmountReceiver);
  }

  List<StorageMedia> GetDrives() {
    return drives;
  }

  boolean IsAnyStorageMounted() {
    for (StorageMedia s : drives) {
      if (s.IsMounted()) return true;
    }
    return false;
  }

  boolean IsAllStorageMounted() {
    // True for an empty drive list, for which IsAnyStorageMounted gives false.
    for (StorageMedia s : drives) {
      if (!s.IsMounted()) return false;
    }
    return true;
  }
}
