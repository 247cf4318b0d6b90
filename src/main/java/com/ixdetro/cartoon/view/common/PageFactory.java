/*
 * Contract for building a page fragment from a context and an argument bundle.
 */
package com.ixdetro.cartoon.view.common;

import android.content.Context;
import android.os.Bundle;

public interface PageFactory {
	public GeneralFragment createPage(Context context, Bundle args);
}
