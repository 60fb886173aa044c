/*
 * Fires all five ad callbacks, always in the same order, on banner listeners with handles 7 and 0
 * and on an interstitial listener. It passes null for every ad and error code.
 */
import com.midadex.library.LJNativeAdListener;
import com.midadex.library.LJNativeInterstitialAdListener;

import com.google.ads.AdListener;

/**
 * Plays the callers of the ad listeners: the native side makes them, a banner's with its handle,
 * and the ad SDK calls each callback once. The native stand-in prints what reached it.
 */
public class AdListenersExample {

  public static void main(String[] args) {
    AdListener[] listeners = {
      new LJNativeAdListener(7),
      new LJNativeAdListener(0),
      new LJNativeInterstitialAdListener()
    };
    for (AdListener listener : listeners) {
      listener.onReceiveAd(null);
      listener.onFailedToReceiveAd(null, null);
      listener.onPresentScreen(null);
      listener.onDismissScreen(null);
      listener.onLeaveApplication(null);
    }
  }
}
