// Stand-in for the ad SDK's AdRequest, which no registry serves: only its ErrorCode type, which
// onFailedToReceiveAd receives.
package com.google.ads;

public class AdRequest {

  /**
   * Has no constants here, unlike the ad SDK's ErrorCode, which lists codes such as NO_FILL.
   */
  public enum ErrorCode {
  }
}
