/*
 * Binds the image files of one folder into grid cells and lets the user pick images up to a limit.
 * Each cell loads its file through AQuery, then reads and writes the selected paths in a static
 * list on one of three activities, chosen by from_type. A click adds or removes a path, marks the
 * cell with the checkbox, a stroke background and a darkening color filter, and reports the new
 * count through TextCallback. A click that would go past MAXitem instead sends message 0 to the
 * Handler. Each ImageItem's isSelected flag is rewritten from the shared list on every bind, so
 * that list, not the flag, holds the real selection.
 */
package com.Tortavex.ikuihuaparent.imagesbucket;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.HomeworkParentFeedBackActivity;
import com.Tortavex.ikuihuaparent.classes.SchoolBulletinPublicActivity;
import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.List;

/**
 * 这个是显示一个文件夹里面的所有图片时用的适配器
 * 
 */
public class ImageGridAdapter extends BaseAdapter {

	/**
	 * 选择照片总数 的回调接口
	 **/
	public interface TextCallback {
		/**
		 * Receives the size of the shared selection list; it is called after each add or remove,
		 * and on bind only when the list is non-empty.
		 */
		void onListen(int count);
	}

	/**
	 * Optional listener; every call site checks it for null, so the adapter works without one.
	 */
	private TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();
	Activity act;
	/**
	 * 图像数据
	 */
	List<ImageItem> dataList;
	/**
	 * 选择最大照片的消息接口
	 */
	private Handler mHandler;
	/**
	 * Upper bound on selected images; each click compares it against the shared list's size, not
	 * against the number of items in dataList.
	 */
	private int MAXitem;
	/**
	 * Chooses which activity's static selectImagesList this adapter reads and writes: "13" and
	 * "1111" each name one, and any other value, null included, falls through to the third.
	 */
	private String from_type;
	/**
	 * Base AQuery bound to the activity; getView recycles it onto each cell rather than creating a
	 * new one.
	 */
	AQuery aq;


