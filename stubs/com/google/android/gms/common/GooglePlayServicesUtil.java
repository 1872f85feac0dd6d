// Stand-in for Google Play services' availability check: it answers SUCCESS so the project's own
// ad code runs against the ad stand-ins, which serve nothing.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

  public static int isGooglePlayServicesAvailable(Context context) {
    return ConnectionResult.SUCCESS;
  }
}
