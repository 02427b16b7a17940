// Stand-in for Umeng social: hands out the social service (share and QQ/WeChat sign-in) for a descriptor.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService(descriptor);
	}
}
