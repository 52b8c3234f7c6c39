// Stand-in for the promotion library's quit dialog: shows the adapter's title background, default
// ad and three buttons (views built in code); each click dismisses and calls the listener.
package com.service.promotion.ui.quitpromote;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class NormalQuitDialog extends Dialog {
	public interface NormalQuitDialogResourceAdapter {
		int getTitleBgResId();

		String getMiddleButtonText();

		int getMiddleButtonReserveBgResId();

		String getMiddleButtonReserveText();

		int getMiddleButtonBgResId();

		String getLeftButtonText();

		int getLeftButtonBgResId();

		int getDefaultAdResourceId();

		int getCenterAdBgResId();

		String getRightButtonText();

		int getRightButtonBgResId();

		boolean outsidecancelable();

		boolean cancelable();

		int getTextColor();

		int getMiddleBtnTextColor();
	}

	private final NormalQuitDialogResourceAdapter mAdapter;
	private final QuitDialogClickListener mListener;

	public NormalQuitDialog(Context context, NormalQuitDialogResourceAdapter adapter, QuitDialogClickListener listener) {
		super(context);
		mAdapter = adapter;
		mListener = listener;
		setCancelable(adapter.cancelable());
		setCanceledOnTouchOutside(adapter.outsidecancelable());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		View title = new View(context);
		title.setBackgroundResource(mAdapter.getTitleBgResId());
		root.addView(title);

		ImageView ad = new ImageView(context);
		ad.setImageResource(mAdapter.getDefaultAdResourceId());
		ad.setBackgroundResource(mAdapter.getCenterAdBgResId());
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onCenterAdsReserveClick();
			}
		});
		root.addView(ad);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		Button left = addButton(buttons, mAdapter.getLeftButtonText(), mAdapter.getLeftButtonBgResId(), mAdapter.getTextColor());
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onLeftBtnClick();
			}
		});

		Button middle;
		if (mAdapter.getMiddleButtonText() == null) {
			middle = addButton(buttons, mAdapter.getMiddleButtonReserveText(), mAdapter.getMiddleButtonReserveBgResId(), mAdapter.getMiddleBtnTextColor());
		} else {
			middle = addButton(buttons, mAdapter.getMiddleButtonText(), mAdapter.getMiddleButtonBgResId(), mAdapter.getMiddleBtnTextColor());
		}
		middle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onMiddleReserveClick();
			}
		});

		Button right = addButton(buttons, mAdapter.getRightButtonText(), mAdapter.getRightButtonBgResId(), mAdapter.getTextColor());
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onRightBtnClick();
			}
		});

		root.addView(buttons);
		setContentView(root);
	}

	private Button addButton(LinearLayout parent, String text, int bgResId, int textColor) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setBackgroundResource(bgResId);
		button.setTextColor(textColor);
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}
}
