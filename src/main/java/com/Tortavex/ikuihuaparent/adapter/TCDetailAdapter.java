/*
 * Lists a teacher comment and its replies, binding each TeacherComment4CommentVO into a row with
 * name, time, formatted text and avatar, and wiring the row's actions. A ReplyUser of 0 marks the
 * main comment, which shows a comment icon that sends message 2 to the caller's handler. Rows
 * whose ReplyUser matches the signed-in user's ID show a delete icon; after confirmation it asks
 * the server to delete that reply and drops it from workDetails. For user type "1", rows with
 * ReplyType 1 show a button that toggles the text as an option on the server and flips IsAddOption
 * locally. Both server calls run asynchronously and refresh the list from their success callbacks.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.TeacherComment4CommentVO;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MyTextView;
import com.androidquery.AQuery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import java.util.List;

import org.json.JSONObject;

public class TCDetailAdapter extends BaseAdapter {

    AQuery aq;
    float width;
    /**
     * Shared with the network callbacks, which remove or change entries in place, so the list set
     * here must be mutable.
     */
    private List<TeacherComment4CommentVO> workDetails;
    private Context context;
    private Handler handler;

    /**
     * 获取评语回复列表
     *
     * @return 评语回复列表
     */
    public List<TeacherComment4CommentVO> getWorkDetails() {
        return workDetails;
    }

    /**
     * 设置评语回复列表
     *
     * @param workDetails 评语回复列表
     */
    public void setWorkDetails(List<TeacherComment4CommentVO> workDetails) {
        this.workDetails = workDetails;
    }

    public TCDetailAdapter(Context context, Handler handler) {
        super();
        this.context = context;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // Stays null until setWorkDetails is called, which gives zero rows.
        return workDetails == null ? 0 : workDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        // 查看缓存中是否有当前项控件集合
        if (null != convertView && null != convertView.getTag(2130837599 + position)) {
            // 当前项控件集合已经存在，则直接取出
            childViewHolder = (ChildViewHolder) convertView.getTag(2130837599 + position);
        } else {
            childViewHolder = new ChildViewHolder();
            // Inflated against the parent without attaching it, so the layout's root parameters
            // apply inside the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.tc_detail_item, parent, false);
            // 存在控件集合中
            childViewHolder.student_name = (TextView) convertView.findViewById(R.id.student_name);
            childViewHolder.time = (TextView) convertView.findViewById(R.id.time);
            childViewHolder.btn = (TextView) convertView.findViewById(R.id.btn_apply);
            childViewHolder.img_avatar = (ImageView) convertView.findViewById(R.id.zone_list_item_avatar);
            childViewHolder.teacher_comment = (MyTextView) convertView.findViewById(R.id.teacher_comment);
            childViewHolder.img_del = (ImageView) convertView.findViewById(R.id.del_img);
            childViewHolder.img_comment = (ImageView) convertView.findViewById(R.id.comment_img);
            // 查出当前项控件集合，存在控件内部
            convertView.setTag(2130837599 + position, childViewHolder);
        }

        final TeacherComment4CommentVO homewokDetailVO;
        homewokDetailVO = workDetails.get(position);
        childViewHolder.student_name.setText(homewokDetailVO.getReplyTrueName());
        childViewHolder.time.setText(homewokDetailVO.getReplyTime());
        childViewHolder.teacher_comment.setSpanText(homewokDetailVO.getTWordReply());
        if (homewokDetailVO.getURL() != null) {
            CommonUtils.showAvatarByUrl(
                    homewokDetailVO.getURL(),
                    childViewHolder.img_avatar);
        }

        // A ReplyUser of 0 identifies the main comment, and only that row shows the comment icon.
        if (homewokDetailVO.getReplyUser() == 0) {
            childViewHolder.img_comment.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.img_comment.setVisibility(View.GONE);
        }
        childViewHolder.img_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(2);
            }
        });

        // ReplyUser is an int turned into text so it can be compared with the stored user ID
        // string; for example, 42 becomes "42".
        if (("" + homewokDetailVO.getReplyUser()).equals(MyApplication.USER_INFO.getUser_ID())) {
            childViewHolder.img_del.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps the icon's space, so rows for other users' replies
            // keep the same layout.
            childViewHolder.img_del.setVisibility(View.INVISIBLE);
        }
        childViewHolder.img_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion always goes through tipDel, which deletes as a reply (type 2) using the
                // row's YMTR_ID.
                tipDel("" + homewokDetailVO.getYMTR_ID());
            }
        });
        // Only user type "1" sees the button, and only on rows whose ReplyType is 1.
        if ("1".equals(MyApplication.USER_INFO.getUserType()) && homewokDetailVO.getReplyType() == 1) {
            childViewHolder.btn.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.btn.setVisibility(View.GONE);
        }
        // The label follows the current IsAddOption flag, which addTeacherComment flips on
        // success.
        if (homewokDetailVO.getIsAddOption() == 1) {
            childViewHolder.btn.setText("取消加入评语");
        } else {
            childViewHolder.btn.setText("加入评语");
        }

        childViewHolder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main comment is addressed by YMT_ID with type 1 and a reply by YMTR_ID with
                // type 2; addTeacherComment matches rows back using the same pairing.
                if (homewokDetailVO.getReplyUser() == 0) {
                    addTeacherComment(homewokDetailVO.getYMT_ID(), 1);
                } else {
                    addTeacherComment(homewokDetailVO.getYMTR_ID(), 2);
                }
            }
        });

        return convertView;
    }

    /**
     * Stored as a tag keyed by position, this keeps the row's views so that rebinding skips the
     * findViewById lookups.
     */
    class ChildViewHolder {
        TextView student_name, time, btn;
        ImageView img_avatar, img_del, img_comment;
        MyTextView teacher_comment;
    }

    /**
     * 删除
     *
     * @param ID（评语ID、回复ID）
     * @param type（1：评语 2：回复）
     */
    public void apiDelClassWork(final String ID, final int type) {
        // Adds the request headers to the shared client before the call. The progress dialog
        // opened next is closed by both the failure callback and the success callback.
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(context, "");
        String url;
        // type 1 deletes a main comment by YMT_ID and any other value deletes a reply by YMTR_ID.
        // For example, ID "15" with type 2 requests the Reply endpoint with YMTR_ID=15.
        if (type == 1) {
            url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_DeleteTeaWords?YMT_ID=" + ID;
        } else {
            url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_DeleteTeaWords_Reply?YMTR_ID=" + ID;
        }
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
                // Only a parsed body with HasError true stops here, after a toast. A body that
                // fails to parse is logged and still goes on to the removal below.
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // Removes every entry whose YMTR_ID as text equals ID. A body with HasError
                    // set removes nothing. i-- and len-- recheck the index that the next entry shifted into.
                    // Example: with three entries and a match at 1, the old entry 2 is checked at
                    // 1 and len becomes 2.
                    for (int i = 0, len = workDetails.size(); i < len; i++) {
                        if (("" + workDetails.get(i).getYMTR_ID()).equals(ID)) {
                            workDetails.remove(workDetails.get(i));
                            i--;
                            len--;
                        }
                    }
                    // Redraws the list so the removed rows disappear.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 询问是否删除
     *
     * @param id （回复ID）
     */
    private void tipDel(final String id) {
        // Confirmation dialog in which only the positive button triggers the delete, and that
        // delete is always made as a reply.
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("是否删除？");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                apiDelClassWork(id, 2);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 加入或取消加入评语
     *
     * @param Main_ID
     * @param type
     */
    public void addTeacherComment(final int Main_ID, final int type) {
        // Uses the same header and progress handling as apiDelClassWork, and passes the ID and
        // type straight through as query parameters.
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(context, "");
        String url = Constant.BASE_URL + "APi_V2/YmTeaWords/Api_IKHS_AddTeaWords_Option?ID=" + Main_ID + "&Types="
                + type;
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
                    JSONObject object = new JSONObject(content);
                    // Any body that parses as JSON and has a Message field goes on to the flag
                    // update below.
                    LogUtil.showTost(object.getString("Message"));

                    for (int i = 0, len = workDetails.size(); i < len; i++) {
                        // For type 1 the main row with YMT_ID equal to Main_ID flips, otherwise
                        // each entry with YMTR_ID equal to Main_ID flips, between 1 and 0. Any
                        // value other than 1 becomes 1.
                        if (type == 1
                                ? (workDetails.get(i).getReplyUser() == 0 && workDetails.get(i).getYMT_ID() == Main_ID)
                                : workDetails.get(i).getYMTR_ID() == Main_ID) {
                            if (workDetails.get(i).getIsAddOption() == 1) {
                                workDetails.get(i).setIsAddOption(0);
                            } else {
                                workDetails.get(i).setIsAddOption(1);
                            }
                        }

                    }
                    // Redraws the rows so each button label follows its flipped flag.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

}
