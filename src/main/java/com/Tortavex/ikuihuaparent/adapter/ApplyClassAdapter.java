/*
 * Lists classes, each with a join button whose look and action follow that ClassVO's join state:
 * "0" offers to apply, "1" shows joined and "2" shows pending. Applying either opens
 * CreateClassParentBaseInfoStepActivity with the class, or asks for a note and sends it with the
 * class ID to the add-class-user API through addClassUser. The rows come from setClassInfos, and a
 * successful request marks the row pending and redraws the list.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ApplyClassAdapter extends BaseAdapter {
    /**
     * Null until setClassInfos is called; getCount treats null and empty alike as zero rows.
     */
    public List<ClassVO> classInfos;
    /**
     * A single holder field shared by every getView call; it points only at the row currently
     * being bound, so the click handlers capture classVO rather than this field.
     */
    private ViewHolderChild holderChild;
    private LayoutInflater inflater;
    private Context mContext;

    public ApplyClassAdapter(List<Object> contacts, Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public List<ClassVO> getClassInfos() {
        return classInfos;
    }

    public void setClassInfos(List<ClassVO> classInfos) {
        this.classInfos = classInfos;
    }

    @Override
    public int getCount() {
        return (classInfos == null || classInfos.size() == 0) ? 0 : classInfos.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 以固定基数加位置作为每行的 tag 键
        if (convertView != null && convertView.getTag(2130837599 + position) != null) {
            // The lookup succeeds only for a recycled view tagged for this same position; a view
            // last bound for another position lacks that key, so a fresh row is inflated and
            // tagged instead.
            holderChild = (ViewHolderChild) convertView.getTag(2130837599 + position);
        } else {
            convertView = inflater.inflate(R.layout.class_apply_item, null);
            holderChild = new ViewHolderChild();
            holderChild.content = (TextView) convertView.findViewById(R.id.class_name);
            holderChild.applyBtn = (Button) convertView.findViewById(R.id.apply_btn);
            convertView.setTag(2130837599 + position, holderChild);
        }
        final ClassVO classVO = classInfos.get(position);
        // Shows the name followed by the class number in parentheses; for example, name A and
        // number 12 give "A(12)".
        holderChild.content.setText(classVO.getName() + "(" + classVO.getClass_NO() + ")");
        // Only "0" installs a click action; "1" and "2" clear the listener, and any other value
        // leaves the button as inflated or as last bound.
        if ("0".equals(classVO.getIsJoin())) {
            holderChild.applyBtn.setBackgroundResource(R.drawable.btn_bg_apply);
            holderChild.applyBtn.setText("申请加入");
            holderChild.applyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // User type "2" or "4" goes to the parent info step with this class. Other users type
                    // a verification note, prefilled with their true name when known.
                    if (MyApplication.USER_INFO.getUserType() != null && ("2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType()))) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, CreateClassParentBaseInfoStepActivity.class);
                        // No request is sent on this branch; the chosen class travels to the next
                        // activity as an extra.
                        intent.putExtra("classVO", classVO);
                        intent.putExtra("isParent", true);
                        mContext.startActivity(intent);
                    } else {
                        final EditText inputServer = new EditText(mContext);
                        // Without a true name, the note field starts empty.
                        if (MyApplication.USER_INFO.getTrueName() != null) {
                            inputServer.setText("我是" + MyApplication.USER_INFO.getTrueName());
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("验证信息").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String Remarks = inputServer.getText().toString();
                                // The note is sent as typed, even when empty; the cancel button
                                // has no listener and only closes the dialog.
                                addClassUser(classVO, Remarks);
                            }
                        });
                        builder.create().show();
                    }


                }
            });
        } else if ("1".equals(classVO.getIsJoin())) {
            holderChild.applyBtn.setBackgroundResource(R.drawable.btn_bg_request);
            holderChild.applyBtn.setText("已加入");
            holderChild.applyBtn.setOnClickListener(null);
        } else if ("2".equals(classVO.getIsJoin())) {
            holderChild.applyBtn.setBackgroundResource(R.drawable.btn_bg_validate);
            holderChild.applyBtn.setText("验证中");
            holderChild.applyBtn.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Shows a progress dialog, adds headers through MyApplication, URL-encodes the note and sends
     * a GET with ClassID and Request; both response paths dismiss the dialog.
     */
    public void addClassUser(final ClassVO classVO, String remarks) {
        CommonUtils.showProgressDialog(mContext, "");
        MyApplication.getInstance().addHearder();
        String request = "";
        try {
            // Form encoding turns spaces into plus signs, so the note "a b" is sent as "a+b"; if
            // encoding fails, request stays empty and an empty note is sent.
            request = URLEncoder.encode(remarks, "utf8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        MyApplication.client.get(Constant.BASE_URL + "Api_V2/Class/ApiAddClassUser?" + "ClassID=" + classVO.getClass_ID() + "&Request=" + request,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // A failed request only closes the dialog; the row keeps its "0" state and
                        // can be tapped again.
                        CommonUtils.cancelProgressDialog();

                    }

                    @Override
                    public void onSuccess(int arg0, String responseString) {
                        super.onSuccess(arg0, responseString);
                        CommonUtils.cancelProgressDialog();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseString);
                            // If HasError is true, the server message and code are shown. If false,
                            // the row becomes "2" and is redrawn as pending verification.
                            Boolean hasError = jsonObject.getBoolean("HasError");
                            if (hasError) {
                                LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                            } else {
                                classVO.setIsJoin("2");
                                notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or that lacks HasError, ends up here and
                            // leaves the row unchanged.
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                });
    }

    /**
     * Holds the row's name text and join button; getView stores it under the per-position tag key.
     */
    class ViewHolderChild {
        TextView content; // 内容
        Button applyBtn;
    }
}
