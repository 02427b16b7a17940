/*
 * Shows one group's chat thread and keeps it in step with the server and a local xUtils database.
 * initData shows the newest 20 cached rows, starts a server fetch and then polls every 2 seconds
 * through pullHandler. apiGetUserMessage and ApiLoadMoreUserMessage merge server items into the
 * shared messages list and save them under a key of timelog plus user id and user type. Display
 * goes through mhandler, which refreshes ChatAdapter. Outgoing text, photo, file and voice
 * messages are first added as local bubbles, then posted as multipart requests by
 * apiAddMsgMainInfoThread on AsyncTask threads. A failed post sets IsSend to 1 on its bubble, and
 * reLoad can resend it.
 */
package com.Tortavex.ikuihuaparent.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ChatAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.MessageVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.ReadVo;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.DateUtil;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.utils.FujianUtil;
import com.Tortavex.ikuihuaparent.utils.HttpDownloader;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.PicUtil;
import com.Tortavex.ikuihuaparent.utils.StreamTool;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UpdataBarListerner;
import com.Tortavex.ikuihuaparent.yuyin.VoiceRecording;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.HomeActivity;
import com.zj.wisdomcampus.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseChatActivity implements ChatAdapter.isPlayListener, ChatAdapter.ReloadListener {

	/**
	 * Group passed in the "noticeVO" extra; its GroupID scopes every request and database query,
	 * and its name becomes the title.
	 */
	private NoticeVO noticevo;

	/**
	 * List the adapter shows. UI callbacks, HTTP callbacks and AsyncTask onPreExecute all add to
	 * it, and sorting orders it by the CreateTimelog string.
	 */
	public List<MessageVO> messages = new ArrayList<MessageVO>();
	/**
	 * Every cached row for this user, group and user type, in CreateTimelog order.
	 */
	public List<MessageVO> dbMessages = new ArrayList<MessageVO>();
	/**
	 * The cached rows not flagged deleted, with the user suffix cut from CreateTimelog; offline
	 * paging in onRefresh takes slices of this list.
	 */
	public List<MessageVO> dbMessages2 = new ArrayList<MessageVO>();
	private File file;
	private boolean isFile = false;
	private MessageVO fileMessageVo;
	private String filePath;
	private String path;
	private boolean isVoice = false;
	private MessageVO messageVO;
	private MessageVO photoMessageVo;
	private boolean isPhoto;
	private MessageVO textMessageVo;
	int i = 1;
	/**
	 * Counts completed apiGetUserMessage parses. While it is 0, the server's copies of this user's
	 * own messages are shown. Afterwards they are skipped, and setAdapter sorts only while it
	 * equals 1.
	 */
	private int firstGet = 0;
	private int cach = 0;
	private boolean isText = false;
	private boolean isHome = false;
	private int currentPosition;
	private int delPosition = 0;
	private List<MessageVO> errorMessageList = new ArrayList<MessageVO>();
	public String CreateTimelog;
	/**
	 * Index in dbMessages2 of the oldest cached row already shown; 0 means every cached row is on
	 * screen.
	 */
	private int position;
	/**
	 * CreateTimelog of the last item in the most recent non-empty fetch; the poll loop sends it as
	 * the cursor.
	 */
	private String lastTimeLog;
	private boolean sending = false;

	/**
	 * Message 0 re-runs apiGetUserMessage with the CreateTimelog field, which initData sets to
	 * "0".
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				apiGetUserMessage(noticevo.getGroupID(), CreateTimelog);
				break;

			}
		}
	};

	/**
	 * The poll runnable reschedules itself, so removing its callbacks here is what ends the loop
	 * once the screen is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (pullRunnable != null) {
			pullHandler.removeCallbacks(pullRunnable);
		}

		CommonUtils.cancelProgressDialog();
	}

	@Override
	public void onBackPressed() {
		// When MyApplication reports this as the last activity, HomeActivity is started in a new
		// task before this one finishes.
		if (MyApplication.isLastActivity(this)) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.onBackPressed();

		// The player is released and nulled, and the poll loop is stopped, after the back press
		// has been handled.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (pullRunnable != null) {
			pullHandler.removeCallbacks(pullRunnable);
		}
	};

	/**
	 * CANCEL_PULL_DATA sets isHome. The poll loop keeps rescheduling but skips its fetch until
	 * onRestart clears the flag.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CANCEL_PULL_DATA".equals(action)) {
				isHome = true;
			}
		}
	};

	private DbUtils db;
	/**
	 * Read once from MyApplication.USER_INFO when the activity is built. Used as filter columns
	 * and as the suffix of every database key.
	 */
	private String use_id = MyApplication.USER_INFO.getUser_ID();
	private String useType = MyApplication.USER_INFO.getUserType();

	/**
	 * Order matters here. The database and adapter must exist before cached rows are loaded. The
	 * first server fetch is issued before the adapter is built, but its callback arrives later, so
	 * the adapter exists by then.
	 */
	@Override
	protected void initData() {

		mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Applies only with 10 or more messages. When the last row is visible,
				// ALWAYS_SCROLL keeps new rows pinned to the bottom. Otherwise NORMAL leaves the
				// user's scroll position alone. Shorter lists are scrolled to the end by
				// setAdapter.
				if (messages.size() >= 10) {
					if (visibleItemCount + firstVisibleItem == totalItemCount) {
						mMsgListView.setStackFromBottom(true);
						mMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						mMsgListView.setSelection(chatAdapter.getCount() - 1);
					} else {
						mMsgListView.setStackFromBottom(true);
						mMsgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					}
				}
			}
		});

		// Voice files are kept in this directory as path + "/." + name, which is the form
		// apiGetUserMessage checks before downloading.
		File sdPath = getExternalFilesDir(null);
		path = sdPath.getAbsolutePath();

		// 打开或者创建数据库
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getApplicationContext());
		// Opens database "RedDB" at version 2 and creates both tables if they are absent; a
		// DbException is only printed, and the screen carries on.
		config.setDbName("RedDB");
		config.setDbVersion(2);
		// config指定数据库名 版本
		db = DbUtils.create(config);
		try {
			db.createTableIfNotExist(ReadVo.class);
			db.createTableIfNotExist(MessageVO.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Recording start adds a placeholder voice bubble (content type 3) and stops any playback.
		// Recording stop removes that same object from messages and refreshes the list.
		voiceRecording.setOnStartRecordListener(new VoiceRecording.OnStartRecordListener() {

			@Override
			public void onStop() {
				isClick = false;
				messages.remove(messageVO);
				sending = false;
				mhandler.sendEmptyMessage(0);
				voiceRL.setVoiceing(false);
			}

			@Override
			public void onStart() {
				voiceRL.setVoiceing(true);
				sending = true;
				messageVO = new MessageVO();
				messageVO.setURL(MyApplication.USER_INFO.getURL() + "?timelog=" + System.currentTimeMillis());
				long startVoiceT = System.currentTimeMillis();
				String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");

				messageVO.setAddDate(str);
				messageVO.setCreateTimelog(String.valueOf(System.currentTimeMillis()));
				messageVO.setIsMine(1);
				messageVO.setContentType(3);
				messages.add(messageVO);
				mhandler.sendEmptyMessage(0);
				isClick = true;
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}

				chatAdapter.notifyDataSetChanged();
				isPlaying = false;
			}
		});

		// "0" is the cursor for the initial page; the poll loop also uses it until lastTimeLog is
		// known.
		CreateTimelog = "0";
		noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(noticevo.getGroupName());
		apiGetUserMessage(noticevo.getGroupID(), CreateTimelog);

		chatAdapter = new ChatAdapter(this, messages, mhandler, mediaPlayer, db, noticevo.getGroupID(), path);
		chatAdapter.setPlayListener(this);
		chatAdapter.setReloadListener(this);
		mMsgListView.setAdapter(chatAdapter);

		try {

			// Cached rows are filtered by user id, group and user type. They are ordered by the
			// stored CreateTimelog, which still carries the user suffix.
			dbMessages = db.findAll(Selector.from(MessageVO.class)
					.where(WhereBuilder.b("User_ID", "=", use_id).and("GroupID", "=", noticevo.getGroupID())
							.and("UserType", "=", useType))
					.orderBy("CreateTimelog"));

			for (MessageVO MessageVO : dbMessages) {

				// Keeps the first 13 characters, which drops the use_id + useType suffix added
				// before saving when the original timelog is 13 characters long. A shorter value
				// would make substring throw.
				String createTimelog = MessageVO.getCreateTimelog().substring(0, 13);
				MessageVO.setCreateTimelog(createTimelog);
				if (!MessageVO.isDelete()) {
					dbMessages2.add(MessageVO);
				}
			}

			int size = dbMessages2.size();
			// Only the newest 20 rows are shown at first. With 45 cached rows, rows 25..44 are
			// added and position becomes 25. With 20 or fewer, all are added, position stays 0 and
			// setAdapter2 sorts and refreshes.
			if (size > 20) {
				messages.addAll(dbMessages2.subList(size - 20, size));
				position = size - 20;
			}else {
				messages.addAll(dbMessages2);
				setAdapter2();
			}
			mMsgListView.setSelection(messages.size() - 1);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// The receiver is registered before the first poll is scheduled; the first poll runs 2
		// seconds later.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CANCEL_PULL_DATA");
		registerReceiver(receiver, filter);
		rePullTimer();
	}

	/**
	 * What 0 calls setAdapter, which sorts only after the first fetch and scrolls when there are
	 * under 10 rows. What 1 calls setAdapter2, which always sorts. Callers choose 1 for an empty
	 * or one-item list or batch.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setAdapter();

				break;
			case 1:
				setAdapter2();
				break;
			}
		}
	};

	/**
	 * 刷新列表
	 */
	void setAdapter() {
		// Sorts only while firstGet is exactly 1. Otherwise items stay in the order they were
		// appended.
		if (firstGet == 1) {
			Collections.sort(messages, new MessageVOComparator());
		}
		chatAdapter.setDatas(messages);
		chatAdapter.notifyDataSetChanged();
		mMsgListView.stopRefresh();

		// With under 10 rows the list jumps to the last one; longer lists rely on the transcript
		// mode set in the scroll listener.
		if (messages.size() < 10) {
			mMsgListView.setSelection(chatAdapter.getCount() - 1);
		}

	}

	/**
	 * Sorts by CreateTimelog on every call, so it can place older pages and local bubbles wherever
	 * they were appended.
	 */
	void setAdapter2() {
		Collections.sort(messages, new MessageVOComparator());
		chatAdapter.setDatas(messages);
		chatAdapter.notifyDataSetChanged();
		mMsgListView.stopRefresh();
	}

	@Override
	public void onRefresh() {
		if (messages.size() > 0) {

			if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
				ApiLoadMoreUserMessage(noticevo.getGroupID(), messages.get(0).getCreateTimelog());
			} else {
				// Offline paging goes back through dbMessages2 in steps of 20. Continuing the
				// 45-row example: rows 5..24 are added and position becomes 5. The next refresh
				// adds the remaining rows 0..4 and position becomes 0.
				if (messages.size() >= 20 && position - 20 >= 0) {
					messages.addAll(dbMessages2.subList(position - 20, position));
					position = position - 20;
					setAdapter2();
				} else if (messages.size() >= 20 && position > 0) {
					messages.addAll(dbMessages2.subList(0, position));
					position = 0;
					setAdapter2();
				}
			}
		} else {
			ApiLoadMoreUserMessage(noticevo.getGroupID(), "0");
		}
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onRestart() {
		// Clears the flag set by CANCEL_PULL_DATA, so the next poll fetches again.
		isHome = false;
		super.onRestart();
	}

	/**
	 * 发送照片 图库 拍照
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			String picPath = null;
			switch (requestCode) {
			case REQUEST_PICTURE:

				try {
					picPath = PicUtil.getPicturePath(data, this);
					Log.v("picPath", "===" + picPath);
					try {
						// A scaled, rotated copy is sent when one is produced; an empty result or
						// an exception falls back to the original gallery path.
						takePicturePath = PicUtil.getSmallImageFromFileAndRotaing(picPath);
						if ("".equals(takePicturePath)) {
							takePicturePath = picPath;
						}
					} catch (Exception e) {
						e.printStackTrace();
						takePicturePath = picPath;
					}
					JSONObject localPicJson = new JSONObject();
					try {
						localPicJson.put("url", takePicturePath);
						localPicJson.put("size", PicUtil.getPicSizeJson(takePicturePath));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), "");
					HashMap<String, File> fileMap = new HashMap<String, File>();
					fileMap.put(takePicturePath, new File(takePicturePath));
					isPhoto = true;
					sending = true;
					addMsgMainInfo(comtentMap, fileMap);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case REQUEST_CAMERA:
				try {
					if (imageUri != null) {
						// The camera writes to temp.jpg under SD_CARD. It is copied to a unique
						// "im-" + millis name, so each sent photo keeps its own file. If the copy
						// fails, nothing is sent.
						takePicturePath = IMAGE_FILE_PATH + "im-" + System.currentTimeMillis() + ".jpg";
						boolean success = FileUtils.getInstance()
								.copyFile(Constant.SD_CARD + "/temp.jpg", takePicturePath);
						if (!success) {
							return;
						}
						File file_del = new File(Constant.SD_CARD + "/temp.jpg");
						file_del.delete();

						try {
							// If scaling throws, the unscaled copy at the new path is sent.
							takePicturePath = PicUtil.getSmallImageFromFileAndRotaing(takePicturePath);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					HashMap<String, Object> comtentMap1 = buildParams(noticevo.getGroupID(), "");
					HashMap<String, File> fileMap1 = new HashMap<String, File>();
					fileMap1.put(takePicturePath, new File(takePicturePath));
					isPhoto = true;
					sending = true;
					addMsgMainInfo(comtentMap1, fileMap1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case REQUEST_FILE:
				try {
					if (data != null) {
						Uri uri = data.getData();
						file = FileUtils.getFile(uri);
						// The type comes from the file path. Only types accepted by
						// CommonUtils.legalDocument are sent; any other type shows a toast and
						// sends nothing.
						String type = FujianUtil.getFileType(file.getPath().toString());
						if (CommonUtils.legalDocument(type)) {
							HashMap<String, Object> comtentMap2 = buildParams(noticevo.getGroupID(), "");
							HashMap<String, File> fileMap2 = new HashMap<String, File>();
							// filePath is kept in a field because onPreExecute reads it to build
							// the file bubble.
							filePath = file.getPath();
							fileMap2.put(filePath, file);
							isFile = true;
							sending = true;
							addMsgMainInfo(comtentMap2, fileMap2);
						} else {
							LogUtil.showTost("请选择正确的文件类型！");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 发送文字信息
	 */
	@Override
	protected void sendMessageIfNotNull() {
		// Empty input sends nothing. Only isText is left set, so onPreExecute adds only the text
		// bubble.
		sending = true;
		String comtent = mChatEditText.getText().toString();
		if (StringUtil.notEmpty(comtent)) {
			HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), comtent);
			isPhoto = false;
			isFile = false;
			isText = true;
			addMsgMainInfo(comtentMap, new HashMap<String, File>());
		}
	}

	/**
	 * 发送语音
	 */
	@Override
	protected void sendVoiceMessage(String fileName) {
		sending = true;
		Log.i("msg", fileName);
		MessageVO voiceMessageVO = null;
		isVoice = true;
		if (isVoice) {

			voiceMessageVO = new MessageVO();
			voiceMessageVO.setContentType(3);
			long startVoiceT = System.currentTimeMillis();

			String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
			voiceMessageVO.setAddDate(str);
			voiceMessageVO.setCreateTimelog(String.valueOf(System.currentTimeMillis()));
			voiceMessageVO.setIsMine(1);
			voiceMessageVO.setGroupURL(fileName);
			// Preparing the player on the recorded file is how the duration is measured;
			// exceptions are ignored here.
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fileName);
				mediaPlayer.prepare();
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			}

			// Duration is in whole seconds. 800 ms gives 0, so the clip is dropped without upload.
			// 45,300 ms gives 45, so the clip is shown and sent with ContentLength "45". Anything
			// over 70 s is also dropped.
			if (mediaPlayer.getDuration() / 1000 <= 0 || mediaPlayer.getDuration() / 1000 > 70) {
				return;
			} else {
				voiceMessageVO.setContentLength(mediaPlayer.getDuration() / 1000 + "");
				voiceMessageVO.setURL(MyApplication.USER_INFO.getURL());
				messages.add(voiceMessageVO);
				mhandler.sendEmptyMessage(0);
			}

		}
		upLoadVoice(fileName, mediaPlayer.getDuration() / 1000 + "", voiceMessageVO);

		isVoice = false;
	}

	/**
	 * Posts a voice clip with ContentType 3 and its length. The map key is the file name with the
	 * path + "/." prefix removed. The multipart filename comes from File.getName(), so the key
	 * only separates entries. The result is not inspected; only a failed post marks the bubble.
	 */
	public void upLoadVoice(String fileName, String duration, final MessageVO voiceMessageVO) {
		final Map<String, File> map = new HashMap<String, File>();
		File mFile = new File(fileName);

		String name = fileName.replace(path + "/.", "");
		map.put(name, mFile);

		final Map<String, Object> params = new HashMap<String, Object>();

		String GroupID = noticevo.getGroupID();
		if (GroupID != null && !"".equals(GroupID)) {
			params.put("GroupID", GroupID);
		}
		params.put("ContentType", 3);
		params.put("ContentLength", duration);

		addMsgMainInfoTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String result = apiAddMsgMainInfoThread(params, map, voiceMessageVO);
				return result;
			}

			@Override
			protected void onCancelled(String result) {

			}

			@Override
			protected void onPostExecute(final String result) {

			}
		};
		addMsgMainInfoTask.execute((Void) null, null, null);

	}

	/**
	 * Re-posts an existing bubble with given params and files on a background thread; used by
	 * reLoad for text and picture bubbles.
	 */
	public void reLoadData(final Map<String, Object> params, final Map<String, File> files,
			final MessageVO voiceMessageVO) {
		addMsgMainInfoTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String result = apiAddMsgMainInfoThread(params, files, voiceMessageVO);
				return result;
			}

			@Override
			protected void onCancelled(String result) {

			}

			@Override
			protected void onPostExecute(final String result) {

			}
		};
		addMsgMainInfoTask.execute((Void) null, null, null);

	}

	/**
	 * 封装请求参数
	 */
	private HashMap<String, Object> buildParams(String GroupID, String SContent) {
		// Null or empty values are left out, so file sends carry no SContent part and a missing
		// GroupID yields no GroupID part.
		Map<String, Object> params = new HashMap<String, Object>();
		if (GroupID != null && !"".equals(GroupID)) {
			params.put("GroupID", GroupID);
		}
		if (SContent != null && !"".equals(SContent)) {
			params.put("SContent", SContent);
		}
		return (HashMap<String, Object>) params;
	}

	/**
	 * 发送信息（图片，信息）
	 */
	private AsyncTask<Void, Void, String> addMsgMainInfoTask;

	/**
	 * Posts a text, photo or file message. The bubble is added on the UI thread first, then the
	 * multipart upload runs in the background, and the response is checked back on the UI thread.
	 */
	private void addMsgMainInfo(final Map<String, Object> params, final Map<String, File> files) {
		addMsgMainInfoTask = new AsyncTask<Void, Void, String>() {
			// Per-task copies of the activity's send flags and bubbles. A later send overwrites
			// the activity fields but not these, so this task uploads against its own bubble.
			private boolean sendPhoto, sendText, sendFile;
			private MessageVO photoVo, textVo, fileVo;

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before doInBackground. It adds the local bubble chosen by
				// the isFile/isPhoto/isText flags, and doInBackground uploads against that same
				// object. The flags are copied into this task and cleared here.
				if (isFile) {
					fileMessageVo = new MessageVO();
					long startVoiceT = System.currentTimeMillis();
					String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
					fileMessageVo.setAddDate(str);
					fileMessageVo.setIsMine(1);
					fileMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
					fileMessageVo.setGroupThumb_Url_100(filePath);
					fileMessageVo.setGroupURL(filePath);
					fileMessageVo.setURL(MyApplication.USER_INFO.getURL() + "?timelog=" + System.currentTimeMillis());
					messages.add(fileMessageVo);
					// A one-item list is refreshed with what 1 (setAdapter2, which sorts); a
					// longer one uses what 0 (setAdapter).
					if (messages.size() > 1) {
						mhandler.sendEmptyMessage(0);
					} else {
						mhandler.sendEmptyMessage(1);
					}

				}
				if (isPhoto) {
					photoMessageVo = new MessageVO();
					long startVoiceT = System.currentTimeMillis();
					String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
					photoMessageVo.setAddDate(str);
					photoMessageVo.setIsMine(1);
					photoMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
					photoMessageVo.setGroupThumb_Url_100("");
					photoMessageVo.setGroupURL(takePicturePath);
					photoMessageVo
							.setURL(MyApplication.USER_INFO.getURL() + "?timelog=" + System.currentTimeMillis());
					messages.add(photoMessageVo);
					if (messages.size() > 1) {
						mhandler.sendEmptyMessage(0);
					} else {
						mhandler.sendEmptyMessage(1);
					}
				}
				if (isText) {
					textMessageVo = new MessageVO();
					textMessageVo.setSContent((String) params.get("SContent"));
					long startVoiceT = System.currentTimeMillis();
					String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
					textMessageVo.setAddDate(str);
					textMessageVo.setIsMine(1);
					textMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
					textMessageVo.setURL(MyApplication.USER_INFO.getURL() + "?timelog=" + System.currentTimeMillis());
					messages.add(textMessageVo);
					if (messages.size() > 1) {
						mhandler.sendEmptyMessage(0);
					} else {
						mhandler.sendEmptyMessage(1);
					}
				}
				sendPhoto = isPhoto;
				sendText = isText;
				sendFile = isFile;
				photoVo = photoMessageVo;
				textVo = textMessageVo;
				fileVo = fileMessageVo;
				isPhoto = false;
				isText = false;
				isFile = false;
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				// Each send path leaves one flag set, so one upload runs. The result is that
				// upload's response body, or "" if it failed.
				String result = null;
				if (sendPhoto) {
					result = apiAddMsgMainInfoThread(params, files, photoVo);
				}
				if (sendText) {
					result = apiAddMsgMainInfoThread(params, files, textVo);
				}
				if (sendFile) {
					result = apiAddMsgMainInfoThread(params, files, fileVo);
				}
				Log.i("msg", result);
				return result;
			}

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ChatActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						CommonUtils.cancelProgressDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		addMsgMainInfoTask.execute((Void) null, null, null);
	}

	/**
	 * 发送信息（图片，信息）
	 */
	public String apiAddMsgMainInfoThread(Map<String, Object> params, Map<String, File> files,
			MessageVO messageVOreload) {
		String result = "";
		// A random UUID boundary per request; it is written in the Content-Type header and around
		// every part.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String CHARSET = "utf-8";
		String url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddMsgMainInfo";

		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			// Both the connect and read timeouts are 30 seconds; exceeding either ends in the
			// catch below.
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			// Session and device headers come from USER_INFO, Constant.DEVICE_ID and
			// android.os.Build.
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.USER_INFO.getUserName());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			StringBuilder sb = new StringBuilder();

			for (Map.Entry<String, Object> entry : params.entrySet()) {

				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				// For GroupID "g" this writes "--<boundary>", then the disposition line with name
				// "GroupID" and the text headers. A blank line and the value "g" follow.
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);

			}

			// param dataoutput stream
			outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
							+ file.getValue().getName() + "\"" + LINEND);

					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());
					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
			}
			// The closing boundary has "--" on both sides, which ends the multipart body.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();

			// Reading the status completes the request. getInputStream then throws for an error
			// status, which sends a rejected upload to the catch as well.
			conn.getResponseCode();

			InputStream in = conn.getInputStream();
			result = StreamTool.convertStreamToString(in);

			outStream.close();
			// disconnect client
			conn.disconnect();
			return result;
		} catch (Exception e) {
			// This runs on a background thread, so the bubble is flagged as unsent and the redraw
			// is posted through mhandler.
			if (messageVOreload != null) {
				messageVOreload.setIsSend(1);
				mhandler.sendEmptyMessage(0);
			}

		} finally {
			// Streams and connection are released on the error path too.
			StreamTool.closeQuietly(outStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Poll loop. pullRunnable fires 2 seconds after rePullTimer and posts an inner runnable to the
	 * same handler. The inner runnable fetches unless isHome is set, then reschedules, so the loop
	 * lasts until its callbacks are removed.
	 */
	Handler pullHandler = new Handler();
	Runnable pullRunnable = new Runnable() {
		@Override
		public void run() {
			pullHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (!isHome) {
							// The lastTimeLog cursor is used only once more than one message is
							// shown and a fetch has returned items.
							if (messages.size() > 1 && lastTimeLog != null) {
								apiGetUserMessage(noticevo.getGroupID(), lastTimeLog);
							} else {
								// With one message or none, or before any fetch returned items,
								// polling uses the same "0" timelog as the initial load.
								apiGetUserMessage(noticevo.getGroupID(), "0");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					rePullTimer();
				}
			});
		}
	};

	/**
	 * Makes the progress dialog appear only for the first apiGetUserMessage call; polls run
	 * without it.
	 */
	private boolean isInit = true;

	/**
	 * 
	 * 获取信息记录
	 */
	public void apiGetUserMessage(final String GroupID, final String CreateTimelog) {

		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(this, "");
			isInit = false;
		}
		MyApplication.client.get(Constant.BASE_URL + "Api_V2/ClassNotice/ApiGetUserMessage?GroupID=" + GroupID
				+ "&CreateTimelog=" + CreateTimelog, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(final int arg0, final String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg1);
							if (!jsonObject.getBoolean("HasError")) {
								Gson gson = new Gson();
								if (jsonObject.has("Data")) {
									JSONArray ja = jsonObject.getJSONArray("Data");
									// 转换List<messagevo>
									try {
										List<MessageVO> tempMessages = new ArrayList<>();
										tempMessages = gson.fromJson(ja.toString(),
												new TypeToken<List<MessageVO>>() {
												}.getType());

										for (MessageVO messageVO : tempMessages) {
											// Items already in the list are skipped. After the
											// first fetch, this user's own voice, PIC and TEXT
											// items are skipped too. Those are the kinds this
											// screen adds as local bubbles when sending.
											if (!messages.contains(messageVO)) {
												if (messageVO.getContentType() == 3 && messageVO.getIsMine() == 1
														&& firstGet != 0) {
												} else if ("PIC".equalsIgnoreCase(messageVO.getMType())
														&& messageVO.getIsMine() == 1 && firstGet != 0) {
												} else if ("TEXT".equalsIgnoreCase(messageVO.getMType())
														&& messageVO.getIsMine() == 1 && firstGet != 0) {
												} else {
													messages.add(messageVO);
												}
											}
										}

										// Incremented after every parsed Data array, empty or not,
										// so the filter above applies from the second fetch on.
										firstGet++;

										if (tempMessages.size() > 0) {
											// The last item in server order becomes the next poll
											// cursor.
											lastTimeLog = tempMessages.get(tempMessages.size() - 1).getCreateTimelog();
											for (MessageVO messageVO : tempMessages) {
												// For other users' messages, a ReadVo with read
												// false and id timelog + use_id + useType is saved
												// only if that id is absent, so an existing row
												// keeps its stored value.
												if (messageVO.getIsMine() != 1) {
													ReadVo readVo = new ReadVo();
													readVo.setGroupID(noticevo.getGroupID());
													readVo.setUse_id(use_id);
													readVo.setUse_type(useType);
													readVo.setId(messageVO.getCreateTimelog() + use_id + useType);
													readVo.setRead(false);

													ReadVo readVo2 = db.findById(ReadVo.class, readVo.getId());

													if (readVo2 == null) {
														db.save(readVo);
													}
												}
											}

										}

										if (tempMessages.size() > 0) {

											for (int i = 0; i < tempMessages.size(); i++) {
												MessageVO MessageVO = tempMessages.get(i);
												MessageVO.setGroupID(noticevo.getGroupID());
												MessageVO.setUserType(useType);
												MessageVO.setUser_ID(use_id);
												String timelog = MessageVO.getCreateTimelog();

												// CreateTimelog is swapped for the user-suffixed key
												// so findById and saveOrUpdate work on this user's
												// row.
												MessageVO.setCreateTimelog(timelog + use_id + useType);

												MessageVO messageVO = db.findById(MessageVO.class,
														timelog + use_id + useType);
												// A stored row flagged deleted is not rewritten, and
												// the item is removed from messages, so deleted
												// messages stay hidden after a refetch.
												if (messageVO != null) {
													if (messageVO.isDelete()) {
														MessageVO.setCreateTimelog(timelog);
														messages.remove(MessageVO);
													}else {
														db.saveOrUpdate(MessageVO);
													}
												} else {
													db.saveOrUpdate(MessageVO);
												}

												// The plain timelog is restored because these same
												// objects sit in messages, where sorting and later
												// cursors compare CreateTimelog.
												MessageVO.setCreateTimelog(timelog);
												if (MessageVO.getContentType() == 3) {

													String url = MessageVO.getGroupURL().toString();
													// The last 21 characters of the URL name the local
													// file. A 60-character URL gives the substring from
													// index 39 to 60, saved as path + "/." + that name.
													String fileName = MessageVO.getGroupURL()
															.substring(url.length() - 21, url.length());
													File file = new File(path + "/." + fileName);
													// Each fetch downloads only clips not yet on disk,
													// so a missing file is requested again on the next
													// fetch that returns it.
													if (!file.exists()) {
														downVoice(url);
													}
												}

											}
										}

										// A batch of two or more uses what 0; an empty or one-item
										// batch uses what 1, which always sorts.
										if (tempMessages.size() > 1) {
											mhandler.sendEmptyMessage(0);
										} else {
											mhandler.sendEmptyMessage(1);
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 
	 * 获取更多信息记录
	 * 
	 */

	public void ApiLoadMoreUserMessage(final String GroupID, String CreateTimelog) {
		MyApplication.client.get(
				Constant.BASE_URL + "Api_V2/ClassNotice/ApiLoadMoreUserMessage?GroupID=" + GroupID + "&CreateTimelog="
						+ CreateTimelog,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						// The refresh indicator is stopped on failure as well as on success.
						mMsgListView.stopRefresh();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						mMsgListView.stopRefresh();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg1);
							if (!jsonObject.getBoolean("HasError")) {
								Gson gson = new Gson();
								if (jsonObject.has("Data")) {
									JSONArray ja = jsonObject.getJSONArray("Data");
									// 转换List<messagevo>
									try {
										List<MessageVO> tempMessages = new ArrayList<>();
										tempMessages = gson.fromJson(ja.toString(),
												new TypeToken<List<MessageVO>>() {
												}.getType());

										for (MessageVO messageVO : tempMessages) {
											if (!messages.contains(messageVO)) {
												messages.add(messageVO);
											}
										}

										if (tempMessages.size() > 0) {
											for (MessageVO messageVO : tempMessages) {
												if (messageVO.getIsMine() != 1) {
													ReadVo readVo = new ReadVo();
													readVo.setGroupID(noticevo.getGroupID());
													readVo.setUse_id(use_id);
													readVo.setUse_type(useType);
													readVo.setId(messageVO.getCreateTimelog() + use_id + useType);
													readVo.setRead(false);

													ReadVo readVo2 = db.findById(ReadVo.class, readVo.getId());

													if (readVo2 == null) {
														db.save(readVo);
												
													}
												}
											}

										}

										if (tempMessages.size() > 0) {
											for (int i = 0; i < tempMessages.size(); i++) {
												MessageVO MessageVO = tempMessages.get(i);
												MessageVO.setGroupID(noticevo.getGroupID());
												MessageVO.setUserType(useType);
												MessageVO.setUser_ID(use_id);
												String timelog = MessageVO.getCreateTimelog();
												MessageVO.setCreateTimelog(timelog + use_id + useType);
												MessageVO messageVO = db.findById(MessageVO.class,
														timelog + use_id + useType);
												if (messageVO != null) {
													if (messageVO.isDelete()) {
														MessageVO.setCreateTimelog(timelog);
														messages.remove(MessageVO);
													} else {
														db.saveOrUpdate(MessageVO);
													}
												} else {
													db.saveOrUpdate(MessageVO);
												}
												
												
												MessageVO.setCreateTimelog(timelog);
												if (MessageVO.getContentType() == 3) {

													String url = MessageVO.getGroupURL().toString();
													String fileName = MessageVO.getGroupURL()
															.substring(url.length() - 21, url.length());
													File file = new File(path + "/." + fileName);
													if (!file.exists()) {
														downVoice(url);
													}
												}
											}
										}
										// Always what 1, so the older page is sorted into place
										// ahead of the shown messages.
										mhandler.sendEmptyMessage(1);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	public void downVoice(final String url) {
		// Downloads one voice file into path + "/" on a background thread. Progress and error
		// callbacks are empty, so a failure only shows up as the file still being missing.
		AsyncTask<Void, Void, Void> downLoad = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				HttpDownloader.downVoice(url, path + "/", "", "", new UpdataBarListerner() {
					@Override
					public void onUpdate(int value, int status) {
					}

					@Override
					public void onError(int value, int status) {
					}
				});
				return null;
			}
		};
		downLoad.execute();
	}

	private void rePullTimer() {
		// Removing first keeps at most one pending poll; 2000 ms is the gap between polls.
		pullHandler.removeCallbacks(pullRunnable);
		pullHandler.postDelayed(pullRunnable, 2000);
	}

	/**
	 * Compares CreateTimelog as strings. Equal-length digit strings sort in time order, so
	 * "1700000000000" sorts before "1700000000001".
	 */
	class MessageVOComparator implements Comparator<MessageVO> {
		@Override
		public int compare(MessageVO lhs, MessageVO rhs) {
			return lhs.getCreateTimelog().compareTo(rhs.getCreateTimelog());
		}

	}

	@Override
	public void isPlay(boolean isPlaying) {
		// The adapter reports playback state here, and the value is stored in the activity's
		// isPlaying field.
		this.isPlaying = isPlaying;
	}

	@Override
	public void reLoad(ProgressBar progressBar, int position) {

		MessageVO messageVO = messages.get(position);
		if (messageVO != null && 3 == messageVO.getContentType()) {
			messageVO.setIsSend(0);
			upLoadVoice(messageVO.getGroupURL(), messageVO.getContentLength(), messageVO);
		} else if (messageVO != null && "TEXT".equalsIgnoreCase(messageVO.getMType())) {
			messageVO.setIsSend(0);
			HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), messageVO.getSContent());
			reLoadData(comtentMap, new HashMap<String, File>(), messageVO);
		} else if (messageVO != null && "PIC".equalsIgnoreCase(messageVO.getMType())) {
			messageVO.setIsSend(0);
			HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), "");
			HashMap<String, File> fileMap = new HashMap<String, File>();
			fileMap.put(messageVO.getGroupURL(), new File(messageVO.getGroupURL()));
			reLoadData(comtentMap, fileMap, messageVO);

		}

	}
}
