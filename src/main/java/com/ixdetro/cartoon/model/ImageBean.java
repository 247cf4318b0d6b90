/*
 * Describes one image, given either by a URL from JSON or by a local file path. getThumbURL can
 * add a sized query to the URL. The static factories build beans from a folder listing, and
 * equality compares only the URL.
 */
package com.ixdetro.cartoon.model;

import android.text.TextUtils;

import com.ixdetro.cartoon.model.photo.ImageDirBean;
import com.ixdetro.cartoon.util.LogUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.json.JSONObject;

public class ImageBean extends ItemBean {
    private static final long serialVersionUID = -1177491437705259779L;

    public String url;
    public String rule;
    public boolean isSelected;

    /**
     * The thumbnail URL is url plus rule with both placeholders filled in. For example, with a
     * rule of "?w={width}&h={height}" and a size of 200x100, the result is url + "?w=200&h=100".
     * The plain url is returned if the rule is empty, if it lacks either placeholder, or if either
     * size is zero or negative.
     */
    public String getThumbURL(int width, int height) {
        String thumbUrl = "";
        if (TextUtils.isEmpty(rule)) {
            thumbUrl = url;
        } else {
            if (rule.contains("{width}") && rule.contains("{height}")) {
                if (width <= 0 || height <= 0) {
                    thumbUrl = url;
                } else {
                    thumbUrl = rule.replace("{width}", width + "").replace("{height}", height + "");
                    LogUtil.i("ImageBean","thumb url = "+url+thumbUrl);
                    thumbUrl = url + thumbUrl;
                }
            }else{
                thumbUrl = url;
            }
        }
        return thumbUrl;
    }

    public ImageBean() {

    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);
        id = jsonObject.optString("_id");
        url = jsonObject.optString("url");
        rule = jsonObject.optString("rule");
    }

    /**
     * Each bean gets only url, as basePath + separator + name; id and rule stay null.
     */
    public static ArrayList<ImageBean> createItems(String basePath, String[] paths) {
        ArrayList<ImageBean> items = new ArrayList<>();
        for (String item : paths) {
            ImageBean bean = new ImageBean();
            bean.url = basePath + File.separator + item;
            items.add(bean);
        }
        return items;
    }

    /**
     * A folder that is gone or cannot be read gives no items.
     */
    public static ArrayList<ImageBean> createItems(ImageDirBean dir, FilenameFilter filenameFilter) {
        File file = new File(dir.dirPath);
        String[] names = file.list(filenameFilter);
        // File.list returns null for a folder that is missing or unreadable, so an empty array is
        // passed instead.
        return createItems(file.getPath(), names == null ? new String[0] : names);
    }

    @Override
    public boolean equals(Object o) {
        if(o != null&& o instanceof ImageBean){
            // Two images are equal when their URL strings match exactly.
            return url.equals(((ImageBean) o).url);
        }else {
            return false;
        }
    }
}
