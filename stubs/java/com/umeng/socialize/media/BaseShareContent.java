// Stand-in for Umeng social: what one platform shares (text, title, link, picture); the platform contents below extend it.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
	String content, title, targetUrl;
	UMImage image;

	/** The platform this content is shared to. */
	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "title=" + title + ", content=" + content + ", url=" + targetUrl + ", image=" + image;
	}
}
