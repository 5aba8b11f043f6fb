/*
 * Request-id callbacks for provider answers: a final result and read progress.
 */
package com.ellaza.android.model;

public interface OnProviderListener {
	void onProviderResponse(int requestId, int resultCode, ProviderResult result);

	void onReadResponse(int requestId, int readLen);
}
