/*
 * Base screen for publishing a feed of picked items (images, videos, ringtones or a mix) into an
 * album. Subclasses set the grid shape and supply the tiles, file ids and URLs. onCreate sizes the
 * grid cells from the screen width, then binds the views and draws the picked items plus a picker
 * tile. Publishing sends the description, album and file-id list to the server, which returns a
 * feed id and upload token; the activity then records a local feed, broadcasts it on EventBus,
 * uploads any files not already online, and finally calls the success endpoint. Share targets the
 * user selected are opened one at a time, and onResume moves on to the next one or finishes when
 * none remain.
 */
package com.ixdetro.cartoon.view.common.distribute;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.dialog.CustomAlertDialog;
import com.ixdetro.cartoon.eventbus.DistributeFeedEvent;
import com.ixdetro.cartoon.eventbus.DistributeFeedSuccessEvent;
import com.ixdetro.cartoon.mananger.DistributeFeedManager;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.AlbumBean;
import com.ixdetro.cartoon.model.DistributeFeedRespBean;
import com.ixdetro.cartoon.model.FeedBean;
import com.ixdetro.cartoon.model.HttpResponseBean;
import com.ixdetro.cartoon.model.ImageBean;
import com.ixdetro.cartoon.model.ItemBean;
import com.ixdetro.cartoon.model.RtBean;
import com.ixdetro.cartoon.model.StateEvent;
import com.ixdetro.cartoon.model.VideoBean;
import com.ixdetro.cartoon.share.ShareType;
import com.ixdetro.cartoon.share.ShareUtil;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.album.AlbumNameListActivity;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.util.Util;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.RequestParams;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * T is the item type held in mFilePaths and returned by the picker; the video and ring branches
 * cast elements to VideoBean or RtBean, so T must match the subclass's upload type.
 */
public abstract class DistributeFeedActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener {
    private static final String tag = "DistributeFeedActivity";
    /**
     * Intent extra carrying the AlbumBean the feed starts in; read in initData and replaced by the
     * album picker result.
     */
    protected static final String KEY_ALBUM = "key_album";
    protected View mBackView;

    protected TextView mTitle;
    protected View mDistributeView;
    protected TextView mAlbumNameTv;
    protected EditText mEditText;
    protected View mChoseAlbumView;
    protected GridLayout mContentGl;
    protected View mSyncQZoneView;
    protected View mSyncWeiBoView;
    protected View mSyncTimeLineView;

    /**
     * Grid columns and rows, set by the subclass before initData runs; both are divisors there, so
     * they must be nonzero.
     */
    protected int column;
    protected int row;

    protected int mHorizontalMargin;
    protected int mVerticalMargin;
    /**
     * Cell width divided by cell height; initData divides the cell width by it to get the height.
     */
    protected float aspectRatio;
    /**
     * Total gap between cells in dp; initData converts it to pixels and splits it per cell.
     */
    protected int mMargin;
    protected int mContentWidth;
    protected int mContentHeight;

    protected AlbumBean mAlbumBean;

    /**
     * Feed id from the server; once set, onResume treats a return to this screen as coming back
     * from a share.
     */
    protected String mFeedId;

    /**
     * Cap on picked items; refreshContent drops the picker tile at this count and onActivityResult
     * trims to it.
     */
    protected int maxContentCount;

