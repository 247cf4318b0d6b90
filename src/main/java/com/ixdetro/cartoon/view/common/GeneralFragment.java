package com.ixdetro.cartoon.view.common;

import android.support.v4.app.Fragment;

/**
 * Base of every page fragment. The hooks are empty; hosts call them when their pager or nav bar
 * changes pages, and subclasses override them with a call to super.
 */
public class GeneralFragment extends Fragment {

	/**
	 * Called by the host when this page becomes the current one. index is the page's own index.
	 */
	public void onSwitchIn(int index) {
	}

	public void onSwitchOut(int index) {
	}

	/**
	 * Called by the host to reload what the page shows, e.g. on a new intent.
	 */
	public void refreshContent() {
	}
}
