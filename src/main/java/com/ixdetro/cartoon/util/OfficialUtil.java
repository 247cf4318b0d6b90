package com.ixdetro.cartoon.util;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.model.FeedBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of an album's official tab from the raw response
 * {"res":{"data":[{"type":"fanju","data":[feed,...]},...]}}: for each group a title row
 * (albumContentType 1) and then its feeds (albumContentType 0).
 */
public class OfficialUtil {

    private static final String tag = "OfficialUtil";

    /**
     * The rows in response order; empty when nothing can be parsed. A group of an unknown type
     * gets no title row. Groups without feeds are left out.
     */
    public static List<FeedBean> dataAssemble(String json) {
        List<FeedBean> list = new ArrayList<FeedBean>();
        try {
            JSONObject resOBJ = new JSONObject(json).optJSONObject("res");
            JSONArray groups = resOBJ == null ? null : resOBJ.optJSONArray("data");
            if (groups == null) {
                return list;
            }
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.optJSONObject(i);
                if (group == null) {
                    continue;
                }
                // getOfficialList reads res.data[].data[]: it is handed this one group.
                JSONObject one = new JSONObject().put("res",
                        new JSONObject().put("data", new JSONArray().put(group)));
                List<FeedBean> feeds = JSONParseManager.getOfficialList(FeedBean.class, one.toString());
                if (feeds.isEmpty()) {
                    continue;
                }
                FeedBean title = createTitle(group.optString("type"));
                if (title != null) {
                    list.add(title);
                }
                list.addAll(feeds);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "dataAssemble failed: " + e);
        }
        return list;
    }

    /**
     * The title row of a group type, or null for an unknown type.
     */
    private static FeedBean createTitle(String type) {
        int nameRes;
        int iconRes;
        if (FeedBean.RES_TYPE_FANJU.equalsIgnoreCase(type)) {
            nameRes = R.string.fanju_title;
            iconRes = R.drawable.icon_fanju;
        } else if (FeedBean.RES_TYPE_FANWAI.equalsIgnoreCase(type)) {
            nameRes = R.string.fanwai_title;
            iconRes = R.drawable.icon_fanwai;
        } else if (FeedBean.RES_TYPE_IMG.equalsIgnoreCase(type)) {
            nameRes = R.string.image;
            iconRes = R.drawable.icon_manhua;
        } else if (FeedBean.RES_TYPE_RING.equalsIgnoreCase(type)) {
            nameRes = R.string.ring;
            iconRes = R.drawable.icon_youxi;
        } else if (FeedBean.RES_TYPE_VIDEO.equalsIgnoreCase(type)) {
            nameRes = R.string.video;
            iconRes = R.drawable.icon_youxi;
        } else {
            LogUtil.w(tag, "unknown group type = " + type);
            return null;
        }
        FeedBean title = new FeedBean();
        title.albumContentType = 1;
        title.albumContentNameRes = nameRes;
        title.albumContentIconResid = iconRes;
        return title;
    }
}
