// Stand-in for the ad SDK's AdListener, which no registry serves: the five callbacks that the
// SDK makes and that LJNativeAdListener and LJNativeInterstitialAdListener implement.
package com.google.ads;

public interface AdListener {
  void onReceiveAd(Ad ad);

  void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

  void onPresentScreen(Ad ad);

  void onDismissScreen(Ad ad);

  void onLeaveApplication(Ad ad);
}
