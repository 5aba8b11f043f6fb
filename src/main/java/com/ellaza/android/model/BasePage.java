/*
 * Serves as the base class for the app's pages. Each page keeps its context, root view, host
 * ActivityInterface and an optional parent page. It forwards title and progress-dialog calls to
 * the host with its own view. Every callback has an empty or null default, so subclasses override
 * only the events they handle.
 */
package com.ellaza.android.model;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;

public abstract class BasePage implements PageInterface {

	/**
	 * Stays null when the three-argument constructor is used, so getParent can return null.
	 */
	private BasePage parentPage;

	private ActivityInterface pageActivity;
	
	private Context pageContext;
	
	private View pageView;

	public BasePage(Context context, View view, ActivityInterface activity) {
		this.pageContext = context;
		this.pageActivity = activity;
		this.pageView = view;
	}

	public BasePage(Context context, View view, ActivityInterface activity, BasePage parentPage) {
		this.pageContext = context;
		this.parentPage = parentPage;
		this.pageActivity = activity;
		this.pageView = view;
	}

	/**
	 * Resolves the string through the page context's resources, so it needs the context given at
	 * construction.
	 */
	public final String getString(int resId) {
		return pageContext.getResources().getString(resId);
	}
	
	/**
	 * Passes this page's own view so the host sets the title of this page and not the current one.
	 */
	public final void setTitle(int resId) {
		pageActivity.setTitle(pageView, resId);
	}
	
	public final void setTitleCustomView(View customView) {
		pageActivity.setTitleCustomView(pageView, customView);
	}

	public final BasePage getParent() {
		return parentPage;
	}

	public void goBack() {}

	public void onLocationChanged(Location location) {}

	public void onRestart() {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
	public void onReceiveData(int mapView, int action, Object data) {}
	/**
	 * By default the key is reported as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {return false;}
	public int getMyViewPosition() {return 0;}
	public void viewWillAppear(int action) {}
	public void viewDidAppear(int action) {}
	public void viewWillDisappear(int action) {}
	public void viewDidDisappear(int action) {}
	public void setFilterObj(int action, FilterObj object) {}
	/**
	 * The defaults return null: no filter, no restore data and no page data unless a subclass
	 * supplies them.
	 */
	public FilterObj getFilterObj() {return null;}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	public void onProviderResponse(int mapView, int action, ProviderResult result) {}
	public void onReadResponse(int mapView, int action) {}
	/**
	 * The default only hides the host's progress dialog; subclasses that override it replace this.
	 */
	public void cancelProgress() {pageActivity.hideProgressDialog();}
	public PageRestoreData getRestoreData() {return null;}
	public void onRestoreData(PageRestoreData data) {}
	public void onPerformAction() {}
	public Object getPageData() {return null;}
	/**
	 * Returns false by default, so voice commands are not handled.
	 */
	public boolean onVoiceCommand(String command) {return false;}
	public void onCommandReceive(CommandInfo info) {}
}
