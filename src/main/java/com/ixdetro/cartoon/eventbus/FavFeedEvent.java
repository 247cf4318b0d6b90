/*
 * Carries one FeedBean in a public field set by its constructor.
 */
package com.ixdetro.cartoon.eventbus;

import com.ixdetro.cartoon.model.FeedBean;

public class FavFeedEvent {

    public FeedBean feedBean;

    public FavFeedEvent(FeedBean feedBean) {
        this.feedBean = feedBean;
    }
}
