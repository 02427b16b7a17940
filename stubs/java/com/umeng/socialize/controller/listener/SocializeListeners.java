// Stand-in for Umeng social: the listener interfaces of sign-in, user info and the share board.
package com.umeng.socialize.controller.listener;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

	/** Sign-in (authorisation) result. */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	/** User info of a signed-in platform account; info is null when there is none. */
	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}

	/** Share result (passed along to a custom platform's click listener). */
	public interface SnsPostListener {
	}

	public interface OnSnsPlatformClickListener {
		void onClick(Context context, SocializeEntity entity, SnsPostListener listener);
	}
}
