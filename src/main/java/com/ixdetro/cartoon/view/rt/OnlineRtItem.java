/*
 * RtItemView subclass that adds no behaviour and only passes its constructors through.
 */
package com.ixdetro.cartoon.view.rt;

import android.content.Context;
import android.util.AttributeSet;

public class OnlineRtItem extends RtItemView{

	public OnlineRtItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected OnlineRtItem(Context context) {
		super(context);
	}

}
