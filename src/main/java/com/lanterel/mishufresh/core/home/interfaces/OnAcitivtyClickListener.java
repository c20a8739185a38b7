/*
 * Callback invoked with the hot activity the user tapped.
 */
package com.lanterel.mishufresh.core.home.interfaces;

import com.lanterel.mishufresh.entity.HotActivity;

public interface OnAcitivtyClickListener {
    void onActivityClicked(HotActivity hotActivity);
}
