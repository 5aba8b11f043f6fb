/*
 * Rows are recreated from the adapter whenever the adapter, its data or the click listener
 * changes. Each rebuild discards every row view and calls getView with no view to reuse.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * A vertical list that builds one row per adapter item and rebuilds them when the adapter's data
 * changes. It is no AdapterView, so it takes an OnClickListener of its own; once an
 * OnItemClickListener is set, a row tap goes to it (with a null parent).
 */
public class MListView extends LinearLayout {

	private MListViewAdapter adapter;

	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Both a change and an invalidation rebuild every row; there is no partial update.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			buildRows();
		}

		@Override
		public void onInvalidated() {
			buildRows();
		}
	};

	public MListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(MListViewAdapter adapter) {
		// Unregistering the old adapter stops its data changes from rebuilding this view after it
		// has been replaced.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		buildRows();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
		// Rows built earlier carry no handler or the old one, so they are rebuilt to attach the
		// new listener.
		buildRows();
	}

	private void buildRows() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0, count = adapter.getCount(); i < count; i++) {
			View row = adapter.getView(i, null, this);
			// Copied into a final local so each click handler keeps its own row index.
			final int position = i;
			if (itemClickListener != null) {
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onItemClick(null, v, position,
								adapter.getItemId(position));
					}
				});
			}
			addView(row);
		}
	}
}
