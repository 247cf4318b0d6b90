/*
 * Reshapes images loaded by Glide into a circle, a rounded rectangle, or a rectangle with only the
 * top corners rounded. Each bitmap is first center-cropped to the largest region with the output's
 * aspect ratio. It is then painted through a BitmapShader onto a pooled ARGB_8888 bitmap of the
 * crop's size, clipped to the chosen shape.
 */
package com.ixdetro.cartoon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆形或者圆角Bitmap 按输出宽高比居中裁剪最大矩形
 */
public class GlideTransform extends BitmapTransformation {
	/**
	 * Values for mType. The constructor without a type leaves mType at 0, so it produces a circle.
	 */
	public static final int CIRCLE = 0;
	public static final int ROUND = 1;
	public static final int ROUND_TOP = 2;
	private int mType;
	private int mRadius = 5;// 圆角半径(dp)
	private Context mContext;

	public GlideTransform(Context context) {
		super(context);
		this.mContext = context;
	}

	public GlideTransform(Context context, int type) {
		super(context);
		this.mContext = context;
		this.mType = type;
	}

	/**
	 * @param type
	 *            类型
	 * @param radius
	 *            圆角半径(dp)
	 */
	public GlideTransform(Context context, int type, int radius) {
		super(context);
		this.mContext = context;
		this.mType = type;
		this.mRadius = radius;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
			int outWidth, int outHeight) {
		return onTransform(pool, toTransform, outWidth, outHeight);
	}

	private Bitmap onTransform(BitmapPool pool, Bitmap toTransform,
			int outWidth, int outHeight) {
		Bitmap result = null;
		if (toTransform == null) {
			return result;
		}
		
		Bitmap shaderBitmap = getCropBitmap(toTransform, outWidth,outHeight);
		Bitmap bitmap = createResultBitmap(pool,shaderBitmap.getWidth(),shaderBitmap.getHeight());
		result = onDraw(shaderBitmap, bitmap);
		if(result == null){
			result = toTransform;
		}
		return result;
	}

	private Bitmap onDraw(Bitmap shaderBitmap,Bitmap resultBitmap) {
		Bitmap result = null;
		Canvas canvas = new Canvas(resultBitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		switch (mType) {
		case CIRCLE:
			// The radius comes from the crop's width alone, so the circle fills the crop only when
			// the output is square. A light-gray disc is drawn first, then the image disc 1 px
			// smaller on top, leaving a 1 px gray ring.
			float r = shaderBitmap.getWidth() / 2f;
			Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			ringPaint.setColor(Color.LTGRAY);
			canvas.drawCircle(r, r, r, ringPaint);
			canvas.drawCircle(r, r, r - 1, paint);
			result = resultBitmap;
			break;
		case ROUND:
			RectF rect = new RectF(0, 0, shaderBitmap.getWidth(),
					shaderBitmap.getHeight());
			// mRadius is in dp and is converted to pixels here, so corners keep the same physical
			// size across screen densities.
			canvas.drawRoundRect(rect, DeviceUtil.dip2px(mContext, mRadius),
					DeviceUtil.dip2px(mContext, mRadius), paint);
			result = resultBitmap;
			break;
		case ROUND_TOP:
			RectF rectF = new RectF(0, 0, shaderBitmap.getWidth(),
					shaderBitmap.getHeight());
			Path path = new Path();
			float radiusPx = DeviceUtil.dip2px(mContext, mRadius);
			// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
			// only the two top corners are rounded.
			float[] radii = new float[] { radiusPx, radiusPx, radiusPx, radiusPx, 0, 0, 0,
					0 };
			path.addRoundRect(rectF, radii, Path.Direction.CW);
			canvas.drawPath(path, paint);
			result = resultBitmap;
			break;
		// An unknown type returns the crop unshaped.
		default:
			result = shaderBitmap;
			break;
		}
		return result;
	}

	private Bitmap createResultBitmap(BitmapPool pool,int width ,int height) {
		// A bitmap of the right size is reused from Glide's pool when one is available; otherwise
		// a new one is allocated.
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		return result;
	}

	/**
	 * 按输出宽高比居中裁剪
	 */
	private Bitmap getCropBitmap(Bitmap toTransform, int outWidth ,int outHeight) {
		Bitmap bitmap = null;
		int cutWidth = getCropSize(toTransform, outWidth, outHeight)[0];
		int cutHeight = getCropSize(toTransform, outWidth, outHeight)[1];
		// These offsets center the crop. For a 300x300 cut of a 400x300 source, x = (400-300)/2 =
		// 50 and y = 0.
		int x = ((toTransform.getWidth() - cutWidth) / 2);
		int y = ((toTransform.getHeight() - cutHeight) / 2);
		bitmap = Bitmap.createBitmap(toTransform, x, y, cutWidth, cutHeight);
		if (bitmap == null) {
			bitmap = toTransform;
		}
		return bitmap;
	}

	private int[] getCropSize(Bitmap toTransform, int outWidth, int outHeight) {
		int[] sizes = new int[2];
		int bitmapCutWidth = toTransform.getWidth();
		int bitmapCutHeight = toTransform.getHeight();
		// The side with the larger output-to-source ratio keeps its full length, and the other
		// side is cut to match the output ratio. Example: a 400x300 source for a 100x100 output
		// gives 0.25 against 0.33, so the else branch keeps height 300 and cuts width to
		// 100*300/100 = 300.
		if (outWidth * 1.0 / toTransform.getWidth() > outHeight * 1.0
				/ toTransform.getHeight()) {
			bitmapCutWidth = toTransform.getWidth();
			bitmapCutHeight = (int) (toTransform.getWidth() * outHeight
					* 1.0 / outWidth);
		} else {
			bitmapCutWidth = (int) (outWidth * toTransform.getHeight() * 1.0 / outHeight);
			bitmapCutHeight = toTransform.getHeight();
		}
		sizes[0] = bitmapCutWidth;
		sizes[1] = bitmapCutHeight;
		return sizes;
	}

	@Override
	public String getId() {
		// The type and the radius are part of the cache id, so results of different shapes or
		// radii are cached apart.
		return getClass().getName() + mType + "_" + mRadius;
	}
}
