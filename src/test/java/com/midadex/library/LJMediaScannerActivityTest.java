/*
 * Runs LJMediaScannerActivity under Robolectric on temporary folders registered as storage
 * volumes, with a fake media provider that decides how each scan ends. The picker and scanner use
 * real threads while the main looper stays paused. So the tests alternate short real sleeps with
 * advancing looper time until the UI reaches the asserted state.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class LJMediaScannerActivityTest {

  /**
   * Android's media provider, the host's part: it fails a file named bad.* at once, and scans any
   * other when gate opens.
   */
  public static class MediaProvider extends ContentProvider {

    /**
     * Static, so the provider instance that Robolectric creates sees the latch that the test sets.
     * A new latch is made before each test because a CountDownLatch cannot be reset.
     */
    static CountDownLatch gate;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
      // Failing at once, ahead of the gate, lets the test see exactly one failed file while every
      // other scan is still held.
      if (new File(arg).getName().startsWith("bad.")) return null;
      try {
        gate.await();
      } catch (InterruptedException e) {
        return null;
      }
      Bundle result = new Bundle();
      result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
      return result;
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
  }

  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void SetUpMediaProvider() {
    MediaProvider.gate = new CountDownLatch(1);
    Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
  }

  @After
  public void OpenGate() {
    // Opening the gate after every test lets a scan still blocked on it finish instead of holding
    // its thread.
    MediaProvider.gate.countDown();
  }

  private File AddDrive(String sName, String sState, String... files) throws IOException {
    File drive = folder.newFolder(sName);
    for (String sFile : files) {
      File file = new File(drive, sFile);
      file.getParentFile().mkdirs();
      file.createNewFile();
    }
    StorageManager storageManager = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
    shadowOf(storageManager).addStorageVolume(
        new StorageVolumeBuilder(sName, drive, sName, UserHandle.of(0), sState).build());
    return drive;
  }

  private static void Refresh() throws InterruptedException {
    // The real sleep lets the picker and scanner threads advance, and 500 ms of looper time then
    // runs the scanner's UI updater about once.
    Thread.sleep(20);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private static void RunUntil(BooleanSupplier done) throws InterruptedException {
    // Runs at most 200 rounds, about 4 s of sleeping. On timeout it just returns, and the
    // following assertion reports the mismatch.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Refresh();
  }

  private static void Close(AlertDialog dialog) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Idling lets work that the click posts to the main thread run before the test reads the
    // result.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void ScanOfTwoDrivesEndsWithTheCountsAndResultOk() throws Exception {
    // Four files are picked: bad.mp3, b.jpg and m.mp4 on a, and c.jpg on b; Other/x.txt lies
    // outside the media folders. Music comes first in the walk, so bad.mp3 is scanned first.
    AddDrive("a", Environment.MEDIA_MOUNTED, "Music/bad.mp3", "Pictures/album/b.jpg", "Movies/m.mp4", "Other/x.txt");
    AddDrive("b", Environment.MEDIA_MOUNTED_READ_ONLY, "DCIM/c.jpg");
    ActivityController<LJMediaScannerActivity> controller =
        Robolectric.buildActivity(LJMediaScannerActivity.class).setup();
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

    // The failed file is scanned first; the gate holds the next one.
    TextView processed = controller.get().findViewById(com.midadex.R.id.mediascannerProcessedText);
    // 1/4 is the failed bad.mp3 processed out of four picked files. b.jpg then waits at the gate,
    // so the text holds steady.
    RunUntil(() -> processed.getText().toString().equals("1/4 (1 \u5931\u8d25)"));
    assertEquals("1/4 (1 \u5931\u8d25)", processed.getText().toString());

    MediaProvider.gate.countDown();
    RunUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The expected message carries the 3 successes and 1 failure.
    assertEquals(
        "\u6587\u4ef6\u641c\u7d22\u5b8c\u6210\uff0c3 \u4e2a\u6587\u4ef6\uff08\u5df2\u627e\u5230\uff09, \u548c 1 \u641c\u7d22\u5931\u8d25.",
        shadowOf(dialog).getMessage().toString());
    Close(dialog);
    assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    controller.pause().stop().destroy();
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void NoMountedDriveEndsWithTheErrorAndResultCanceled() throws Exception {
    // The only drive is unmounted, so LJMediaScanner.Create finds nothing mounted and no scan
    // starts.
    AddDrive("a", Environment.MEDIA_UNMOUNTED, "Music/a.mp3");
    ActivityController<LJMediaScannerActivity> controller =
        Robolectric.buildActivity(LJMediaScannerActivity.class).setup();

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(
        "\u5a92\u4f53\u626b\u63cf\u65e0\u6cd5\u542f\u52a8\u3002\u627e\u4e0d\u5230\u53ef\u8bbf\u95ee\u7684\u5b58\u50a8\u3002",
        shadowOf(dialog).getMessage().toString());
    Close(dialog);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
  }

  @Test
  public void DriveUnmountedBeforeOrDuringTheScanIsToldOnce() throws Exception {
    AddDrive("a", Environment.MEDIA_MOUNTED, "Music/a.mp3");
    File ejected = AddDrive("b", Environment.MEDIA_MOUNTED);
    AddDrive("c", Environment.MEDIA_UNMOUNTED);
    // Drive c is unmounted from the start, which gives the first toast. a.mp3 waits at the gate,
    // so the scan is still running when b is ejected.
    Robolectric.buildActivity(LJMediaScannerActivity.class).setup();
    assertEquals(
        "\u5e76\u975e\u6240\u6709\u5b58\u50a8\u5668\u90fd\u5df2\u5b89\u88c5\uff0c\u626b\u63cf\u7ed3\u679c\u53ef\u80fd\u4e0d\u5b8c\u6574\u3002",
        ShadowToast.getTextOfLatestToast());

    RuntimeEnvironment.getApplication().sendBroadcast(
        new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(ejected)));
    Refresh();
    assertEquals(
        "\u5b58\u653e\u4f4d\u7f6e\u4e3a " + ejected.getPath() + ". Scanning results may be incomplete.",
        ShadowToast.getTextOfLatestToast());
    Refresh();
    // The second refresh must add no toast, because b is expected to be told only once.
    assertEquals(2, ShadowToast.shownToastCount());
  }
}
