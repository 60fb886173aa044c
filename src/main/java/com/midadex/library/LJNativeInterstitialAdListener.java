/*
 * Forwards each ad callback straight to a matching native method, with no arguments and no checks.
 * The static block loads the native-activity library when the class is first initialized.
 */
package com.midadex.library;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class LJNativeInterstitialAdListener implements AdListener {
  
  public LJNativeInterstitialAdListener() { }
  
  public void onReceiveAd(Ad ad) {
    nativeOnReceiveAd();
  }

  public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    nativeOnFailedToReceiveAd();
  }

  public void onPresentScreen(Ad ad) {
      nativeOnPresentScreen();
  }

  public void onDismissScreen(Ad ad) {
      nativeOnDismissScreen();
  }

  @Override
  public void onLeaveApplication(Ad ad) {
    nativeOnLeaveApplication();
  }
  
  public native void nativeOnReceiveAd();
  public native void nativeOnFailedToReceiveAd();
  public native void nativeOnPresentScreen();
  public native void nativeOnDismissScreen();
  public native void nativeOnLeaveApplication();
  
  static
  {
    System.loadLibrary( "native-activity" );
  }
}
