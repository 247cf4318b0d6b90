/*
 * Declares one factory method that builds a tab's View from a Context.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.view.View;

public interface TabFactory {
    public View createTab(Context context);
}
