/*
 * Adapts one page of the emoji grid. The constructor turns the page number into a start index and
 * a face count, getItem maps a position to a drawable id, and getView shows that image with one
 * extra delete cell at the end.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.zj.wisdomcampus.R;

/**
 * 表情面板一页的 GridView 适配器：本页的表情（每页 NUM 个，取自 MyApplication 的表情表），最后一格是删除键。
 */
public class FaceAdapter extends BaseAdapter {

	private final Context mContext;
	/** 本页第一个表情在表情表中的序号 */
	private final int mStart;
	/** 本页表情个数，不含删除键 */
	private final int mFaceCount;

	public FaceAdapter(Context context, int currentPage) {
		mContext = context;
		MyApplication app = MyApplication.getInstance();
		mStart = currentPage * app.NUM;
		// Example: with NUM 20 and FACE_NUM 45, page 2 starts at 40 and holds min(20, 5) = 5
		// faces, so the last page can be short.
		mFaceCount = Math.min(app.NUM, app.FACE_NUM - mStart);
	}

	@Override
	public int getCount() {
		// The extra cell is the delete key, always at position mFaceCount.
		return mFaceCount + 1;
	}

	/** 表情或删除键的图片资源 id */
	@Override
	public Object getItem(int position) {
		if (position == mFaceCount) {
			return R.drawable.ic_delete;
		}
		// Indexes the values in the map's iteration order, so face order follows the map type
		// MyApplication uses. The values array is rebuilt on every call.
		return MyApplication.getInstance().getmFaceMap().values().toArray()[mStart + position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// 32 dp in pixels, e.g. 64 px at density 2.0.
			int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource((Integer) getItem(position));
		return imageView;
	}
}
