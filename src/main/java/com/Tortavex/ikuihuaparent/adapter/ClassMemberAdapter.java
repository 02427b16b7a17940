/*
 * Lists class members stored as a mix of TeacherVO and StudentVO objects. Teacher rows show only
 * the name, while student rows show the name, the parent's phone when present, and a choose
 * button. Choosing a student hands it back according to fromType and then finishes the hosting
 * screen, so the context must be an Activity.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.utils.StringUtil;
import com.zj.wisdomcampus.R;

import java.util.List;

	@SuppressLint("ResourceAsColor") 
	public class ClassMemberAdapter extends BaseAdapter{
		


		private Context mContext;
		private List<Object> classMembers;
		private LayoutInflater inflater;
		/**
		 * A single holder field is overwritten on each getView call.
		 */
		private ViewHolderChild holderChild;
		private String title;
		private String fromType;
		
		
		@Override
		public int getCount() {
			return classMembers==null?0:classMembers.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are not exposed through getItem or getItemId; callers use getClassMembers.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public ClassMemberAdapter(List<Object> classMembers,TeacherVO tVo,Context mContext, String title,String fromType) {
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(mContext);
			this.title = title;
			this.classMembers = classMembers;
			this.fromType = fromType;
		}
		
		
		public String getFromType() {
			return fromType;
		}

		public void setFromType(String fromType) {
			this.fromType = fromType;
		}

		public List<Object> getClassMembers() {
			return classMembers;
		}

		public void setClassMembers(List<Object> classMembers) {
			this.classMembers = classMembers;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// As in the class list, the holder is keyed by a fixed offset plus the position, so a
			// view is reused only for the position it was built for.
			if (convertView != null&&convertView.getTag(2130838192+position)!=null) {
				holderChild = (ViewHolderChild) convertView.getTag(2130838192+position);
			} else {
				convertView = inflater.inflate(R.layout.class_member_item, null);
				holderChild = new ViewHolderChild();
				holderChild.content = (TextView) convertView.findViewById(R.id.member_name);
				holderChild.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holderChild.btnChoose = (Button) convertView.findViewById(R.id.choose);
				convertView.setTag(2130838192 + position, holderChild);
			}
				
			Object obj = classMembers.get(position);
			// Each row is dispatched by the runtime type of its object. Objects of any other type
			// leave the row's views as they were built.
			if(obj instanceof TeacherVO){
				TeacherVO t = (TeacherVO) obj;
				// Teachers cannot be chosen, so their button is hidden; student rows show the
				// button.
				holderChild.btnChoose.setVisibility(View.GONE);
				holderChild.content.setText(t.getTrueName());
				 
			}else if(obj instanceof StudentVO){
				StudentVO s = (StudentVO) obj;
				holderChild.btnChoose.setVisibility(View.VISIBLE);
				// Example: a student with an empty parent phone shows just the name; with a phone
				// it shows "name(phone)".
				if(StringUtil.empty(s.getParentPhone())){
					holderChild.content.setText(s.getTrueName()+"");
				}else{
					holderChild.content.setText(s.getTrueName()+"("+s.getParentPhone()+")");
				}
				
				
			}
			
			// The listener is reattached on each bind and reads the member at the captured
			// position. The cast to StudentVO relies on the button being visible only on student
			// rows.
			holderChild.btnChoose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Object obj = classMembers.get(position);
					StudentVO student = (StudentVO) obj;
					// "Create" and "Improve" both broadcast the student under the same action and
					// then close the screen, while "Invitation" returns it as RESULT_OK. Any other
					// fromType does nothing.
					if("Create".equals(fromType)){
						Intent intent = new Intent();
						intent.putExtra("studentVO", student);
						intent.setAction("CREATE_MEMBER_SELECT_CHILD");
						mContext.sendBroadcast(intent);
						((Activity) mContext).finish();

					}else if("Invitation".equals(fromType)){
						Intent intent = new Intent();
						intent.putExtra("studentVO", student);
						((Activity) mContext).setResult(Activity.RESULT_OK, intent);
						((Activity) mContext).finish();
						
					}else if("Improve".equals(fromType)){
						Intent intent = new Intent();
						intent.putExtra("studentVO", student);
						intent.setAction("CREATE_MEMBER_SELECT_CHILD");
						mContext.sendBroadcast(intent);
						((Activity) mContext).finish();

					}
					
				}
			});
			
			
			return convertView;
		}

		class ViewHolderChild {
			ImageView avatar;
			TextView content;
			Button btnChoose;
		}
	}
