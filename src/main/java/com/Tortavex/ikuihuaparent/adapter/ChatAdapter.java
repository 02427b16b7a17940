/*
 * Binds a list of chat messages to list rows, building a left or right bubble per message and
 * filling it as a voice clip, a text, or a picture or file attachment. getView wires each row's
 * touches back into shared adapter state. Long presses record the message and index that the
 * action dialog's clickListener then copies, saves or deletes. Voice taps go through isPlayMap,
 * the per-side icon lists and the shared MediaPlayer to play, animate and mark clips read.
 * Attachment taps run openAttachmentWebView, which hands off to a download thread whose progress
 * and outcome come back as message codes to mHandler. While a clip plays, isRefresh is cleared so
 * refreshChatData swaps the list without redrawing rows, and the completion and failure paths set
 * it back and redraw.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.MessageVO;
import com.Tortavex.ikuihuaparent.entry.ReadVo;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.utils.FujianUtil;
import com.Tortavex.ikuihuaparent.utils.HttpDownloader;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UpdataBarListerner;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.androidquery.AQuery;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BaseAdapter  implements MediaPlayer.OnCompletionListener {
	//附件下载出错
	public static final int ERROR_DOWNLOAD_ATTACHMENT = 2;
	/**
	 * Message codes for mHandler. UPDATE_DOWNLOAD_PROGRESS is negative so it cannot collide with
	 * these non-negative control codes; error codes from onError also arrive as the message code,
	 * and any code not listed falls to the default branch.
	 */
	private final int ATTACHMENT_DOWNLOAD_END = 0;
	private final int ADJUST_LAYOUT_FOR_ATTACHMENT = 1;
	private final int SHOW_MY_PROGRESS = 3;
	private final int CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT = 4;
	private final int SHOW_DIALOG_BEFORE_DOWNLOAD = 5;
	private final int SHOW_DIALOG_BEFORE_APKLOAD = 6;
	private final int UPDATE_DOWNLOAD_PROGRESS = -1;
	
	/**
	 * Position of the row whose long press opened the action dialog; the copy action reads its
	 * text from datas at this index.
	 */
	private int longClickIndex;
	private Context mContext;
	ProgressDialog progressDialog;
	

	private LayoutInflater mInflater;
	private static final int DELAY_NEWMSG = 2000;
	XListView listView;
	private ImageView currentView;
	/**
	 * Message whose long press opened the action dialog; the save-image and delete actions act on
	 * this object.
	 */
	private MessageVO deleteVo;
	Timer timer;
	private ReloadListener reloadListener;
	private String path;
	/**
	 * Held as given by the caller and removed from in place by the delete action, so the caller's
	 * list changes too.
	 */
	List<MessageVO> datas;
	ExecutorService es = Executors.newSingleThreadExecutor();
	HashMap<String, MyTextView.TextRunnable> runMap = new HashMap<String, MyTextView.TextRunnable>();
	/**
	 * Built hidden in the constructor; mHandler writes download progress into it.
	 */
	private ProgressBar pb = null;
	/**
	 * Cleared while a voice clip plays so refreshChatData does not redraw; getView inflates new
	 * row views, so a redraw would replace the icon that is animating.
	 */
	private boolean isRefresh = true;
	private AnimationDrawable voiceAnimation;
	/**
	 * Voice icons of the user's own rows; every one is reset to the idle icon before a new clip
	 * starts.
	 */
	private List<ImageView> myImageViews = new ArrayList<ImageView>();
	/**
	 * Position to playing flag; getView sets the entry for its position to false on each bind, and
	 * a tap flips every entry off before marking its own row.
	 */
	private Map<Integer, Boolean> isPlayMap = new HashMap<Integer, Boolean>();
	private List<ImageView> otherImageViews = new ArrayList<ImageView>();
	/**
	 * Latest voice icon per position, so a rebind can drop the old icon from myImageViews and
	 * otherImageViews and keep those lists from growing with dead views.
	 */
	private Map<Integer, ImageView> voiceViewMap = new HashMap<Integer, ImageView>();
	private MediaPlayer voiceMediaPlayer;
	/**
	 * Read once when the adapter is built; appended to createTimelog to form per-user database
	 * keys.
	 */
	private String use_id = MyApplication.USER_INFO.getUser_ID();
	private String useType = MyApplication.USER_INFO.getUserType();
	private String GroupID;
	private DbUtils db;
	private isPlayListener playListener;
	private int playPosition;

	/**
	 * Position to unread dot of others' voice rows, so a tap can hide the dot without a redraw.
	 */
	private Map<Integer, View> redMap = new HashMap<Integer, View>();

	Handler mainHandler;

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			default:
				break;
			}


		};
	};

	private Handler voiceHandle = new Handler(){
		@SuppressLint("NewApi")
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};

	/**
	 * mediaPlayer is shared with the caller and reused for every clip; path is the folder searched
	 * for locally cached voice files.
	 */
	public ChatAdapter(Context mContext, List<MessageVO> mDatas,Handler mainHandler,
			MediaPlayer mediaPlayer,DbUtils db,String GroupID,String path) {
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.datas = mDatas;
		this.db = db;
		this.GroupID = GroupID;
		this.mainHandler=mainHandler;
		this.path = path;
		pb = new ProgressBar(mContext);
		voiceMediaPlayer = mediaPlayer;
		pb.setVisibility(View.GONE);
	}

	public List<MessageVO> getDatas(){
		return this.datas;
	}

	/**
	 * Swaps the list without telling the list view; the caller must notify to redraw.
	 */
	public void setDatas(List<MessageVO> messageVOList){
		this.datas = messageVOList;
	}
	/**
	 * Redraws only when no clip is playing; during playback the new list is stored and shows on
	 * the next notify after playback ends.
	 */
	public void  refreshChatData(List<MessageVO> messageData){
		this.datas=messageData;
		if(isRefresh){
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever datas changes.
		return position;
	}
	/**
	 * Handles the buttons of the action dialog; each branch dismisses builder first, so builder
	 * must have been set by the long press that opened it.
	 */
	protected View.OnClickListener clickListener =new View.OnClickListener() {
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.save_image:
				builder.dismiss();
				String url = deleteVo.getGroupURL();
				CommonUtils.saveImageToGallery(mContext, url);
				break;
			case R.id.copy_text:
				builder.dismiss();
				ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				// Reads the text by longClickIndex rather than deleteVo; both are set by the same
				// long press.
				clip.setText(datas.get(longClickIndex).getSContent()+""); 
				LogUtil.showTost("文字已复制到剪切板");
				break;
			case R.id.forword_text:
				builder.dismiss();
				break;
			case R.id.collect_text:
				builder.dismiss();
				break;
			case R.id.share_text:
				builder.dismiss();
				break;
			case R.id.delete_text:
				builder.dismiss();
				try {
					// The delete flag is saved under a per-user key: createTimelog gets the user
					// id and type appended for the write. For example "1000" with id "42" and type
					// "2" is saved as "1000422", then restored to "1000" before the message leaves
					// the list.
					deleteVo.setDelete(true);
					String timelog = deleteVo.getCreateTimelog();
					deleteVo.setCreateTimelog(timelog+use_id+useType);
					db.saveOrUpdate(deleteVo);
					deleteVo.setCreateTimelog(timelog);
					// Only removed from datas and redrawn after the save succeeds; on a
					// DbException the row stays.
					datas.remove(deleteVo);
					notifyDataSetChanged();
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case R.id.up_text:
				builder.dismiss();
				break;
			default:
				break;
			}
		}
	};
	private Dialog builder;	
	private String fileLink;
	PopupWindow popupWindow;
	@SuppressLint("NewApi")
	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		final MessageVO message = datas.get(postion);
		 ViewHolder holder = new ViewHolder();
		 View view;
		 if (1 == message.getIsMine()) {
				view = mInflater.inflate(R.layout.chat_item_right, null);
			} else {
				view = mInflater.inflate(R.layout.chat_item_left, null);
				holder.groupUserName=(TextView) view.findViewById(R.id.chat_group_user_name);
			}
		 	holder.content = (MyTextView) view.findViewById(R.id.chat_textView);
			holder.time = (TextView) view.findViewById(R.id.chat_datetime);
			holder.avatar = (ImageView) view.findViewById(R.id.chat_avatar);
			holder.picture = (ImageView) view.findViewById(R.id.chat_picture);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.chat_progressBar);
			holder.voice = (ImageView) view.findViewById(R.id.chat_voice_img);
			holder.voiceTimes = (TextView) view.findViewById(R.id.chat_voice_times);
			holder.statusWarning = (ImageView) view.findViewById(R.id.chat_status_warning);
			holder.relativeLayout=(RelativeLayout) view.findViewById(R.id.relativeLayout);
			holder.redCircle=view.findViewById(R.id.redCircle);
			
			holder.linearLayoutAdmin=(LinearLayout)view.findViewById(R.id.linearLayout_admin);
			holder.chatAdminImg=(ImageView)view.findViewById(R.id.chat_admin_img);
			holder.chatAdminTextView=(TextView)view.findViewById(R.id.chat_admin_textView);	
			holder.pb=(ProgressBar)view.findViewById(R.id.pb);
			
			// The holder is stored under a key that differs per position; it is not read back in
			// the code shown.
			view.setTag(2130838192+postion, holder);
			
			// Resets the parts each message type may show, so only the branch below decides which
			// parts become visible.
			if (holder.linearLayoutAdmin!=null) {
				holder.linearLayoutAdmin.setVisibility(View.GONE);
			}
			holder.relativeLayout.setVisibility(View.VISIBLE);
			holder.picture.setVisibility(View.GONE);
			holder.content.setText(" ");
			holder.voice.setVisibility(View.GONE);
			holder.voiceTimes.setVisibility(View.GONE);
		MessageVO message2 = datas.get(postion);
		// The time header shows on the first row, or when this message is over 60 seconds after
		// the one before. For example, timelogs 1000 and 62000 differ by 61000 ms, so the header
		// shows; a 30000 ms gap hides it.
		if(postion!=0){
			long data = Long.parseLong(message2.getCreateTimelog());
			long data2 = Long.parseLong(datas.get(postion-1).getCreateTimelog());
			if((data-data2)>60*1000){
				holder.time.setVisibility(View.VISIBLE);
			}else{
				holder.time.setVisibility(View.GONE);
			}
		}else{
			holder.time.setVisibility(View.VISIBLE);
		}
		// addDate is parsed with the slash pattern and compared to today in the same format. A
		// match prints the today label plus the time string minus its first 11 characters.
		// Otherwise getWeekOfDay's label picks the yesterday or day-before prefix, or the full
		// time string is printed. Any parse failure is caught and leaves the header text as laid
		// out.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		try {

			if(date.equals(sdf.format(sdf.parse(message2.getAddDate())))){
				holder.time.setText("今天 "+DateUtil.timestampt2Date(Long.parseLong(message2.getCreateTimelog())).substring(11));
			}else{
				Calendar calendar = Calendar.getInstance();
				Date now = sdf.parse(date);
				String week = DateUtil.getWeekOfDay(now, Long.parseLong(message2.getCreateTimelog())) ; 
				if("昨天".equals(week)){
					holder.time.setText("昨天 "+DateUtil.timestampt2Date(Long.parseLong(message2.getCreateTimelog())).substring(11));
				}else if("前天".equals(week)){
					holder.time.setText("前天 "+DateUtil.timestampt2Date(Long.parseLong(message2.getCreateTimelog())).substring(11));
				}else{
					holder.time.setText(DateUtil.timestampt2Date(Long.parseLong(message2.getCreateTimelog())).toString());
				}
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Held final so the retry listener can show this row's spinner. The warning icon appears
		// only when isSend is 1.
		final ProgressBar progressBar = holder.progressBar;
		holder.progressBar.setVisibility(View.GONE);
		holder.statusWarning.setVisibility(View.GONE);
		if (1 == message.getIsSend()) {
			holder.statusWarning.setVisibility(View.VISIBLE);
		}
		holder.statusWarning.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				progressBar.setVisibility(View.VISIBLE);
				arg0.setVisibility(View.GONE);
				// reloadListener must be set before a warning icon can be tapped, or this call
				// throws a NullPointerException.
				reloadListener.reLoad(progressBar,postion);
			}
		});
		
		AQuery aAquery = MyApplication.AQUERY.id(holder.avatar);
		// The avatarTimelog query makes the URL change whenever that value changes, so AQuery's
		// memory and file caches, keyed by URL, load a fresh avatar.
		aAquery.image(message.getURL()+"?timelog="+MainActivity.avatarTimelog, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);
		// Own rows link the avatar to the signed-in user's id and type; others link to the
		// sender's addUser and userType.
		if (message.getIsMine()==1) {
			CommonUtils.goToDetile(mContext, holder.avatar, MyApplication.USER_INFO.getUser_ID(), MyApplication.USER_INFO.getUserType(), "");
		}else {
			CommonUtils.goToDetile(mContext, holder.avatar, message.getAddUser(), message.getUserType(), "");
		}
		
		// 语音消息
		if (3 == message.getContentType()) {
			if (1 == message.getIsMine()) {
				holder.voice.setBackgroundResource(R.drawable.icon_talkvoic_me_mormal);			
				// An own clip with no GroupURL shows the row spinner.
				if(message.getGroupURL()==null||"".equals(message.getGroupURL())){
					holder.progressBar.setVisibility(View.VISIBLE);
				}
				int width = (int) mContext.getResources().getDimension(R.dimen.dp_80);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.relativeLayout.setLayoutParams(params);
				
			} else {
				holder.voice.setBackgroundResource(R.drawable.icon_talkvoic_other_normal);
				try {
					// The read state is keyed by createTimelog plus the user's id and type. An
					// unread record shows the red dot and registers it in redMap; with no record
					// the dot keeps its layout default.
					ReadVo readVo = db.findById(ReadVo.class,message.getCreateTimelog()+MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType());
					if (readVo!=null) {
						if (readVo.isRead()) {
							holder.redCircle.setVisibility(View.GONE);
						}else {
							holder.redCircle.setVisibility(View.VISIBLE);
							redMap.put(postion, holder.redCircle);
						}
					}
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}
			holder.voice.setVisibility(View.VISIBLE);
			// Every bind marks the clip stopped, so a redraw after playback starts each row idle.
			isPlayMap.put(postion, false);
			// If this position had an older voice view, it is dropped from both icon lists before
			// the new view is added.
			ImageView oldVoice = voiceViewMap.put(postion, holder.voice);
			if (oldVoice != null) {
				myImageViews.remove(oldVoice);
				otherImageViews.remove(oldVoice);
			}
			if (1 == message.getIsMine()) {
				if(!myImageViews.contains(holder.voice)){
					myImageViews.add(holder.voice);
				}
			}else{
				if (!otherImageViews.contains(holder.voice)) {
					otherImageViews.add(holder.voice);
				}
			}
			final ImageView voiceImage = holder.voice;
			holder.voiceTimes.setVisibility(View.VISIBLE);
			// Decimal lengths are rounded: "7.6" gives 8, "12" parses to 12. Only an integer
			// string or a decimal string is handled here, since other text throws a
			// NumberFormatException out of getView.
			if (message.getContentLength()!=null&&!"".equals(message.getContentLength())){
				int  time = 0;
				if(message.getContentLength().contains(".")){
					time=(int)Math.rint(Double.parseDouble(message.getContentLength()));
					 
					holder.voiceTimes.setText(time+"''");
				}else{
					time = Integer.parseInt(message.getContentLength());
					holder.voiceTimes.setText(message.getContentLength()+"''");
				}
				
				// 按语音时长计算气泡宽度
				int width = (int) mContext.getResources().getDimension(R.dimen.dp_50);
				if(time>0&&time<=10){
					width+=time*20;
				}else  if(time>10&&time<=20){

					width=width+200+(time-10)*5;
				}else if(time>20&&time<=30){
					width=width+200+50+(time-20)*4;
				}else if(time>30&&time<=40){
					width=width+200+50+40+(time-30)*3;
				}else if(time>40&&time<=50){
					width=width+200+50+40+30+(time-40)*2;
				}else if(time>50){
					width=width+200+50+40+30+20+(time-50)*1;
				}
				int maxWidth = (int) mContext.getResources().getDimension(R.dimen.dp_200);
				if(width>maxWidth)
					width=maxWidth;
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.relativeLayout.setLayoutParams(params);
				
			}
			
			// Stores the index and message for clickListener, then opens the dialog; returning
			// false leaves the press unconsumed.
			holder.relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					longClickIndex = postion;
					builder = new Dialog(mContext,R.style.Dialog);
					deleteVo = message;
					CommonUtils.showFunctionDialog(mContext, clickListener, builder,
							false,false,false,false,true,false,false);
					return false;
				}
			});
			
			holder.relativeLayout.setOnClickListener(new View.OnClickListener() {	
				@SuppressLint("NewApi")
				@Override
				public void onClick(View arg0) {
					// Starting a clip: all flags are cleared, this row is marked, redraws stop,
					// the host is told, and the icon is kept in currentView for onCompletion.
					// Playback only starts when the thumb URL is not empty. Own clips go to play,
					// which prepares synchronously. Others are first saved as read under the same
					// key getView looks up, their red dot is hidden, and then they go to
					// playOther.
					if (!isPlayMap.get(postion)) {
						for(Map.Entry<Integer, Boolean> entry : isPlayMap.entrySet()){
							int key = entry.getKey();
							isPlayMap.put(key, false);
						}
						isPlayMap.put(postion, true);
						isRefresh = false;
						playListener.isPlay(true);
						playPosition = postion;
						currentView = voiceImage;
						if(!"".equals(message.getGroupThumb_Url_100())){
							if (1 == message.getIsMine()) {
								play(message,voiceImage);
							}else{
								try {
									ReadVo readVo = new ReadVo();	
									readVo.setGroupID(GroupID);
									readVo.setId(message.getCreateTimelog()+MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType());
									readVo.setRead(true);
									db.saveOrUpdate(readVo);
								} catch (DbException e) {
									e.printStackTrace();
								}
								View rView = redMap.get(postion);
								if (rView!=null) {
									rView.setVisibility(View.GONE);
								}
								
								playOther(message,voiceImage);
							}
						}
					} else {
						// Tapping the playing row stops the player and redraws, and the redraw
						// puts every icon back to idle.
						isRefresh = true;
						playListener.isPlay(false);
						voiceMediaPlayer.stop();
						notifyDataSetChanged();
					}
				}
			} );
		} else {
			// TEXT rows show spanned text, and a long press opens the action dialog with its own
			// button set.
			if("TEXT".equalsIgnoreCase(message.getMType())){
				holder.content.setVisibility(View.VISIBLE);
				String text = message.getSContent();

				holder.content.setSpanText(text);

				holder.content.setOnLongClickListener(new View.OnLongClickListener() {	
					@Override
					public boolean onLongClick(View arg0) {
						longClickIndex = postion;
						builder = new Dialog(mContext,R.style.Dialog);
						deleteVo = message;
						CommonUtils.showFunctionDialog(mContext, clickListener, builder,
								true,false,false,false,true,false,false);
						return false;
					}
				});
			}else if("PIC".equalsIgnoreCase(message.getMType())){
				// PIC rows cover images and other files. With an empty thumb URL the picture is
				// decoded from GroupURL as a local file path. Otherwise an icon is picked from the
				// thumb URL's extension, and for .jpg, .jpeg, .png and .gif the thumbnail is
				// loaded over that icon.
				holder.content.setVisibility(View.GONE);
				holder.picture.setVisibility(View.VISIBLE);
				holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

				holder.pb.setVisibility(View.VISIBLE);

				try {
					final String uname = message.getGroupURL();
					// With an empty GroupURL the picture is shown with no image and no click or
					// long-press handlers.
					if (!"".equals(uname)){
					AQuery aqAquery = MyApplication.AQUERY.id(holder.picture);

                        if("".equals(message.getGroupThumb_Url_100())) {
                            Bitmap bitmap=BitmapFactory.decodeFile(message.getGroupURL());
                            aqAquery.image(bitmap);
                            holder.pb.setVisibility(View.GONE);
                        }else{
						holder.picture.setScaleType(ImageView.ScaleType.FIT_CENTER);

						String type = FujianUtil.getFileType(message.getGroupThumb_Url_100());
						if(".txt".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_txt);
						}else if(".doc".equalsIgnoreCase(type)||".docx".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_doc);
						}else if(".flv".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_flv);
						}else if(".mp4".equalsIgnoreCase(type)||".avi".equalsIgnoreCase(type)
								||".rmvb".equalsIgnoreCase(type)||".rm".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_video);
						}else if(".pdf".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_pdf);
						}else if(".ppt".equalsIgnoreCase(type)||".pptx".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_ppt);
						}else if(".rar".equalsIgnoreCase(type)||".rar5".equalsIgnoreCase(type)
								||".zip".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_rar);
						}else if(".mp3".equalsIgnoreCase(type)||".wav".equalsIgnoreCase(type)
								||".aif".equalsIgnoreCase(type)||".rm".equalsIgnoreCase(type)
								||".wmv".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_music);
						}else if(".xls".equalsIgnoreCase(type)||".xlsx".equalsIgnoreCase(type)){
							aqAquery.image(R.drawable.icon_xls);
						}else{
							aqAquery.image(R.drawable.icon_none);
						}
						
					if(type.endsWith(".jpg")||type.endsWith(".jpeg")||
							type.endsWith(".png")||type.endsWith(".gif")){
						holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
						aqAquery.image(message.getGroupThumb_Url_100(),
								true, true, 150,R.drawable.sunflower);
					}
						
						holder.pb.setVisibility(View.GONE);
					}
					// The MIME type of GroupURL decides the tap: image types open the viewer,
					// anything else goes to the attachment download.
					final String type = FileUtils.getInstance().getMIMEType(uname);
					holder.picture.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							longClickIndex = postion;
							builder = new Dialog(mContext,R.style.Dialog);
							deleteVo = message;
							CommonUtils.showFunctionDialog(mContext, clickListener, builder,
									false,false,false,false,true,false,false,true);
							return false;
						}
					});
					holder.picture.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (type != null && (!"".equals(type))) {
								if(type.endsWith("jpg")||type.endsWith("jpeg")
										||type.endsWith("png")||type.endsWith("gif")){
									// The viewer gets the tapped view's screen position and size,
									// and the zero transition lets it run its own animation from
									// that spot.
									ArrayList<String> preset = new ArrayList<String>();//一开始选过了的图片
									ArrayList<String> images = new ArrayList<String>();
									images.add(message.getGroupURL());
									preset.add(message.getGroupURL());
									Intent intent = new Intent(mContext, ImageViewPagerActivity.class);
									int[] location = new int[2];  
									v.getLocationOnScreen(location);
									intent.putExtra("locationX", location[0]);  
									intent.putExtra("locationY", location[1]);  
									intent.putExtra("width", v.getWidth());  
									intent.putExtra("height", v.getHeight()); 
									intent.putStringArrayListExtra("selectedImgs", images);
									intent.putStringArrayListExtra("presetImgs", preset);
									intent.putExtra("postion", 0);
									mContext.startActivity(intent);							
									/**
									 * 运用activity的切换功能，若使item的图片到imageView的图片过程可见，
									 * 运用overridePendingTransition来设置输入和输出动画的重叠时间。
									 */
									((Activity) mContext).overridePendingTransition(0, 0);								
								} else {
									openAttachmentWebView(uname, "", "");
								}
							}
						}
					});
					}
				} catch (Exception e1) {
					// Any failure while filling the picture row hides the picture and shows
					// placeholder text instead.
					e1.printStackTrace();
					holder.picture.setVisibility(View.GONE);
					holder.content.setText("内容不和谐");
				}
			}
		}
		return view;
	}
	public static String getUrls(String mtext) {
	    String str = "";
	    String ss = "";
	    String dd = "";
	    String sss = "";
	    Matcher M = Pattern
	            .compile("(?i)http://[^\u4e00-\u9fa5]+").matcher(mtext);
	    Matcher M1 = Pattern
	            .compile("(?i)https://[^\u4e00-\u9fa5]+").matcher(mtext);
	    Matcher M2 = Pattern
	            .compile("(?i)www.[^\u4e00-\u9fa5]+").matcher(mtext);
	    while (M.find()) {
	        ss = M.group();
	    }
	    while (M1.find()) {
	        dd = M1.group();
	    }
	    while (M2.find()) {
	        sss = M2.group();
	    }
	    if(StringUtil.notEmpty(ss)){
	        str = ss.trim();
	    }
	    if(StringUtil.notEmpty(dd)){
	        str = dd.trim();
	    }
	    if(StringUtil.notEmpty(sss)&&!StringUtil.notEmpty(dd)){
	         sss= sss.trim();
	            str = "http://" + sss;
	    }
	    if(str.split(" ")!=null)
	    	str = str.split(" ")[0];
	    return str;
	}
	/**
	 * 附件下载
	 */
	public void openAttachmentWebView(String fileLink, String username,
			String password) {
		// The progress dialog message is posted before any check, because every failure path below
		// then posts CLOSE, which dismisses progressDialog; both go through the same handler
		// queue, so the show is handled first.
		Message message = mHandler.obtainMessage();
		
		if (fileLink.indexOf(".apk")!=-1) {
			message.what = SHOW_DIALOG_BEFORE_APKLOAD;
		}else {
			message.what = SHOW_DIALOG_BEFORE_DOWNLOAD;
		}
		mHandler.sendMessage(message);
		
		// Stored for the download thread and for opening the file afterwards.
		this.fileLink = fileLink;
		// Downloading needs an app that can open the file type, mounted external storage and a
		// working network, checked in that order; each failure closes the dialog and shows a
		// toast.
		if (FileUtils.getInstance().existSoftwareForTheFile(mContext, this.fileLink)) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Message msg = mHandler.obtainMessage();
				msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
				mHandler.sendMessage(msg);

				Toast.makeText(mContext, "您好，没有找到SD卡,附件无法下载，请确认SD卡是否已插好", 2000).show();
			} else if(HttpDownloader.isNetAvailable(mContext)){
				toDownloadAttachment(username, password);
			}else {
				Message msg = mHandler.obtainMessage();
				msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
				mHandler.sendMessage(msg);
				Toast.makeText(mContext, "当前网络不可用，请检查", 2000).show();
			}
		} else {
			Message msg = mHandler.obtainMessage();
			msg.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
			mHandler.sendMessage(msg);
			Toast.makeText(mContext, "您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等", 2000).show();

		}
	}
	/**
	 * Posts SHOW_MY_PROGRESS, which mHandler ignores. It then downloads into Constant.SD_DOWNLOAD
	 * on a daemon thread, so the thread does not keep the process alive.
	 */
	private void toDownloadAttachment(final String username,final String password) {
		Message message = mHandler.obtainMessage();
		message.what = SHOW_MY_PROGRESS;
		mHandler.sendMessage(message);
		
		// 数据请求
		final String link = fileLink;
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				UpdataBarListernerImpl listener = new UpdataBarListernerImpl();
				HttpDownloader.downFile(link,
						Constant.SD_DOWNLOAD, username, password,
						listener);
				// Once downFile returns, the end message is posted on success, otherwise only the
				// dialog is closed.
				Message message = mHandler.obtainMessage();
				message.what = listener.failed ? CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT
						: ATTACHMENT_DOWNLOAD_END;
				message.obj = link;
				mHandler.sendMessage(message);
			}

		};
		thread.setDaemon(true);
		thread.start();
	}
	/**
	 * Opens the file downloaded for fileLink with a viewing intent typed by its MIME type.
	 * NEW_TASK lets a non-Activity context start it, and a missing handler app shows a toast.
	 */
	protected void choseThirdPartySoftwareToOpenAttachment() {
		File file = FileUtils.getInstance().getFileFromSDByFileLink(
				Constant.SD_DOWNLOAD, fileLink);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		try {
			String type=FileUtils.getInstance().getMIMEType(fileLink);
			intent.setDataAndType(Uri.fromFile(file), type);
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {

			Toast.makeText(mContext,
					"您好，请先下载该附件相关的办公软件。", 2000)
					.show();
		}
	}
	/**
	 * 
	 * progress更新
	 * 
	 */
	public class UpdataBarListernerImpl implements UpdataBarListerner {

		/**
		 * Set by onError and read by the download thread after downFile returns; volatile makes
		 * the write visible even if onError runs on another thread.
		 */
		volatile boolean failed;

		@Override
		public void onUpdate(int progress, int totalSize) {
			Message message = mHandler.obtainMessage();
			// Progress travels in arg1 under its own code, apart from the control cases of mHandler.
			message.what = UPDATE_DOWNLOAD_PROGRESS;
			message.arg1 = progress;
			mHandler.sendMessage(message);
		}

		@Override
		public void onError(int ERROR_FROM_WHERE, int ERROR_CODE) {
			Message message = mHandler.obtainMessage();
			failed = true;
			// The error source becomes the message code: ERROR_DOWNLOAD_ATTACHMENT shows the
			// network toast, and other codes reach the default branch.
			message.what = ERROR_FROM_WHERE;
			mHandler.sendMessage(message);
		}
	}
	/**
	 * Built with no Looper argument, so it runs on the thread that created the adapter, which must
	 * have a Looper (normally the main thread). Overriding dispatchMessage sends every message
	 * straight to this switch.
	 */
	private Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case ATTACHMENT_DOWNLOAD_END:
				// The link from obj replaces fileLink, so the file opened is the one this download
				// fetched.
				progressDialog.dismiss();
				fileLink = (String) msg.obj;
				choseThirdPartySoftwareToOpenAttachment();
				break;
			case ADJUST_LAYOUT_FOR_ATTACHMENT:
			case SHOW_MY_PROGRESS:
				break;
			case CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT:
				progressDialog.dismiss();
				break;
			case ERROR_DOWNLOAD_ATTACHMENT:
				Toast toast = Toast.makeText(mContext,
						"网络连接异常。", DELAY_NEWMSG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case SHOW_DIALOG_BEFORE_DOWNLOAD:
				progressDialog = ProgressDialog.show(mContext, "", "正在加载附件...",
						true, true);
				break;
			case SHOW_DIALOG_BEFORE_APKLOAD:
				progressDialog = ProgressDialog.show(mContext, "", "正在下载安装程序...",
						true, true);
				break;
			case UPDATE_DOWNLOAD_PROGRESS:
				pb.setProgress(msg.arg1);
				break;
			default:
				// Codes not listed above, such as other error sources from onError, are written to
				// the progress bar as a progress value.
				pb.setProgress(msg.what);
				break;
			}
		};
	};
	/**
	 * Plays another user's clip without blocking. All icons are reset, this one gets the
	 * animation, and the player is stopped and reset. A local file at path plus "/." plus the
	 * URL's last 21 characters is used when it exists; otherwise the URL is streamed. For example,
	 * a 50-character URL gives substring(29, 50).
	 */
	@SuppressLint("NewApi")
	public void playOther(MessageVO message,ImageView voice) {
		for (int i = 0; i < myImageViews.size(); i++) {
			myImageViews.get(i).setBackgroundResource(R.drawable.icon_talkvoic_me_mormal);
		}
		for (int i = 0; i < otherImageViews.size(); i++) {
			otherImageViews.get(i).setBackgroundResource(R.drawable.icon_talkvoic_other_normal);
		}
		
		voice.setBackgroundResource(R.drawable.animation_voice_other);
		voiceAnimation = (AnimationDrawable) voice.getBackground(); 
		if(voiceAnimation.isRunning()){
			voiceAnimation.stop();
		}		
		try {

			if (voiceMediaPlayer.isPlaying()) {
				voiceMediaPlayer.stop();
			}
			voiceMediaPlayer.reset();

			String url = message.getGroupURL().toString();
			String fileName = message.getGroupURL().substring(url.length() - 21,
					url.length());
			File voiceFile2 = new File(path + "/." + fileName);
			if(voiceFile2.exists()){		
				voiceMediaPlayer.setDataSource(path+"/."+fileName);
			}else{
				voiceMediaPlayer.setDataSource(url);
			}	
			// prepareAsync returns at once; playback and the animation start when the source is
			// ready.
			voiceMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The listener is cleared once it has fired, so a later prepare done by play
					// does not start this callback again.
					mp.setOnPreparedListener(null);
					mp.start();
					voiceAnimation.start();
				}
			});
			voiceMediaPlayer.prepareAsync();
			/*
			 * 获取错误警报
			 */
			voiceMediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer arg0, int arg1,
								int arg2) {
							// Returning false makes MediaPlayer also call the completion listener,
							// which then restores the icon and redraws.
							playListener.isPlay(false);
							isRefresh = true;
							voiceMediaPlayer.setOnPreparedListener(null);
							voiceMediaPlayer.reset();
							if (voiceAnimation.isRunning()) {
								voiceAnimation.stop();
							}
							voiceAnimation.start();
							return false;
						}
					});
			// Set per call, replacing the listener play registers, so this row's icon gets the
			// other-side idle image when the clip ends.
			voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@SuppressLint("NewApi")
				@Override
				public void onCompletion(MediaPlayer arg0) {
					playListener.isPlay(false);
					isRefresh = true;
					voiceMediaPlayer.stop();
					voiceAnimation.stop();
					voice.setBackgroundResource(R.drawable.icon_talkvoic_other_normal);
					notifyDataSetChanged();
				}
			});
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			resetAfterPlayFailure();
		} catch (SecurityException e1) {
			e1.printStackTrace();
			resetAfterPlayFailure();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			resetAfterPlayFailure();
		} catch (IOException e1) {
			e1.printStackTrace();
			resetAfterPlayFailure();
		}	
	}
	/**
	 * Shared by both play paths when setting up the player throws; it lets redraws resume, tells
	 * the host playback stopped, and redraws to clear the animation.
	 */
	private void resetAfterPlayFailure() {
		isRefresh = true;
		playListener.isPlay(false);
		notifyDataSetChanged();
	}
	/**
	 * Plays an own clip with the same file lookup as playOther, but prepare() blocks the calling
	 * thread until the source is ready. The adapter's onCompletion is registered to restore the
	 * own idle icon on currentView.
	 */
	@SuppressLint("NewApi")
	public void play(final MessageVO message,ImageView voice) {
		for (int i = 0; i < myImageViews.size(); i++) {
			myImageViews.get(i).setBackgroundResource(R.drawable.icon_talkvoic_me_mormal);
		}
		for (int i = 0; i < otherImageViews.size(); i++) {
			otherImageViews.get(i).setBackgroundResource(R.drawable.icon_talkvoic_other_normal);
		}
		
		voice.setBackgroundResource(R.drawable.animation_voice_my);
		voiceAnimation = (AnimationDrawable) voice.getBackground(); 
		if(voiceAnimation.isRunning()){
			voiceAnimation.stop();
		}		
		try {

			if (voiceMediaPlayer.isPlaying()) {
				voiceMediaPlayer.stop();
			}
			voiceMediaPlayer.reset();

			String url = message.getGroupURL().toString();
			String fileName = message.getGroupURL().substring(url.length() - 21,
					url.length());
			File voiceFile2 = new File(path + "/." + fileName);
			if(voiceFile2.exists()){		
				voiceMediaPlayer.setDataSource(path+"/."+fileName);
			}else{
				voiceMediaPlayer.setDataSource(url);
			}
			voiceMediaPlayer.prepare();
			voiceMediaPlayer.start();
			voiceAnimation.start();
			/*
			 * 获取错误警报
			 */
			voiceMediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						public boolean onError(MediaPlayer arg0, int arg1,
								int arg2) {
							Log.i("msg","onError"+message.getGroupThumb_Url_100());
							playListener.isPlay(false);
							isRefresh = true;
							
							voiceMediaPlayer.reset();
							if (voiceAnimation.isRunning()) {
								voiceAnimation.stop();
							}
							voiceAnimation.start();
							return false;
						}
					});
			voiceMediaPlayer.setOnCompletionListener(this);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			resetAfterPlayFailure();
		} catch (SecurityException e1) {
			e1.printStackTrace();
			resetAfterPlayFailure();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			resetAfterPlayFailure();
		} catch (IOException e1) {
			e1.printStackTrace();
			resetAfterPlayFailure();
		}
	}
	/**
	 * Posts ADJUST_LAYOUT_FOR_ATTACHMENT to handler on each run, with type in arg1, tag in obj,
	 * and a counter mod 3 in arg2 that cycles 1, 2, 0.
	 */
	public class MyTimerTask extends TimerTask{

		String tag;
		int count = 1;
		int type;
		public MyTimerTask(String tag,int type){
			this.tag = tag;
			this.type = type;
		}
		@Override
		public void run() {
			handler.obtainMessage(ADJUST_LAYOUT_FOR_ATTACHMENT, type, count%3, tag).sendToTarget();
			count++;
		}
		
	}
	/**
	 * Views of one row; groupUserName is looked up only on others' rows and stays null on own
	 * rows.
	 */
	private static class ViewHolder {
		MyTextView content;
		TextView time;
		ImageView avatar;
		ImageView picture;
		ProgressBar progressBar;
		ImageView statusWarning;
		ImageView voice;
		TextView voiceTimes;
		RelativeLayout relativeLayout;

		TextView groupUserName;
		View redCircle;
		LinearLayout linearLayoutAdmin;
		ImageView chatAdminImg;
		TextView chatAdminTextView;
		ProgressBar pb;
	}
	/**
	 * 语音播完监听事件
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Completion handler for own clips set by play; currentView is the icon recorded by the
		// tap, so it must have been set before playback.
		isRefresh = true;
		voiceMediaPlayer.stop();
		voiceAnimation.stop();
		playListener.isPlay(false);
		currentView.setBackgroundResource(R.drawable.icon_talkvoic_me_mormal);
		notifyDataSetChanged();
	}
	public isPlayListener getPlayListener() {
		return playListener;
	}
	/**
	 * The new listener is told playback is stopped before it is stored, so a null argument throws
	 * here. It must be set before any voice row is tapped.
	 */
	public void setPlayListener(isPlayListener playListener) {
		playListener.isPlay(false);
		this.playListener = playListener;
	}
	/**
	 * Told true when a clip is started from a row and false when playback stops, ends or fails.
	 */
	public interface isPlayListener{
		void isPlay(boolean isplay);
	}

	public ReloadListener getReloadListener() {
		return reloadListener;
	}
	/**
	 * Must be set before a failed message's warning icon is tapped.
	 */
	public void setReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}
	/**
	 * Receives the row's progress bar, already made visible, and the row's position in datas.
	 */
	public interface ReloadListener{
		void reLoad(ProgressBar statusWarning,int index);
	}
}
