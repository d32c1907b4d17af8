/*
 * Callbacks for clicks on the drawer's user header, footer and language areas.
 */
package com.peltafen.bushanoi.view.base.menu;

import android.view.View;

public interface NavigationListener {
    void onClickUserNavigation(View view);
    void onClickFooterNavigation(View view);
    void onClickLanguageNavigation(View view);
}
