/*
 * Carries only a feed id string, set by the constructor, in a public field.
 */
package com.ixdetro.cartoon.eventbus;

public class DistributeFeedSuccessEvent {

    public String feedId;

    public DistributeFeedSuccessEvent(String feedId) {
        this.feedId = feedId;
    }
}
