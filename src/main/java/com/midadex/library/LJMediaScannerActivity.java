/*
 * Runs the media scan screen. On creation it builds and starts an LJMediaScanner model and holds a
 * partial wake lock while the model runs. If the model cannot be created, it shows a dialog that
 * ends the activity with RESULT_CANCELED. UpdateUI redraws progress, counts, the current path and
 * the status text from the model's proxy and file picker thread. Once the model says the activity
 * should finish, it switches to a finished state with a closing dialog. The model and the wake
 * lock are both released in onDestroy.
 */
package com.midadex.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.midadex.R;

public final class LJMediaScannerActivity extends Activity {

  /**
   * Held only after the model has started; it is null otherwise or after release, and
   * ReleaseWakeLock checks for that.
   */
  private PowerManager.WakeLock wakeLock;

  private ProgressBar progressBar;
  /**
   * Reused by SetFilesProcessedText on each update and cleared with setLength(0), instead of
   * building a new builder each time.
   */
  private StringBuilder processedFilesString = new StringBuilder(36);
  private TextView processedFilesTextView;
  private TextView currentFileTextView;
  private TextView statusTextView;
  private Button closeBtn;
  /**
   * Set to null when Create fails and after onDestroy; ShowGoodByeToast checks for null before
   * reading it.
   */
  private LJMediaScanner model;
  /**
   * Keeps the picker-failure toast to a single showing; SetupUIComponents resets it to false.
   */
  private boolean bFilePickerThreadFailedNotificationIsShownOnce;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SetupUIComponents();
    // The wake lock is taken only when the model starts; on failure the dialog finishes the
    // activity with RESULT_CANCELED instead.
    if (CreateAndRunModel()) {
      AcquireWakeLock();
    } else {
      ShowCannotBeStartedDialog();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // The model is destroyed before the wake lock is released; both helpers do nothing when there
    // is nothing to release.
    DestroyModel();
    ReleaseWakeLock();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // isFinishing tells leaving for good apart from a temporary pause; onDestroy runs after this,
    // so the model is still there to choose the toast text.
    if (isFinishing()) ShowGoodByeToast();
  }

  /**
   * Asks the model whether the activity should finish and picks between the finished state and a
   * normal refresh.
   */
  void UpdateUI() {
    if (model.IsActivityToFinish()) SetUIFinishedState();
    else UpdateUINormal();
  }

  private void UpdateUINormal() {
    ShowOnceOnDemandFilePickerThreadFailedToast();
    ShowOnDemandStorageBecameUnmountedToast();

    // Progress is set only once at least one file has succeeded and the picker has found files.
    // Max is the picked count and progress is successes plus failures, so with 10 picked, 3
    // succeeded and 1 failed the bar shows 4 of 10.
    if (model.GetMediaScannerProxy().GetFilesProcessedSuccessCount() > 0 &&
        model.GetFilePickerThread().GetPickedFilesCount() > 0) {
      progressBar.setMax(model.GetFilePickerThread().GetPickedFilesCount());
      progressBar.setProgress(
          model.GetMediaScannerProxy().GetFilesProcessedSuccessCount() +
              model.GetMediaScannerProxy().GetFilesProcessedFailCount());
    }
    SetFilesProcessedText();
    currentFileTextView.setText(
        String.valueOf(model.GetMediaScannerProxy().GetCurrentPath()));

    // Each listed proxy state has its own status message; any other state leaves the previous text
    // in place.
    switch(model.GetMediaScannerProxy().GetState()) {
    case CONNECTING:
      statusTextView.setText("\u6b63\u5728\u8fde\u63a5\u5a92\u4f53\u626b\u63cf\u4eea\u670d\u52a1...");
      break;

    case SCANNING:
      statusTextView.setText("\u626b\u63cf\u4e2d...");
      break;

    case WAIT_DATA:
      statusTextView.setText("\u6b63\u5728\u641c\u7d22\u6587\u4ef6...");
      break;

    case UNRESPONSIVE:
      statusTextView.setText("\u626b\u63cf\u4e2d... \u5a92\u4f53\u641c\u7d22\u670d\u52a1\u6ca1\u6709\u54cd\u5e94\u3002\u7b49\u5f85\u56de\u5e94...");
      break;
    }
  }

  /**
   * Hides the current-file line, relabels the close button and opens the finished dialog, which
   * finishes the activity with RESULT_OK when closed.
   */
  private void SetUIFinishedState() {
    statusTextView.setText("\u5b8c\u6210.");
    closeBtn.setText("\u5173\u95ed");
    currentFileTextView.setVisibility(View.INVISIBLE);
    ShowFinishedDialog();
  }

