/*
 * Shows either the viewing history or the favorites list, both loaded through DataHelper from the
 * content resolver, and chooses between them by the "flag" string extra read at creation. Each
 * resume reloads the chosen list, sets the title and installs a new HistoryAdapter, hiding the
 * remove icon when the list is empty. Tapping a row opens a FavoriteDialog or HistoryDialog, and
 * the remove icon opens a DeleteDialog; each is given mHandler. The handler acts on the row stored
 * in listItemClickedPosition against historyList or favoriteList as last loaded, then reloads the
 * list so the screen matches the stored data.
 */
package com.demo.YoutubeDownloader;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.YoutubeDownloader.YoutubeAPI.VideoInfo;
import com.demo.YoutubeDownloader.adapter.HistoryAdapter;
import com.demo.YoutubeDownloader.ads.Flurry;
import com.demo.YoutubeDownloader.ads.UMeng;
import com.demo.YoutubeDownloader.help.DataHelper;
import com.demo.YoutubeDownloader.view.DeleteDialog;
import com.demo.YoutubeDownloader.view.FavoriteDialog;
import com.demo.YoutubeDownloader.view.HistoryDialog;
import com.funny.video.downloader.R;
import com.vungle.publisher.VunglePub;

import java.util.List;

public class LibraryActivity extends Activity {

	public static final String VIDEO_KEY = "video_key";
	/**
	 * Message codes for mHandler. Only MSG_DELETE, MSG_ADDTOFAVORITE and MSG_CLEARALL have cases
	 * there; any other code reaches the default branch and does nothing.
	 */
	public static final int MSG_NONE = -1;
	public static final int MSG_DOWNLOAD = 20;
	public static final int MSG_PLAY = 21;
	public static final int MSG_DELETE = 22;
	public static final int MSG_ADDTOFAVORITE = 23;
	public static final int MSG_CLEARALL = 24;
	private ListView listViewContent;
	private TextView textViewTitle;

	private DataHelper mDataHelper;

	/**
	 * Selects the mode: "favorite" shows favorites, and setActivityModel treats every other value
	 * as history.
	 */
	private String model = "";

