/*
 * Static feedback helpers: the three LogCat overloads return at once and print nothing, the
 * showTost variants show short toasts through the application context, and showToast with code
 * "1000" broadcasts CANCEL_PULL_DATA and then asks the user to log in again through a dialog.
 */
package com.Tortavex.ikuihuaparent.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zj.wisdomcampus.login.LoginActivity;
import com.zj.wisdomcampus.R;

/**
 * Log打印工具
 * 
 */
public class LogUtil {

	public static void LogCat(String str) {
		return;
	}
	public static void LogCat(String Tag,String str) {
		return;
	}
	public static void LogCat(String type,String Tag,String str) {
		return;
	}

	public static void showFailureTost() {
		Toast.makeText(MyApplication.getInstance().getmContext(),
				R.string.http_failure, Toast.LENGTH_SHORT).show();
	}

	public static void showTost(String msg) {
		// A null or empty message falls back to the http_failure string resource.
		if(msg==null||msg.isEmpty()) {
			Toast.makeText(MyApplication.getInstance().getmContext(),
					R.string.http_failure, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MyApplication.getInstance().getmContext(), msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void showTost(int resourceId) {
		Toast.makeText(MyApplication.getInstance().getmContext(), resourceId,
				Toast.LENGTH_SHORT).show();
	}



	public static void showToast(final Context context,String msg) {
		// Passes an empty code, so this overload always shows a toast and never the re-login
		// dialog.
		showToast(context, msg, "");
	}

    public static void showToast(final Context context,String msg, String code) {
        // The null check comes first, so a null code also takes the toast branch.
        if(code!=null&&code.equals("1000")) {
            Intent intent = new Intent();
            intent.setAction("CANCEL_PULL_DATA");
            context.sendBroadcast(intent);
            showTokenTip(context);
        } else {
            Toast.makeText(MyApplication.getInstance().getmContext(), msg,
                    Toast.LENGTH_SHORT).show();
        }
    }

	public static void showTokenTip(final Context context) {
		// The given context must be able to host a dialog, such as an Activity; the application
		// context used for the toasts cannot.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Not cancelable, so the only way out is the confirm button, which opens LoginActivity
		// with LostToken set to true.
		builder.setCancelable(false);
		builder.setMessage("认证失效,请重新登录?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(context, LoginActivity.class).putExtra("LostToken", true));
			}
		});
		builder.create().show();
	}
}
