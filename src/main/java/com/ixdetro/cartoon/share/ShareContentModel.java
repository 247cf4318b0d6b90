/*
 * Mutable holder of share data read by each platform helper: title, description, link, an image
 * path and optional Weibo media. The title, description and link getters turn null into "", so
 * callers can concatenate them or put them in bundles without null checks. The image path starts
 * as "", but the one-argument constructor and setImgFile store whatever they are given, null
 * included, and getFilePath returns it unchanged.
 */
package com.ixdetro.cartoon.share;

public class ShareContentModel {

    private String title;
    private String desc;
    private String showTargetUrl;
    private String filePath = "";
    public String id;

    public String model;
    /**
     * Null means no media object; the Weibo send then carries only text and image.
     */
    private SinaWeiboMediaModel sinaWeiboMediaModel;

    public ShareContentModel() {
    }

    public ShareContentModel(String filePath) {
        this.filePath = filePath;
    }

    public ShareContentModel(String title, String desc, String showTargetUrl) {
        this.title = title;
        this.desc = desc;
        this.showTargetUrl = showTargetUrl;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setImgFile(String filePath) {
        this.filePath = filePath;
    }

    public String getShowTargetUrl() {
        return showTargetUrl == null ? "" : showTargetUrl;
    }

    public void setShowTargetUrl(String showTargetUrl) {
        this.showTargetUrl = showTargetUrl;
    }

    public SinaWeiboMediaModel getSinaWeiboMediaModel() {
        return sinaWeiboMediaModel;
    }

    public void setSinaWeiboMediaModel(SinaWeiboMediaModel sinaWeiboMediaModel) {
        this.sinaWeiboMediaModel = sinaWeiboMediaModel;
    }
}
