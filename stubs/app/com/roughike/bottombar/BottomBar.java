// Stand-in for the BottomBar library's com.roughike.bottombar.BottomBar (not served by a registry):
// a horizontal bar whose child views are the tabs; tapping one selects it.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private OnTabSelectListener listener;

    public BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTabAtPosition(position, true);
                }
            });
        }
        if (getChildCount() > 0) {
            markSelected(0);
        }
    }

    /**
     * Selects the tab with this view id without telling the listener.
     */
    public void setDefaultTab(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) {
                markSelected(i);
            }
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at this position and tells the listener its id.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        markSelected(position);
        if (listener != null) {
            listener.onTabSelected(getChildAt(position).getId());
        }
    }

    private void markSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
