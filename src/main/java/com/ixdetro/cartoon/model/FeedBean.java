/*
 * Turns one feed entry from a JSON object into a FeedBean and supplies the list-row binder that
 * shows it. parseJson reads the shared counters first. It then reads the text fields, the user and
 * the comments. It fills one or more resource lists, picked by the "feed_type" string, which also
 * sets displayType. The constructor makes every list non-null, so the parse helpers can append to
 * them and views can read them even when the JSON lacks a section. getViewHolder hands out one
 * holder shared by all feeds; it inflates the row and binds each FeedItemView to its feed, and a
 * tap opens the feed's detail screen.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.feed.FeedDetailActivity;
import com.ixdetro.cartoon.view.feed.FeedItemView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBean extends ItemBean {

    private static final long serialVersionUID = -2587656914099682920L;
    private static final String tag = "FeedBean";

    /**
     * parseJsonResource sets displayType to one of the first six values; nothing in this class
     * sets Ad.
     */
    public enum FeedType {Image, RingTone, Video, Ad,FanJu, FanWai,Mixin}

    /**
     * These resource-type strings are matched against "feed_type", and against each item's "type"
     * in a mixin feed, ignoring case.
     */
    public static final String RES_TYPE_IMG = "image";
    public static final String RES_TYPE_RING = "ring";
    public static final String RES_TYPE_VIDEO = "video";
    public static final String RES_TYPE_FANJU = "fanju";
    public static final String RES_TYPE_FANWAI = "fanwai";
    public static final String RES_TYPE_MIXIN = "mixin";

    public String resourceType;
    public UserBean user;
    public List<ImageBean> images;
    public List<CommentBean> comments;
    public List<RtBean> rtBeans;
    public List<AlbumBean> albumBeans;
    public List<VideoBean> videos;
    public int countUp;
    public int countDown;
    public int countComment;
    public int countFav;
    public int countShare;
    public String desc;
    public boolean isFav;
    public boolean myself;
    public boolean isLocal;
    public boolean isDown;
    public boolean isUp;
    public int albumContentType;
    public int albumContentNameRes;
    public int albumContentIconResid;
    public ContainerBean containerBean;


    public FeedAdBean adBean;
    /**
     * Stays null when the JSON has no "resource" array or its "feed_type" matches none of the
     * known types.
     */
    public FeedType displayType;
    public List<FanwaiBean> fanwais;

    /**
     * Every list starts empty, not null, so the parse helpers and the row views never have to
     * check for null.
     */
    public FeedBean() {
        this.desc = "";

        this.user = new UserBean();
        this.images = new ArrayList<>();
        this.comments = new ArrayList<>();
        this.rtBeans = new ArrayList<>();
        this.albumBeans = new ArrayList<>();
        this.videos = new ArrayList<>();
        this.fanwais = new ArrayList<>();
        this.albumContentType = 0;
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);

        // The superclass has already read "_id" into id, so this read sets the same value again.
        id = jsonObject.optString("_id");
        user.parseJson(jsonObject.optJSONObject("user"));

        // This must be read before parseJsonResource runs, because that method chooses its branch
        // from resourceType.
        resourceType = jsonObject.optString("feed_type");
        parseJsonComment(jsonObject);
        parseJsonResource(jsonObject);
        parseJsonAlbum(jsonObject);

        this.countUp = jsonObject.optInt("like");
        this.countDown = jsonObject.optInt("unlike");
        this.countComment = jsonObject.optInt("ncos");
        this.countFav = jsonObject.optInt("favor");
        this.countShare = jsonObject.optInt("share");
        desc = jsonObject.optString("desc");
        isFav = jsonObject.optBoolean("isfavor");
        // The flag marks a feed posted by the logged-in user; it is only ever set to true here and
        // never reset.
        if (user.id.equalsIgnoreCase(UserLoginManager.getLoginUid())) {
            myself = true;
        }

        containerBean = JSONParseManager.get(ContainerBean.class,jsonObject.optJSONObject("container"));
        LogUtil.i(tag,"containerBean = "+containerBean);
    }

    private void parseJsonComment(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("comment");
        comments.addAll(JSONParseManager.get(CommentBean.class, jsonArray));
    }

    private void parseJsonResource(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("resource");
        // With no resource array the method leaves every media list empty and displayType
        // unchanged.
        if(jsonArray==null){
            return;
        }
        if (resourceType.equalsIgnoreCase(RES_TYPE_IMG)) {
            displayType = FeedType.Image;
            images.addAll(JSONParseManager.get(ImageBean.class, jsonArray));
        }else if (resourceType.equalsIgnoreCase(RES_TYPE_RING)) {
                displayType = FeedType.RingTone;
            rtBeans.addAll(JSONParseManager.get(RtBean.class, jsonArray));
        }else if(resourceType.equalsIgnoreCase(RES_TYPE_VIDEO)){
            displayType = FeedType.Video;
            videos.addAll(JSONParseManager.get(VideoBean.class, jsonArray));
        }else if(resourceType.equalsIgnoreCase(RES_TYPE_FANJU)){
            displayType = FeedType.FanJu;
        }else if(resourceType.equalsIgnoreCase(RES_TYPE_FANWAI)){
            displayType = FeedType.FanWai;
            fanwais.addAll(JSONParseManager.get(FanwaiBean.class,jsonArray));
        } else if(resourceType.equalsIgnoreCase(RES_TYPE_MIXIN)){
            displayType = FeedType.Mixin;
            // A mixin feed holds mixed items, so each element is sorted by its own "type". For
            // example, [{type:"image"},{type:"video"}] adds one ImageBean and one VideoBean, and
            // an element with an unknown type is skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject objJson = jsonArray.optJSONObject(i);
                String type = objJson.optString("type");
                if(type.equalsIgnoreCase(RES_TYPE_IMG)){
                    images.add(JSONParseManager.get(ImageBean.class,objJson));
                }else if(type.equalsIgnoreCase(RES_TYPE_RING)){
                    rtBeans.add(JSONParseManager.get(RtBean.class,objJson));
                }else if(type.equalsIgnoreCase(RES_TYPE_VIDEO)){
                    videos.add(JSONParseManager.get(VideoBean.class,objJson));
                }
            }
        }
    }

    private void parseJsonAlbum(JSONObject json) {
        // The whole feed object is passed along with the key "album", so the manager looks up the
        // album data itself.
        albumBeans.addAll(JSONParseManager.get(AlbumBean.class, json, "album"));
    }

    /**
     * Built lazily on the first getViewHolder call and shared by every FeedBean afterwards; each
     * call gets its data through parameters, so the holder keeps no state of its own.
     */
    private static ItemViewHolder<FeedBean> sViewHolder;

    @Override
    public ItemViewHolder<FeedBean> getViewHolder() {
        if (sViewHolder == null) {
            sViewHolder = new ItemViewHolder<FeedBean>() {
                @Override
                public View createView(Context context, int pos, FeedBean obj) {
                    return LayoutInflater.from(context).inflate(R.layout.feeds_item_view, null);
                }

                @Override
                public void updateView(View view, int pos, final FeedBean obj) {
                    // Only FeedItemView rows are bound. The click listener is set again on every
                    // bind, so a reused row always opens the feed that is bound to it now.
                    if (obj != null && view instanceof FeedItemView) {
                        final FeedItemView feedView = (FeedItemView) view;
                        feedView.setFeed(obj);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FeedDetailActivity.launch(v.getContext(), obj);
                            }
                        });
                    }
                }
            };
        }
        return sViewHolder;
    }


    @Override
    public boolean equals(Object o) {
        if(o instanceof FeedBean) {
            // Two feeds with the same id are equal whatever the case of its letters. Otherwise the
            // result falls back to the inherited equals.
            if(((FeedBean) o).id.equalsIgnoreCase(this.id)) {
                return true;
            }
        }
        return super.equals(o);
    }
}
