/*
 * Shows a flat list of classes where each row gives the class name followed by its number in
 * parentheses and, when one is present, a nickname. The list is kept exactly as passed in or set,
 * and a null or empty list shows no rows.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.zj.wisdomcampus.R;

import java.util.List;

	@SuppressLint("ResourceAsColor") 
	public class ClassAdapter extends BaseAdapter{
		


		private Context mContext;
		private List<ClassVO> classInfos;
		private LayoutInflater inflater;
		/**
		 * One holder field is overwritten on every getView call and holds only the row currently
		 * being bound.
		 */
		private ViewHolderChild holderChild;
		private String title;
		
		@Override
		public int getCount() {
			return classInfos==null||classInfos.size()==0?0:classInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not exposed through the adapter, so callers read rows from
			// getClassInfos by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public ClassAdapter(List<ClassVO> classInfos, Context mContext, String title) {
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(mContext);
			this.title = title;
			this.classInfos = classInfos;
		}
		public List<ClassVO> getClassInfos() {
			return classInfos;
		}

		public void setClassInfos(List<ClassVO> classInfos) {
			this.classInfos = classInfos;
		}
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder is stored under a tag key built from a fixed offset plus the position. A
			// recycled view is reused only if it was built for this same position; otherwise a
			// fresh row is inflated.
			if (convertView != null&&convertView.getTag(2130838192+position)!=null) {
				holderChild = (ViewHolderChild) convertView.getTag(2130838192+position);
			} else {
				convertView = inflater.inflate(R.layout.class_item, null);
				holderChild = new ViewHolderChild();
				holderChild.content =  (TextView) convertView
						.findViewById(R.id.class_name);
				holderChild.childName = (TextView) convertView
						.findViewById(R.id.child_name);
				convertView.setTag(2130838192+position,holderChild);
			}
				
			ClassVO classVO = classInfos.get(position);
			// Example: name "A" with number "5" is shown as "A(5)".
			holderChild.content.setText(classVO.getName()+"("+classVO.getClass_NO()+")");
			// The nickname is set only when it is not the empty string.
			if(!"".equals(classVO.getClass_NickName())){
				holderChild.childName.setText(classVO.getClass_NickName());
			}
			
			
			return convertView;
		}

		class ViewHolderChild {
			TextView content;
			TextView childName;
		}
	}
