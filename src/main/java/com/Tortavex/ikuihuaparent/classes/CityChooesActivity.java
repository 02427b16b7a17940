/*
 * Shows a two-level city picker: on creation it fetches the province and city list from the
 * server, reshapes it into groups and hands them to an ExpandableListView adapter. The header
 * shows the user's saved city name when one is set. getProvinceCityList parses the JSON reply into
 * province and city objects, then buildCityList adds a hot-city section and a province header in
 * front before refreshing the adapter. The provinceList field is the adapter's group data and is
 * only ever appended to.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.adapter.ExpandCityAdapter;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CityVO;
import com.Tortavex.ikuihuaparent.entry.ProvinceCityVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityChooesActivity extends UMBaseActivity {
	private ExpandableListView expandListView;
	private TextView current_city;

	/**
	 * Starts empty; initData fetches only while it is still empty, so the groups are built once
	 * per activity instance.
	 */
	private List<ProvinceCityVO> provinceList = new ArrayList<ProvinceCityVO>();
	ExpandCityAdapter expandCityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();

			}
		});

		expandListView = (ExpandableListView) findViewById(R.id.expandableListView);
		expandCityAdapter = new ExpandCityAdapter(this);
		expandListView.setAdapter(expandCityAdapter);
		current_city = (TextView) findViewById(R.id.current_city);
		if (StringUtil.notEmpty(MyApplication.USER_INFO.getCityName()))
			current_city.setText(MyApplication.USER_INFO.getCityName() + "");

		// Returning true consumes the click so the list's default toggle does not also run;
		// passing false to expandGroup opens the group without animation.
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					parent.expandGroup(groupPosition, false);
				}
				return true;
			}
		});

		initData();
	}

	private void initData() {
		if (provinceList == null || provinceList.size() == 0) {
			getProvinceCityList();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void getProvinceCityList() {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		AsyncHttpClient httpClient = MyApplication.client;
		httpClient.get(Constant.BASE_URL + "Api_V2/Common/ApiGetProvinceCityList",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						// The progress dialog is dismissed on failure and on every success path,
						// so it never stays on screen after a reply.
						CommonUtils.cancelProgressDialog();
					};

					public void onSuccess(int statusCode, String arg1) {
						super.onSuccess(statusCode, arg1);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							// When HasError is true the server's Message and ErrorCode are shown
							// as a toast and the list stays empty.
							boolean hasError = jsonObject.getBoolean("HasError");
							if (hasError) {
								LogUtil.showToast(CityChooesActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject jo = jsonObject.getJSONObject("Data");
								Gson gson = new Gson();
								if (jo != null) {
									JSONArray proviences = jo.getJSONArray("ProvinceCity");
									List<ProvinceCityVO> tempProvinceList = new ArrayList<ProvinceCityVO>();
									for (int i = 0; i < proviences.length(); i++) {
										JSONObject pjo = proviences.getJSONObject(i);
										ProvinceCityVO provinceCityVO = gson.fromJson(pjo.toString(),
												ProvinceCityVO.class);
										tempProvinceList.add(provinceCityVO);
										JSONArray cjarray = pjo.getJSONArray("City");
										List<CityVO> cities = new ArrayList<CityVO>();
										for (int j = 0; j < cjarray.length(); j++) {
											CityVO cityVO = gson.fromJson(cjarray.getJSONObject(j).toString(),
													CityVO.class);
											// A city whose name matches its province, ignoring
											// case, is not listed and lends its code to the
											// province. For example, province "X" with cities "X"
											// (code c1) and "Y" ends with code c1 and the single
											// city "Y".
											if (provinceCityVO.getProvinceName().equalsIgnoreCase(cityVO.getCityName())){
												provinceCityVO.setProvinceCode(cityVO.getCityCode());
												}
											else 
												cities.add(cityVO);
										}
										provinceCityVO.setCities(cities);
									}
									JSONArray hotCity = jo.getJSONArray("HotCity");
									// The hot-city array is read in one call as a flat list of
									// CityVO, with no province nesting.
									List<CityVO> hotCities = gson.fromJson(hotCity.toString(),
											new TypeToken<List<CityVO>>() {
											}.getType());
									buildCityList(tempProvinceList, hotCities);
									CommonUtils.cancelProgressDialog();
									return;
								}
							}
						} catch (Exception e) {
							// Any parse error, such as a missing key, is only printed;
							// buildCityList has not run yet, so provinceList is left untouched.
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	/**
	 * Builds the final group order. With hot cities A and B and provinces P and Q, the groups
	 * become [热门城市, A, B, 省份, P, Q]. Both header rows carry an empty code, and each hot city
	 * becomes its own group whose name and code are copied from the city.
	 */
	private void buildCityList(List<ProvinceCityVO> tempProvinces, List<CityVO> hotCities) {
		List<ProvinceCityVO> tempHotProvinceCityVOs = new ArrayList<ProvinceCityVO>();
		ProvinceCityVO pvo1 = new ProvinceCityVO();
		pvo1.setProvinceName("热门城市");
		pvo1.setProvinceCode("");
		tempHotProvinceCityVOs.add(pvo1);
		ProvinceCityVO pvo2 = new ProvinceCityVO();
		pvo2.setProvinceName("省份");
		pvo2.setProvinceCode("");
		for (CityVO cityVO:hotCities) {
			ProvinceCityVO pvo = new ProvinceCityVO();
			pvo.setProvinceName(cityVO.getCityName());
			pvo.setProvinceCode(cityVO.getCityCode());
			tempHotProvinceCityVOs.add(pvo);
		}
		provinceList.addAll(tempHotProvinceCityVOs);
		// Inserts the province header at the front of the caller's list, so this changes the list
		// that was passed in.
		tempProvinces.add(0, pvo2);
		provinceList.addAll(tempProvinces);
		
		// The adapter is given the same provinceList instance and is then told to redraw.
		expandCityAdapter.setGroup(provinceList);
		expandCityAdapter.notifyDataSetChanged();
	}

}
