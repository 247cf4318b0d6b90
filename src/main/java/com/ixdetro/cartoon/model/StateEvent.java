/*
 * Groups the type and action strings and the small enums used to describe a state change on a
 * feed, album or resource.
 */
package com.ixdetro.cartoon.model;

public class StateEvent {
    /**
     * These are plain static fields, not constants, so any code can reassign them.
     */
    public static String sType_Feed = "feed";
    public static String sType_Album = "album";
    public static String sType_Resource = "resource";

    public static String sAction_fav = "favor";
    public static String sAction_unfav = "unfavor";
    public static String sAction_like = "like";
    public static String sAction_unlike = "unlike";
    public static String sAction_follow = "follow";
    public static String sAction_unfollow = "unfollow";
    public static String sAction_upload = "upload";

    public enum Action {Fav, Like, UnLike, Follow}

    public enum Type {Feed, Album}
}
