/*
 * Holds one drive's path and a mounted flag that can only go from true to false, plus a changed
 * flag. Because SetUnmounted raises the changed flag at most once, a reader that clears it sees
 * each unmount at most once.
 */
package com.midadex.library;

/**
 * One storage drive. Only a mounted drive that becomes unmounted raises the changed flag.
 */
final class StorageMedia {

  private final String mountPointPath;
  private volatile boolean bMounted;
  private volatile boolean bStateChanged;

  StorageMedia(String _mountPointPath, boolean _bMounted) {
    mountPointPath = _mountPointPath;
    bMounted = _bMounted;
  }

  String GetMountPointPath() {
    return mountPointPath;
  }

  boolean IsMounted() {
    return bMounted;
  }

  boolean IsStateChanged() {
    return bStateChanged;
  }

  void SetStateUnchanged() {
    bStateChanged = false;
  }

  void SetUnmounted() {
    if (bMounted) {
      bMounted = false;
      bStateChanged = true;
    }
  }
}
