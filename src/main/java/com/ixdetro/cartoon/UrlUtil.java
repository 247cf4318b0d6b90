/*
 * Builds the server's endpoint URLs by appending path segments to a base address. The base is read
 * from a system property on each call, so changing the property takes effect without a restart.
 * Ids, types and actions are inserted as given; only the search keyword is URL-encoded.
 */
package com.ixdetro.cartoon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of the app's server. The base address is read from the setting "cartoon.api" on every
 * call. List URLs carry no skip/limit: ItemsRequest adds them as query parameters.
 */
public class UrlUtil {

    /**
     * Fallback base used when the property is unset; it ends in "/" so each path can be appended
     * directly.
     */
    private static final String DEFAULT_API = "http://service.picasso.example/v1/";

    private UrlUtil() {
    }

    private static String base() {
        // System.getProperty returns the second argument when the key is not set.
        return System.getProperty("cartoon.api", DEFAULT_API);
    }

    /**
     * Form-encodes the text as UTF-8, so spaces become "+"; null gives "".
     */
    public static String encodeContent(String content) {
        if (content == null) return "";
        try {
            return URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            return content;
        }
    }

    public static String getAlbumList() {
        return base() + "album";
    }

    public static String getChosen() {
        return base() + "feed/chosen";
    }

    public static String getUserFollow(String uid) {
        return base() + "user/" + uid + "/feeds";
    }

    public static String getAlbumDetail(String albumId) {
        return base() + "album/" + albumId + "/feed";
    }

    public static String getAlbumDetailOfficial(String albumId) {
        return base() + "album/" + albumId + "/official";
    }

    /**
     * The type becomes the first path segment; for example, type "feed" with id "42" gives base +
     * "feed/42/comment".
     */
    public static String getComment(String type, String id) {
        return base() + type + "/" + id + "/comment";
    }

    public static String getAction(String type, String id, String action) {
        return base() + "action/" + type + "/" + id + "/" + action;
    }

    public static String getDistributeFeedURL() {
        return base() + "feed";
    }

    public static String getDistributeFeedSuccessURL() {
        return base() + "feed/success";
    }

    public static String getDistributeDeleteFeedURL(String feedId) {
        return base() + "feed/" + feedId;
    }

    public static String getSign() {
        return base() + "sign";
    }

    public static String getUserLogin() {
        return base() + "user/login";
    }

    public static String getUserScore(String uid) {
        return base() + "user/" + uid + "/score";
    }

    /**
     * For example, uid "7", action "follow" and type "album" give base + "user/7/follow/album".
     */
    public static String getUserList(String uid, String action, String type) {
        return base() + "user/" + uid + "/" + action + "/" + type;
    }

    public static String getModifyUserInfoUrl(String uid) {
        return base() + "user/" + uid;
    }

    public static String getCreateAlbum() {
        return base() + "album/proposal";
    }

    public static String getHotSearchWords() {
        return base() + "search/hot";
    }

    public static String getOnlineResURL(String type, String keyword) {
        // The keyword is the only encoded value in this class, e.g. "a b" is sent as "a+b".
        return base() + "search/" + type + "?keyword=" + encodeContent(keyword);
    }

    public static String getOnlineAllResURL(String type) {
        return base() + "resource/" + type;
    }

    public static String getFanDetailURL(String containerId, String snum) {
        return base() + "container/" + containerId + "/" + snum;
    }

    public static String getShareURL(String type, String id) {
        return base() + "share/" + type + "/" + id;
    }

    public static String getCopyRightURL() {
        return base() + "copyright";
    }
}
