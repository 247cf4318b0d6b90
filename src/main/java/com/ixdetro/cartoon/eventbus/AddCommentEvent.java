/*
 * Carries a CommentBean together with the id of the content it belongs to, in two public fields.
 */
package com.ixdetro.cartoon.eventbus;

import com.ixdetro.cartoon.model.CommentBean;

public class AddCommentEvent {

    public String contentId;

    public CommentBean bean;

    public AddCommentEvent(String contentId, CommentBean bean) {
        this.contentId = contentId;
        this.bean = bean;
    }
}
