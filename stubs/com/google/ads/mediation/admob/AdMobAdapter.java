// Stand-in for Google Mobile Ads' AdMob mediation adapter: an ad service is not rebuilt here. The
// pages only name this class as the key of their ad request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
