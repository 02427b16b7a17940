/*
 * Backs a grid of attachments picked for a post. Each path in the list becomes one cell, and while
 * the list is below its limit an extra trailing cell shows an add-picture button. The limit is 20
 * when from_type is "1" and 9 otherwise. Image files are decoded from disk as thumbnails, and
 * other files get an icon chosen by their extension. When isdel is true each cell shows a delete
 * badge; tapping it removes that path, copies the remaining paths into ZonePublishActivity's
 * static selectImagesList and uploadImages, leaves delete mode and redraws the grid.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.utils.FujianUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZonePublishPicGridViewAdapter extends BaseAdapter {

    Context context;
    /**
     * The adapter edits this list in place, so the caller's list sees every deletion.
     */
    private List<String> selectImagesList;
    private boolean shape;
    /**
     * Only stored and returned here; -1 means nothing has been selected yet.
     */
    private int selectedPosition = -1;
    private LayoutInflater listContainer;// 视图容器
    AQuery aQuery;
    String from_type; //来源类型
    private int image_size; //图片限制张数 from_type 为 1 时 20 张 其他 9 张

    public ZonePublishPicGridViewAdapter(Context context, List<String> selectImagesList, String from_type) {
        this.context = context;
        this.from_type = from_type;
        this.listContainer = LayoutInflater.from(context);
        this.selectImagesList = selectImagesList;
        aQuery = new AQuery(context);
        if ("1".equals(from_type)) {
            image_size = 20;
        } else {
            image_size = 9;
        }
    }

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    private Boolean isdel;

    public Boolean getIsdel() {
        return isdel;
    }

    public void setIsdel(Boolean isdel) {
        this.isdel = isdel;
    }

    @Override
    public int getCount() {
        // One extra slot for the add button appears only while below the limit: with from_type
        // "1", 5 paths give 6 cells, while 20 paths give exactly 20 cells and no add button.
        return (selectImagesList.size() < image_size) ? selectImagesList.size() + 1 : selectImagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row and holder are inflated on every call, and the holder is attached as the
        // view's tag.
        ViewHolder holder = new ViewHolder();
        final View view = listContainer.inflate(R.layout.zone_scroll_gridview_item, null);
        holder.image = (ImageView) view.findViewById(R.id.gridview_item_img);
        holder.delImage = (ImageView) view.findViewById(R.id.gridview_item_delImg);
        view.setTag(holder);
        // recycle rebinds the shared AQuery to this new row so the id(...) lookups below resolve
        // inside it.
        AQuery aq = aQuery.recycle(view);
        // The index one past the last path is the trailing add-picture cell, which never gets a
        // delete badge.
        if (position == selectImagesList.size()) {
            aq.id(holder.image).image(R.drawable.btn_con_addpic);
            holder.delImage.setVisibility(View.GONE);
            if (position == image_size) {
                holder.image.setVisibility(View.GONE);
            }
        } else {
            // Badge visibility follows isdel, which setIsdel sets and a delete tap resets to
            // false.
            if (isdel) {
                holder.delImage.setVisibility(View.VISIBLE);
            } else {
                holder.delImage.setVisibility(View.GONE);
            }
            BitmapAjaxCallback callback = new BitmapAjaxCallback();
            callback.animation(AQuery.FADE_IN_NETWORK);
            callback.rotate(true);
            // The extension is compared with its leading dot and without regard to case, so
            // "PHOTO.JPG" takes the image branch.
            String type = FujianUtil.getFileType(selectImagesList.get(position));
            if (".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)
                    || ".jpeg".equalsIgnoreCase(type) || ".gif".equalsIgnoreCase(type)) {
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Loads the local file with memory caching on and a target width of 100, using the
                // fade-in and rotate settings of the callback above.
                aq.id(holder.image).image(new File(selectImagesList.get(position)), true, 100, callback);
            }else {
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (".txt".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_txt);
                } else if (".doc".equalsIgnoreCase(type) || ".docx".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_doc);
                } else if (".flv".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_flv);
                } else if (".mp3".equalsIgnoreCase(type) || ".wav".equalsIgnoreCase(type) || ".aif".equalsIgnoreCase(type)
                        || ".rm".equalsIgnoreCase(type) || ".wmv".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_music);
                } else if (".pdf".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_pdf);
                } else if (".ppt".equalsIgnoreCase(type) || ".pptx".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_ppt);
                } else if (".rar".equalsIgnoreCase(type) || ".rar5".equalsIgnoreCase(type) || ".zip".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_rar);
                } else if (".mp4".equalsIgnoreCase(type) || ".avi".equalsIgnoreCase(type) ||
                        ".rmvb".equalsIgnoreCase(type) || ".rm".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_video);
                } else if (".xls".equalsIgnoreCase(type) || ".xlsx".equalsIgnoreCase(type)) {
                    aq.id(holder.image).image(R.drawable.icon_xls);
                } else {
                    aq.id(holder.image).image(R.drawable.icon_none);
                }
            }
            holder.delImage.setOnClickListener(new View.OnClickListener() {//点击删除按钮
                @Override
                public void onClick(View v) {
                    // position is the index captured when this cell was built; removing it shifts
                    // every later path down by one.
                    selectImagesList.remove(position);
                    ArrayList<String> tempImagesList = new ArrayList<>();
                    tempImagesList.addAll(selectImagesList);
                    selectImagesList.clear();
                    selectImagesList.addAll(tempImagesList);
                    // The publish screen's static lists are overwritten with the adapter's current
                    // paths, so both stay in the same order.
                    ZonePublishActivity.selectImagesList.clear();
                    ZonePublishActivity.selectImagesList.addAll(tempImagesList);
                    ZonePublishActivity.uploadImages.clear();
                    ZonePublishActivity.uploadImages.addAll(tempImagesList);
                    // Leaving delete mode hides every badge on the redraw that follows.
                    isdel = false;
                    ZonePublishPicGridViewAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView delImage;
    }

}
