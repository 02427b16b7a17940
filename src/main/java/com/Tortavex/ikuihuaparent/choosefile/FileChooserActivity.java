/*
 * Browses external storage and returns the picked file. onCreate stops early when storage isn't
 * mounted; otherwise it shows the root. showDir is the only place that sets currentDir and refills
 * fileList. A row tap either descends through showDir or returns the file, and back climbs to the
 * parent until the root. The inner FileAdapter reads fileList directly, which is why showDir
 * notifies it after each refill.
 */
package com.Tortavex.ikuihuaparent.choosefile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.ikuihuaparent.utils.UMBaseActivity;
import com.zj.wisdomcampus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选附件：浏览 SD 卡上的文件夹和文件（文件夹在前，按名称排序，不显示隐藏文件）。
 * 点文件夹进入，返回键回到上一级；点文件后以 RESULT_OK 返回，文件地址（file://）在 Intent 的 data 里。
 */
public class FileChooserActivity extends UMBaseActivity {

	private File rootDir;
	private File currentDir;
	private List<File> fileList = new ArrayList<File>();
	private FileAdapter adapter;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooser);
		// Checked before any view is looked up, so on this path nothing else in onCreate runs.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, R.string.storage_removed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		tv_title = getView(R.id.tv_title);
		RelativeLayout layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ListView listView = getView(R.id.file_list);
		// The empty view also shows when listFiles returns null and the list stays empty.
		listView.setEmptyView(findViewById(R.id.file_empty));
		adapter = new FileAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = fileList.get(position);
				if (file.isDirectory()) {
					showDir(file);
				} else {
					Intent data = new Intent();
					data.setData(Uri.fromFile(file));
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		rootDir = Environment.getExternalStorageDirectory();
		showDir(rootDir);
	}

	/**
	 * 列出一个文件夹里的文件夹和文件
	 */
	private void showDir(File dir) {
		currentDir = dir;
		// At the root the title is the "choose file" string; deeper folders show their own name.
		tv_title.setText(dir.equals(rootDir) ? getString(R.string.choose_file) : dir.getName());
		fileList.clear();
		// listFiles returns null when the path can't be listed; the null check leaves the list
		// empty in that case.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.getName().startsWith(".")) {
					fileList.add(file);
				}
			}
		}
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Folders come before files, and within each kind names compare ignoring case.
				// Example: DCIM, Download, music, then a.txt, B.pdf.
				if (lhs.isDirectory() != rhs.isDirectory()) {
					return lhs.isDirectory() ? -1 : 1;
				}
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// currentDir is null only if onCreate returned early. Otherwise each press moves up one
		// level until rootDir, and the next press closes the screen.
		if (currentDir != null && !currentDir.equals(rootDir)) {
			showDir(currentDir.getParentFile());
		} else {
			super.onBackPressed();
		}
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating with the parent and false applies the row's layout params without
				// attaching the row.
				convertView = LayoutInflater.from(FileChooserActivity.this)
						.inflate(R.layout.file, parent, false);
			}
			File file = fileList.get(position);
			ImageView file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
			file_icon.setImageResource(file.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_file);
			((TextView) convertView.findViewById(R.id.file_name)).setText(file.getName());
			return convertView;
		}
	}
}
