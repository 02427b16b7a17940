/*
 * Lets the user pick one blog column from a list the server returns for a given column type, then
 * hands that column's id and name back to the calling activity as a RESULT_OK result. onCreate
 * reads the type, builds the adapter, sets the title and starts the request. The response replaces
 * the shared blog list, which the adapter reads on every call, and only then is the adapter
 * attached to the list view.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.BlogChooseVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLanMu extends UMBaseActivity {
	RelativeLayout layout_back;
	TextView tv_title;
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_lanmu);
		// A missing extra gives 0, which matches none of the title branches below and is still
		// sent to the server as BlogType=0.
		type = getIntent().getIntExtra("type", 0);
		adapter= new ChooseLanMuAdaper(this);
		initview();
		GetSBlogSet();
	}

	ListView choose_listview;

	private void initview() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		choose_listview = (ListView) findViewById(R.id.choose_listview);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The values 1, 2 and 3 pick the area, school and personal column titles; any other value
		// keeps the layout's own title.
		if (type == 1) {
			tv_title.setText("选择区域栏目");
		}
		if (type == 2) {
			tv_title.setText("选择学校栏目");
		}
		if (type == 3) {
			tv_title.setText("选择个人栏目");
		}
	}

	/***
	 * 获取已经设置的博客栏目
	 */
	List<BlogChooseVO> blog = new ArrayList<BlogChooseVO>();

	public void GetSBlogSet() {
		CommonUtils.showProgressDialog(this, "");
		// The type is appended as the BlogType query parameter. The progress dialog shown above is
		// dismissed in both callbacks.
		MyApplication.client.get(Constant.BASE_URL+"APi_V2/TeacherBlog/GetSBlogSet?BlogType=" + type,
						new AsyncHttpResponseHandler() {
							public void onFailure(Throwable arg0, String arg1) {
								super.onFailure(arg0, arg1);
								CommonUtils.cancelProgressDialog();
							}

							public void onSuccess(int arg0, String arg1) {
								CommonUtils.cancelProgressDialog();
								super.onSuccess(arg0, arg1);
								try {
									JSONObject jsonObject = new JSONObject(arg1);
									Gson gson = new Gson();
									if (jsonObject != null) {
										try {
											// This assigns a new list rather than filling the old
											// one. The adapter reads the field in getCount and
											// getView, so it always sees the current list.
											blog = gson.fromJson(jsonObject.getJSONArray("Data").toString(),
													new TypeToken<List<BlogChooseVO>>() {
													}.getType());
											// The adapter is attached only after parsing succeeds,
											// so a parse failure leaves the list view with no
											// adapter and no rows.
											choose_listview.setAdapter(adapter);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}

	ChooseLanMuAdaper adapter;

	class ChooseLanMuAdaper extends BaseAdapter {
		private LayoutInflater inflater;

		public ChooseLanMuAdaper(Context mContext) {
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return blog.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.chooselanmu_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.choose_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The click listener is set again on every bind, so a recycled row returns the item
			// now at this position, not the one it first showed.
			final BlogChooseVO item = blog.get(position);
			holder.name.setText(item.getBlogTypeName());
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("id", item.getBlogTypeID());
					intent.putExtra("name", item.getBlogTypeName());
					// Returns "id" and "name" extras, which the caller receives only if it started
					// this screen for a result.
					setResult(RESULT_OK, intent);
					finish();	
				}
			});
			return convertView;
		}
		public final class ViewHolder {
			public TextView name;
		}
	}
}