  /**
   * Returns true only when Create succeeds; the model is then started, and a toast warns if some
   * storage is not mounted.
   */
  private boolean CreateAndRunModel() {
    boolean bResult = false;

    model = new LJMediaScanner();
    if (model.Create(this)) {
      model.Start();
      if (!model.GetStorageDevices().IsAllStorageMounted()) ShowNotAllStorageMountedToast();
      bResult = true;
    } else {
      // A failed Create still gets Destroy so anything it set up is released, and model is nulled
      // so DestroyModel skips it later.
      model.Destroy();
      model = null;
    }

    return bResult;
  }

  private void DestroyModel() {
    if (model != null) {
      model.Destroy();
      model = null;
    }
  }

  private void AcquireWakeLock() {
    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    if (powerManager != null) {
      wakeLock = powerManager.newWakeLock(
          PowerManager.PARTIAL_WAKE_LOCK,
          "LJMediaScannerActivityWakeLock");
      // Not reference counted, so the single release in ReleaseWakeLock always frees the lock.
      wakeLock.setReferenceCounted(false);
      wakeLock.acquire();
    }
  }

  private void ReleaseWakeLock() {
    if (wakeLock != null) {
      wakeLock.release();
      wakeLock = null;
    }
  }

  /**
   * Sets the result handed back to the caller and closes the activity; the close button and every
   * dialog close path go through here.
   */
  private void FinishWithResult(int iResult) {
    setResult(iResult);
    finish();
  }

