/*
 * Callback receiving the category that the user tapped.
 */
package com.lanterel.mishufresh.core.home.interfaces;

import com.lanterel.mishufresh.entity.Category;

public interface OnCategoryClickListener {
    void onCategoryClick(Category category);
}
