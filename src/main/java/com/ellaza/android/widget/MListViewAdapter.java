package com.ellaza.android.widget;

import android.widget.BaseAdapter;

/**
 * Adapter of an MListView: rows come from getView, notifyDataSetChanged rebuilds them.
 */
public abstract class MListViewAdapter extends BaseAdapter {
}
