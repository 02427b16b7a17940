/*
 * Backs a flat list whose items may be EnterVO, StudentVO or TeacherVO objects. Each row shows an
 * avatar and a name. Student and teacher rows get a cancel button only when entervo's initiator
 * flag is "1". Tapping the button calls apiRemoveEnterName with cfvo's CF_ID. On a response
 * without an error it sends message 1 to the Handler the owner supplied. The owner must call
 * setObjs, setEntervo, setCfvo and setHandler before student or teacher rows are bound or tapped.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.MainActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.CFVO;
import com.Tortavex.ikuihuaparent.entry.EnterVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor") 
public class EnterAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<Object> objs;
	private EnterVO entervo;
	private CFVO cfvo;
	private Handler handler;
	/**
	 * Kept as a field rather than a local variable, so each getView call overwrites it with the
	 * holder for the row being bound.
	 */
	private ViewHolderChild holderChild;
	
	

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public CFVO getCfvo() {
		return cfvo;
	}

	public void setCfvo(CFVO cfvo) {
		this.cfvo = cfvo;
	}

	public EnterVO getEntervo() {
		return entervo;
	}

	public void setEntervo(EnterVO entervo) {
		this.entervo = entervo;
	}

	public List<Object> getObjs() {
		return objs;
	}

	public void setObjs(List<Object> objs) {
		this.objs = objs;
	}

	public EnterAdapter(Context context){
		this.mContext = context;
		inflater = LayoutInflater.from(context);;
	}
	
	public int getCount() {
		// A null or empty list gives zero rows.
		if(objs == null || objs.size() == 0){
			return 0;
		}else{
			return objs.size();
		}
	}

	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so items are reached only
		// through objs.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// 以资源 id 加位置作为 View tag 的键
		if (convertView != null && convertView.getTag(2130837599 + position) != null) {
			holderChild = (ViewHolderChild) convertView.getTag(2130837599 + position); 
		} else {
			convertView = inflater.inflate(R.layout.enter_item, null);
			holderChild = new ViewHolderChild();
			holderChild.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holderChild.name= (TextView) convertView.findViewById(R.id.name);
			holderChild.role= (TextView) convertView.findViewById(R.id.role);
			holderChild.cancel_enter = (TextView) convertView.findViewById(R.id.cancel_enter);
			convertView.setTag(2130837599 + position, holderChild);
		}
		
		final TextView cancel_enter = holderChild.cancel_enter;
		
		final Object obj = objs.get(position);
		// The role view is hidden by default and shown only for EnterVO rows.
		holderChild.role.setVisibility(View.GONE);
		
		if(obj instanceof EnterVO){
			
			EnterVO e = (EnterVO) obj;
			// The timelog value is appended to the avatar URL, so a new value gives a new URL and
			// skips the image cached under the old one.
			MyApplication.AQUERY.id(holderChild.avator).image(e.getURL()+"?timelog="+MainActivity.avatarTimelog, true, true,150, R.drawable.app_icon);
			holderChild.name.setText(e.getTrueName());
			holderChild.role.setVisibility(View.VISIBLE);
			holderChild.cancel_enter.setVisibility(View.GONE);
			
		}else if(obj instanceof StudentVO){
			
			StudentVO s = (StudentVO) obj;
			// The cancel button appears only when getIsInitiator returns "1"; any other value,
			// including null, hides it.
			if("1".equals(entervo.getIsInitiator())) holderChild.cancel_enter.setVisibility(View.VISIBLE);
			else holderChild.cancel_enter.setVisibility(View.GONE);
			
			// A positive count is added to the name; a student named X with 2 count shows "X(2人)".
			if(s.getEnterParentCount()>0) 
				holderChild.name.setText(s.getTrueName()+"("+s.getEnterParentCount()+"人)");
			else
				holderChild.name.setText(s.getTrueName());
			
			MyApplication.AQUERY.id(holderChild.avator).image(s.getURL(), true, true,150, R.drawable.app_icon);
			
		}else if(obj instanceof TeacherVO){
			
			TeacherVO t = (TeacherVO) obj;
			
			MyApplication.AQUERY.id(holderChild.avator).image(t.getURL(), true, true,150, R.drawable.app_icon);
			holderChild.name.setText(t.getTrueName());
			
			if("1".equals(entervo.getIsInitiator())) holderChild.cancel_enter.setVisibility(View.VISIBLE);
			else holderChild.cancel_enter.setVisibility(View.GONE);
			
		}
		// The listener is set on every row, but EnterVO rows hide the button and onClick does
		// nothing for types other than student and teacher.
		holderChild.cancel_enter.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(obj instanceof StudentVO){
					StudentVO s = (StudentVO) obj;
					// Students are removed with user type "2" and their SID.
					apiRemoveEnterName(cfvo.getCF_ID(), "2", s.getSID());
				}else if(obj instanceof TeacherVO){
					TeacherVO t = (TeacherVO) obj;
					// Teachers are removed with user type "1" and their User_ID.
					apiRemoveEnterName(cfvo.getCF_ID(), "1", t.getUser_ID());
				}
			}
		});
		return  convertView;
	}
	
	
	/*
	 * 点击"取消报名"时移除报名人员
	 */  
	public void apiRemoveEnterName(String CF_ID,String UserType, String ID){
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(mContext, "");
		// For example, CF_ID 7, UserType "2" and ID 15 give
		// "...ApiRemoveEnterName?CF_ID=7&ID=15&UserType=2".
		String url = Constant.BASE_URL + "Api_V2/AppCloudForum/ApiRemoveEnterName?CF_ID="+CF_ID+"&ID="+ID+"&UserType="+UserType;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject json = new JSONObject(content);
						boolean isError = json.getBoolean("HasError");
						// Only a response with HasError false reaches the handler; an error
						// response just closes the progress dialog.
						if (!isError) {
							// Message 1 goes to the owner's Handler, which decides how to reflect
							// the removal.
							handler.sendEmptyMessage(1);
						}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	
	/**
	 * Caches the row's avatar, name, role and cancel views under the position-specific tag.
	 */
	class ViewHolderChild {

		ImageView avator;
		TextView name;
		TextView role;
		TextView cancel_enter;
	}

	
}
