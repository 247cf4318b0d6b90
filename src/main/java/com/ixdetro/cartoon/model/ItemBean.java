/*
 * Base for all model beans: it holds the "_id" string and a hook that subclasses override to fill
 * their own fields from JSON. getViewHolder returns null here, so a bean type without a list row
 * supplies no binder.
 */
package com.ixdetro.cartoon.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ItemBean<T extends ItemBean> implements Serializable {
    private static final long serialVersionUID = -1642982479305064140L;

    public String id;
    public ItemBean() {
    }

    public void parseJson(JSONObject jsonObject) throws Exception {
        id = jsonObject.optString("_id");
    }

    public ItemViewHolder<T> getViewHolder() {
        return null;
    }

}
