/*
 * Wraps one FeedBean, passed in at construction, in a public field.
 */
package com.ixdetro.cartoon.eventbus;

import com.ixdetro.cartoon.model.FeedBean;

public class DeleteFeedBeanEvent {

    public FeedBean bean;

    public DeleteFeedBeanEvent(FeedBean bean) {
        this.bean = bean;
    }
}
