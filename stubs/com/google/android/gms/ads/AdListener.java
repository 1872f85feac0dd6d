// Stand-in for Google Play services' ad listener: the ad service is not rebuilt here, so no ad
// ever closes and onAdClosed is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

  public void onAdClosed() {
  }
}
