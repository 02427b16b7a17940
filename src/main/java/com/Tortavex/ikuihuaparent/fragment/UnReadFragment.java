/*
 * Shows a list of Read entries like ReadFragment, but can also pass a homework flag, the homework
 * detail and a parallel list of submissions to ReadListAdapter. Values set before onCreateView are
 * held in fields and handed to the adapter when it is created. Setters called afterwards update
 * the live adapter directly. Only the three-argument constructor sets fromHomework, so homework
 * mode depends on using it.
 */
package com.Tortavex.ikuihuaparent.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Tortavex.ikuihuaparent.adapter.ReadListAdapter;
import com.Tortavex.ikuihuaparent.entry.HomewokDetailVO;
import com.Tortavex.ikuihuaparent.entry.Read;
import com.Tortavex.ikuihuaparent.entry.WorkSubmitVo;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 未读(未投票)的人员列表，数据由宿主用 setReads 传入。
 * 作业完成情况里 fromHomework 为 true：每行显示未评/已评，点击进入批改或详情(见 ReadListAdapter)。
 */
public class UnReadFragment extends Fragment {

	private ListView read_listview;
	private ReadListAdapter readListAdapter;
	private List<Read> reads = new ArrayList<Read>();

	/**
	 * Stays false with the no-argument constructor, and readStudent then reaches the adapter as
	 * null.
	 */
	private boolean fromHomework = false;
	private HomewokDetailVO homewokDetailVO;
	private List<WorkSubmitVo> readStudent;

	public UnReadFragment() {
	}

	/**
	 * readStudent 与 setReads 传入的列表按位置一一对应
	 */
	public UnReadFragment(boolean fromHomework, HomewokDetailVO homewokDetailVO, List<WorkSubmitVo> readStudent) {
		this.fromHomework = fromHomework;
		this.homewokDetailVO = homewokDetailVO;
		this.readStudent = readStudent;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.read_fragment, container, false);
		read_listview = (ListView) view.findViewById(R.id.read_listview);
		readListAdapter = new ReadListAdapter(getActivity(), fromHomework, readStudent);
		readListAdapter.setHomewokDetailVO(homewokDetailVO);
		readListAdapter.setReadList(reads);
		read_listview.setAdapter(readListAdapter);
		return view;
	}

	public void setHomewokDetailVO(HomewokDetailVO homewokDetailVO) {
		this.homewokDetailVO = homewokDetailVO;
		// Only the adapter's detail object is replaced here; unlike setReads, no
		// notifyDataSetChanged is called.
		if (readListAdapter != null) {
			readListAdapter.setHomewokDetailVO(homewokDetailVO);
		}
	}

	/**
	 * 视图还没建好时先记下，onCreateView 再显示
	 */
	public void setReads(List<Read> reads) {
		this.reads = reads;
		// Before the view exists only the field changes, and onCreateView binds it later.
		if (readListAdapter != null) {
			readListAdapter.setReadList(reads);
			readListAdapter.notifyDataSetChanged();
		}
	}
}
