/*
 * Holds one RtBean reference, set by the constructor and read or replaced through the getter and
 * setter, unchecked.
 */
package com.ixdetro.cartoon.eventbus;

import com.ixdetro.cartoon.model.RtBean;

public class SelectedRingEvent {

    private RtBean mRtBean;

    public SelectedRingEvent(RtBean rtBean) {
        mRtBean = rtBean;
    }

    public RtBean getRtBean() {
        return mRtBean;
    }

    public void setRtBean(RtBean rtBean) {
        mRtBean = rtBean;
    }
}
