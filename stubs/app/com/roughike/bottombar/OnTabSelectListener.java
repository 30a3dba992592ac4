// Stand-in for the BottomBar library's tab selection listener (the library is not served by a registry).
package com.roughike.bottombar;

/**
 * Told the id of the tab view that became selected.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
