// Stand-in for Google Mobile Ads' AdView: an ad service is not rebuilt here. It is an empty view
// that loads no ad, so the pages that hold a banner can run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * This stub's destroy releases nothing, unlike the library's AdView, which tears down its ad.
     */
    public void destroy() {
    }
}
