/*
 * Holds one ImageBean reference that the constructor sets and the getter and setter read or
 * replace; null is stored without any check.
 */
package com.ixdetro.cartoon.eventbus;

import com.ixdetro.cartoon.model.ImageBean;

public class SelectedImageEvent {

    private ImageBean mImageBean;

    public SelectedImageEvent(ImageBean imageBean) {
        mImageBean = imageBean;
    }

    public ImageBean getImageBean() {
        return mImageBean;
    }

    public void setImageBean(ImageBean imageBean) {
        mImageBean = imageBean;
    }
}
