/*
 * Reads image paths from the device media store and groups them into albums. getHelper returns one
 * shared instance, and init must run first to store a Context and its ContentResolver, or
 * getImagesBucketList has no resolver to query. Each query builds fresh ImageBucket objects
 * holding ImageItem entries.
 */
package com.Tortavex.ikuihuaparent.imagesbucket;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 访问手机相册（MediaStore）的单例，用之前先 init。
 */
public class AlbumHelper {

	private static AlbumHelper instance;

	private Context context;
	private ContentResolver contentResolver;

	private AlbumHelper() {
	}

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 记下应用的 Context 和它的 ContentResolver，之后从 MediaStore 查询图片用。
	 */
	public void init(Context context) {
		// Only the first Context is kept; later init calls with other contexts change nothing.
		if (this.context == null) {
			this.context = context;
			this.contentResolver = context.getContentResolver();
		}
	}

	/** 一个相册（图片所在的文件夹）和它的图片 */
	public static class ImageBucket {
		public String bucketName;
		public ArrayList<ImageItem> imageList = new ArrayList<ImageItem>();
	}

	/**
	 * 外部存储上的图片按相册（MediaStore 的 BUCKET_ID）分组，新图在前；相册按它最新一张图片的先后排列。
	 */
	public List<ImageBucket> getImagesBucketList() {
		// LinkedHashMap keeps buckets in the order their first row appears, and rows arrive newest
		// first, so album order follows each album's newest image. For example, rows A(new), B, A
		// give buckets [A, B], with A holding two images.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor yields an empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bucketId = cursor.getString(1);
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(2);
					buckets.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.imagePath = cursor.getString(0);
				bucket.imageList.add(item);
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
