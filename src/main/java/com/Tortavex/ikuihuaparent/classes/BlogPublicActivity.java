/*
 * Builds and submits a blog post with a title, body text, up to three column choices, a visibility
 * code, a comment flag and attached pictures or files. On start it asks the server whether the
 * regional column applies, which decides both which column rows show and how the form fields are
 * keyed. On submit, each queued picture path goes to a background HandlerThread, where JPG and PNG
 * files are compressed and swapped into uploadImages. Each finished item posts message 5 to the
 * main-thread handler, which counts them. When the count matches, the main handler starts an
 * AsyncTask that sends one multipart POST and closes the screen on success.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.ikuihuaparent.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.FileUtils;
import com.Tortavex.ikuihuaparent.utils.FujianUtil;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.PicUtil;
import com.Tortavex.ikuihuaparent.utils.StreamTool;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加日志
 */
public class BlogPublicActivity extends UMBaseActivity implements View.OnClickListener {
	TextView tv_right, isshare;
	TextView choose_regional, school_column, individual_column;
	/**
	 * Column ids come back from ChooseLanMu results; they are sent as AreaSetID, SchoolSetID and
	 * PresonSetID, and they stay null until a column is picked.
	 */
	String choose_regionalID, school_columnID, individual_columnID;
	/**
	 * The value 1, 2 or 3 tells ChooseLanMu which column list to show: regional, school or
	 * individual.
	 */
	int type;
	LinearLayout regional_column;
	RelativeLayout layout_back;
	EditText title_et, publish_edit;
	ToggleButton push_open_off;
	private MyGridView gridView;
	/**
	 * These lists are static, so they outlive this activity. uploadImages may hold compressed
	 * paths, while selectImagesList keeps the chosen ones. uploadImages is ZonePublishActivity's,
	 * which the thumbnail's delete button (ZonePublishPicGridViewAdapter) rewrites.
	 */
	public static ArrayList<String> selectImagesList = new ArrayList<String>();
	/**
	 * When the class loads, this field takes the same list object as
	 * ZonePublishActivity.uploadImages. Clearing or refilling it here changes that list as well.
	 */
	public static ArrayList<String> uploadImages = ZonePublishActivity.uploadImages;
	/**
	 * The form sends this as the ifComment field, converted to a string.
	 */
	int ifComment = 0;
	private CheckBox scale_checkbox;
	/**
	 * The scale checkbox sets this flag, and it is passed to PicUtil when each picture is
	 * compressed.
	 */
	private boolean isOriginal = false;
	private boolean mIsInputShow = false;
	private boolean mIsHasMedios = false;
	AsyncTask<Void, Void, String> repairPost;
	String url;
	private static final String CHARSET = "utf-8";
	private static final int TIME_OUT = 30000;
	private boolean mIsFaceShow = false;
	private final int REPAIR_STATUS = 0;
	/**
	 * isAreaOrSchool holds the server's Data value, and only "0" turns on the regional column. It
	 * stays empty until that response arrives. gongkaizhuangtai is the visibility code sent as
	 * ifPublish: 0, 1, 3 or 4, starting at 1 to match the all-public option.
	 */
	String isAreaOrSchool="",gongkaizhuangtai="1";
	/**
	 * The option listeners close the popup through this field, which showDialog assigns
	 * before showing it.
	 */
	private Dialog builder = null;
	private View dialog;
	TextView invisible_d, all_public, the_region, school_see, avatar_cancel;
	private View tip1;
	/**
	 * uploadCount is fixed at submit time as the number of queued items. uploadedCount is raised
	 * only on the main thread, once per message 5.
	 */
	int uploadCount=0,uploadedCount=0;
	/**
	 * The handler is created lazily on handlerThread1's looper at the first submit that has items,
	 * and it is then reused for later submits.
	 */
	public MyHandler handlerpost1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bolgaddpublic);
		// initview must run before gridviewInit, because it assigns gridView and the listeners
		// that gridviewInit relies on.
		initview();
		gridviewInit();
		// The request is asynchronous, so until it returns, isAreaOrSchool is still empty and the
		// form behaves as if there is no regional column.
		GetSBlogSet();
	}

	@Override
	protected void onDestroy() {
		// Quitting stops the compression looper. If no submit ever started the thread, quit has no
		// looper to stop.
		handlerThread1.quit();
		super.onDestroy();
	}

