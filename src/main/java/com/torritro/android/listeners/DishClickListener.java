/*
 * Reports plus and minus taps by list position, and sub-category picks by name.
 */
package com.torritro.android.listeners;

public interface DishClickListener {
    void onPlusClick(int position);
    void onMinusClick(int position);
    void onSubCategoryClickListener(String typeName);
}
