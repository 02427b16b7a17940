/*
 * Fills a grid with one cell per recorded voice clip and plays a tapped clip through one shared
 * MediaPlayer. Each cell shows the clip length in seconds, a delete icon and a play icon. A map
 * from each cell's play icon to a playing flag, plus a list of every icon handed out, lets a tap
 * either stop the current clip or start a new one after resetting every other icon to the still
 * image. Deleting removes the item from the backing list, the same list getVoiceVos returns, and
 * redraws the grid.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.VoiceVo;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoiceGridViewAdapter extends BaseAdapter{
	/**
	 * 数据
	 */
	private List<VoiceVo> voiceVos;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 音乐播放者
	 */
	private MediaPlayer voiceMediaPlayer;
	/**
	 * 是否播放
	 */
	private boolean isPlay = false;
	/**
	 * 是否播放
	 */
	private Map<ImageView,Boolean> isPlayMap;
	
	/**
	 * 图标
	 */
	private List<ImageView> imageViews;

	/**
	 * 构造器
	 * @param voiceVos
	 * @param context
	 * @param voiceMediaPlayer
	 */
	public VoiceGridViewAdapter(List<VoiceVo> voiceVos, Context context,MediaPlayer voiceMediaPlayer) {
		// Starts with empty tracking collections of its own, which getView fills as cells are
		// drawn.
		super(); 
		this.voiceVos = voiceVos;
		this.context = context;
		this.voiceMediaPlayer = voiceMediaPlayer;
		this.isPlayMap = new HashMap<ImageView, Boolean>();
		this.imageViews = new ArrayList<ImageView>();
	}
	
	/**
	 * 构造器
	 * @param voiceVos
	 * @param context
	 * @param voiceMediaPlayer
	 * @param isPlayMap
	 * @param imageViews
	 */
	public VoiceGridViewAdapter(List<VoiceVo> voiceVos, Context context,MediaPlayer voiceMediaPlayer,Map<ImageView,Boolean> isPlayMap,List<ImageView> imageViews) {
		// Keeps the caller's playing-flag map and icon list as given, so the caller holds the same
		// collections the adapter writes to.
		super();
		this.voiceVos = voiceVos;
		this.context = context;
		this.voiceMediaPlayer = voiceMediaPlayer;
		this.isPlayMap = isPlayMap;
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return voiceVos.size();
	}

	@Override
	public Object getItem(int position) {
		return voiceVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is ignored, so each call yields
		// new ImageView objects. The contains check below therefore never matches them, and both
		// the icon list and the flag map gain an entry for each cell drawn.
		View view = LayoutInflater.from(context).inflate(R.layout.voice_scroll_gridview_item, null);
		RelativeLayout paly_voice_rl = ViewHolder.get(view, R.id.paly_voice_rl);
		TextView text_time = ViewHolder.get(view, R.id.text_time);
		//删除图片
		final ImageView gridview_item_delImg = ViewHolder.get(view, R.id.gridview_item_delImg);
		final ImageView gridview_item_img = ViewHolder.get(view, R.id.gridview_item_img);
		// Every redraw puts the still image back, which is how notifyDataSetChanged clears a
		// playing animation.
		gridview_item_img.setBackgroundResource(R.drawable.icon_vioce_03);
		//将每一个都加入到集合中
		if(!imageViews.contains(gridview_item_img)){
			imageViews.add(gridview_item_img);
		}
		//删除
		gridview_item_delImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured when this cell was drawn, then redraws so every
				// cell's position matches the list again.
				voiceVos.remove(position);
				notifyDataSetChanged();
			}
		});
		
		//标记
		isPlayMap.put(gridview_item_img, false);
		
		// A freshly drawn cell always starts flagged as not playing. The length gets a trailing
		// apostrophe, so a time of 12 reads 12'.
		text_time.setText(voiceVos.get(position).getTime() + "'");//秒
		
		paly_voice_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true flag means this cell's clip was the last one started, so it is stopped
				// and the redraw restores every icon. Otherwise all flags are cleared and only
				// this cell's flag is set before playback starts.
				if (isPlayMap.get(gridview_item_img))  {
					//如果已经在播放
					voiceMediaPlayer.stop();
					notifyDataSetChanged();//取消播放音频就刷新
				} else {
					//先将所有标记设置为false
					for (Map.Entry<ImageView,Boolean> entry : isPlayMap.entrySet()) {
						ImageView key = entry.getKey();
						// Only overwrites keys that already exist, so the map's structure does not
						// change while its entry set is being iterated.
						isPlayMap.put(key, false);
					}
					isPlayMap.put(gridview_item_img,true);// 播放设置为true
					//设置播放帧动画
					//先将所有图标资源还原，然后将当前设置为帧动画
					for (ImageView imageView : imageViews) {
						imageView.setBackgroundResource(R.drawable.icon_vioce_03);//设置默认图片背景图片为左3图片
					}
					
					gridview_item_img.setBackgroundResource(R.drawable.animation_homework_voice_other);
					// The cast depends on animation_homework_voice_other being a frame animation.
					// Stopping a running one first lets start replay it from the first frame.
					final AnimationDrawable voiceAnimation = (AnimationDrawable) gridview_item_img.getBackground();
					if (voiceAnimation.isRunning()) {//动画正在运行
						voiceAnimation.stop();//停止动画
					}
					voiceAnimation.start();//开始动画
					
					// reset returns the shared player to its idle state whatever it was doing,
					// which setDataSource requires.
					voiceMediaPlayer.reset();
					String url = voiceVos.get(position).getFilePath();
					try {
						voiceMediaPlayer.setDataSource(url);
						// prepare is synchronous and blocks the calling thread until the source is
						// ready. On any failure the animation stops, the player is reset and the
						// grid is redrawn, and nothing plays.
						voiceMediaPlayer.prepare();
					} catch (Exception e) {
						e.printStackTrace();
						voiceAnimation.stop();
						voiceMediaPlayer.reset();
						notifyDataSetChanged();
						return;
					}
					voiceMediaPlayer.start();
					// The listener is attached after start. When the clip ends, the player is
					// reset and the grid redrawn, which puts every icon back to the still image.
					voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							//播放完成音频
							voiceMediaPlayer.reset();
							if (voiceAnimation.isRunning()) {
								voiceAnimation.stop();//停止动画
							}
							notifyDataSetChanged();
						}
					});
				}
			}
		});
		return view;
	}

	public List<VoiceVo> getVoiceVos() {
		return voiceVos;
	}

	public void setVoiceVos(List<VoiceVo> voiceVos) {
		this.voiceVos = voiceVos;
	}
}
