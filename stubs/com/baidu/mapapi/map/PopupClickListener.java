package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu map SDK's PopupClickListener: told when a shown popup is clicked.
 */
public interface PopupClickListener {

	void onClickedPopup(int index);
}
