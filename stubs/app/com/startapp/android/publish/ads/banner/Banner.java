// Stand-in for the StartApp banner view placed in the dashboard layout.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the StartApp banner view placed in the dashboard layout. It never holds an ad, so
 * it stays empty; showBanner and hideBanner only show and hide the empty view.
 */
public class Banner extends FrameLayout {
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }
}
