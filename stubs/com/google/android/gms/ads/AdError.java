// Stand-in for the ad service's AdError (not served here): the type of a show failure.
package com.google.android.gms.ads;

public class AdError {
}