	final VunglePub vunglePub = VunglePub.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode is read first so it is set before onResume builds the list.
		getModelFromIntent();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.histroy);
		// Views must be looked up before initData, because setListenerToView attaches listeners to
		// them.
		bundleView();
		mDataHelper = new DataHelper();
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		vunglePub.onPause();
		UMeng.onPauseSession(LibraryActivity.this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so changes made while another screen was in front
		// appear here.
		setActivityModel(model);
		vunglePub.onResume();
		UMeng.onResumeSession(LibraryActivity.this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Flurry.onStartSession(LibraryActivity.this);
	}
	
	@Override
	protected void onStop() {
        super.onStop();
        Flurry.onEndSession(LibraryActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		DataHelper.deleteEmptyData(getContentResolver());
		super.onDestroy();
	}

	private void initData() {
		initListData();
		setListenerToView();
	}

	private List<VideoInfo> historyList;

	private List<VideoInfo> favoriteList;

	private void initListData() {
		historyList = mDataHelper.queryHistoryDetail(getContentResolver());
	}

	private void setActivityModel(String model) {
		// For example, flag "favorite" sets the favorites title and queries favorites, while flag
		// "history" or any other string falls to the else branch and queries history.
		if (model.equals("favorite")) {
			setModel(R.drawable.menu_myfavorite, R.string.title_favorite,
					R.drawable.favorite_myfavorite, R.drawable.menu_history,
					R.drawable.history_bottom_bt_selected,
					R.drawable.history_bottom_bg);
			favoriteList = mDataHelper.queryFavoriteDetail(getContentResolver());
			// Both branches install the same adapter. For an empty list, the empty view registered
			// in bundleView is shown instead, and the remove icon is hidden because there is
			// nothing to clear.
			if (favoriteList.size() == 0) {
				mHistoryAdapter = new HistoryAdapter(this, favoriteList, 1);
				listViewContent.setAdapter(mHistoryAdapter);
				mIvRemove.setVisibility(View.GONE);
			} else {
				mIvRemove.setVisibility(View.VISIBLE);
				listViewContent.setVisibility(View.VISIBLE);
				mHistoryAdapter = new HistoryAdapter(this, favoriteList, 1);
				listViewContent.setAdapter(mHistoryAdapter);
			}
		} else {
			setModel(R.drawable.menu_history, R.string.title_history,
					R.drawable.menu_myfavorite, R.drawable.history_history_icon,
					R.drawable.history_bottom_bg,
					R.drawable.history_bottom_bt_selected);
			historyList = mDataHelper.queryHistoryDetail(getContentResolver());
			if (historyList.size() == 0) {
				mHistoryAdapter = new HistoryAdapter(this, historyList, 0);
				listViewContent.setAdapter(mHistoryAdapter);
				mIvRemove.setVisibility(View.GONE);
			} else {
				mIvRemove.setVisibility(View.VISIBLE);
				listViewContent.setVisibility(View.VISIBLE);
				mHistoryAdapter = new HistoryAdapter(this, historyList, 0);
				listViewContent.setAdapter(mHistoryAdapter);
			}
		}
	}

	private HistoryAdapter mHistoryAdapter;
	private ImageView mIvBack;
	private ImageView mIvRemove;

	private void bundleView() {
		textViewTitle = (TextView) findViewById(R.id.title);
		listViewContent = (ListView) findViewById(R.id.ListView01);
		// A ListView shows this view in place of the rows whenever its adapter has zero items.
		listViewContent.setEmptyView(findViewById(R.id.empty));
		// A transparent cache colour hint keeps the list from drawing a solid colour behind rows
		// while scrolling.
		listViewContent.setCacheColorHint(Color.TRANSPARENT);
		mIvBack = (ImageView) findViewById(R.id.iv_back);

		mIvRemove = (ImageView) findViewById(R.id.iv_remove);
	}

	// Only the title is applied; the other resource ids are unused.
	private void setModel(int iconID, int nameID, int favoriteID, int historyID,
			int lnlFavoriteID, int lnlHistoryID) {
		textViewTitle.setText(nameID);
	}
	
	private void setListenerToView() {
		listViewContent.setOnItemClickListener(mOnItemClickListener);
		mIvBack.setOnClickListener(mOnClickListener);
		mIvRemove.setOnClickListener(mOnClickListener);
	}

	private final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				onHandleBack();
				break;
			case R.id.iv_remove:
				onHandleRemove();
				break;
			default:
				break;
			}
		}
	};

	private void onHandleBack() {
		finish();
	}

	private void onHandleRemove() {
		DeleteDialog dialog;
		// Only the title and summary differ by mode. MSG_CLEARALL is passed as the confirm code,
		// and the handler then clears whichever list the mode selects.
		if (model.equals("favorite")) {
			dialog = new DeleteDialog(this, R.style.Dialog,
					getString(R.string.dialog_favorite_title),
					getString(R.string.dialog_favorite_summary), mHandler,
					MSG_CLEARALL, MSG_NONE);
		} else {
			dialog = new DeleteDialog(this, R.style.Dialog,
					getString(R.string.dialog_history_title),
					getString(R.string.dialog_history_summary), mHandler,
					MSG_CLEARALL, MSG_NONE);
		}
		// Any exception from show is caught and ignored, leaving the screen unchanged.
		try {
			dialog.show();
		} catch (Exception e) {
		}
	}

	private final OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Dialog mDialog;
			if (model.equals("favorite")) {
				mDialog = new FavoriteDialog(LibraryActivity.this,
						R.style.Dialog, "favorite", favoriteList, position,
						mHandler);
			} else {
				// Favorite status is looked up when the row is clicked, so the dialog reflects the
				// current stored state rather than the state when the list was loaded.
				boolean isInFavorite = DataHelper.isInFavorite(
						getContentResolver(), historyList.get(position).vidKey);
				mDialog = new HistoryDialog(LibraryActivity.this,
						R.style.Dialog, "history",
						historyList, position, mHandler, isInFavorite);
			}
			// The handler reads this later to find which row a dialog action applies to.
			listItemClickedPosition = position;
			mDialog.show();
		}

	};

	private int listItemClickedPosition = 0;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DELETE:
				// The history branch here needs model to equal "history" exactly. Every other
				// value, not just "favorite", takes the favorite branch.
				if (model.equals("history")) {
					DataHelper.deleteSingleHistory(getContentResolver(),
							historyList.get(listItemClickedPosition).vidKey);
					// Reloading replaces historyList and the adapter, so later positions index the
					// list without the deleted row.
					setActivityModel("history");
				} else {
					DataHelper.deleteSingleFavorite(getContentResolver(),
							favoriteList.get(listItemClickedPosition).vidKey);
					setActivityModel("favorite");
				}
				break;
			case MSG_ADDTOFAVORITE:
				handleAddToFavorite();
				break;
			case MSG_CLEARALL:
				clearDataByModel();
				break;
			default:
				break;
			}
		}
	};

	private void handleAddToFavorite() {
		// The row is read from historyList, so this action assumes the dialog was opened in
		// history mode. It toggles: a video already in favorites is removed, and otherwise it is
		// marked with 1.
		VideoInfo videoInfo = historyList.get(listItemClickedPosition);
		if (DataHelper.isInFavorite(getContentResolver(), videoInfo.vidKey)) {
			DataHelper.deleteSingleFavorite(getContentResolver(), videoInfo.vidKey);
			Toast.makeText(this, "remove from favorite success",
					Toast.LENGTH_SHORT).show();
		} else {
			DataHelper.updateFavorite(getContentResolver(), videoInfo.vidKey, 1);
			Toast.makeText(this, "add to favorite success", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void clearDataByModel() {
		if (model.equals("favorite")) {
			// After clearing, the reload finds an empty list, so the empty view appears and the
			// remove icon is hidden.
			mDataHelper.deleteFavorite(getContentResolver());
			setActivityModel("favorite");
		} else {
			mDataHelper.deleteHistory(getContentResolver());
			setActivityModel("history");
		}
	}

	private void getModelFromIntent() {
		if (getIntent() != null) {
			// The "flag" extra becomes the mode string that every branch on model compares
			// against.
			model = getIntent().getExtras().getString("flag");
		}
	}

}
