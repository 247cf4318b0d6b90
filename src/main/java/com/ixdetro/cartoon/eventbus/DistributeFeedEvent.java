/*
 * Carries one FeedBean in a public field set by the constructor.
 */
package com.ixdetro.cartoon.eventbus;

import com.ixdetro.cartoon.model.FeedBean;

public class DistributeFeedEvent {

    public FeedBean bean;

    public DistributeFeedEvent(FeedBean bean) {
        this.bean = bean;
    }
}
