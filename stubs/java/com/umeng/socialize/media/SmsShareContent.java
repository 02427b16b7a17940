// Stand-in for Umeng social: the content shared to SMS.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsShareContent extends BaseShareContent {

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.SMS;
	}
}
