package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.imagesbucket.AlbumHelper;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageGridAdapter;
import com.Tortavex.ikuihuaparent.imagesbucket.ImageItem;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.zj.wisdomcampus.R;

import java.util.List;

/**
 * 显示传入图片并供用户选择的界面
 */
public class PicGridPickedActivity extends UMBaseActivity {
	// 显示图片的列表控件
	GridView gridView;
	// 完成按钮
	public Button bt;
	// 通过Intent传来的图片集合
	List<ImageItem> dataList;
	// 得到图片的自定义适配器
	ImageGridAdapter adapter;
	// 访问相册
	AlbumHelper helper;
	// 默认最多可选择的图片数
	public static final int CHOOSE_PICS_COUNT = 9;

	private String FROM_TYPE;

	TextView tv_right;

	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {   
			case 0:
				if ("1".equals(FROM_TYPE)) {
					Toast.makeText(PicGridPickedActivity.this, "您最多可上传20张图片", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PicGridPickedActivity.this, "您最多可上传9张图片", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid_picked);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		FROM_TYPE = this.getIntent().getStringExtra("FROM_TYPE");
		// 拿到传入的图片集合
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				"imagelist");

		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.image_picked_gridview);
		bt = (Button) findViewById(R.id.bt);
		if ("1".equals(FROM_TYPE)) {
			adapter = new ImageGridAdapter(PicGridPickedActivity.this, dataList,
					mHandler, 20, FROM_TYPE);
		}else{
			adapter = new ImageGridAdapter(PicGridPickedActivity.this, dataList,
					mHandler, CHOOSE_PICS_COUNT, FROM_TYPE);
		}
		gridView.setAdapter(adapter);
		tv_right = (TextView) findViewById(R.id.tv_right);
		RelativeLayout layout_back=(RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		tv_right.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				bt.performClick();

			}});
		
		// 在完成按钮上显示已选择的图片数
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				if ("1".equals(FROM_TYPE)) {
					bt.setText("完成(" + count + "/20)");
				}else{
					bt.setText("完成(" + count + "/9)");
				}
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				adapter.notifyDataSetChanged();
			}

		});
		
		// 完成按钮的点击监听
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 点击后，返回结果，并结束图片显示界面
				setResult(1);
				finish();

			}
		});

	}
}
