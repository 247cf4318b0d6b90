/*
 * Holds one video read from JSON. It also decides how a tap plays it and builds a cover URL sized
 * to the screen. The update method string drives both the is*Update checks and the tap choice. The
 * shared row binder loads the cover and sends a tap either to a web page or to
 * VideoPlayerActivity.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.video.VideoPlayerActivity;

import org.json.JSONObject;

public class VideoBean extends ItemBean {
    /**
     * Width over height for a cover; getCoverUrl uses it to get the height from the width.
     */
    public static final float AspectRatio = 3f / 2f;
    /**
     * Values of "update_method", compared ignoring case; PlayFromBean checks against these same
     * constants.
     */
    public static final String UPDATE_METHOD_CLIENT = "client";
    public static final String UPDATE_METHOD_MIXIN = "mixin";
    public static final String UPDATE_METHOD_SERVER = "server";
    public static final String UPDATE_METHOD_WEB = "web";
    private static final long serialVersionUID = -6983007464426399034L;

    public String name;
    public String videoURL;
    public String videoCover;
    /**
     * A suffix with {width} and {height} placeholders that getCoverUrl adds to the cover URL.
     */
    private String rule;
    public String format;
    public int size;
    public boolean isSelected;
    public boolean isCopyRight;

    public String pageUrl;
    public String pageScript;
    public String updateMethod;
    public String originURL;

    public VideoBean() {
    }

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);

        id = jsonObject.optString("_id");
        name = jsonObject.optString("name");
        format = jsonObject.optString("format");
        videoURL = jsonObject.optString("url");
        originURL = jsonObject.optString("origin_url");
        videoCover = jsonObject.optString("cover");
        rule = jsonObject.optString("rule");
        size = jsonObject.optInt("size");
        isCopyRight = jsonObject.optBoolean("copyright");

        pageUrl = jsonObject.optString("page_url");
        pageScript = jsonObject.optString("page_script");
        updateMethod = jsonObject.optString("update_method");
    }

    public boolean isClientUpdate(){
        return UPDATE_METHOD_CLIENT.equalsIgnoreCase(updateMethod);
    }

    public boolean isServerUpdate(){
        return UPDATE_METHOD_SERVER.equalsIgnoreCase(updateMethod);
    }

    public boolean isMixinUpdate(){
        return UPDATE_METHOD_MIXIN.equalsIgnoreCase(updateMethod);
    }

    public boolean isWebOpen(){
        return UPDATE_METHOD_WEB.equalsIgnoreCase(updateMethod);
    }

    private static ItemViewHolder<VideoBean> sViewHolder;

    /**
     * The width is half the display width, and the height is that width divided by 1.5. For
     * example, a 1080-wide display gives 540x360, and the result is videoCover + rule with those
     * numbers put in. A zero or negative width returns the plain cover. An empty rule also leaves
     * the cover as it is.
     */
    public String getCoverUrl(Context context) {
        String resultUrl = "";
        int w = DeviceUtil.getDisplayW(context)/2;
        int h = (int) (w / AspectRatio);

        if(w<=0){
            resultUrl = videoCover;
        }else {
            resultUrl = videoCover + rule;
            resultUrl = resultUrl.replace("{width}", w + "");
            resultUrl = resultUrl.replace("{height}", h + "");
        }

        return resultUrl;
    }

    @Override
    public ItemViewHolder getViewHolder() {
        if (sViewHolder == null) {
            sViewHolder = new ItemViewHolder<VideoBean>() {
                @Override
                public View createView(Context context, int pos, VideoBean obj) {
                    return LayoutInflater.from(context).inflate(R.layout.video_item, null);
                }

                @Override
                public void updateView(View view, int pos, final VideoBean videoBean) {
                    LogUtil.i("VideoBean", "updateView videoBean = " + videoBean);
                    if (videoBean != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(videoBean.isWebOpen()){
                                    WebActivity.launchHorizontal(v.getContext(),videoBean.originURL);
                                }else if(videoBean.isCopyRight){
                                    WebActivity.launchHorizontal(v.getContext(),videoBean.originURL);
                                }else {
                                    VideoPlayerActivity.launch(v.getContext(), videoBean);
                                }
                            }
                        });

                        // getCoverUrl is called once for the log line and once more for the load.
                        ImageView coverImageView = view.findViewById(R.id.video_cover_iv);
                        LogUtil.i("VideoBean", "cover url = " + videoBean.getCoverUrl(view.getContext()));
                        GlideUtil.loadImage(view.getContext(), videoBean.getCoverUrl(view.getContext()), coverImageView);
                    }
                }
            };
        }
        return sViewHolder;
    }
}
