/*
 * Lists the device's image folders from AlbumHelper in a grid, each cell showing the folder name,
 * its image count and a cover image. Tapping a folder opens PicGridPickedActivity with that
 * folder's imageList and the FROM_TYPE this page received, under request code PICK_IMAGES. When
 * the picker returns result 1, this page also returns 1 and closes, so the result reaches the
 * publishing page in one step.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.imagesbucket.AlbumHelper;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.List;

/**
 * 相册列表：按文件夹列出手机里的图片，点一个相册进入 PicGridPickedActivity 选图（FROM_TYPE 原样传下去）。
 * 选中的图片由 ImageGridAdapter 写进发布页的 selectImagesList；在选图页点"完成"（结果 1）后一起回到发布页。
 */
public class PicBucketActivity extends UMBaseActivity {

	/**
	 * Request code for PicGridPickedActivity; onActivityResult checks both this code and result
	 * code 1.
	 */
	private static final int PICK_IMAGES = 1;

	private List<AlbumHelper.ImageBucket> bucketList;
	private String FROM_TYPE;
	private AQuery aq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		// FROM_TYPE is not read here; it is forwarded unchanged so the picker knows which page's
		// list to write to.
		FROM_TYPE = getIntent().getStringExtra("FROM_TYPE");
		aq = new AQuery(this);

		AlbumHelper helper = AlbumHelper.getHelper();
		// init with the application context must run before getImagesBucketList. The list is read
		// once, so folders added later appear only on a new visit.
		helper.init(getApplicationContext());
		bucketList = helper.getImagesBucketList();

		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		GridView gridView = getView(R.id.image_bucket_gridview);
		gridView.setAdapter(new BucketAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PicBucketActivity.this, PicGridPickedActivity.class);
				intent.putExtra("imagelist", bucketList.get(position).imageList);
				intent.putExtra("FROM_TYPE", FROM_TYPE);
				startActivityForResult(intent, PICK_IMAGES);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选图页点了"完成"
		if (requestCode == PICK_IMAGES && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bucketList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with the parent and false applies the grid's layout params without
				// attaching the row twice.
				convertView = LayoutInflater.from(PicBucketActivity.this)
						.inflate(R.layout.item_image_bucket, parent, false);
			}
			AlbumHelper.ImageBucket bucket = bucketList.get(position);
			((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.bucket_count)).setText(String.valueOf(bucket.imageList.size()));
			ImageView bucket_image = (ImageView) convertView.findViewById(R.id.bucket_image);
			// 相册封面：第一张（最新的）图片
			aq.recycle(convertView).id(bucket_image)
					.image(new File(bucket.imageList.get(0).imagePath), 200);
			return convertView;
		}
	}
}
