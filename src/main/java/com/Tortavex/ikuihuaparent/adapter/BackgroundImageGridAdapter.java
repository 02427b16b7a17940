/*
 * Binds ThemesVO items to grid cells. Each cell loads its thumbnail through one shared AQuery,
 * shows the theme name, and checks the box when the theme's URL equals the Themes_URL on
 * MyApplication.USER_INFO. A tap writes the tapped theme's URL into USER_INFO and sends empty
 * message 1 to the handler given to the constructor. The hosting page decides what happens after
 * that.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ThemesVO;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.androidquery.AQuery;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 主题背景宫格：缩略图、名称，当前使用的主题打勾。点一个主题就把它设为当前用户的主题背景
 * （USER_INFO 的 Themes_URL），再给页面的 handler 发消息 1（页面返回 RESULT_OK 并关闭）。
 */
public class BackgroundImageGridAdapter extends BaseAdapter {

	private Context context;
	private List<ThemesVO> dataList;
	private Handler handler;
	private AQuery aq;

	public BackgroundImageGridAdapter(Context context, List<ThemesVO> dataList, Handler handler) {
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
		// A single AQuery bound to the context is reused for every cell's image load.
		this.aq = new AQuery(context);
	}

	public void setDataList(List<ThemesVO> dataList) {
		this.dataList = dataList;
		// Replacing the list redraws the grid at once; a null list shows zero cells.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a non-null list and a valid position.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.image);
		CheckBox selected = ViewHolder.get(convertView, R.id.isselected);
		TextView name = ViewHolder.get(convertView, R.id.item_image_grid_text);

		final ThemesVO themesVO = dataList.get(position);
		// recycle(convertView) points AQuery at this reused cell so id(image) resolves inside it.
		// Memory and file caching follow the Constant flags, 0 is the target width, and the
		// default picture is the fallback.
		aq.recycle(convertView).id(image).image(themesVO.getThemesThumbURL(), Constant.MEMCACHE,
				Constant.FILECACHE, 0, R.drawable.zone_pic_default);
		name.setText(themesVO.getThemesName());
		// 勾选框只做标记，点击交给整格
		selected.setClickable(false);
		selected.setFocusable(false);
		selected.setText("");
		String current = MyApplication.USER_INFO.getThemes_URL();
		// A null current URL leaves every cell unchecked; otherwise only an exact string match is
		// marked.
		selected.setChecked(current != null && current.equals(themesVO.getThemesURL()));

		// A fresh listener per bind captures this position's theme, so a recycled cell never acts
		// on the item it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.USER_INFO.setThemes_URL(themesVO.getThemesURL());
				// Only the id 1 is sent. The check marks are not redrawn here; that is left to
				// whoever owns the handler.
				handler.sendEmptyMessage(1);
			}
		});
		return convertView;
	}
}
