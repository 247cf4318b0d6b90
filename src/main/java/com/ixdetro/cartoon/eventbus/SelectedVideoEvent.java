/*
 * Holds one VideoBean reference, set by the constructor and read or replaced via getter and
 * setter.
 */
package com.ixdetro.cartoon.eventbus;

import com.ixdetro.cartoon.model.VideoBean;

public class SelectedVideoEvent {

    private VideoBean mVideoBean;

    public SelectedVideoEvent(VideoBean videoBean) {
        mVideoBean = videoBean;
    }

    public VideoBean getVideoBean() {
        return mVideoBean;
    }

    public void setVideoBean(VideoBean mVideoBean) {
        // The parameter has the same name as the field, so this. is what makes the assignment
        // reach the field.
        this.mVideoBean = mVideoBean;
    }
}