    /**
     * Items the user has picked, in pick order; their count drives the grid layout and the empty
     * check on publish.
     */
    protected List<T> mFilePaths = new ArrayList<T>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // initData must run before initView, because the tiles added by refreshContent use the
        // cell sizes and margins computed there.
        initData();
        initView();
    }

    /**
     * 此抽象类统一处理，不同设置由子类实现去设置
     */
    protected abstract void setTitle();

    protected abstract int getContentViewId();

    /**
     * The per-type counts matter only for the "mixin" type: they are sent as inum, vnum and rnum,
     * and the video count also splits the file list when the local feed is built.
     */
    protected int getImageNum() {
        return 0;
    }

    protected int getVideoNum() {
        return 0;
    }

    protected int getRingNum() {
        return 0;
    }

    /**
     * Ring items for a mixin feed; with the default null, the mixin loop skips every entry past
     * the videos.
     */
    public List<RtBean> getRingFiles() {
        return null;
    }

    protected abstract String getUploadType();

    /**
     * Ids of the files in this feed; they are counted into fnum and comma-joined into flist.
     */
    protected abstract ArrayList<String> getFileId();

    protected void initData() {
        mAlbumBean = (AlbumBean) this.getIntent().getSerializableExtra(KEY_ALBUM);
        // The margin is spread so that each cell carries a share of it. Example: if dip2px gives
        // 20px and row is 3, mVerticalMargin is 20 * 2 / 3 = 13 by integer division.
        int margin = DeviceUtil.dip2px(this, mMargin);
        mVerticalMargin = margin * (row - 1) / (row);
        mHorizontalMargin = margin * (column - 1) / (column);

        int marginParent = DeviceUtil.dip2px(this, 14);
        // Screen width minus 14dp padding on each side and one horizontal margin per column, split
        // among the columns. Example: a 1080px screen, 28px padding, 3 columns with a 13px margin
        // gives (1080 - 56 - 39) / 3 = 328.
        mContentWidth = (DeviceUtil.getDisplayW(this) - 2 * marginParent - column * mHorizontalMargin) / column;
        // With an aspectRatio of 1.0 the cell is square, so the 328px width also gives a 328px
        // height.
        mContentHeight = (int) (mContentWidth / aspectRatio);
    }

    protected void initView() {
        mBackView = this.findViewById(R.id.top_bar_back_ll);

        mTitle = this.findViewById(R.id.top_bar_back_tv);

        mDistributeView = this.findViewById(R.id.distribute_tv);
        mAlbumNameTv = this.findViewById(R.id.distribute_album_title_tv);

        mEditText = this.findViewById(R.id.distribute_et);

        mChoseAlbumView = this.findViewById(R.id.distribute_album_rl);

        mContentGl = this.findViewById(R.id.distribute_content_gl);
        // The row and column counts match the ones used in initData, so setParams can place each
        // cell by its index.
        mContentGl.setRowCount(row);
        mContentGl.setColumnCount(column);

        mSyncQZoneView = this.findViewById(R.id.sync_qzone);
        mSyncWeiBoView = this.findViewById(R.id.sync_weibo);
        mSyncTimeLineView = this.findViewById(R.id.sync_timeline);

        // Called after every view is bound, so subclasses can write into mTitle here.
        setTitle();

        updateAlbum();

        mBackView.setOnClickListener(this);
        mDistributeView.setOnClickListener(this);
        mChoseAlbumView.setOnClickListener(this);

        mSyncQZoneView.setOnClickListener(this);
        mSyncWeiBoView.setOnClickListener(this);
        mSyncTimeLineView.setOnClickListener(this);

        refreshContent();

    }

    protected void updateAlbum() {
        if (mAlbumBean != null) {
            mAlbumNameTv.setText("" + mAlbumBean.name);
        }
    }

    /**
     * Rebuilds the grid from scratch: with no items only the picker tile is shown; otherwise the
     * subclass's tiles are shown, plus the picker tile while fewer than maxContentCount items are
     * picked.
     */
    protected void refreshContent() {
        mContentGl.removeAllViews();

        if (getFilesSize() == 0) {

            addChoseFileView();

        } else {

            addContentItemView();

            if (getFilesSize() < maxContentCount) {

                addChoseFileView();

            }

        }

    }

    protected abstract void addChoseFileView();

    protected abstract void addContentItemView();

    /**
     * Gives the cell at this index its fixed size and margins, based on its column and row.
     * Example: with 3 columns and 3 rows, index 4 is the middle column of the middle row, so it
     * gets half margins on all four sides.
     */
    protected void setParams(View view, int index) {
        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;

        GridLayout.LayoutParams params = new GridLayout.LayoutParams();

        // First column: the full horizontal margin goes on the right. With a single column, every
        // index lands here.
        if (index % column == 0) {

            marginRight = mHorizontalMargin;

            // The same row rule is used in all three column branches: the first row gets the full
            // vertical margin below, the last row gets it above, and middle rows get half above
            // and half below. The first-row test is checked first, so a one-row grid always takes
            // it.
            if (index / column == 0) {

                marginBottom = mVerticalMargin;

            } else if (index / column == row - 1) {

                marginTop = mVerticalMargin;

            } else {

                marginTop = mVerticalMargin / 2;
                marginBottom = mVerticalMargin / 2;

            }

        } else if ((index + 1) % column == 0) {

            // Last column: the full horizontal margin goes on the left, mirroring the first
            // column.
            marginLeft = mHorizontalMargin;

            if (index / column == 0) {

                marginBottom = mVerticalMargin;

            } else if (index / column == row - 1) {

                marginTop = mVerticalMargin;

            } else {

                marginTop = mVerticalMargin / 2;
                marginBottom = mVerticalMargin / 2;

            }

        } else {

            // Middle columns get half the horizontal margin on each side.
            marginRight = mHorizontalMargin / 2;
            marginLeft = mHorizontalMargin / 2;

            if (index / column == 0) {

                marginBottom = mVerticalMargin;

            } else if (index / column == row - 1) {

                marginTop = mVerticalMargin;

            } else {

                marginTop = mVerticalMargin / 2;
                marginBottom = mVerticalMargin / 2;

            }

        }

        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        params.height = mContentHeight;
        params.width = mContentWidth;

        view.setLayoutParams(params);

    }

    /**
     * Returns the typed description, or an empty string when there is no edit field or it holds no
     * text, so the request never gets a null desc.
     */
    protected String getDistributeDesc() {

        if (mEditText == null) {
            return "";
        }

        return TextUtils.isEmpty(mEditText.getText().toString()) ? "" : mEditText.getText().toString();

    }

    protected abstract List<String> getAllFilesUrl();

    protected abstract ArrayList<String> preDistributeRequest();

    protected int getFilesSize() {
        return mFilePaths.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_ll:
                finish();
                break;

            case R.id.distribute_tv:
                // Publishing needs at least one picked item and a chosen album; mAlbumBean is
                // needed both for album_id and later by syncSns.
                if (Util.listIsEmpty(mFilePaths)) {

                    ToastUtil.showToast(this, R.string.feed_distribute_file_empty);

                } else {

                    if (mAlbumBean == null) {
                        ToastUtil.showToast(this, R.string.op_failed_try);
                        return;
                    }

                    // The subclass prepares the local file paths first; they are kept for the
                    // upload step after the server replies.
                    ArrayList<String> filePaths = preDistributeRequest();

                    ToastUtil.showToast(this, R.string.distribute_ing);
                    distributeRequest(this, getDistributeDesc(), mAlbumBean.id, filePaths, getUploadType());
                }
                break;

            case R.id.distribute_album_rl:
                AlbumNameListActivity.launch(this, mAlbumBean);
                break;

            case R.id.sync_qzone:// 同步qq
            case R.id.sync_weibo:// 同步微博
            case R.id.sync_timeline:// 同步朋友圈
                // The sync options only toggle their selected state here; syncSns and onResume act
                // on it once the feed exists.
                v.setSelected(!v.isSelected());
                break;
            default:
                break;
        }

    }

    /**
     * Joins getFileId with commas and no trailing comma. Example: ids x, y, z give "x,y,z"; an
     * empty list gives "".
     */
    private String getFileIdToString() {
        StringBuffer fids = new StringBuffer();
        ArrayList<String> list = getFileId();
        for (int i = 0; i < list.size(); i++) {
            fids.append(list.get(i));
            if (i != list.size() - 1)
                fids.append(",");
        }

        return fids.toString();
    }

    /**
     * Shares the album's title, description and cover with a feed share URL to only the first
     * selected target, checked in the order QZone, Weibo, Timeline. It clears that target's
     * selection so the next call moves on to the next target.
     */
    protected void syncSns(String feedId) {
        LogUtil.i(tag, "syncSns feed id = " + feedId);
        if (!TextUtils.isEmpty(feedId)) {

            String shareTitle = mAlbumBean.title;
            String shareContent = mAlbumBean.desc;
            String shareImage = mAlbumBean.cover;

            if (mSyncQZoneView.isSelected()) {
                mSyncQZoneView.setSelected(false);
                ShareUtil.shareURL(this, ShareType.QZONE, shareImage, UrlUtil.getShareURL(StateEvent.sType_Feed, feedId),
                        shareTitle, shareContent);

            } else if (mSyncWeiBoView.isSelected()) {
                mSyncWeiBoView.setSelected(false);
                ShareUtil.shareURL(this, ShareType.Sina_weibo, shareImage, UrlUtil.getShareURL(StateEvent.sType_Feed, feedId),
                        shareTitle, shareContent);

            } else if (mSyncTimeLineView.isSelected()) {
                mSyncTimeLineView.setSelected(false);
                ShareUtil.shareURL(this, ShareType.WX_Timeline, shareImage, UrlUtil.getShareURL(StateEvent.sType_Feed, feedId),
                        shareTitle, shareContent);
            }

        }
    }

    /**
     * True while any share target is still selected.
     */
    protected boolean willSyncSns() {
        return mSyncQZoneView.isSelected() || mSyncWeiBoView.isSelected() || mSyncTimeLineView.isSelected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a share returns control here, this shares to the next selected target or closes
        // the screen. mFeedId stays empty until the server accepts the feed, so ordinary resumes
        // do nothing.
        if (!TextUtils.isEmpty(mFeedId)) {

            if (mSyncQZoneView.isSelected() || mSyncWeiBoView.isSelected() || mSyncTimeLineView.isSelected()) {

                if (mSyncQZoneView.isSelected()) {

                    syncSns(mFeedId);

                } else if (mSyncWeiBoView.isSelected()) {

                    syncSns(mFeedId);

                } else if (mSyncTimeLineView.isSelected()) {

                    syncSns(mFeedId);
                }

            } else {

                finish();

            }

        }

    }

    /**
     * Number of picked items already hosted online; when it covers every URL, no upload is needed.
     */
    protected abstract int getOnlineResCount();

    /**
     * Creates the feed on the server, then records it locally, starts the shares and either
     * uploads the files or confirms the feed directly.
     */
    protected void distributeRequest(final Context context, final String desc, String albumId, final ArrayList<String> filePaths,
                                     final String type) {
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setIsLoadingDialog(true);
        builder.setMessage(R.string.distribute_request_ing);
        builder.setCancelWithTouchOutside(false);
        // The loading dialog can't be dismissed by touching outside it; onFinish closes it once
        // the request ends.
        final CustomAlertDialog dialog = builder.show();

        // A null id list is counted as zero files.
        int fileCount = getFileId() == null ? 0 : getFileId().size();

        RequestParams params = new RequestParams();
        params.put("desc", desc);
        params.put("fnum", "" + fileCount);
        params.put("type", type);
        params.put("album_id", albumId);
        params.put("flist", getFileIdToString());

        // Only mixin feeds send the per-type counts.
        if (type.equals("mixin")) {
            params.put("vnum", getVideoNum() + "");
            params.put("rnum", getRingNum() + "");
            params.put("inum", getImageNum() + "");
        }

        params.printParams();

        IVolleyListener listener = new IVolleyListener() {

            @Override
            public void onResponse(String responseBody, NetworkResponse response) {

                LogUtil.i(tag, "responseBody = " + responseBody);

                // Server-side failures are reported by responseIsFailed; a response without a feed
                // id is also treated as an error.
                if (!JSONParseManager.responseIsFailed(DistributeFeedActivity.this, responseBody)) {

                    DistributeFeedRespBean responseBean = JSONParseManager.get(DistributeFeedRespBean.class, responseBody);
                    if (responseBean == null || TextUtils.isEmpty(responseBean.feedId)) {
                        ToastUtil.showToast(context, R.string.distribute_error);
                    } else {

                        // 先通知个人页刷新列表，然后上传文件
                        FeedBean feedBean = new FeedBean();
                        // Marks the feed as created on this device, so other screens can show it
                        // before the upload finishes.
                        feedBean.isLocal = true;
                        feedBean.user = UserLoginManager.getUser();
                        feedBean.desc = desc;
                        feedBean.id = responseBean.feedId;
                        feedBean.albumBeans.add(mAlbumBean);
                        List<RtBean> rtBeanList = getRingFiles();
                        // Each URL index maps to an item by type. Example: a mixin with 2 videos
                        // and 1 ring turns indices 0 and 1 into mFilePaths videos and index 2 into
                        // rtBeanList.get(0).
                        for (int i = 0; i < getAllFilesUrl().size(); i++) {
                            String path = getAllFilesUrl().get(i);
                            if (type.equals("image")) {
                                ImageBean imageBean = new ImageBean();
                                imageBean.url = path;
                                feedBean.images.add(imageBean);
                                feedBean.displayType = FeedBean.FeedType.Image;
                            } else if (type.equals("video")) {
                                VideoBean selectedVideo = (VideoBean) mFilePaths.get(i);
                                feedBean.videos.add(selectedVideo);
                                feedBean.displayType = FeedBean.FeedType.Video;
                            } else if (type.equals("ring")) {
                                RtBean rtBean = (RtBean) mFilePaths.get(i);
                                feedBean.rtBeans.add(rtBean);
                                feedBean.displayType = FeedBean.FeedType.RingTone;
                            } else if (type.equals("mixin")) {
                                if (i < getVideoNum()) {
                                    VideoBean selectedVideo = (VideoBean) mFilePaths.get(i);
                                    feedBean.videos.add(selectedVideo);
                                } else if (rtBeanList != null) {
                                    RtBean rtBean = rtBeanList.get(i - getVideoNum());
                                    feedBean.rtBeans.add(rtBean);
                                }
                                feedBean.displayType = FeedBean.FeedType.Mixin;
                            }
                        }

                        // Registers the local feed and posts DistributeFeedEvent before uploading,
                        // so list screens can refresh first.
                        DistributeFeedManager.addFeed(feedBean);

                        EventBus.getDefault().post(new DistributeFeedEvent(feedBean));
                        LogUtil.i(tag, "post DistributeFeedEvent");

                        // mFeedId is set before syncSns, so onResume can continue the shares when
                        // control comes back.
                        mFeedId = responseBean.feedId;

                        syncSns(responseBean.feedId);

                        // When every URL is already online, the success call is made after a 2000
                        // ms delay instead of an upload.
                        if (getOnlineResCount() >= getAllFilesUrl().size()) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    distributeSuccess(responseBean.feedId);
                                }
                            }, 2000);
                        } else {
                            distributeFeed(responseBean, filePaths);
                        }

                        // syncSns has already cleared one target. Example: with only QZone
                        // selected, nothing is selected after syncSns, so the screen finishes;
                        // with two selected, it stays open so onResume can open the second share.
                        if (!willSyncSns()) {
                            finish();
                        }

                    }
                }
            }

            @Override
            public void onFinish() {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error, NetworkResponse response) {
                // Network failures only show a toast; mFeedId stays unset, so onResume does
                // nothing afterwards.
                ToastUtil.showToast(context, R.string.distribute_failed);
                if (error != null) {
                    error.printStackTrace();
                }
            }
        };

        VolleyManager.post(UrlUtil.getDistributeFeedURL(), params, listener);

    }

    /**
     * Uploads the local files with the token and keys from the server reply, and confirms the feed
     * once all of them have succeeded.
     */
    protected void distributeFeed(final DistributeFeedRespBean bean, ArrayList<String> filePaths) {

        final UploadCount uploadCount = new UploadCount(0);
        // The target count is the number of paths passed in; a null list counts as zero.
        final int fileNum = (filePaths == null ? 0 : filePaths.size());

        // Only an upload that info reports as OK is counted. Success is sent only when the count
        // reaches the number of paths passed in, so a failed upload never confirms the feed.
        DistributeFeedManager.distributeFeedFile(bean.token, bean.fileKeys, filePaths, new UpCompletionHandler() {

            // 上传完成的回调
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtil.i(tag, "upload complete key = " + key + "\r\n" + "info = " + (info == null ? "null" : info.toString()) + "\r\n"
                        + "response = " + (response == null ? "null" : response.toString()));

                if (info != null && info.isOK()) {
                    uploadCount.increaseOne();
                }

                // Checked after each callback, so the success call fires on the callback that
                // brings the OK count up to fileNum.
                if (uploadCount.getCount() == fileNum) {
                    distributeSuccess(bean.feedId);
                    LogUtil.i(tag, "feed distribute successed");
                }
            }
        });

    }

    /**
     * Publishes an image feed in one step through DistributeFeedManager and returns its result; on
     * success it confirms the feed, while a failure is only logged.
     */
    protected boolean distribute(String albumId, String desc, ArrayList<String> filePaths) {

        return DistributeFeedManager.distributeImageFeed(this, albumId, desc, filePaths, new DistributeFeedManager.OnDistributeListener() {

            // 发布失败
            @Override
            public void onFail(String feedId, String desc, ArrayList<String> imagePaths, int uploadCount) {
                LogUtil.i(tag, "distribute failed uploadcount = " + uploadCount);
            }

            // 发布成功
            @Override
            public void onSuccess(String feedId, String desc, ArrayList<String> imagePaths) {
                LogUtil.i(tag, "distribute successed");
                distributeSuccess(feedId);
            }

        });

    }

    /**
     * Tells the server the feed is complete; a parsed reply shows a success toast and posts
     * DistributeFeedSuccessEvent with the feed id.
     */
    protected void distributeSuccess(final String feedId) {

        RequestParams params = new RequestParams();
        params.put("feed_id", feedId);

        IVolleyListener listener = new IVolleyListener() {

            @Override
            public void onResponse(String responseBody, NetworkResponse response) {

                if (!JSONParseManager.responseIsFailed(DistributeFeedActivity.this, responseBody)) {

                    HttpResponseBean bean = JSONParseManager.getHttpResponse(HttpResponseBean.class, responseBody);

                    // A reply that passes the failure check but doesn't parse is only logged, and
                    // no event is sent.
                    if (bean == null) {
                        LogUtil.i(tag, "response is null");
                    } else {
                        ToastUtil.showToast(DistributeFeedActivity.this, R.string.distribute_success);
                        EventBus.getDefault().post(new DistributeFeedSuccessEvent(feedId));
                    }
                }

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onErrorResponse(VolleyError error, NetworkResponse response) {
                ToastUtil.showToast(DistributeFeedActivity.this, R.string.distribute_error);
            }
        };

        VolleyManager.post(UrlUtil.getDistributeFeedSuccessURL(), params, listener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker results are added after the items already picked.
        if (requestCode == ResSelectedActivity.REQUEST_CODE) {

            if (resultCode == ResSelectedActivity.RESULT_CODE && data != null) {
                @SuppressWarnings("unchecked")
                ArrayList<T> selectedItems = (ArrayList<T>) data.getSerializableExtra(ResSelectedActivity.SELECTED_RETURN_KEY);

                LogUtil.i(tag, "selectedItems size = " + (selectedItems == null ? "" : selectedItems.size()));

                if (!Util.listIsEmpty(selectedItems)) {

                    mFilePaths.addAll(selectedItems);

                    if (mFilePaths.size() > maxContentCount) {
                        // Only the first maxContentCount items are kept. Example: a cap of 9, 7
                        // items already picked and 4 new ones gives 11, trimmed to 9.
                        mFilePaths = mFilePaths.subList(0, maxContentCount);
                    }

                    refreshContent();

                }
            }

        } else if (requestCode == AlbumNameListActivity.REQUEST_CODE) {
            LogUtil.i(tag, "data = " + data);
            if (data != null) {
                AlbumBean bean = (AlbumBean) data.getSerializableExtra(AlbumNameListActivity.KEY_SELECTED);
                LogUtil.i(tag, "album bean = " + bean);
                // A result without an album keeps the current one, so mAlbumBean never becomes
                // null from here.
                if (bean != null) {
                    mAlbumBean = bean;
                }

                updateAlbum();
            }

        }

    }

    /**
     * Counter shared by the upload callbacks in distributeFeed; increaseOne is synchronized so
     * callbacks for different files don't lose increments.
     */
    protected static class UploadCount {
        private int count = 0;

        public UploadCount(int count) {
            super();
            this.count = count;
        }

        public synchronized void increaseOne() {
            count++;
        }

        public int getCount() {
            return count;
        }

    }

}
