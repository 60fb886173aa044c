/*
 * Forwards ad lifecycle callbacks to native methods, passing the int handle pAdControl that was
 * given at construction. A callback is skipped whenever the handle is 0. The static block loads
 * the native-activity library when the class is initialized, before any native method can be
 * called.
 */
package com.midadex.library;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class LJNativeAdListener implements AdListener {
  
  public LJNativeAdListener(int _pAdControl)
  {
    pAdControl = _pAdControl;
  }
  
  public void onReceiveAd(Ad ad) {
    if (pAdControl != 0)
    {
      nativeOnReceiveAd( pAdControl );
    }
  }

  public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    if (pAdControl != 0)
    {
      nativeOnFailedToReceiveAd( pAdControl );
    }
  }

  public void onPresentScreen(Ad ad) {
    if (pAdControl != 0)
    {
      nativeOnPresentScreen( pAdControl );
    }
  }

  public void onDismissScreen(Ad ad) {
    if (pAdControl != 0)
    {
      nativeOnDismissScreen( pAdControl );
    }
  }

  @Override
  public void onLeaveApplication(Ad ad) {
    if (pAdControl != 0)
    {
      nativeOnLeaveApplication( pAdControl );
    }
  }
  
  public native void nativeOnReceiveAd(int pAdControl);
  public native void nativeOnFailedToReceiveAd(int pAdControl);
  public native void nativeOnPresentScreen(int pAdControl);
  public native void nativeOnDismissScreen(int pAdControl);
  public native void nativeOnLeaveApplication(int pAdControl);
  
  static
  {
    System.loadLibrary( "native-activity" );
  }
  
  /**
   * A value of 0 turns off every forward to native code.
   */
  private int pAdControl;
}