//	初始化控件
	private void initview() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		choose_regional = (TextView) findViewById(R.id.choose_regional);
		school_column = (TextView) findViewById(R.id.school_column);
		individual_column = (TextView) findViewById(R.id.individual_column);
		isshare = (TextView) findViewById(R.id.isshare);
		regional_column = (LinearLayout) findViewById(R.id.regional_column);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		title_et = (EditText) findViewById(R.id.title_et);
		publish_edit = (EditText) findViewById(R.id.publish_edit);
		push_open_off = (ToggleButton) findViewById(R.id.push_open_off);
		gridView = (MyGridView) findViewById(R.id.publish_pic_gridview);
		tv_right.setOnClickListener(this);
		choose_regional.setOnClickListener(this);
		school_column.setOnClickListener(this);
		individual_column.setOnClickListener(this);
		isshare.setOnClickListener(this);
		regional_column.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		push_open_off.setOnClickListener(this);
		scale_checkbox = (CheckBox) findViewById(R.id.scale_checkbox);
		scale_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isOriginal = isChecked;
			}
		});
	}
	/**
	 * Rebuilds the thumbnail strip from selectImagesList each time the selection changes. The
	 * strip is sized to show every cell in one row without stretching.
	 */
	private void gridviewInit() {
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(BlogPublicActivity.this,selectImagesList,null);
		adapter.setIsdel(false);
		adapter.setSelectedPosition(0);
		int col;
		// There is room for one extra cell after the images until nine are selected. For example,
		// 3 images give 4 columns and 9 images give 9 columns.
		if(selectImagesList.size()<9){
			col = selectImagesList.size()+1;
		}else{
			col = selectImagesList.size();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// Each column is the dp_64 dimension plus 15 pixels, so 4 columns make the grid 4 × (dp_64
		// + 15) pixels wide.
		int width = (int) (getResources().getDimension(R.dimen.dp_64)+15);
		params.width = col * width;
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(width);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				mIsInputShow = false;
				mIsFaceShow = false;
				// A position equal to the list size is the cell after the last image, which opens
				// the picker with request code 1. onActivityResult then syncs the lists.
				if (position == selectImagesList.size()) {
					startActivityForResult(new Intent(BlogPublicActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE", "BLOG"), 1);
				} else {
					String type = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
					// Files whose MIME type ends in an image extension open in the pager viewer,
					// and any other file opens through FujianUtil's attachment view.
					if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") || type.endsWith("gif")) {
						startActivity(new Intent(BlogPublicActivity.this, ImageViewPagerActivity.class).putStringArrayListExtra("selectedImgs", selectImagesList).putExtra("postion", position).putExtra("presetImgs", selectImagesList));
						overridePendingTransition(0, 0);
					} else {
						FujianUtil fujianUtil = new FujianUtil();
						fujianUtil.openAttachmentWebView(selectImagesList.get(position), "", "", BlogPublicActivity.this);
					}
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				mIsInputShow = false;
				mIsFaceShow = false;
				// A long press switches the adapter into delete mode and redraws it. Returning
				// true keeps a plain click from also firing.
				adapter.setIsdel(true);
				adapter.notifyDataSetChanged();
				return true;
			}

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:// 返回
			tipSaveEdit();
			break;
		case R.id.tv_right:// 提交
			String title = title_et.getText().toString().trim();
			String neirong = publish_edit.getText().toString().trim();
			String choose_regional_it = choose_regional.getText().toString()
					.trim();
			String school_column_it = school_column.getText().toString()
					.trim();
			String individual_column_it = individual_column.getText()
					.toString().trim();

			// Checks are made in order: the trimmed title, then the trimmed body, then a body
			// length of at most 500 characters. Only the first failing check shows a toast.
			if (StringUtil.empty(title)) {
				LogUtil.showTost("请填写主题");
			} else if (StringUtil.empty(neirong)) {
				LogUtil.showTost("请填写内容");
			}else if(neirong.length()>500){
				LogUtil.showTost( "内容不能超过500字");
			} else {
				// In regional mode, any one of the three columns is enough. Otherwise, a school or
				// an individual column is required.
				if (isAreaOrSchool.equals("0")) {
					if (StringUtil.empty(choose_regional_it)
							&& StringUtil.empty(school_column_it)
							&& StringUtil.empty(individual_column_it)) {
						LogUtil.showTost("请选择一项栏目");
					}else {
						// The counters are reset before any work is queued, so message 5 from an
						// earlier submit can't mix with this one.
						uploadCount=uploadImages.size();
						uploadedCount=0;
						CommonUtils.showProgressDialog(this, "");
						// With nothing to upload, a single message 5 finds uploadCount 0 and posts
						// at once.
						if(uploadCount==0){
							handler.sendEmptyMessage(5);
						} else {
							// The thread is started only once. A second start on a live
							// HandlerThread would throw.
							if(!handlerThread1.isAlive()){
								handlerThread1.start();
							}
							if(handlerpost1==null){
								handlerpost1= new MyHandler(handlerThread1.getLooper());
							}
							// Each path is queued as message 1, and the looper then handles them
							// one at a time in list order.
							for (int i = 0; i < uploadImages.size(); i++) {
								handlerpost1.obtainMessage(1, uploadImages.get(i)).sendToTarget();
							}
						}
					}
				} else {
					if (StringUtil.empty(school_column_it)
							&& StringUtil.empty(individual_column_it)) {
						LogUtil.showTost("请选择一项栏目");
					}else {
						uploadCount=uploadImages.size();
						uploadedCount=0;
						CommonUtils.showProgressDialog(this, "");
						if(uploadCount==0){
							handler.sendEmptyMessage(5);
						} else {
							// Same upload start as the regional branch above.
							if(!handlerThread1.isAlive()){
								handlerThread1.start();
							}
							if(handlerpost1==null){
								handlerpost1= new MyHandler(handlerThread1.getLooper());
							}
							for (int i = 0; i < uploadImages.size(); i++) {
								handlerpost1.obtainMessage(1, uploadImages.get(i)).sendToTarget();
							}
						}
					}
				}
			

			}
			break;
		// ifComment: 0 when the toggle is checked, 1 when it is not.
		case R.id.push_open_off:
			if (push_open_off.isChecked()) {
				ifComment = 0;
			} else {
				ifComment = 1;
			}
			break;
		case R.id.choose_regional:// 选择栏目
			type = 1;
			Intent intent = new Intent(this, ChooseLanMu.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, 1000);
			break;
		case R.id.school_column:// 学校栏目
			type = 2;
			Intent intent1 = new Intent(this, ChooseLanMu.class);
			intent1.putExtra("type", type);
			startActivityForResult(intent1, 1001);
			break;
		case R.id.individual_column:// 个人栏目
			type = 3;
			Intent intent2 = new Intent(this, ChooseLanMu.class);
			intent2.putExtra("type", type);
			startActivityForResult(intent2, 1002);
			break;
		case R.id.isshare:// 是否共享
			
			initDialog();
			break;
		}
	}

	/**
	 * Asks for confirmation before leaving. Only the positive button closes the activity; the
	 * negative one just closes the dialog.
	 */
	private void tipSaveEdit(){		
		com.Tortavex.ikuihuaparent.view.CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
//	获取全部公开/局域可见/不可见
		public void initDialog() {
			// Inflates the visibility chooser anew on each tap and wires each option to set both
			// the label text and gongkaizhuangtai before the dialog closes. The regional option
			// and its divider show only when isAreaOrSchool is "0".
			dialog = LayoutInflater.from(this).inflate(
					R.layout.choice_identity, null);
			invisible_d = (TextView) dialog.findViewById(R.id.delete_tip1);
			tip1 = dialog.findViewById(R.id.tip1);
			// 全部公开
			all_public = (TextView) dialog.findViewById(R.id.delete_tip);
			// 区域可见
			the_region = (TextView) dialog.findViewById(R.id.delete_confirm);
			View lineDialog = dialog.findViewById(R.id.lineDialog);
			// 学校可见
			school_see = (TextView) dialog.findViewById(R.id.delete_student);
			// 取消
			avatar_cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
			
			invisible_d.setVisibility(View.VISIBLE);
			tip1.setVisibility(View.VISIBLE);
			all_public.setText("全部公开");
			if(isAreaOrSchool.equals("0")){
				the_region.setVisibility(View.VISIBLE);
				lineDialog.setVisibility(View.VISIBLE);
			}else{
				the_region.setVisibility(View.GONE);
				lineDialog.setVisibility(View.GONE);
			}
			
			the_region.setText("区域可见");
			school_see.setText("学校可见");
			
			// Visibility codes: hidden is 0, all public is 1, regional is 3 and school is 4. The
			// code 2 is never assigned here.
			invisible_d.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isshare.setText("不可见");
					gongkaizhuangtai="0";
					builder.cancel();
				}	
			});
			
			// 全部公开
			all_public.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					isshare.setText("全部公开");
					gongkaizhuangtai="1";
					builder.cancel();
				}
			});
			// 区域可见
			the_region.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isshare.setText("区域可见");
					gongkaizhuangtai="3";
					builder.cancel();
				}
			});
			
			// 学校可见
			school_see.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isshare.setText("学校可见");
					gongkaizhuangtai="4";
					builder.cancel();
				}
			});
			
			// 取消
			avatar_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					builder.cancel();
				}
			});
			
			showDialog(dialog);
			
		}
	
		/**
		 * 弹出窗
		 */
		public void showDialog(View view) {
			// Shows the given view as a borderless dialog pinned to the bottom of the screen. It
			// can be dismissed by touching outside, and it replaces any earlier dialog held in
			// builder.
			builder = new Dialog(this, R.style.Dialog);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window win = builder.getWindow();
			win.setGravity(Gravity.BOTTOM);
			win.setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams wlp = win.getAttributes();
			wlp.alpha = 1.0f;
			win.setAttributes(wlp);
			builder.getWindow().setAttributes(wlp);
			builder.setCanceledOnTouchOutside(true);
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
	
				}
			});
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The content width is the full screen width in pixels, taken from the default
			// display's metrics.
			builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
			// The option listeners rely on this field, set just above.
			if (builder != null) {
				builder.show();
			}
		}
