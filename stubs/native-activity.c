/*
 * Stand-in for the app's native side, the library "native-activity": it receives the ten native
 * calls of LJNativeAdListener and LJNativeInterstitialAdListener and prints one line for each
 * event, with the handle when the listener has one.
 */
#include <jni.h>
#include <stdio.h>

#define BANNER_EVENT(name) \
  JNIEXPORT void JNICALL Java_com_midadex_library_LJNativeAdListener_native##name( \
      JNIEnv *env, jobject self, jint pAdControl) \
  { \
    printf("banner %s %d\n", #name, (int) pAdControl); \
    fflush(stdout); \
  }

#define INTERSTITIAL_EVENT(name) \
  JNIEXPORT void JNICALL Java_com_midadex_library_LJNativeInterstitialAdListener_native##name( \
      JNIEnv *env, jobject self) \
  { \
    printf("interstitial %s\n", #name); \
    fflush(stdout); \
  }

BANNER_EVENT(OnReceiveAd)
BANNER_EVENT(OnFailedToReceiveAd)
BANNER_EVENT(OnPresentScreen)
BANNER_EVENT(OnDismissScreen)
BANNER_EVENT(OnLeaveApplication)

INTERSTITIAL_EVENT(OnReceiveAd)
INTERSTITIAL_EVENT(OnFailedToReceiveAd)
INTERSTITIAL_EVENT(OnPresentScreen)
INTERSTITIAL_EVENT(OnDismissScreen)
INTERSTITIAL_EVENT(OnLeaveApplication)
