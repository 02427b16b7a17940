/*
 * Shows a list of Read entries in a ListView. The host can hand the list over with setReads before
 * or after the view exists, and onCreateView binds whatever list was last stored.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Tortavex.ikuihuaparent.adapter.ReadListAdapter;
import com.Tortavex.ikuihuaparent.entry.Read;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已读(已投票、已完成)的人员列表，数据由宿主用 setReads 传入。
 */
public class ReadFragment extends Fragment {

	private ListView read_listview;
	private ReadListAdapter readListAdapter;
	/**
	 * Starts empty so that the first onCreateView has a non-null list even when setReads was never
	 * called.
	 */
	private List<Read> reads = new ArrayList<Read>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.read_fragment, container, false);
		read_listview = (ListView) view.findViewById(R.id.read_listview);
		readListAdapter = new ReadListAdapter(getActivity());
		readListAdapter.setReadList(reads);
		read_listview.setAdapter(readListAdapter);
		return view;
	}

	/**
	 * 视图还没建好时先记下，onCreateView 再显示
	 */
	public void setReads(List<Read> reads) {
		this.reads = reads;
		// The adapter is null until onCreateView runs, so before that only the stored field
		// changes.
		if (readListAdapter != null) {
			readListAdapter.setReadList(reads);
			readListAdapter.notifyDataSetChanged();
		}
	}
}
