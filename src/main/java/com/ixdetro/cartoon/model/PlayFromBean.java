/*
 * Describes one playback source for a video: a name, URLs and an update method, all read from
 * JSON. It also supplies the list-row binder for it. Tapping a row opens either a landscape web
 * page or the video player. For the player, it first copies its fields into a new VideoBean.
 * parentId and videoName are not read by parseJson, so they must be set on the bean before a tap
 * if the player is to get them.
 */
package com.ixdetro.cartoon.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.util.GlideUtil;
import com.ixdetro.cartoon.view.common.web.WebActivity;
import com.ixdetro.video.VideoPlayerActivity;

import org.json.JSONObject;

public class PlayFromBean extends ItemBean {

    private static final long serialVersionUID = -939416940666180415L;

    public String name;
    public String icon;
    public String playURL;
    public String originURL;
    public boolean isCopyRight;
    public String pageUrl;
    public String pageScript;
    public String parentId;
    public String videoName;
    public String updateMethod;

    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);
        // The icon does not come from the JSON; every parsed source gets the same fixed image
        // address.
        icon = "http://i0.hdslb.com/video/c8/c891163600309c3819a790d527526fe8.jpg";
        name = jsonObject.optString("name");
        playURL = jsonObject.optString("url");
        originURL = jsonObject.optString("origin_url");
        isCopyRight = jsonObject.optBoolean("copyright");
        pageUrl = jsonObject.optString("page_url");
        pageScript = jsonObject.optString("page_script");
        updateMethod = jsonObject.optString("update_method");
    }

    /**
     * These checks compare updateMethod, ignoring case, with the constants kept in VideoBean, so
     * both classes read "update_method" the same way. A null value makes every check false.
     */
    public boolean isClientUpdate(){
        return VideoBean.UPDATE_METHOD_CLIENT.equalsIgnoreCase(updateMethod);
    }

    public boolean isServerUpdate(){
        return VideoBean.UPDATE_METHOD_SERVER.equalsIgnoreCase(updateMethod);
    }

    public boolean isMixinUpdate(){
        return VideoBean.UPDATE_METHOD_MIXIN.equalsIgnoreCase(updateMethod);
    }


    public boolean isWebOpen(){
        return VideoBean.UPDATE_METHOD_WEB.equalsIgnoreCase(updateMethod);
    }

    /**
     * Made once on the first getViewHolder call and shared by all PlayFromBean rows.
     */
    private static ItemViewHolder<PlayFromBean> sViewHolder;

    @Override
    public ItemViewHolder getViewHolder() {
        if (sViewHolder == null) {
            sViewHolder = new ItemViewHolder<PlayFromBean>() {
                @Override
                public View createView(Context context, int pos, PlayFromBean bean) {
                    return LayoutInflater.from(context).inflate(R.layout.play_from_item, null);
                }

                @Override
                public void updateView(View v, int pos, final PlayFromBean playFromBean) {
                    // The layout play_from_item must contain these two ids, because updateView
                    // uses the views without checking them.
                    ImageView iv = v.findViewById(R.id.play_from_iv);
                    TextView tv = v.findViewById(R.id.play_from_tv);


                    tv.setText(playFromBean.name + "");
                    GlideUtil.loadImage(v.getContext(), playFromBean.icon, iv);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A "web" source opens originURL in a landscape WebActivity; any other
                            // method goes to the player.
                            if(playFromBean.isWebOpen()){
                                WebActivity.launchHorizontal(v.getContext(),playFromBean.originURL);
                            }else {
                                // The player takes a VideoBean, so the source's fields are copied
                                // across. The id comes from parentId and the name from videoName.
                                VideoBean bean =new VideoBean();
                                bean.id = playFromBean.parentId;
                                bean.name = playFromBean.videoName;
                                bean.videoURL = playFromBean.playURL;
                                bean.pageUrl = playFromBean.pageUrl;
                                bean.pageScript = playFromBean.pageScript;
                                bean.updateMethod = playFromBean.updateMethod;
                                bean.isCopyRight = playFromBean.isCopyRight;
                                bean.originURL = playFromBean.originURL;
                                VideoPlayerActivity.launch(v.getContext(), bean);
                            }
                        }
                    });
                }
            };
        }
        return sViewHolder;
    }
}
