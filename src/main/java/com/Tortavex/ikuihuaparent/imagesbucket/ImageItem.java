/*
 * Serializable image path plus selection flag, so items can be passed between screens in an
 * Intent.
 */
package com.Tortavex.ikuihuaparent.imagesbucket;

import java.io.Serializable;

/**
 * 相册里的一张图片，在选图界面之间用 Intent 传递。
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图片文件路径 */
	public String imagePath;
	/** 是否已选中 */
	public boolean isSelected = false;
}
