/*
 * Shows one row per homework voice clip, with a play icon and a length label padded by spaces so
 * longer clips draw wider, and plays clips through one MediaPlayer shared with the caller. The
 * caller also supplies imageViews and isPlayMap; each getView call adds the new row's icon to
 * both, marked not playing. Together they let one tap reset all icons and mark only the tapped one
 * as playing. A tap either stops the playing clip or, after a one-second wait with a progress bar
 * showing, loads and starts the clip and animates its icon. Completion, errors and load failures
 * stop the animation, reset the player and call notifyDataSetChanged, which rebuilds the rows with
 * static icons.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.WorkSFVO;
import com.Tortavex.ikuihuaparent.utils.ViewHolder;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.Map;

public class VoiceAdapter extends BaseAdapter {
	private ArrayList<WorkSFVO> voiceList = new ArrayList<WorkSFVO>();
	private Context context;
	private MediaPlayer mediaPlayer;
	private int screenLength = 0;
	private Map<ImageView, Boolean> isPlayMap;
	/**
	 * Holds the animation started most recently; the player listeners stop this one, whichever row
	 * registered them.
	 */
	private AnimationDrawable voiceAnimation;
	private ArrayList<ImageView> imageViews;
	/**
	 * Bound to the thread that builds the adapter, so the delayed start runs on that thread's
	 * looper.
	 */
	private Handler handler = new Handler();


	public VoiceAdapter(ArrayList<WorkSFVO> voiceList, Context context, MediaPlayer mediaPlayer, int screenLength,
						ArrayList<ImageView> imageViews, Map<ImageView, Boolean> isPlayMap) {
		super();
		this.voiceList = voiceList;
		this.context = context;
		this.mediaPlayer = mediaPlayer;
		this.screenLength = screenLength;
		this.imageViews = imageViews;
		this.isPlayMap = isPlayMap;
	}

	@Override
	public int getCount() {
		return voiceList.size();
	}

	@Override
	public Object getItem(int position) {
		return voiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each call adds one
		// more icon to imageViews and isPlayMap.
		View view = LayoutInflater.from(context).inflate(R.layout.homework_voice_layout, null);
		final WorkSFVO voice = voiceList.get(position);
		TextView voice_length_tv = ViewHolder.get(view, R.id.voice_length_tv);
		final ImageView imageView = ViewHolder.get(view, R.id.play_voice_img);
		LinearLayout layout = ViewHolder.get(view, R.id.voice_LL);
		final ProgressBar progressBar = ViewHolder.get(view, R.id.progressBar);

		imageView.setBackgroundResource(R.drawable.icon_vioce_03);
		imageViews.add(imageView);
		isPlayMap.put(imageView, false);
		String time = voice.getContentLength();
		int length;
		// An empty ContentLength counts as zero seconds.
		if("".equals(time)){
			length = 0;
		}else{
			length = Integer.parseInt(time);
		}
		StringBuilder stringBuilder = new StringBuilder();
		// Appends min(length, 61) spaces: 5 seconds gives five spaces then 5', and 90 seconds
		// stops at 61 spaces then 90'.
		for (int i = 0; i <length && i<= 60; i++) {
			stringBuilder.append(" ");
		}
		voice_length_tv.setText(stringBuilder.toString() + length + "\'");
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击播放
				if (isPlayMap.get(imageView)) {
					mediaPlayer.stop();
					progressBar.setVisibility(View.GONE);
					notifyDataSetChanged();
				} else {
					progressBar.setVisibility(View.VISIBLE);
					// Playback starts one second later, and the progress bar stays visible during
					// that wait.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Clears every icon's flag before marking only this one, so at most
							// one row counts as playing; all icons drop back to the static image
							// before this one animates.
							for (Map.Entry<ImageView, Boolean> entry : isPlayMap.entrySet()) {
								ImageView img = entry.getKey();
								isPlayMap.put(img, false);
							}
							isPlayMap.put(imageView, true);
							for(ImageView img:imageViews){
								img.setBackgroundResource(R.drawable.icon_vioce_03);
							}
							imageView.setBackgroundResource(R.drawable.animation_homework_voice_other);
							voiceAnimation = (AnimationDrawable) imageView.getBackground();
							// Stopping a running animation first makes start play it again from
							// its first frame.
							if (voiceAnimation.isRunning()) {
								voiceAnimation.stop();
							}
							voiceAnimation.start();
							// reset returns the player to its idle state so setDataSource accepts
							// the new clip; prepare blocks until the clip is ready, then start
							// plays it.
							mediaPlayer.reset();
							try {
								if(mediaPlayer.isPlaying()){
									mediaPlayer.stop();
								}
								mediaPlayer.setDataSource(voice.getURL());
								mediaPlayer.prepare();
								mediaPlayer.start();
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										progressBar.setVisibility(View.GONE);
									}
								});
								mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

									@Override
									public boolean onError(MediaPlayer mp, int what, int extra) {
										if (voiceAnimation.isRunning()) {
											voiceAnimation.stop();
										}
										mediaPlayer.reset();
										notifyDataSetChanged();
										// Returning false makes MediaPlayer also call the
										// completion listener after this handler.
										return false;
									}
								});
								mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										if (voiceAnimation.isRunning()) {
											voiceAnimation.stop();
										}
										mediaPlayer.reset();
										notifyDataSetChanged();
									}
								});
							} catch (Exception e) {
								// Any failure while loading or starting ends here and undoes the
								// state set above: bar hidden, animation stopped, flag cleared,
								// player reset.
								e.printStackTrace();
								progressBar.setVisibility(View.GONE);
								if (voiceAnimation.isRunning()) {
									voiceAnimation.stop();
								}
								isPlayMap.put(imageView, false);
								mediaPlayer.reset();
								notifyDataSetChanged();
							}
						}
					}, 1000);
				}

			}
		});
		return view;
	}

	public ArrayList<WorkSFVO> getVoiceList() {
		return voiceList;
	}

	public void setVoiceList(ArrayList<WorkSFVO> voiceList) {
		this.voiceList = voiceList;
	}
}
