// Stand-in for the ads service's banner view: no registry here serves the ads package, and an ad
// service is not rebuilt. It is a plain View that the layout holds; loadAd fetches and shows no ad.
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
}
