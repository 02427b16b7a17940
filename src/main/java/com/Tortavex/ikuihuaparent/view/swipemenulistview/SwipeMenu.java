package com.Tortavex.ikuihuaparent.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的左滑菜单，菜单项从左到右排列。
 */
public class SwipeMenu {

	final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
