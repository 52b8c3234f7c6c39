// Stand-in for the promotion library's quit dialog click listener.
package com.service.promotion.ui.quitpromote;

public interface QuitDialogClickListener {
	void onLeftBtnClick();

	void onMiddleReserveClick();

	void onRightBtnClick();

	void onCenterAdsReserveClick();
}
