// Stand-in for Google Mobile Ads' AdRequest: an ad service is not rebuilt here. It takes the
// extras that the pages set and drops them, as AdView.loadAd loads no ad.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
