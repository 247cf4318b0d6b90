/*
 * Lets the user replace their avatar by taking a photo or picking one from the gallery, then
 * cropping it and uploading it. launch passes the user in the intent, and each picker is started
 * for a result. onActivityResult sends the camera or gallery image to startPhotoZoom and the crop
 * result to sendModifyRequest. The camera and crop steps use fixed file paths from Const.Dir, so
 * results are read from those files rather than from the returned intent. A non-OK result from any
 * step closes the screen, and a successful upload saves the new avatar URL through
 * UserLoginManager and closes it too.
 */
package com.ixdetro.cartoon.view.common.user.modify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.cartoon.Const;
import com.ixdetro.cartoon.R;
import com.ixdetro.cartoon.UrlUtil;
import com.ixdetro.cartoon.mananger.DistributeFeedManager;
import com.ixdetro.cartoon.mananger.JSONParseManager;
import com.ixdetro.cartoon.mananger.UserLoginManager;
import com.ixdetro.cartoon.model.UserBean;
import com.ixdetro.cartoon.util.DeviceUtil;
import com.ixdetro.cartoon.util.LogUtil;
import com.ixdetro.cartoon.util.ToastUtil;
import com.ixdetro.cartoon.view.common.GeneralActivity;
import com.ixdetro.volley.IVolleyListener;
import com.ixdetro.volley.RequestParams;
import com.ixdetro.volley.VolleyManager;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog for picking a new avatar from the camera or the gallery, cropping and uploading it.
 */
public class ModifyAvatarSelectDialog extends GeneralActivity implements View.OnClickListener {

	private final String tag = "ModifyAvatarSelectDialog";
	private UserBean mUserBean;
	private boolean mShowTitle;
	private View rootView;
	/**
	 * Intent extra key written by launch and read back in onCreate with getSerializableExtra.
	 */
	private static final String USER_KEY = "user_key";
	/**
	 * The three request codes tell onActivityResult whether the camera, the gallery or the cropper
	 * has returned.
	 */
	private static final int TAKE_PIC_CAMERA = 1;
	private static final int TAKE_PIC_GALLERY = 2;
	private static final int CROP_IMAGE = 3;
	private TextView mTakePicByCamera;
	private TextView mTakePicGallery;

	public static void launch(Context context, UserBean userBean) {
		Intent intent = new Intent(context, ModifyAvatarSelectDialog.class);
		intent.putExtra(USER_KEY, userBean);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; any exception it throws is only
		// logged, so the screen still opens.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.user_gender_select);
		mUserBean = (UserBean) getIntent().getSerializableExtra(USER_KEY);
		// Defaults to false when the extra is absent; when true, initView makes room for the title
		// views and shows them.
		mShowTitle = getIntent().getBooleanExtra("show_title", false);
		initView();
		initViewListener();

	}

	private void initView() {
		mTakePicByCamera = findViewById(R.id.camera_select_boy);
		mTakePicGallery = findViewById(R.id.gallery_select_girl);
		rootView = findViewById(R.id.gender_select_root);
		mTakePicByCamera.setText(R.string.camera);
		mTakePicGallery.setText(R.string.gallery);
		if (mShowTitle) {
			// Copies the root's current layout params and sets a height of 160dp, converted to
			// pixels for the device density.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rootView.getLayoutParams());
			lp.height = DeviceUtil.dip2px(rootView.getContext(), 160);
			rootView.setLayoutParams(lp);
			findViewById(R.id.gender_title).setVisibility(View.VISIBLE);
			findViewById(R.id.gender_title_line).setVisibility(View.VISIBLE);
		}
	}

