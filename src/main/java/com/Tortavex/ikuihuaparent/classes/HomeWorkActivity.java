/*
 * Hosts HomeworkFragment under a header that has back, add and mark-all-read buttons. The add
 * button opens ZonePublishActivity with FROM_TYPE "3" and is hidden for user types "2" and "4".
 * The mark-all-read button is hidden for type "1". It toggles a popup, and tapping the popup calls
 * ApiWorkAsRead. Success broadcasts CLASS_HOMEWORK_REFRESH_NOTICE with AllRead = 1. popupWindow is
 * a static shared across instances, while ownPopupWindow keeps this instance's popup, so cleanup
 * only releases its own.
 */
package com.Tortavex.ikuihuaparent.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.Tortavex.ikuihuaparent.comm.Constant;
import com.Tortavex.ikuihuaparent.fragment.HomeworkFragment;
import com.Tortavex.ikuihuaparent.utils.CommonUtils;
import com.Tortavex.ikuihuaparent.utils.LogUtil;
import com.Tortavex.ikuihuaparent.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zj.wisdomcampus.R;

import org.json.JSONObject;

public class HomeWorkActivity extends FragmentActivity {
    private RelativeLayout layout_back;
    private ImageView add_homework_image, remove_all_red_btn;
    /**
     * Public and static, so it can be reached without an activity reference. Each onCreate
     * overwrites it.
     */
    public static PopupWindow popupWindow;
    private PopupWindow ownPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_work_layout);
        HomeworkFragment homeworkFragment = new HomeworkFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace keeps a single fragment in the container.
        ft.replace(R.id.home_work_fragment, homeworkFragment);
        ft.commit();
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        add_homework_image = (ImageView) findViewById(R.id.add_homework_image);
        if (MyApplication.USER_INFO.getUserType() != null) {
            if ("2".equals(MyApplication.USER_INFO.getUserType()) || "4".equals(MyApplication.USER_INFO.getUserType()))
                add_homework_image.setVisibility(View.GONE);
        }
        remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
        if (MyApplication.USER_INFO.getUserType() != null && "1".equals(MyApplication.USER_INFO.getUserType())) {
            remove_all_red_btn.setVisibility(View.GONE);
        } else {
            remove_all_red_btn.setVisibility(View.VISIBLE);
        }
        add_homework_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent4 = new Intent();
                intent4.setClass(HomeWorkActivity.this, ZonePublishActivity.class);
                intent4.putExtra("FROM_TYPE", "3");
                startActivity(intent4);
            }
        });
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the request starts, so the user cannot tap it
                // twice.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                apiMarkAsRead();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ownPopupWindow = popupWindow;
        popupWindow.setOutsideTouchable(true);
        // This overrides the true passed to the constructor. Touches outside the popup reach the
        // activity, where onTouchEvent dismisses it.
        popupWindow.setFocusable(false);
        remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Drops the popup just below the button, 30 pixels lower.
                    popupWindow.showAsDropDown(v, 0, 30);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        if (ownPopupWindow != null && ownPopupWindow.isShowing()) {
            ownPopupWindow.dismiss();
        }
        // The static is cleared only if it still points at this instance's popup, so a newer
        // instance's popup is left in place.
        if (popupWindow == ownPopupWindow) {
            popupWindow = null;
        }
        ownPopupWindow = null;
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // A touch that closes the popup is consumed and not passed on.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    public void apiMarkAsRead() {
        String url = Constant.BASE_URL + "Api_V2/AppCloudWork/ApiWorkAsRead";
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    boolean hasError = jsonObject.getBoolean("HasError");
                    if (hasError) {
                        LogUtil.showToast(HomeWorkActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        // Receivers registered for this action are told that everything was marked
                        // read through the AllRead = 1 extra.
                        Intent intent = new Intent("CLASS_HOMEWORK_REFRESH_NOTICE");
                        intent.putExtra("AllRead", 1);
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }
}
