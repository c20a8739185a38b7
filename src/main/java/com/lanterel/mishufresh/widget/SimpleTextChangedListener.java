/*
 * Supplies empty bodies for the two earlier TextWatcher callbacks. afterTextChanged stays
 * abstract, so each concrete subclass must implement it.
 */
package com.lanterel.mishufresh.widget;

import android.text.TextWatcher;

/**
 * TextWatcher whose subclasses only implement afterTextChanged.
 */
public abstract class SimpleTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