	private void initViewListener() {
		mTakePicByCamera.setOnClickListener(this);
		mTakePicGallery.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_select_boy:
			if (DeviceUtil.isSDCardMounted()) {
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File captureFile = new File(Const.Dir.USER_HEAD_CAPTURE_IMAGE);
					// Creating the folder and removing any earlier capture means the existence
					// check in onActivityResult only finds a file written by this capture.
					if (!captureFile.getParentFile().exists())
						captureFile.getParentFile().mkdirs();
					if (captureFile.exists())
						captureFile.delete();
					// With EXTRA_OUTPUT the camera app saves the full image to this file instead
					// of returning it in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
					startActivityForResult(intent, TAKE_PIC_CAMERA);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(this, R.string.cannot_open_camera);
				}
			} else {
				ToastUtil.showToast(this, R.string.sdcard_no_mount);
			}
			break;
		case R.id.gallery_select_girl:
			try {
				// ACTION_PICK over external images returns the picked image's content Uri as the
				// result data.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, TAKE_PIC_GALLERY);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(this, R.string.cannot_open_photos);
			}
			break;
		}
	}

	/**
	 * Starts the system crop activity for a square 1:1 crop scaled to 400 by 400 pixels. The crop
	 * is written as JPEG to the fixed crop file rather than returned as a bitmap, and its result
	 * arrives as CROP_IMAGE.
	 */
	public void startPhotoZoom(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 400);
			intent.putExtra("outputY", 400);
			intent.putExtra("return-data", false);
			intent.putExtra("scale", true);
			File cropFile = new File(Const.Dir.USER_HEAD_CROP_IMAGE);
			if (!cropFile.getParentFile().exists())
				cropFile.getParentFile().mkdirs();
			// A leftover crop file is deleted so that the check in the CROP_IMAGE branch only
			// passes for a file produced by this crop.
			if (cropFile.exists())
				cropFile.delete();
			Uri imageUri = Uri.fromFile(cropFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, CROP_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(this, R.string.system_no_image_crop);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling or failing at any of the three steps finishes the screen without changing the
		// user.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PIC_CAMERA) {
				File captureFile = new File(Const.Dir.USER_HEAD_CAPTURE_IMAGE);
				if (captureFile.exists()) {
					Uri imageUri = Uri.fromFile(captureFile);
					startPhotoZoom(imageUri);
				} else {
					ToastUtil.showToast(this, R.string.image_not_exists);
				}
			} else if (requestCode == TAKE_PIC_GALLERY) {
				// A gallery result with no intent gives no Uri to crop, so only a toast is shown.
				if (data != null) {
					Uri imageUri = data.getData();
					startPhotoZoom(imageUri);
				} else {
					ToastUtil.showToast(this, R.string.image_not_exists);
				}
			} else if (requestCode == CROP_IMAGE) {
				// The cropped image is read from the file; with return-data false the result intent
				// may be null.
				File saveCropImageFile = new File(Const.Dir.USER_HEAD_CROP_IMAGE);
				if (saveCropImageFile.exists()) {
					sendModifyRequest(saveCropImageFile);
					ToastUtil.showToast(this, R.string.modify_ing);
				} else {
					ToastUtil.showToast(this, R.string.image_crop_failed);
				}
			}
		} else {
			finish();
		}
	}
	
	
	/**
	 * This is a two-step upload. The POST with avatar=change returns an upload token, a file key
	 * and the final avatar URL. The file is then sent to Qiniu, and the local user is changed only
	 * when that upload succeeds. mUserBean comes from the launch intent.
	 */
	protected void sendModifyRequest(final File file){
		ToastUtil.showToast(this, R.string.modify_ing);
		RequestParams params = new RequestParams();
		// This first request only sends avatar=change; the image itself goes to Qiniu afterwards,
		// using the returned credentials.
		params.put("avatar", "change");
		VolleyManager.post(UrlUtil.getModifyUserInfoUrl(mUserBean.id), params, new IVolleyListener() {

			@Override
			public void onFinish() {
				LogUtil.i(tag, "onFinish");
			}

			@Override
			public void onErrorResponse(VolleyError response, NetworkResponse networkResponse) {
				LogUtil.i(tag, "onErrorResponse , response = " + response + " , networkResponse = " + networkResponse);
				ToastUtil.showToast(ModifyAvatarSelectDialog.this, R.string.op_failed_try);
			}

			@Override
			public void onResponse(String response, NetworkResponse networkResponse) {
				// If the shared parser reports a failed response, nothing further happens here.
				if (JSONParseManager.responseIsFailed(ModifyAvatarSelectDialog.this,response))
					return;
				
				try {
					JSONObject jsonObject = new JSONObject(response).optJSONObject("res");
					String token = jsonObject.optString("token");
					String filekey = jsonObject.optString("filekey");
					final String avatarUrl = jsonObject.optString("url");
					// The callback below runs when the upload to Qiniu finishes, after onResponse
					// has returned.
					DistributeFeedManager.uploadFileTo7niu(token, filekey, file.getAbsolutePath(), new UpCompletionHandler() {
						
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response) {
							// When the upload result is missing or failed, the stored user is left
							// unchanged and the screen stays open for another try.
							if (info == null || !info.isOK()) {
								ToastUtil.showToast(ModifyAvatarSelectDialog.this, R.string.op_failed_try);
								return;
							}
							ToastUtil.showToast(ModifyAvatarSelectDialog.this, R.string.modify_success);
							// The URL from the first response becomes the avatar only now, after
							// the file is confirmed uploaded; setUser stores the changed user for
							// the rest of the app.
							mUserBean.avatar = avatarUrl;
							UserLoginManager.setUser(mUserBean);
							finish();
						}
					});
				} catch (JSONException e) {
					// A body that is not valid JSON skips the upload and shows the failure toast.
					e.printStackTrace();
					ToastUtil.showToast(ModifyAvatarSelectDialog.this, R.string.op_failed_try);
				}
			}
		});
	}

}
