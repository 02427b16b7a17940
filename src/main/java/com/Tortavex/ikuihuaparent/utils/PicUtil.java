/*
 * Image helpers for uploads and display. The main path, getSmallImageFromFileAndRotaing, reads the
 * EXIF orientation and measures the image without decoding it. It then decodes with a power-of-two
 * sample size, scales the long side down to MAX_SIDE, rotates the image upright, and writes a new
 * file under Constant.SD_DATA_PIC. The other methods stand alone: resizing, rounding a resource's
 * corners, finding a picked image's path, and reading an image's size.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.Tortavex.ikuihuaparent.comm.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：上传前压缩并按拍摄方向转正、圆角、缩放、取相册图片路径和尺寸。
 */
public class PicUtil {

	/** 压缩后长边不超过这么多像素 */
	private static final int MAX_SIDE = 1280;
	/** 压缩后的 JPEG 质量 */
	private static final int QUALITY = 80;

	/**
	 * 压缩图片（见 getSmallImageFromFileAndRotaing(String, boolean)），不保留原图。
	 */
	public static String getSmallImageFromFileAndRotaing(String path) {
		return getSmallImageFromFileAndRotaing(path, false);
	}

	/**
	 * 把图片缩到长边不超过 1280 像素，按 EXIF 方向转正，存成 Constant.SD_DATA_PIC 下的新文件并返回其路径；
	 * 原文件不动。isOriginal（原图）为 true 时不缩小：方向正的图片直接返回原路径，否则只转正。
	 * 读不了或写不了时返回 ""。
	 */
	public static String getSmallImageFromFileAndRotaing(String path, boolean isOriginal) {
		int degree = readPictureDegree(path);
		if (isOriginal && degree == 0) {
			// In original mode an image that is already upright is not copied; the caller gets the
			// input path itself.
			return path;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// This decode reads only the bounds; a non-positive width or height means the file is not
		// a decodable image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return "";
		}
		int sampleSize = 1;
		if (!isOriginal) {
			// Example: with a 4000 px long side, 4000/2 = 2000 ≥ 1280 sets the sample size to 2;
			// 4000/4 = 1000 < 1280 stops, so the image decodes at 2000 px.
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
				sampleSize *= 2;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return "";
		}
		if (!isOriginal) {
			// Sampling alone leaves the long side between 1280 and 2559 px; this exact scale
			// finishes the job (2000 px scales by 0.64 to 1280), and images already at 1280 px or
			// less are skipped because the scale is at least 1.
			float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1) {
				bitmap = zoomImage(bitmap, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
			}
		}
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// Rotation happens after scaling; for 90 or 270 degrees, width and height swap, and
			// the long side stays the same.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		// PNG stays PNG so transparency is kept; every other file is written as JPEG data whatever
		// its extension, and PNG output ignores the quality value.
		boolean png = path.toLowerCase().endsWith(".png");
		File dir = new File(Constant.SD_DATA_PIC);
		dir.mkdirs();
		// The timestamp prefix keeps repeated compressions of the same file from overwriting each
		// other.
		File out = new File(dir, "small_" + System.currentTimeMillis() + "_" + new File(path).getName());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Original mode writes at quality 100 and scaled mode at QUALITY.
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					isOriginal ? 100 : QUALITY, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out.getAbsolutePath();
	}

	/**
	 * 照片 EXIF 里记录的旋转角度：0、90、180、270。
	 */
	private static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// A missing tag defaults to ORIENTATION_NORMAL, and mirrored orientations also fall
			// through to 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// EXIF that cannot be read is treated as upright.
			return 0;
		}
	}

	/**
	 * 把 bitmap 缩放到 newWidth x newHeight。
	 */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so the aspect ratio changes unless the new sizes are
		// in proportion.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 资源图片做成圆角，roundPx 为圆角半径（像素）。
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, int resId, int roundPx) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clears to transparent, draws an opaque rounded rectangle as a mask, and then SRC_IN
		// keeps the bitmap's pixels only where the mask is.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 从相册选图返回的 Intent 里取图片的文件路径。
	 */
	public static String getPicturePath(Intent data, Context context) {
		Uri uri = data.getData();
		// A file Uri already holds the path; any other scheme is looked up in the MediaStore DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			// When the query returns no cursor, the Uri's own path is returned.
			return uri.getPath();
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			// Returns null when the query finds no rows.
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 图片尺寸 {"width":宽,"height":高}（像素，不解码整张图）。
	 */
	public static JSONObject getPicSizeJson(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		JSONObject size = new JSONObject();
		try {
			// When the file cannot be decoded, outWidth and outHeight are -1, and those values are
			// what go into the JSON.
			size.put("width", options.outWidth);
			size.put("height", options.outHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return size;
	}
}
