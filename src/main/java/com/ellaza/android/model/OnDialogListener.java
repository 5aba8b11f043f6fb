/*
 * Both methods get back the id and action that were passed to showDialog.
 */
package com.ellaza.android.model;

/**
 * Answer of the host's two-button dialog: the left button is ok, the right one or a cancel is
 * cancel.
 */
public interface OnDialogListener {
	void onOk(int id, int action);

	void onCancel(int id, int action);
}
