/*
 * Checks that each listener turns the five SDK callbacks into calls of its native methods in the
 * same order. It does so by subclassing the listeners with native methods that append a label to a
 * shared list, then calling every callback once.
 */
package com.midadex.library;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.ads.AdListener;

import org.junit.Test;

/**
 * Plays the native side by overriding the native methods, and the ad SDK by calling each callback.
 */
public class LJNativeAdListenersTest {

  /**
   * JUnit makes a fresh instance for each test, so each test starts with an empty list.
   */
  private final List<String> forwarded = new ArrayList<String>();

  private static void CallEveryCallback(AdListener listener) {
    listener.onReceiveAd(null);
    listener.onFailedToReceiveAd(null, null);
    listener.onPresentScreen(null);
    listener.onDismissScreen(null);
    listener.onLeaveApplication(null);
  }

  /**
   * An inner class, so its overrides write to the enclosing test's list.
   */
  private class RecordingAdListener extends LJNativeAdListener {

    RecordingAdListener(int pAdControl) {
      super(pAdControl);
    }

    @Override public void nativeOnReceiveAd(int pAdControl) { forwarded.add("Receive " + pAdControl); }
    @Override public void nativeOnFailedToReceiveAd(int pAdControl) { forwarded.add("Fail " + pAdControl); }
    @Override public void nativeOnPresentScreen(int pAdControl) { forwarded.add("Present " + pAdControl); }
    @Override public void nativeOnDismissScreen(int pAdControl) { forwarded.add("Dismiss " + pAdControl); }
    @Override public void nativeOnLeaveApplication(int pAdControl) { forwarded.add("Leave " + pAdControl); }
  }

  @Test
  public void BannerForwardsEachEventWithItsHandleAndNoneWithHandleZero() {
    CallEveryCallback(new RecordingAdListener(7));
    // Handle 0 must forward nothing, so the expected list holds only the handle-7 entries, in
    // callback order.
    CallEveryCallback(new RecordingAdListener(0));
    assertEquals(Arrays.asList("Receive 7", "Fail 7", "Present 7", "Dismiss 7", "Leave 7"), forwarded);
  }

  @Test
  public void InterstitialForwardsEachEvent() {
    // An anonymous subclass, because the interstitial's native methods take no handle.
    CallEveryCallback(new LJNativeInterstitialAdListener() {
      @Override public void nativeOnReceiveAd() { forwarded.add("Receive"); }
      @Override public void nativeOnFailedToReceiveAd() { forwarded.add("Fail"); }
      @Override public void nativeOnPresentScreen() { forwarded.add("Present"); }
      @Override public void nativeOnDismissScreen() { forwarded.add("Dismiss"); }
      @Override public void nativeOnLeaveApplication() { forwarded.add("Leave"); }
    });
    assertEquals(Arrays.asList("Receive", "Fail", "Present", "Dismiss", "Leave"), forwarded);
  }
}
