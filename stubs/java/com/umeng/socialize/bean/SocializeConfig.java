// Stand-in for Umeng social: the service's settings (platforms shown on the share board, SSO handlers).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	List<SHARE_MEDIA> platforms = Arrays.asList(SHARE_MEDIA.values());

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = Arrays.asList(platforms);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	/** The stand-in's sign-in answers without leaving the app, so no handler waits for an activity result. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
