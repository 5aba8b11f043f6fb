/*
 * Holds a request's callback and opaque token plus a cancelled flag. Callback receives start with
 * a request id, failure and finish, each handed the host and the token back.
 */
package cn.zenrevik.autosdk;

/**
 * A request whose state changes NotifyTask reports to its callback, unless it was cancelled.
 */
class TaskHost {
	boolean cancelled;
	Object token;
	Callback callback;

	TaskHost(Callback callback, Object token) {
		this.callback = callback;
		this.token = token;
	}

	interface Callback {
		void onNotifyStart(TaskHost host, int requestId, Object token);

		void onNotifyFailed(TaskHost host, Object token);

		void onNotifyFinish(TaskHost host, Object token);
	}
}
