/*
 * Collects a title, text and pictures for a school-wide notice and posts them as one multipart
 * request. The static selectImagesList is shared with the picker pages. This page clears it on
 * create, the picker adds paths while it runs, and onActivityResult only redraws the grid. The
 * confirm button validates the text fields before calling apiAddSchoolBulletin, which attaches
 * each picture as a file. Back never leaves directly; it opens a confirm dialog instead.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发布全校通知：主题、内容和图片，提交成功后通知列表（SchoolBullentinFragment）刷新。
 * 图片由选图页（FROM_TYPE "1111"）直接写进 selectImagesList。
 */
public class SchoolBulletinPublicActivity extends UMBaseActivity implements View.OnClickListener {

	/** 已选图片的路径；选图页 ImageGridAdapter（FROM_TYPE "1111"）往里增删 */
	public static ArrayList<String> selectImagesList = new ArrayList<String>();

	private static final int SELECT_PIC_REQUEST = 1;
	/**
	 * Passed both to the grid adapter and to PicBucketActivity, so the picker writes into this
	 * page's list.
	 */
	private final String fromType = "1111";
	private TextView tv_title, tv_right;
	private EditText title_et, editText;
	private MyGridView gridView;
	private ZonePublishPicGridViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_bulletin_public);
		// 静态列表比页面活得久，新开页面不带上次选的图
		selectImagesList.clear();
		initView();
		gridviewInit();
	}

	private void initView() {
		tv_title = getView(R.id.tv_title);
		tv_title.setText("发布全校通知");
		tv_right = getView(R.id.tv_right);
		tv_right.setOnClickListener(this);
		title_et = getView(R.id.title_et);
		editText = getView(R.id.publish_edit);
		gridView = getView(R.id.publish_pic_gridview);
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 图片网格：已选图片，末尾一格“添加”打开选图页；长按进入删除模式。
	 */
	private void gridviewInit() {
		adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
		// The grid starts in normal mode; only a long press switches it to delete mode.
		adapter.setIsdel(false);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell after the last picture is the add cell. With two pictures, positions 0
				// and 1 are images and position 2 opens the picker; taps on pictures do nothing
				// here.
				if (position == selectImagesList.size()) {
					startActivityForResult(new Intent(SchoolBulletinPublicActivity.this, PicBucketActivity.class)
							.putExtra("FROM_TYPE", fromType), SELECT_PIC_REQUEST);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on any cell turns on delete mode for the whole grid.
				adapter.setIsdel(true);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选图页已把选择写进 selectImagesList，这里只重画网格
		if (requestCode == SELECT_PIC_REQUEST) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so only the dialog's confirm button closes the page.
		tipSaveEdit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			// Both fields are trimmed, so whitespace-only input counts as empty.
			String title = title_et.getText().toString().trim();
			String text = editText.getText().toString().trim();
			if (StringUtil.empty(title)) {
				LogUtil.showTost("请填写主题");
			} else if (StringUtil.empty(text)) {
				LogUtil.showTost("请填写内容");
			} else if (text.length() > 500) {
				LogUtil.showTost("内容不能超过500字");
			} else {
				apiAddSchoolBulletin(title, text);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交通知，图片作为文件 SourceFile0、SourceFile1… 一并上传。
	 */
	public void apiAddSchoolBulletin(String Title, String Content) {
		MyApplication.getInstance().addHearder();
		RequestParams params = new RequestParams();
		params.put("Title", Title);
		params.put("Content", Content);
		try {
			for (int i = 0; i < selectImagesList.size(); i++) {
				// Files are numbered in list order; for example, three pictures give SourceFile0,
				// SourceFile1 and SourceFile2.
				params.put("SourceFile" + i, new File(selectImagesList.get(i)));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogUtil.showTost("图片不存在，请重新选择");
			return;
		}
		// The dialog is shown only after params are built, so the early return above leaves no
		// dialog open.
		CommonUtils.showProgressDialog(this, "");
		String url = Constant.BASE_URL + "APi_V2/SchoolAnnounce/Add_IKHS_Qxgg";
		MyApplication.client.post(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(SchoolBulletinPublicActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// SchoolBullentinFragment 收到后重新加载列表
						sendBroadcast(new Intent(Constant.CLASS_CF_REFRESH_FRAM_PUBLISH));
						// The list is cleared here as well as in onCreate, so the static list
						// holds no stale paths after a successful post.
						selectImagesList.clear();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Confirming finishes without clearing selectImagesList; the next onCreate clears it.
	 */
	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