  private void SetupUIComponents() {
    setContentView(R.layout.media_scanner);
    progressBar = findViewById(R.id.mediascannerProgress);
    processedFilesTextView = findViewById(R.id.mediascannerProcessedText);
    currentFileTextView = findViewById(R.id.mediascannerScanningText);
    statusTextView = findViewById(R.id.mediascannerStatusText);
    closeBtn = findViewById(R.id.mediascannerCloseBtn);
    SetDescriptionText();
    closeBtn.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        FinishWithResult(RESULT_OK);
      }
    });
    // Clears the once-only flag so the picker-failure toast can appear for this activity instance.
    bFilePickerThreadFailedNotificationIsShownOnce = false;
  }

  /**
   * Joins the base directory types with ", " and then removes the separator after the last one, so
   * types A and B give "A, B" followed by the storage sentence.
   */
  private void SetDescriptionText() {
    StringBuilder description = new StringBuilder(128);
    description.append("\u6b63\u5728\u641c\u7d22\u6587\u4ef6\u5939: ");
    for (String dir : FilePickerThread.GetBaseDirectoryTypes()) {
      description.append(dir);
      description.append(", ");
    }
    description.delete(description.length() - 2, description.length());
    description.append(" on all available storage drives.");
    TextView descriptionTextView = findViewById(R.id.mediascannerDescriptionText);
    descriptionTextView.setText(description);
  }

  private void SetFilesProcessedText() {
    // Builds "processed/picked" and, when there are failures, the fail count in parentheses with a
    // label. For example, 7 processed of 20 picked with 2 failures gives "7/20 (2 " plus the label
    // and ")".
    processedFilesString.setLength(0);

    processedFilesString.append(
        model.GetMediaScannerProxy().GetFilesProcessedTotal());
    processedFilesString.append('/');
    processedFilesString.append(
        model.GetFilePickerThread().GetPickedFilesCount());
    if (model.GetMediaScannerProxy().GetFilesProcessedFailCount() > 0) {
      processedFilesString.append(" (");
      processedFilesString.append(
          model.GetMediaScannerProxy().GetFilesProcessedFailCount());
      processedFilesString.append(" \u5931\u8d25");
      processedFilesString.append(')');
    }

    processedFilesTextView.setText(processedFilesString);
  }

  /**
   * Shown when the model cannot be created; closing it finishes the activity with RESULT_CANCELED.
   */
  private void ShowCannotBeStartedDialog() {
    PrepareFinishingDialog(
        "\u9519\u8bef",
        "\u5a92\u4f53\u626b\u63cf\u65e0\u6cd5\u542f\u52a8\u3002\u627e\u4e0d\u5230\u53ef\u8bbf\u95ee\u7684\u5b58\u50a8\u3002",
        RESULT_CANCELED).show();
  }

  /**
   * Reports the success count, adds the fail count only when it is above zero, and appends a
   * warning line if the picker thread did not run normally.
   */
  private void ShowFinishedDialog() {
    StringBuilder message = new StringBuilder("\u6587\u4ef6\u641c\u7d22\u5b8c\u6210\uff0c");
    message.append(model.GetMediaScannerProxy().GetFilesProcessedSuccessCount());
    message.append(" \u4e2a\u6587\u4ef6\uff08\u5df2\u627e\u5230\uff09");
    if (model.GetMediaScannerProxy().GetFilesProcessedFailCount() > 0) {
      message.append(", \u548c ");
      message.append(model.GetMediaScannerProxy().GetFilesProcessedFailCount());
      message.append(" \u641c\u7d22\u5931\u8d25");
    }
    message.append('.');
    if (!model.GetFilePickerThread().IsRunNormally()) {
      message.append("\nWarning: File searching process stopped unexpectedly (internal error).");
    }
    PrepareFinishingDialog(
        "\u5b8c\u6210",
        message,
        RESULT_OK).show();
  }

  /**
   * Builds the dialog without showing it, so the caller must call show(). Every way of closing it
   * calls FinishWithResult with iActivityResult.
   */
  private AlertDialog.Builder PrepareFinishingDialog(CharSequence csTitle, CharSequence csMessage, final int iActivityResult) {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this)
    .setTitle(csTitle)
    .setMessage(csMessage);
    // When setOnDismissListener exists, the button needs no handler, because closing the dialog in
    // any way reaches onDismiss.
    try {
      dialog
      .setPositiveButton(
          "\u5173\u95ed",
          null) // Rely on onDismiss()
      .setOnDismissListener(
          new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
              FinishWithResult(iActivityResult);
            }
          });
    } catch (NoSuchMethodError e) { // Fallback when setOnDismissListener is unavailable
      // Without a dismiss listener, both the button and cancelling the dialog must finish the
      // activity on their own.
      dialog
      .setPositiveButton(
          "\u5173\u95ed",
          new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
              FinishWithResult(iActivityResult);
            }
          })
      .setOnCancelListener(
          new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
              FinishWithResult(iActivityResult);
            }
          });
    }
    return dialog;
  }

  private void ShowNotAllStorageMountedToast() {
    Toast.makeText(
        this,
        "\u5e76\u975e\u6240\u6709\u5b58\u50a8\u5668\u90fd\u5df2\u5b89\u88c5\uff0c\u626b\u63cf\u7ed3\u679c\u53ef\u80fd\u4e0d\u5b8c\u6574\u3002",
        Toast.LENGTH_LONG).show();
  }

  private void ShowGoodByeToast() {
    Toast.makeText(
        this,
        model != null && model.IsActivityToFinish() ?
            "\u641c\u7d22\u5b8c\u6210" :
            "\u53d6\u6d88\u641c\u7d22\u4e86",
        Toast.LENGTH_SHORT).show();
  }

  private void ShowOnDemandStorageBecameUnmountedToast() {
    boolean bBecameUnmounted = false;
    // This checks whether any changed drive is now unmounted. The next loop lists those drives and
    // clears their flag, so each one is reported once.
    for (StorageMedia s : model.GetStorageDevices().GetDrives()) {
      if (s.IsStateChanged() && !s.IsMounted()) {
        bBecameUnmounted = true;
        break;
      }
    }

    if (bBecameUnmounted) {
      StringBuilder message = new StringBuilder("\u5b58\u653e\u4f4d\u7f6e\u4e3a ");
      for (StorageMedia s : model.GetStorageDevices().GetDrives()) {
        if (s.IsStateChanged() && !s.IsMounted()) {
          message.append(s.GetMountPointPath());
          message.append(", ");
          s.SetStateUnchanged();
        }
      }
      // Replaces only the comma of the trailing ", " and keeps the space before the next sentence,
      // so "/a, /b, " becomes "/a, /b. ".
      message.replace(message.length() - 2, message.length() - 1, ".");
      message.append("Scanning results may be incomplete.");
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  private void ShowOnceOnDemandFilePickerThreadFailedToast() {
    // Shown at most once per activity instance: the first update that finds the picker thread not
    // running normally shows it and sets the flag.
    if (!bFilePickerThreadFailedNotificationIsShownOnce &&
        !model.GetFilePickerThread().IsRunNormally()) {
      Toast.makeText(
          this,
          "\u6587\u4ef6\u641c\u7d22\u8fc7\u7a0b\u5df2\u505c\u6b62\u3002\u626b\u63cf\u7ed3\u679c\u53ef\u80fd\u4e0d\u5b8c\u6574\u3002",
          Toast.LENGTH_LONG).show();
      bFilePickerThreadFailedNotificationIsShownOnce = true;
    }
  }
}
