/*
 * Three values, matching the three methods of TaskHost.Callback.
 */
package cn.zenrevik.autosdk;

/**
 * The request states a NotifyTask reports.
 */
enum NotifyState {
	NOTIFY_START, NOTIFY_FAILED, NOTIFY_FINISH
}
