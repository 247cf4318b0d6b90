/*
 * Holds one mutable int count, set by the constructor and read or replaced through the getter and
 * setter, with no range check.
 */
package com.ixdetro.cartoon.eventbus;

public class SelectedCountChangeEvevt {

    private int mSelectedCount;

    public SelectedCountChangeEvevt(int selectedCount) {
        mSelectedCount = selectedCount;
    }

    public int getSelectedCount() {
        return mSelectedCount;
    }

    public void setSelectedCount(int count) {
        mSelectedCount = count;
    }
}
