// Stand-in for the ad service's LoadAdError (not served here): the type of a load failure.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