	/**
	 * The list is stored as given, and getCount and getView read it on each call; mHandler
	 * receives message 0 whenever the limit blocks a selection.
	 */
	public ImageGridAdapter(Activity act, List<ImageItem> list,
			Handler mHandler, int MAXitem, String from_type) {
		this.MAXitem = MAXitem;

		this.act = act;
		this.dataList = list;
		this.mHandler = mHandler;
		this.aq = new AQuery(act);
		this.from_type = from_type;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	/**
	 * A null list yields an empty grid instead of an exception.
	 */
	public int getCount() {
		int count = 0;
		if (dataList != null) {
			count = dataList.size();
		}
		return count;
	}

	/**
	 * Returns null for every position; cells read their ImageItem straight from dataList.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * Identity on each channel with an offset of -50 on red, green and blue, so a pixel of
	 * 200,200,200 draws as 150,150,150 and a selected image looks darker; alpha is untouched.
	 */
	ColorMatrix cMatrix_select = new ColorMatrix(new float[] { 1F, 0F, 0F, 0F,
			-50F, 0F, 1F, 0F, 0F, -50F, 0F, 0F, 1F, 0F, -50F, 0F, 0F, 0F, 1f,
			0F });
	/**
	 * Pure identity matrix, used to undo the darkening when a click deselects an image.
	 */
	ColorMatrix cMatrix_no_select = new ColorMatrix(new float[] { 1F, 0F, 0F,
			0F, 0F, 0F, 1F, 0F, 0F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 0F, 0F, 1f, 0F });

	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		final Holder clickHolder;
		// A recycled view is reused only if it was last bound to this same position; any other
		// view is dropped and a fresh cell is inflated, which keeps state left by another position
		// off this cell.
		if (convertView == null
				|| ((Holder) convertView.getTag()).boundPosition != position) {
			holder = new Holder();
			convertView =  View.inflate(act, R.layout.item_image_grid,
					null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (CheckBox) convertView
					.findViewById(R.id.isselected);
			holder.text = (TextView) convertView
					.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Recorded after both branches so that the next reuse check compares against this bind.
		holder.boundPosition = position;
		final ImageItem item = dataList.get(position);
		// recycle points the shared AQuery at this cell so that lookups by id resolve inside it.
		AQuery aq2 = aq.recycle(convertView);
		holder.iv.setTag(item.imagePath);
		// While the list scrolls fast, shouldDelay returns true and only the placeholder is shown;
		// the file is loaded on a later bind once scrolling slows.
		if(!aq2.shouldDelay(position, convertView, parent, "")){
			BitmapAjaxCallback cbb = new BitmapAjaxCallback();
			cbb.animation(AQuery.FADE_IN);
			cbb.rotate(true);
			// Decodes the file downsampled toward a width of 256, rotated by its EXIF orientation
			// and faded in, with the memory cache turned off by the false argument.
			aq2.id(holder.iv).image(new File(item.imagePath), false, 256, cbb);
		}else{
			aq2.id(holder.iv).image(R.drawable.zone_pic_default);
		}

		// The three branches below run the same logic against different static lists, so any
		// change to selection behavior must be made in each of them.
		if ("13".equals(this.from_type)) {
			// Restores the cell from the shared list rather than from item.isSelected, so
			// selections made in an earlier visit to this grid still show.
			if (HomeworkParentFeedBackActivity.selectImagesList.contains(item.imagePath)) {
				item.isSelected = true;
				holder.selected.setChecked(true);
				holder.text.setBackgroundResource(R.drawable.image_stroke_line);
				holder.iv.setColorFilter(new ColorMatrixColorFilter(cMatrix_select));
			} else {
				item.isSelected = false;
				holder.selected.setChecked(false);
				holder.text.setBackgroundColor(Color.TRANSPARENT);
			}

			// Reports the count on bind only when it is non-zero, so an empty selection is
			// reported only by a removal click.
			if (textcallback != null
					&& !HomeworkParentFeedBackActivity.selectImagesList.isEmpty()) {
				textcallback.onListen(HomeworkParentFeedBackActivity.selectImagesList.size());
			}

			// 设置每个item的事件监听
			clickHolder = holder;
			// The listener captures position, item and holder at bind time; because a view is
			// reused only for its own position, these stay matched to the cell.
			holder.iv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String path = dataList.get(position).imagePath;
					Message message;
					// Below the limit a click toggles: a selected item is removed, any other item
					// is added.
					if (HomeworkParentFeedBackActivity.selectImagesList.size() < MAXitem) {
						if (item.isSelected) {

							clickHolder.selected.setChecked(false);
							clickHolder.text.setBackgroundColor(Color.TRANSPARENT);
							HomeworkParentFeedBackActivity.selectImagesList
									.remove(path);
							if (textcallback != null)
								textcallback
										.onListen(HomeworkParentFeedBackActivity.selectImagesList
												.size());
							// The flag and the list are changed together, so the next click on
							// this cell toggles the other way.
							item.isSelected = false;

							clickHolder.iv
									.setColorFilter(new ColorMatrixColorFilter(
											cMatrix_no_select));
					} else {
						clickHolder.selected.setChecked(true);
						clickHolder.text
								.setBackgroundResource(R.drawable.image_stroke_line);
						HomeworkParentFeedBackActivity.selectImagesList
								.add(path);
						if (textcallback != null)
							textcallback
									.onListen(HomeworkParentFeedBackActivity.selectImagesList
											.size());
						item.isSelected = true;

						clickHolder.iv
								.setColorFilter(new ColorMatrixColorFilter(
										cMatrix_select));
					}
				} else if (HomeworkParentFeedBackActivity.selectImagesList
						.size() >= MAXitem) {
					// At or above the limit only deselection is allowed. Example with MAXitem 9
					// and nine paths stored: clicking a selected image drops the size to 8, while
					// clicking an unselected one leaves the list at 9 and sends message 0.
					if (item.isSelected) {

						clickHolder.selected.setChecked(false);
						clickHolder.text.setBackgroundColor(Color.TRANSPARENT);
						HomeworkParentFeedBackActivity.selectImagesList.remove(path);
						if (textcallback != null)
							textcallback.onListen(HomeworkParentFeedBackActivity.selectImagesList.size());
						item.isSelected = false;

						clickHolder.iv
								.setColorFilter(new ColorMatrixColorFilter(
										cMatrix_no_select));
					} else {
						// 已达到最大数量，通过消息通知Activity
						message = Message.obtain(mHandler, 0);
						// Nothing in the list or the cell changes on this path; the Handler alone
						// decides how to tell the user.
						message.sendToTarget();
					}
				}
			}
		});
		} else if ("1111".equals(this.from_type)) {
			// Same restore-on-bind as the "13" branch, against this activity's list.
			if (SchoolBulletinPublicActivity.selectImagesList.contains(item.imagePath)) {
				item.isSelected = true;
				holder.selected.setChecked(true);
				holder.text.setBackgroundResource(R.drawable.image_stroke_line);
				holder.iv.setColorFilter(new ColorMatrixColorFilter(
						cMatrix_select));
			}
			else {
				item.isSelected = false;
				holder.selected.setChecked(false);
				holder.text.setBackgroundColor(Color.TRANSPARENT);

			}

			if (textcallback != null
					&& !SchoolBulletinPublicActivity.selectImagesList.isEmpty()) {
				textcallback.onListen(SchoolBulletinPublicActivity.selectImagesList.size());
			}

			// 设置每个item的事件监听
			clickHolder = holder;
			holder.iv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String path = dataList.get(position).imagePath;
					Message message;
					// Same toggle and limit rules as the "13" branch; only the static list
					// differs.
					if (SchoolBulletinPublicActivity.selectImagesList.size() < MAXitem) {
						if (item.isSelected) {
							
							clickHolder.selected.setChecked(false);
							clickHolder.text.setBackgroundColor(Color.TRANSPARENT);
							SchoolBulletinPublicActivity.selectImagesList
									.remove(path);
							if (textcallback != null)
								textcallback
										.onListen(SchoolBulletinPublicActivity.selectImagesList
												.size());
							item.isSelected = false;
							
							clickHolder.iv
									.setColorFilter(new ColorMatrixColorFilter(
											cMatrix_no_select));
						} else {
							clickHolder.selected.setChecked(true);
							clickHolder.text
									.setBackgroundResource(R.drawable.image_stroke_line);
							SchoolBulletinPublicActivity.selectImagesList
									.add(path);
							if (textcallback != null)
								textcallback
										.onListen(SchoolBulletinPublicActivity.selectImagesList
												.size());
							item.isSelected = true;
							
							clickHolder.iv
									.setColorFilter(new ColorMatrixColorFilter(
											cMatrix_select));
						}
					} else if (SchoolBulletinPublicActivity.selectImagesList.size() >= MAXitem) {
						if (item.isSelected) {
							
							clickHolder.selected.setChecked(false);
							clickHolder.text.setBackgroundColor(Color.TRANSPARENT);
							SchoolBulletinPublicActivity.selectImagesList.remove(path);
							if (textcallback != null)
								textcallback.onListen(SchoolBulletinPublicActivity.selectImagesList.size());
							item.isSelected = false;
							
							clickHolder.iv
									.setColorFilter(new ColorMatrixColorFilter(
											cMatrix_no_select));
						} else {
							// 已达到最大数量，通过消息通知Activity
							message = Message.obtain(mHandler, 0);
							message.sendToTarget();
						}
					}
				}
			});

		} else {
			// Fallback branch for any other from_type; it runs the same restore, count report and
			// click handling against the third activity's list.
			if (ZonePublishActivity.selectImagesList.contains(item.imagePath)) {
				item.isSelected = true;
				holder.selected.setChecked(true);
				holder.text.setBackgroundResource(R.drawable.image_stroke_line);
				holder.iv.setColorFilter(new ColorMatrixColorFilter(
						cMatrix_select));
			}
			else {
				item.isSelected = false;
				holder.selected.setChecked(false);
				holder.text.setBackgroundColor(Color.TRANSPARENT);

			}

			if (textcallback != null
					&& !ZonePublishActivity.selectImagesList.isEmpty()) {
				textcallback.onListen(ZonePublishActivity.selectImagesList.size());
			}

			// 设置每个item的事件监听
			clickHolder = holder;
			holder.iv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String path = dataList.get(position).imagePath;
					Message message;
					if (ZonePublishActivity.selectImagesList.size() < MAXitem) {
						if (item.isSelected) {
							
							clickHolder.selected.setChecked(false);
							clickHolder.text.setBackgroundColor(Color.TRANSPARENT);
							ZonePublishActivity.selectImagesList
									.remove(path);
							if (textcallback != null)
								textcallback
										.onListen(ZonePublishActivity.selectImagesList
												.size());
							item.isSelected = false;
							
							clickHolder.iv
									.setColorFilter(new ColorMatrixColorFilter(
											cMatrix_no_select));
						} else {
							clickHolder.selected.setChecked(true);
							clickHolder.text
									.setBackgroundResource(R.drawable.image_stroke_line);
							ZonePublishActivity.selectImagesList
									.add(path);
							if (textcallback != null)
								textcallback
										.onListen(ZonePublishActivity.selectImagesList
												.size());
							item.isSelected = true;
							
							clickHolder.iv
									.setColorFilter(new ColorMatrixColorFilter(
											cMatrix_select));
						}
					} else if (ZonePublishActivity.selectImagesList.size() >= MAXitem) {
						if (item.isSelected) {
							
							clickHolder.selected.setChecked(false);
							clickHolder.text.setBackgroundColor(Color.TRANSPARENT);
							ZonePublishActivity.selectImagesList.remove(path);
							if (textcallback != null)
								textcallback.onListen(ZonePublishActivity.selectImagesList.size());
							item.isSelected = false;
							
							clickHolder.iv
									.setColorFilter(new ColorMatrixColorFilter(
											cMatrix_no_select));
						} else {
							// 已达到最大数量，通过消息通知Activity
							message = Message.obtain(mHandler, 0);
							message.sendToTarget();
						}
					}
				}
			});
		}


		// Returns either the recycled view or the freshly inflated one, now bound to this
		// position.
		return convertView;
	}

	/**
	 * 存放列表项控件句柄
	 */
	class Holder {
		private ImageView iv;

		private CheckBox selected;

		private TextView text;
		/**
		 * Position this cell was last bound to; getView compares it to decide whether a recycled
		 * view can be reused.
		 */
		private int boundPosition;
	}
}
