/*
 * Stand-in for the ad service's banner view, which is not part of this project: a plain View that
 * the layout inflates. It fetches and shows no ads and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Unlike the real AdView, not a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad service here: the request is taken and nothing is loaded.
    }
}
