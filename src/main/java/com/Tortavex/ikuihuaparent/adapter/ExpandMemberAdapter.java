/*
 * Feeds an expandable list in which each group is a ClassVO and its children are the class's
 * TeacherVO and StudentVO members, building rows from two layouts and reusing them through tags
 * keyed by position. The current user's type and ID, read from the static MyApplication.USER_INFO,
 * decide which message, call and group-message buttons each row shows. A message tap calls
 * apiAddMsgGroup, which gets a group ID from the server, stores it in the shared noticeVO, and
 * posts to handler, which opens a chat or a publish screen. A student with several parents opens a
 * MemberParentPopupWindow under topView instead of acting directly.
 */
package com.Tortavex.ikuihuaparent.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.ikuihuaparent.classes.ZonePublishActivity;
import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.entry.ClassVO;
import com.Tortavex.ikuihuaparent.entry.NoticeVO;
import com.Tortavex.ikuihuaparent.entry.ParentVO;
import com.Tortavex.ikuihuaparent.entry.StudentVO;
import com.Tortavex.ikuihuaparent.entry.TeacherVO;
import com.Tortavex.ikuihuaparent.fragment.ClassFragment;
import com.Tortavex.ikuihuaparent.message.ChatActivity;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.Tortavex.ikuihuaparent.view.CustomDialog;
import com.Tortavex.ikuihuaparent.view.MemberParentPopupWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.utils.Log;
import com.zj.wisdomcampus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 可展开列表的适配器
 */
@SuppressLint("InflateParams")
public class ExpandMemberAdapter extends BaseExpandableListAdapter
{
    /**
     * Used to inflate rows, build dialogs and start activities, and cast to Activity whenever a
     * parent popup is built, so it must be an Activity for students with more than one parent.
     */
    private Context context;
    private List<ClassVO> classes;
    /**
     * Anchor view that parent popups drop down beneath. Only the name-tap handler checks it for
     * null, showing a toast in that case.
     */
    View topView;

    /**
     * Holds the most recently created parent popup; each popup tap replaces it with a new
     * instance.
     */
    private PopupWindow popWindow;

    public ExpandMemberAdapter(Context context, View topView)
    {
        this.context = context;
        this.topView = topView;
    }

    public List<ClassVO> getClasses()
    {
        return classes;
    }

    /**
     * Copies the entries into a fresh list, so later changes to the caller's list do not alter the
     * adapter's rows. The method does not notify the list view itself. Passing null throws from
     * addAll.
     */
    public void setClasses(List<ClassVO> classes)
    {

        this.classes = new ArrayList<ClassVO>();
        this.classes.clear();
        this.classes.addAll(classes);
    }

    @Override
    public int getGroupCount() //返回组的个数
    {
        // Until setClasses runs, classes is null, so the list reports no groups and never asks for
        // children.
        return classes == null ? 0 : classes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) //返回每个二级列表的选项个数
    {
        // A class whose member list is null reports zero children, so getChild is never called for
        // it.
        return classes.get(groupPosition).getObjs() == null ? 0
                : classes.get(groupPosition).getObjs().size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return classes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return classes.get(groupPosition).getObjs().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are plain positions, and hasStableIds returns false, so the list does not rely on
        // them to track rows across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    /**
     * Binds one class row: it looks up or inflates the holder, sets the stage icon, class number,
     * name and member count, and wires the group-message icon. The holder is stored under a key
     * offset by groupPosition, so a recycled view tagged for another position misses the lookup
     * and a new row is inflated. For example, a view built for group 0 holds its holder under
     * base+0, and when offered for group 2, getTag(base+2) returns null.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // 视图标签的键按位置偏移
        if (convertView == null || convertView.getTag(2130838192 + groupPosition) == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.member_expandlist_group_tree_item, null);
            holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
            holder.item_class_value2 = (TextView) convertView.findViewById(R.id.item_class_value2);
            holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
            holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
            holder.name = (TextView) convertView.findViewById(R.id.item_group_value1);
            holder.content = (TextView) convertView.findViewById(R.id.item_group_value2);
            holder.groupMsg = (TextView) convertView.findViewById(R.id.item_group_flagicon);
            //顶部菜单
            holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
            holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);
            //小红点
            holder.memberdian = (TextView) convertView.findViewById(R.id.member_dian);
            convertView.setTag(2130838192 + groupPosition, holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag(2130838192 + groupPosition);
        }

