/*
 * AppActivity calls viewWillAppear and viewWillDisappear when a page is pushed or gone back to,
 * and viewDidAppear when the switch ends. It sends lifecycle calls, keys and activity results only
 * to the current page, and onReceiveData and onLocationChanged to every stacked page.
 * onProviderResponse receives the page's position as mapView and the request id as action.
 */
package com.ellaza.android.model;

import android.content.Intent;
import android.location.Location;
import android.view.KeyEvent;

/**
 * The hooks the page host calls on a page (BasePage gives them defaults).
 */
public interface PageInterface {
	void onLocationChanged(Location location);
	void onRestart();
	void onResume();
	void onPause();
	void onDestroy();
	void onReceiveData(int mapView, int action, Object data);
	boolean onKeyDown(int keyCode, KeyEvent event);
	int getMyViewPosition();
	void viewWillAppear(int action);
	void viewDidAppear(int action);
	void viewWillDisappear(int action);
	void viewDidDisappear(int action);
	void setFilterObj(int action, FilterObj object);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onProviderResponse(int mapView, int action, ProviderResult result);
	void cancelProgress();
	void onCommandReceive(CommandInfo info);
}
