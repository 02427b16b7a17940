/*
 * Lists pending requests to join a class, one row per ValidationVO, each with an avatar, the
 * applicant's name, the class name and agree and cancel buttons. Either button calls
 * ApiSetClassUser with the record's CUSRID and a status of "1" for agree or "3" for cancel. That
 * method sends a GET request to the class API through the shared MyApplication client while a
 * progress dialog is shown. When the server reports no error the adapter shows its message and
 * sends message 1 to the Handler passed in, leaving any reload of the list to the Handler's owner.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ValidationVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONObject;

public class ValidationAdapter extends BaseAdapter {
    private List<ValidationVO> VVOList;
    private Context context;
    /**
     * Receives what 1 after a review succeeds; supplied by the owning screen.
     */
    private Handler handler;
    AQuery aq;

    public List<ValidationVO> getVVOList() {
        return VVOList;
    }

    public void setVVOList(List<ValidationVO> vVOList) {
        VVOList = vVOList;
    }


    public ValidationAdapter(Context context, List<ValidationVO> vVOList, Handler handler) {
        super();
        VVOList = vVOList;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return VVOList.size();
    }

    @Override
    public Object getItem(int position) {
        return VVOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        // the view holder is stored under a per-position tag key
        if (convertView == null || convertView.getTag(2130837599 + position) == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.validation_item, parent,
                    false);
            childViewHolder.line = convertView.findViewById(R.id.line);
            childViewHolder.avator = (ImageView) convertView
                    .findViewById(R.id.item_child_avatar);
            childViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            childViewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
            childViewHolder.btn_agree = (Button) convertView.findViewById(R.id.btn_agree);
            childViewHolder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(2130837599 + position, childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag(2130837599 + position);
        }

        final ValidationVO validationVO = VVOList.get(position);
        // The divider line is hidden above the first row only.
        if (position == 0) {
            childViewHolder.line.setVisibility(View.GONE);
        } else {
            childViewHolder.line.setVisibility(View.VISIBLE);
        }
        // The avatar is loaded from the record's URL through the shared AQuery instance.
        MyApplication.AQUERY.id(childViewHolder.avator).image(validationVO.getURL());
        childViewHolder.title.setText(validationVO.getTrueName());
        childViewHolder.desc.setText("申请加入班级" + validationVO.getClassName());
        // Listeners are attached again on every bind so each captures this position's record, not
        // the one a reused view showed before.
        childViewHolder.btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiSetClassUser(validationVO.getCUSRID(), "1");
            }
        });
        childViewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiSetClassUser(validationVO.getCUSRID(), "3");
            }
        });
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * 审核
     */
    private void ApiSetClassUser(String Cusrid, String Stauts) {
        // Request headers are set on the shared client before each call; the dialog opened here is
        // dismissed in both the failure and success callbacks.
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(context, "");
        // For example, Cusrid 42 with status "1" requests
        // Api_V2/Class/ApiSetClassUser?Cusrid=42&Stauts=1 under BASE_URL.
        String url = Constant.BASE_URL + "Api_V2/Class/ApiSetClassUser?Cusrid=" + Cusrid + "&Stauts=" + Stauts;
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
                    JSONObject jsonObject = new JSONObject(content);
                    // The response is expected as JSON with a boolean HasError; on true, Message
                    // and ErrorCode go to LogUtil.showToast and the Handler is not told, so the
                    // list stays as it is.
                    boolean HasError = jsonObject.getBoolean("HasError");
                    if (HasError) {
                        LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));

                    } else {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key ends here; the dialog was already cancelled
                    // above, so this cancel just repeats it.
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }


    class ChildViewHolder {
        ImageView avator;
        TextView title;
        TextView desc;
        Button btn_agree;
        Button btn_cancel;
        View line;
    }
}