        //根据用户类型 来做 班级中群发图标可见和不可见
        if ("1".equals(MyApplication.USER_INFO.getUserType()))
        {
            holder.groupMsg.setVisibility(View.VISIBLE);
        } else
        {
            holder.groupMsg.setVisibility(View.INVISIBLE);
        }
        // The top menu section inside the group layout is hidden on every group row.
        holder.topView.setVisibility(View.GONE);

        final ClassVO classvo = classes.get(groupPosition);

        // A null entry in classes still takes a row, but its content is hidden and no listener is
        // set.
        if (classvo == null)
        {
            holder.itemView.setVisibility(View.GONE);
        } else
        {
            holder.itemView.setVisibility(View.VISIBLE);
            // The generic icon is set first, so a null season name or one outside the listed names
            // still gets it. It also stops a reused row from keeping the previous group's stage
            // icon.
            holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);


            if (classvo != null) {
                String season_Name = classvo.getSeason_Name();

                // Only the four school stages get distinct tag icons. The four remaining listed
                // names map to the same generic icon as the default.
                if (season_Name != null && !"".equals(season_Name) && "幼儿园".equals(season_Name)) {
                    holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_you);
                } else if (season_Name != null && !"".equals(season_Name) && "小学".equals(season_Name)) {
                    holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_xiao);
                } else if (season_Name != null && !"".equals(season_Name) && "初中".equals(season_Name)) {
                    holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_chu);
                } else if (season_Name != null && !"".equals(season_Name) && "高中".equals(season_Name)) {
                    holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_gao);
                } else if (season_Name != null && !"".equals(season_Name) && "职校".equals(season_Name)) {
                    holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
                } else if (season_Name != null && !"".equals(season_Name) && "院校".equals(season_Name)) {
                    holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
                } else if (season_Name != null && !"".equals(season_Name) && "培训机构".equals(season_Name)) {
                    holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
                } else if (season_Name != null && !"".equals(season_Name) && "其他".equals(season_Name)) {
                    holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
                }

            }

            holder.item_class_value2.setText(classvo.getClass_NO());
            holder.name.setText(classvo.getName());
            if (classvo.getObjs() != null)
            {
                // Shows the member count in brackets; a class with 12 members shows "[12]", and a
                // null list shows "[0]".
                holder.content.setText("[" + classvo.getObjs().size() + "]");
            } else
            {
                holder.content.setText("[0]");
            }
            // The arrow is set on every bind because a reused row may carry the other state.
            if (isExpanded)
            {
                holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
            } else
            {
                holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
            }

            // The listener is recreated on each bind so that it captures this row's classvo. It
            // sets the group name on the shared noticeVO before the request, then sends type "3"
            // with user ID "0". apiAddMsgGroup maps that type to handler message 1, which opens
            // the publish screen.
            holder.groupMsg.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    noticeVO.setGroupName(classvo.getName());
                    apiAddMsgGroup(classvo.getClass_ID(), "0", "3");
                }
            });
        }

        return convertView;
    }

    /**
     * Binds one member row. Button visibility is settled in layers: both buttons are made visible,
     * then the class flags decide, then rules for the member kind and the current user override. A
     * TeacherVO gets direct message and call actions. A StudentVO acts through its parents, either
     * directly when there is one or through a popup when there are several.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent)
    {
        final ViewHolderChild holderChild;

        // The tag key depends only on childPosition, so a holder can be reused for the child at
        // the same index in a different group.
        if (convertView == null || convertView.getTag(2130838192 + childPosition) == null)
        {
            holderChild = new ViewHolderChild();
            convertView = LayoutInflater.from(context).inflate(R.layout.member_expandlist_child_tree_item, null);
            holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
            holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
            holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
            holderChild.content = (TextView) convertView.findViewById(R.id.item_child_tel);
            holderChild.msg = (TextView) convertView.findViewById(R.id.item_child_message);
            convertView.setTag(2130838192 + childPosition, holderChild);
        } else
        {
            holderChild = (ViewHolderChild) convertView.getTag(2130838192 + childPosition);
        }

        final ClassVO classobj = classes.get(groupPosition);
        // Both buttons are reset to visible first so that a reused row starts clean. The class
        // flags getCanSendMsg and getCanCall equal to "1" then keep them shown.
        holderChild.msg.setVisibility(View.VISIBLE);
        holderChild.content.setVisibility(View.VISIBLE);


        if ("1".equals(classobj.getCanSendMsg()))
        {
            holderChild.msg.setVisibility(View.VISIBLE);
        } else
        {
            holderChild.msg.setVisibility(View.GONE);
        }
        if ("1".equals(classobj.getCanCall()))
        {
            holderChild.content.setVisibility(View.VISIBLE);
        } else
        {
            holderChild.content.setVisibility(View.GONE);
        }

        if (classes.get(groupPosition).getObjs() != null)
        {
            Object obj = classes.get(groupPosition).getObjs().get(childPosition);
            if (obj instanceof TeacherVO)
            {
                final TeacherVO teachervo = (TeacherVO) obj;
                // The current user's own teacher entry gets neither button.
                if (MyApplication.USER_INFO.getUser_ID().equals(teachervo.getUser_ID()))
                {
                    holderChild.msg.setVisibility(View.GONE);
                    holderChild.content.setVisibility(View.GONE);
                } else
                {
                    // User type "1" re-shows both buttons even when the class flags hid them.
                    // Types "2" and "4" lose the call button but keep whatever message state the
                    // class flag gave.
                    if ("1".equals(MyApplication.USER_INFO.getUserType()))
                    {
                        holderChild.msg.setVisibility(View.VISIBLE);
                        holderChild.content.setVisibility(View.VISIBLE);
                    }
                    if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType()))
                    {
                        holderChild.content.setVisibility(View.GONE);
                    }
                }
                // Appends ClassFragment.getDataTime as a timelog query parameter, so the image
                // URL, and with it the cache entry, changes whenever that value does.
                MyApplication.AQUERY.id(holderChild.avatar).image(teachervo.getURL() + "?timelog=" + ClassFragment.getDataTime, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);

                // Teachers are passed to goToDetile with type "1"; parents further down use type
                // "2".
                CommonUtils.goToDetile(context, holderChild.avatar, teachervo.getUser_ID(), "1", "");
                holderChild.name.setText(teachervo.getTrueName());
                holderChild.msg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        noticeVO.setGroupName(teachervo.getTrueName());
                        // Direct message to the teacher uses type "1" and the teacher's class ID,
                        // which leads to handler message 0 and ChatActivity.
                        apiAddMsgGroup(teachervo.getClassid(), teachervo.getUser_ID(), "1");
                    }
                });

                holderChild.content.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The teacher's userName is used as the number to dial. A null userName
                        // shows a toast instead of the confirm dialog.
                        if (teachervo.getUserName() != null)
                        {
                            CustomDialog.Builder builder = new CustomDialog.Builder(context);
                            builder.setTitle("");
                            builder.setMessage("是否拨打" + teachervo.getUserName() + "？");
                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1)
                                {
                                    dialog.dismiss();
                                    Intent i = new Intent();
                                    i.setAction(android.content.Intent.ACTION_DIAL);
                                    i.setData(Uri.parse("tel:" + teachervo.getUserName()));
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // leaves placing the call to the user.
                                    context.startActivity(i);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1)
                                {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else
                        {
                            LogUtil.showTost("没有找到该用户号码");
                        }
                    }
                });
            } else if (obj instanceof StudentVO)
            {
                final StudentVO student = (StudentVO) obj;

                //如果parent大小为0或者为null，则设置其为不可见
                if (student.getParent() == null || student.getParent().size() == 0)
                {
                    holderChild.content.setVisibility(View.GONE);
                    holderChild.msg.setVisibility(View.GONE);
                    holderChild.avatar.setClickable(false);
                } else
                {
                    // Only user type "1" may call parents; every user type may message them.
                    if ("1".equals(MyApplication.USER_INFO.getUserType()))
                    {
                        holderChild.content.setVisibility(View.VISIBLE);
                    } else
                    {
                        holderChild.content.setVisibility(View.GONE);
                    }
                    holderChild.msg.setVisibility(View.VISIBLE);
                }

                // If the current user is one of this student's parents, matched by userName, both
                // buttons are hidden. The loop stops at the first match.
                if (student.getParent() != null)
                for (ParentVO parentVO : student.getParent())
                {
                    if (MyApplication.USER_INFO.getUserName().equals(parentVO.getUserName()))
                    {
                        holderChild.msg.setVisibility(View.GONE);
                        holderChild.content.setVisibility(View.GONE);
                        break;
                    }
                }
                MyApplication.AQUERY.id(holderChild.avatar).image(student.getURL() + "?timelog=" + ClassFragment.getDataTime, Constant.MEMCACHE, Constant.FILECACHE, 150, Constant.defPicId);

                // With more than one parent, the name shows the count; two parents give
                // "Name(2人)". Tapping the name or the avatar opens the popup with type 3.
                if (student.getParent() != null && student.getParent().size() > 1)
                {
                    holderChild.name.setText(student.getSName() + "(" + student.getParent().size() + "人)");
                    holderChild.name.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            int type = 3;
                            // The popup list is a header string, then every parent, then a cancel
                            // string; two parents give four entries.
                            List<Object> objs = new ArrayList<Object>();
                            objs.add("联系人信息");
                            objs.addAll(student.getParent());
                            objs.add("取消");
                            popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, objs);
                            if (topView != null)
                            {
                                popWindow.showAsDropDown(topView);
                            } else
                            {
                                LogUtil.showTost("topview == null");
                            }
                        }
                    });

                    holderChild.avatar.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View arg0)
                        {
                            int type = 3;
                            List<Object> objs = new ArrayList<Object>();
                            objs.add("联系人信息");
                            objs.addAll(student.getParent());
                            objs.add("取消");
                            popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, objs);
                            popWindow.showAsDropDown(topView);
                        }
                    });
                } else if (student.getParent() != null && student.getParent().size() == 1)
                {
                    // With exactly one parent, the avatar and the name both go to that parent's
                    // detail with type "2".
                    holderChild.name.setText(student.getSName() + "");
                    CommonUtils.goToDetile(context, holderChild.avatar, student.getParent().get(0).getUser_ID(), "2", "");
                    CommonUtils.goToDetile(context, holderChild.name, student.getParent().get(0).getUser_ID(), "2", "");
                } else
                {
                    // With no parents, only the plain name is set.
                    holderChild.name.setText(student.getSName() + "");
                }

                holderChild.msg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        // With several parents, the message button opens the popup with type 2.
                        // With one parent, it requests a type "2" group with that parent and names
                        // it by getRela. With none, it does nothing.
                        if (student.getParent() != null && student.getParent().size() > 1)
                        {
                            int type = 2;
                            List<Object> objs = new ArrayList<Object>();
                            objs.add("联系人信息");
                            objs.addAll(student.getParent());
                            objs.add("取消");
                            popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, objs);
                            popWindow.showAsDropDown(topView);
                        } else if (student.getParent() != null && student.getParent().size() == 1)
                        {
                            noticeVO.setGroupName(student.getParent().get(0).getRela());
                            apiAddMsgGroup(student.getParent().get(0).getClassid(), student.getParent().get(0).getUser_ID(), "2");
                        }
                    }
                });
                holderChild.content.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The call button opens the popup with type 1 for several parents. For one
                        // parent it asks for confirmation and dials that parent's userName. With
                        // no parents it shows a toast.
                        if (student.getParent() != null && student.getParent().size() > 1)
                        {
                            int type = 1;
                            List<Object> objs = new ArrayList<Object>();
                            objs.add("联系人信息");
                            objs.addAll(student.getParent());
                            objs.add("取消");
                            popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, objs);
                            popWindow.showAsDropDown(topView);
                        } else if (student.getParent() != null && student.getParent().size() == 1)
                        {
                            CustomDialog.Builder builder = new CustomDialog.Builder(context);
                            builder.setTitle("");
                            builder.setMessage("是否拨打" + student.getParent().get(0).getUserName() + "？");
                            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1)
                                {
                                    dialog.dismiss();
                                    Intent i = new Intent();
                                    i.setAction(android.content.Intent.ACTION_DIAL);
                                    i.setData(Uri.parse("tel:" + student.getParent().get(0).getUserName()));
                                    context.startActivity(i);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1)
                                {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else
                        {
                            LogUtil.showTost("没有找到该用户号码");
                        }
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Rows are not selectable. All interaction goes through the listeners set on the row's own
        // views.
        return false;
    }

    /**
     * Shows a progress dialog, then sends a GET with ClassID, UserID and Type placed in the query
     * string. The dialog is cancelled on both failure and success. If HasError is true, the
     * server's Message and ErrorCode are shown. Otherwise Data becomes the group ID on noticeVO,
     * together with ClassID. Type "1" or "2" posts message 0 to open the chat, and "3" posts
     * message 1 to open the publish screen. Any other type only stores the IDs. A response that
     * fails to parse is only printed.
     */
    public void apiAddMsgGroup(final String ClassID, final String UserID, final String Type)
    {
        CommonUtils.showProgressDialog(context, "");
        String url = Constant.BASE_URL + "Api_V2/ClassNotice/ApiAddMsgGroup?" + "ClassID=" + ClassID + "&UserID=" + UserID + "&Type=" + Type;
        Log.e("test", "url:" + url);
        MyApplication.client.get(url, new AsyncHttpResponseHandler()
        {
            @Override
            public void onFailure(Throwable arg0, String arg1)
            {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1)
            {
                super.onSuccess(arg0, arg1);
                Log.e("test", "arg:" + arg1);
                CommonUtils.cancelProgressDialog();
                try
                {
                    JSONObject jsonObject = new JSONObject(arg1);
                    if (jsonObject.getBoolean("HasError"))
                    {
                        LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else
                    {
                        // Data is read as a string and used as the group ID.
                        String GroupID = jsonObject.getString("Data");

                        noticeVO.setGroupID(GroupID);
                        noticeVO.setClass_ID(ClassID);

                        if ("1".equals(Type) || "2".equals(Type))
                        {
                            handler.sendEmptyMessage(0);
                        } else if ("3".equals(Type))
                        {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A single instance is shared by every row and request. The group name is written at tap time,
     * the IDs when the response arrives, and the whole object is then handed to the next screen.
     * Each tap overwrites the previous tap's group name.
     */
    NoticeVO noticeVO = new NoticeVO();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter. The
     * message codes 0 and 1 come only from apiAddMsgGroup.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Intent i = new Intent();
            switch (msg.what)
            {
                case 0:
                    // Message 0 opens ChatActivity with the filled noticeVO as an extra.
                    i.putExtra("noticeVO", noticeVO);
                    i.setClass(context, ChatActivity.class);
                    context.startActivity(i);
                    break;

                case 1:
                    i.setClass(context, ZonePublishActivity.class);
                    // Message 1 opens ZonePublishActivity with FROM_TYPE "0" and the filled
                    // noticeVO.
                    i.putExtra("FROM_TYPE", "0");
                    i.putExtra("noticeVO", noticeVO);
                    context.startActivity(i);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passed as the item click callback to every MemberParentPopupWindow created here.
     */
    View.OnClickListener itemsOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case 0:
                    break;
            }
        }
    };


    /**
     * Caches the views of a group row so that rebinding skips findViewById. It is stored as a view
     * tag under the position-offset key.
     */
    private static class ViewHolder
    {
        ImageView checkBox;
        RelativeLayout itemView;
        TextView name;
        TextView content;
        TextView groupMsg;
        LinearLayout topView;
        ImageView topViewIcon;
        TextView topViewText;
        TextView memberdian;
        ImageView  class_name_imageview;
        TextView item_class_value2;
    }

    /**
     * Caches the views of a member row. content is the call button (item_child_tel) and msg is the
     * message button.
     */
    private static class ViewHolderChild
    {
        ImageView checkBox;
        ImageView avatar;
        TextView name;
        TextView content;
        TextView msg;
    }


}
