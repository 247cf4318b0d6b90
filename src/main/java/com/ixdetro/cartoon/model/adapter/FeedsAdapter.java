/*
 * Binds feed beans with the base adapter's default views and paging logic, unchanged.
 */
package com.ixdetro.cartoon.model.adapter;

import android.content.Context;

import com.ixdetro.cartoon.model.FeedBean;

public class FeedsAdapter extends BaseAdapter<FeedBean>{
    public FeedsAdapter(Context context) {
        super(context);
    }
}