//	获取选择栏目设置
	public void GetSBlogSet() {
		// Fetches the area-or-school setting, and on success stores the Data string and shows the
		// regional column row only when it is "0". A failure, or a response without Data, leaves
		// the earlier value in place.
		MyApplication.client.get(Constant.BASE_URL + "APi_V2/TeacherBlog/GetAreaOrSchool", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					isAreaOrSchool = jsonObject.getString("Data");
					
					if(isAreaOrSchool.equals("0")){
						regional_column.setVisibility(View.VISIBLE);
					}else{
						regional_column.setVisibility(View.GONE);
					}						
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Positions are fixed: title, body, visibility, comment flag, then the column ids. Regional
	 * mode expects seven values and uses index 4 for AreaSetID. The other mode expects six values
	 * and shifts SchoolSetID and PresonSetID to indexes 4 and 5. Empty ids are left out of the
	 * map.
	 */
	private HashMap<String, Object> buildBlogParams(String... strings) {
		
		Map<String, Object> params = new HashMap<String, Object>();
		if(isAreaOrSchool.equals("0")){
			params.put("title", strings[0]);
			params.put("Neirong", strings[1]);
			params.put("ifPublish", strings[2]);
			params.put("ifComment", strings[3]);
			if (!StringUtil.empty(strings[4])) {
				params.put("AreaSetID", strings[4]);
			}
			if (!StringUtil.empty(strings[5])) {
				params.put("SchoolSetID", strings[5]);
			}
			if (!StringUtil.empty(strings[6])) {
				params.put("PresonSetID", strings[6]);
			}
		}else{
			params.put("title", strings[0]);
			params.put("Neirong", strings[1]);
			params.put("ifPublish", strings[2]);
			params.put("ifComment", strings[3]);
			if (!StringUtil.empty(strings[4])) {
				params.put("SchoolSetID", strings[4]);
			}
			if (!StringUtil.empty(strings[5])) {
				params.put("PresonSetID", strings[5]);
			}
		}
		return (HashMap<String, Object>) params;
	}
	/**
	 * Builds the file parts from uploadImages after compression has replaced the picture paths. It
	 * keeps list order, drops paths that no longer exist, and merges duplicate paths into one
	 * entry.
	 */
	private LinkedHashMap<String, File> buildFiles() {
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		for (String filepath : uploadImages) {
			File file = new File(filepath);
			if (file.exists()) {
				files.put(filepath, file);
			}
		}

		return files;
	}
//	获取栏目名称和id
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three column request codes only read extras when the result is RESULT_OK, so a
		// cancelled chooser leaves the earlier choice in place.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			String name = data.getExtras().getString("name");
			String id = data.getExtras().getString("id");
			choose_regional.setText(name);
			choose_regionalID = id;
		}
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			String name = data.getExtras().getString("name");
			String id = data.getExtras().getString("id");
			school_column.setText(name);
			school_columnID = id;
		}
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
		
			String name = data.getExtras().getString("name");
			String id = data.getExtras().getString("id");
			
			individual_column.setText(name);
			individual_columnID = id;
			
			
					
		}
		// The picker result is handled whatever the resultCode is. It copies selectImagesList into
		// uploadImages, which also discards any compressed paths from an earlier submit.
		switch (requestCode) {
		case (1):
			if(!selectImagesList.isEmpty()){
				mIsHasMedios = true;
			}else{
				mIsHasMedios = false;
			}
			
			uploadImages.clear();
			uploadImages.addAll(selectImagesList);
			gridviewInit();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * This handler was built with no looper, so it runs on the thread that created the activity.
	 * All counting and the final post happen there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				// When nothing was queued, the count stays 0 and matches at once. Otherwise each
				// message 5 adds one, so with 3 items the third message brings it to 3 and
				// triggers the post.
				if (uploadCount==0) {
					uploadedCount = 0;
				} else {
					uploadedCount = uploadedCount +1;
				}
				if (uploadedCount == uploadCount) {
					String title = title_et.getText().toString().trim();
					String neirong = publish_edit.getText().toString().trim();
					// Two arrays are built because buildBlogParams reads columns by position. The
					// regional id is included only in the first one.
					String[] strings = { title, neirong, gongkaizhuangtai, ifComment + "", choose_regionalID, school_columnID, individual_columnID };
					String[] strings1 = { title, neirong, gongkaizhuangtai, ifComment + "", school_columnID, individual_columnID };
					
					Map<String, Object> params;
					if(isAreaOrSchool.equals("0")){
						params = buildBlogParams(strings);
					}else{
						params = buildBlogParams(strings1);
					}
					Map<String, File> files = buildFiles();
					
					url = Constant.BASE_URL + "APi_V2/TeacherBlog/AddSBlog_API";
					
					RepairPost(params, files);
				}
				break;

			}
		}
	};
	/**
	 * Runs on handlerThread1's looper. Each message 1 carries a file path and is turned into a
	 * compression task posted to this same handler, so the tasks run one by one off the main
	 * thread.
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case (1):
				String filePath= (String) msg.obj;
				handlerpost1.post(new CompressImageRunnale(filePath));
				break;
			}
		}
	}
	/**
	 * The thread is created with the activity but is only started at the first submit that has
	 * items.
	 */
	public HandlerThread handlerThread1= new HandlerThread("handler_thread1");
	/**
	 * Compresses one queued file and always reports back with message 5, whether it compressed,
	 * skipped or failed. Without that report the main handler's count would never reach
	 * uploadCount.
	 */
	class CompressImageRunnale implements Runnable{
		String filePath;
		public CompressImageRunnale(String filePath){
			this.filePath= filePath;
		}
		@Override
		public void run() {
			 try {
				 String type=FujianUtil.getFileType(filePath);
					// Only types equal to .jpg or .png, ignoring case, are compressed. Any other
					// file is counted without being changed.
					if(".jpg".equalsIgnoreCase(type)||".png".equalsIgnoreCase(type)) {
						String path = PicUtil.getSmallImageFromFileAndRotaing(filePath,isOriginal);
						// The compressed path replaces the original in place, so buildFiles later
						// uploads the smaller file. If the path is no longer in the list, it is
						// just counted.
						int index = uploadImages.indexOf(filePath);
						if (index != -1) {
							uploadImages.set(index, path);
						}
						Message message = new Message();
						Bundle data = new Bundle();
						data.putString("filePath", path);
						message.setData(data);
						message.what = 5;
						handler.sendMessage(message);
					} else {
						Message messageFile = new Message();
						messageFile.what = 5;
						handler.sendMessage(messageFile);
					}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed item still counts as done, and its original path stays in uploadImages.
				handler.sendEmptyMessage(5);
			}
		}
	}
	
	/**
	 * Shows progress, runs postThread off the main thread, then reads the JSON reply. The server
	 * Message is shown either way, but the activity closes only when HasError is false. A reply
	 * that can't be parsed, including an empty one, is only logged and leaves the form open.
	 */
	private void RepairPost(final Map<String, Object> params, final Map<String, File> files) {
		repairPost = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CommonUtils.showProgressDialog(
						BlogPublicActivity.this, "");
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return postThread(params, files, url);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		repairPost.execute(null, null, null);
	}

	/**
	 * Writes a multipart/form-data body by hand: first one text part per parameter, then one
	 * SourceFile part per file, then the closing boundary. It returns the response body, or an
	 * empty string if the request throws.
	 */
	public String postThread(Map<String, Object> params, Map<String, File> files, String url_con) {
		String result = "";
		/**
		 * 分隔符
		 */
		String BOUNDARY = UUID.randomUUID().toString();
		/**
		 * 前缀
		 */
		String PREFIX = "--";
		/**
		 * 换行
		 */
		String LINEND = "\r\n";
		/**
		 * 类型
		 */
		String MULTIPART_FROM_DATA = "multipart/form-data";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		
		try {
			URL uri = new URL(url_con);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);// 打开输入流
			conn.setDoOutput(true);// 打开输出流
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			// The boundary in this header must be the same string used between parts, or the
			// server can't split the body.
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			
			
			// Every request carries the user token, phone number, device type, device brand and
			// model, app version, system release and device id as extra headers.
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");	
			
			

			StringBuilder sb = new StringBuilder();
			// Each parameter becomes one part: a delimiter line, a disposition naming the field,
			// text headers, a blank line and the value.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			
			// Each file part streams the file's bytes straight after its headers, followed by a
			// line break before the next delimiter.
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					String filename = file.getValue().getName();
					if (filename.endsWith(".mp3")) {
						// The text after the first vertical bar in the map key is appended to the
						// name. For example, a key ending in "|12" with file a.mp3 gives a.mp3x12.
						// With no bar, indexOf is -1, so the whole key is appended.
						String time = file.getKey().substring(file.getKey().indexOf("|") + 1, file.getKey().length());
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename +"x"+time + "\";" + "filetype=\"mp3\"" + LINEND);
					} else {
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename + "\"" + LINEND);
					}

					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());

					StreamTool.copy(file.getValue(), outStream);
					outStream.write(LINEND.getBytes());
				}
				
			}
			
			// The final delimiter carries a trailing "--", which marks the end of the multipart
			// body.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			
			// Asking for the response code sends the request and waits for the status before the
			// body is read.
			conn.getResponseCode();
			
			result=StreamTool.convertStreamToString((conn.getInputStream()));
			
			outStream.close();
			conn.disconnect();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the stream and the connection on every path, including
			// after an exception.
			StreamTool.closeQuietly(outStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;

	}	
	
}
