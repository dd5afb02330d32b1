/*
 * Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: an ad
 * service is not rebuilt. It is a plain view that a layout can hold, and loadAd only marks the
 * place where a banner would show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets the text "Ad", while the SDK's AdView requests a banner and shows it.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
