package com.Tortavex.ikuihuaparent.view.swipemenulistview;

/**
 * 为 SwipeMenuListView 的每一行建立左滑菜单。
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
