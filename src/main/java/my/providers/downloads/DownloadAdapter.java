/*
 * Shows the downloads table as an expandable list grouped by day. buildGroups walks the cursor
 * once and records, for each nonempty DateSorter bin, the row positions that fall in it. Every
 * child accessor then moves the one shared cursor through moveCursorToChildPosition, so a caller
 * must read what getChild returns before calling into the adapter again. A content change
 * requeries the cursor, whose data-set observer rebuilds the groups and notifies the list, while
 * invalidation empties them. getChildView turns the status and byte columns into a title and a
 * status line.
 */
package my.providers.downloads;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DateSorter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.funny.video.downloader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cursor's rows grouped by day (DateSorter on lastmod). Groups and children are positions in
 * the one cursor, which the methods below move. Each row view carries its group and child position
 * as tags (R.layout.history_header, R.layout.download_item; the child is -1 on a group row).
 */
public class DownloadAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private final Cursor mCursor;
	private final int mDateIndex;
	private final int mIdIndex;
	private final int mTitleIndex;
	private final int mStatusIndex;
	private final int mTotalIndex;
	private final int mCurrentIndex;
	private final DateSorter mDateSorter;
	/** DateSorter bin of each group, and the cursor positions of its rows. */
	private final List<Integer> mGroupBins = new ArrayList<Integer>();
	private final List<List<Integer>> mGroupRows = new ArrayList<List<Integer>>();

	public DownloadAdapter(Context context, Cursor cursor, int lastmodColumn) {
		mContext = context;
		mCursor = cursor;
		mDateIndex = lastmodColumn;
		// Each lookup throws IllegalArgumentException if its column is missing, so the cursor's
		// projection must include all five; the lastmod index comes from the caller instead.
		mIdIndex = cursor.getColumnIndexOrThrow("_id");
		mTitleIndex = cursor.getColumnIndexOrThrow("title");
		mStatusIndex = cursor.getColumnIndexOrThrow("status");
		mTotalIndex = cursor.getColumnIndexOrThrow("total_bytes");
		mCurrentIndex = cursor.getColumnIndexOrThrow("current_bytes");
		mDateSorter = new DateSorter(context);
		buildGroups();
		// A change of the rows requeries the cursor, which then rebuilds the groups.
		cursor.registerContentObserver(new ContentObserver(new Handler(context.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				// The observer's handler is on the main looper, so this runs on the UI thread,
				// where the list also reads the groups; a closed cursor is not requeried.
				if (!mCursor.isClosed()) {
					mCursor.requery();
				}
			}
		});
		cursor.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				buildGroups();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				mGroupBins.clear();
				mGroupRows.clear();
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Bins keep cursor order within a day. Example: positions 0 and 2 in bin 0 and position 1 in
	 * bin 3 give mGroupBins [0, 3] and mGroupRows [[0, 2], [1]]. Empty bins leave no group, so
	 * group numbers are not bin numbers. The cursor ends past its last row.
	 */
	private void buildGroups() {
		mGroupBins.clear();
		mGroupRows.clear();
		List<List<Integer>> bins = new ArrayList<List<Integer>>();
		for (int i = 0; i < DateSorter.DAY_COUNT; i++) {
			bins.add(new ArrayList<Integer>());
		}
		if (mCursor.moveToFirst()) {
			do {
				// lastmod is read as a long and handed to DateSorter, which picks the bin index.
				bins.get(mDateSorter.getIndex(mCursor.getLong(mDateIndex))).add(mCursor.getPosition());
			} while (mCursor.moveToNext());
		}
		for (int i = 0; i < DateSorter.DAY_COUNT; i++) {
			if (!bins.get(i).isEmpty()) {
				mGroupBins.add(i);
				mGroupRows.add(bins.get(i));
			}
		}
	}

	/**
	 * @return false when there is no such row; the cursor is then left where it was
	 */
	public boolean moveCursorToChildPosition(int groupPosition, int childPosition) {
		if (groupPosition < 0 || groupPosition >= mGroupRows.size()) {
			return false;
		}
		List<Integer> rows = mGroupRows.get(groupPosition);
		if (childPosition < 0 || childPosition >= rows.size()) {
			return false;
		}
		// moveToPosition can still fail if the stored position lies beyond a cursor that has
		// shrunk before the groups were rebuilt.
		return mCursor.moveToPosition(rows.get(childPosition));
	}

	/**
	 * @return the group of the row with this _id, with the cursor left on that row, or -1
	 */
	public int groupFromChildId(long id) {
		// Scans every grouped row in turn; when no row matches, -1 is returned with the cursor on
		// the last row tried.
		for (int group = 0; group < mGroupRows.size(); group++) {
			for (int position : mGroupRows.get(group)) {
				if (mCursor.moveToPosition(position) && mCursor.getLong(mIdIndex) == id) {
					return group;
				}
			}
		}
		return -1;
	}

	/**
	 * @return the string resource describing an error status
	 */
	public static int getErrorText(int status) {
		switch (status) {
			case Downloads.STATUS_CANCELED:
				return R.string.download_error_canceled;
			case Downloads.STATUS_FILE_ERROR:
				return R.string.download_error_file;
			case Downloads.STATUS_HTTP_DATA_ERROR:
				return R.string.download_error_network;
			case Downloads.STATUS_UNKNOWN_ERROR:
				return R.string.download_error_unknown;
			default:
				// the server's own error codes, and answers that are no file
				return R.string.download_error_http;
		}
	}

	@Override
	public int getGroupCount() {
		return mGroupRows.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupRows.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDateSorter.getLabel(mGroupBins.get(groupPosition));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The cursor itself is the child, positioned on the row; out-of-range positions return it
		// unmoved.
		moveCursorToChildPosition(groupPosition, childPosition);
		return mCursor;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The bin index serves as the group id. It is distinct per group and unchanged across
		// rebuilds while that day still has rows, which, together with the _id child ids, backs
		// hasStableIds.
		return mGroupBins.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if (!moveCursorToChildPosition(groupPosition, childPosition)) {
			return -1;
		}
		return mCursor.getLong(mIdIndex);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_header, parent, false);
		}
		TextView label = (TextView) convertView.findViewById(R.id.history_header_label);
		label.setText(mDateSorter.getLabel(mGroupBins.get(groupPosition)));
		convertView.setTag(R.layout.history_header, Integer.valueOf(groupPosition));
		// -1 in the child tag marks a header row and tells it apart from a child view.
		convertView.setTag(R.layout.download_item, Integer.valueOf(-1));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_item, parent, false);
		}
		convertView.setTag(R.layout.history_header, Integer.valueOf(groupPosition));
		convertView.setTag(R.layout.download_item, Integer.valueOf(childPosition));
		// Must come before the column reads below, which take whatever row the cursor is on.
		moveCursorToChildPosition(groupPosition, childPosition);

		TextView title = (TextView) convertView.findViewById(R.id.download_title);
		String text = mCursor.getString(mTitleIndex);
		if (text == null || text.length() == 0) {
			title.setText(R.string.download_unknown_filename);
		} else {
			title.setText(text);
		}

		TextView status = (TextView) convertView.findViewById(R.id.download_status);
		int value = mCursor.getInt(mStatusIndex);
		// Checked in the order success, error, running; any other status shows as pending.
		if (Downloads.isStatusSuccess(value)) {
			status.setText(R.string.download_status_success);
		} else if (Downloads.isStatusError(value)) {
			status.setText(getErrorText(value));
		} else if (value == Downloads.STATUS_RUNNING) {
			long current = mCursor.getLong(mCurrentIndex);
			long total = mCursor.getLong(mTotalIndex);
			String currentText = Formatter.formatFileSize(mContext, current);
			// total_bytes defaults to -1 in the provider's table, so an unknown size shows only
			// the bytes received, without the total.
			if (total > 0) {
				status.setText(mContext.getString(R.string.download_status_running, currentText,
						Formatter.formatFileSize(mContext, total)));
			} else {
				status.setText(currentText);
			}
		} else {
			status.setText(R.string.download_status_pending);
		}
		return convertView;
	}
}
