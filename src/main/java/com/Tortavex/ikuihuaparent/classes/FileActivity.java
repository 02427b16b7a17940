/*
 * Lists the audio files returned by AudioUtils.getAllSongs as a selection list. Each song's file
 * name is wrapped in a ClassVO so ChooseFileAdapter can display it, using the class-chooser
 * layout.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.os.Bundle;
import android.widget.ListView;

import com.Tortavex.ikuihuaparent.adapter.ChooseFileAdapter;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.Song;
import com.Tortavex.ikuihuaparent.utils.AudioUtils;
import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

public class FileActivity extends UMBaseActivity {

	/**
	 * Never assigned here, so the adapter always receives the default false.
	 */
	boolean isSingle;
	ListView listView;

	ChooseFileAdapter chooseClassAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_class);
		songs = AudioUtils.getAllSongs(this);
		for (Song song : songs) {
			ClassVO classVO = new ClassVO();
			classVO.setName(song.getFileName());
			TEMP_CLASS.add(classVO);
		}
		listView = (ListView) findViewById(R.id.listview);
		chooseClassAdapter = new ChooseFileAdapter(FileActivity.this);
		chooseClassAdapter.setIsSingle(isSingle);
		listView.setAdapter(chooseClassAdapter);
		chooseClassAdapter.setObjs(TEMP_CLASS);
	}

	List<Song> songs = new ArrayList<Song>();
	public List<ClassVO> TEMP_CLASS = new ArrayList<ClassVO>();
}
