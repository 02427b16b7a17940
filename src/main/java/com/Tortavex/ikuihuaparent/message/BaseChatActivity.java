/*
 * Base chat screen that builds the chat layout and wires the input bar, the attachment menu and
 * hold-to-talk recording. Data and sending are left to subclasses. onCreate sets up every view,
 * the MediaPlayer and the recorder before calling initData, so subclasses can use them there.
 * Subclasses send through sendMessageIfNotNull and sendVoiceMessage, and handle picker results in
 * onActivityResult. The MediaPlayer is shared between voice playback and the recorder callback,
 * and is released in onDestroy.
 */
package com.Tortavex.ikuihuaparent.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.adapter.ChatAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.view.xlistview.XListView;
import com.Tortavex.ikuihuaparent.yuyin.VoiceRecording;
import com.zj.wisdomcampus.R;

import java.io.File;

/**
 * 聊天界面的基类：布局 chat，消息列表(下拉加载更早的消息)，文字输入和发送，按住说话录音，
 * 照片/拍照/文件菜单。发送和数据由子类实现；选图、拍照、选文件的结果在子类的 onActivityResult
 * 里按请求码 1、2、3 处理。
 */
public abstract class BaseChatActivity extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {

	protected static final int REQUEST_PICTURE = 1; // 相册
	protected static final int REQUEST_CAMERA = 2; // 拍照，照片存到 SD 卡根目录 temp.jpg
	protected static final int REQUEST_FILE = 3; // 文件

	/** 聊天图片的存放目录 */
	protected String IMAGE_FILE_PATH = Constant.SD_DATA_PIC;
	/** 要发送的图片路径 */
	protected String takePicturePath;
	/** 拍照时照片的输出位置 */
	protected Uri imageUri;

	protected XListView mMsgListView;
	protected ChatAdapter chatAdapter;
	/** 播放语音消息，也用来读录音时长 */
	protected MediaPlayer mediaPlayer;
	protected VoiceRecording voiceRecording;
	/** 消息列表所在的布局，录音时屏蔽列表的触摸 */
	protected VoiceRelativeLayout voiceRL;
	protected EditText mChatEditText;
	/** 正在录音 */
	protected boolean isClick = false;
	/** 正在播放语音 */
	protected boolean isPlaying = false;

	private Button mVoiceBtn;
	private Button mSpeakBtn;
	private View mSendLayout;
	private View mMenuLayout;

	/** 在 onCreate 最后调用：标题、适配器、读取消息 */
	protected abstract void initData();

	/** 发送输入框里的文字 */
	protected abstract void sendMessageIfNotNull();

	/** 发送录好的语音(mp3 文件路径) */
	protected abstract void sendVoiceMessage(String fileName);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// mkdirs does nothing if the picture directory is already there.
		new File(IMAGE_FILE_PATH).mkdirs();

		findViewById(R.id.layout_back).setOnClickListener(this);
		voiceRL = (VoiceRelativeLayout) findViewById(R.id.voice_rl);
		mMsgListView = (XListView) findViewById(R.id.msg_listView);
		// Only pull-down is enabled. This activity is registered as the list listener, and
		// subclasses provide its callbacks.
		mMsgListView.setPullRefreshEnable(true);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);

		mChatEditText = (EditText) findViewById(R.id.chat_inputtext);
		mSendLayout = findViewById(R.id.chat_send_layout);
		mVoiceBtn = (Button) findViewById(R.id.chat_voice);
		mSpeakBtn = (Button) findViewById(R.id.chat_voice_speak_btn);
		mMenuLayout = findViewById(R.id.menu_ll);
		mVoiceBtn.setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_addmore).setOnClickListener(this);
		findViewById(R.id.chat_menu_pic).setOnClickListener(this);
		findViewById(R.id.chat_menu_camera).setOnClickListener(this);
		findViewById(R.id.chat_menu_file).setOnClickListener(this);

		mediaPlayer = new MediaPlayer();
		// The recorder drives the hold-to-talk button and is given the list view. Its callbacks
		// below pass finished recordings to sendVoiceMessage.
		voiceRecording = new VoiceRecording(mSpeakBtn, this, mMsgListView);
		voiceRecording.setVoiceDoneListener(new VoiceRecording.OnVoiceDoneListener() {

			@Override
			public void doAfterVoice(String FilePath, int t) {
				// The duration argument t is ignored; only the file path is sent.
				sendVoiceMessage(FilePath);
			}

			@Override
			public void stopVoice() {
				// 开始录音前停掉正在播放的语音
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// Cleared even when nothing was playing, so the playback state resets before each
				// recording.
				isPlaying = false;
			}
		});

		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.chat_send:
			// The input is cleared right after the subclass call, so sendMessageIfNotNull must
			// read mChatEditText before it returns.
			sendMessageIfNotNull();
			mChatEditText.setText("");
			break;
		case R.id.chat_voice:
			// 文字输入和按住说话之间切换
			if (mSpeakBtn.getVisibility() == View.VISIBLE) {
				mSpeakBtn.setVisibility(View.GONE);
				mSendLayout.setVisibility(View.VISIBLE);
				mVoiceBtn.setText("语音");
			} else {
				// Entering voice mode hides the keyboard and the extra menu so that only the speak
				// button shows.
				hideSoftInput();
				mMenuLayout.setVisibility(View.GONE);
				mSendLayout.setVisibility(View.GONE);
				mSpeakBtn.setVisibility(View.VISIBLE);
				mVoiceBtn.setText("键盘");
			}
			break;
		case R.id.chat_addmore:
			hideSoftInput();
			mMenuLayout.setVisibility(mMenuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.chat_menu_pic:
			mMenuLayout.setVisibility(View.GONE);
			Intent picture = new Intent(Intent.ACTION_PICK);
			picture.setType("image/*");
			startActivityForResult(picture, REQUEST_PICTURE);
			break;
		case R.id.chat_menu_camera:
			mMenuLayout.setVisibility(View.GONE);
			// The camera writes to a fixed temp.jpg in Constant.SD_CARD, and each shot overwrites
			// it. imageUri is kept so that onActivityResult can find the photo for REQUEST_CAMERA.
			imageUri = Uri.fromFile(new File(Constant.SD_CARD, "temp.jpg"));
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(camera, REQUEST_CAMERA);
			break;
		case R.id.chat_menu_file:
			mMenuLayout.setVisibility(View.GONE);
			startActivityForResult(FileUtils.createGetContentIntent(), REQUEST_FILE);
			break;
		default:
			break;
		}
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开界面时取消正在进行的录音
		if (isClick) {
			voiceRecording.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the player's resources; after this mediaPlayer is null.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 消息列表外面的布局(chat 里的 voice_rl)。录音期间拦下列表上的触摸，免得另一根手指滑动列表或点开语音。
	 */
	public static class VoiceRelativeLayout extends RelativeLayout {

		/**
		 * While this is true the layout claims every touch, so the list beneath gets none.
		 */
		private boolean voiceing = false;

		public VoiceRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void setVoiceing(boolean voiceing) {
			this.voiceing = voiceing;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Intercepting moves the gesture from the child list to onTouchEvent below, which
			// consumes it.
			return voiceing || super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return voiceing || super.onTouchEvent(event);
		}
	}
}
