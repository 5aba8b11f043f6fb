/*
 * Declares the contract a host activity offers to its pages. It covers moving between pages by
 * action, position and FilterObj, with optional animations, and sending data to a page. It also
 * covers progress dialogs, alerts, custom dialogs and the soft keyboard. Login, register, logout
 * and version checks each return a MyHttpHandler. BasePage keeps one of these and sends its title
 * and progress-dialog calls through it, passing its own view so the host knows which page is
 * meant.
 */
package com.ellaza.android.model;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;

import com.ellaza.android.net.MyHttpHandler;

import java.util.ArrayList;

public interface ActivityInterface {
	/**
	 * finish, getWindowManager and startActivityForResult match public methods of
	 * android.app.Activity, so an Activity implementing this interface gets them by inheritance.
	 */
	void finish();
	
	void showPage(int action, int position, FilterObj obj);
	
	void showPage(int action, int position, FilterObj obj, int flag);
	
	void showPrevious(FilterObj obj);
	
	void showPrevious(int action, int position, FilterObj obj);
	
	void showJumpPrevious(int action, int position, FilterObj obj);
	
	/**
	 * Same as the four-argument navigation calls, but the caller supplies the entering and leaving
	 * animations.
	 */
	void showPage(int action, int position, FilterObj obj, Animation inAnim, Animation outAnim);
	
	void showPrevious(int action, int position, FilterObj obj, Animation inAnim, Animation outAnim);
	
	void showJumpPrevious(int action, int position, FilterObj obj, Animation inAnim, Animation outAnim);
	
	void onSendData(int mapView, int action, Object data);
	
	WindowManager getWindowManager();
	
	int getScreenWidth();
	
	int getScreenHeight();
	
	void tel(String phone);
	
	PageObject getCurrentPageObj();
	
	int getCurrentPageIndex();
	
	ArrayList<PageObject> getPageArrays();
	
	MyHttpHandler checkVersion(int action);
	
	int getVersionCode();
	
	String getVersion();
	
	MyHttpHandler doLogin(int action, UserInfo info);
	
	MyHttpHandler doRegister(int action, UserInfo info);
	
	UserInfo getUserInfo();
	
	boolean canExit();
	
	ArrayList<PageObject> getPages();
	
	void hideSoftInput(EditText editText);
	
	void showSoftInput(EditText editText);
	
	void checkBaseDataDownLoad(boolean justForce);
	
	void showProgressDialog(int action);
	
	/**
	 * The handler overloads pair the dialog with a request, so the host can link the dialog to
	 * that handler.
	 */
	void showProgressDialog(MyHttpHandler handler, int action);
	
	void showProgressDialog(MyHttpHandler handler, int action, boolean canCancel);
	
	void showProgressDialog(MyHttpHandler handler, String title, String message);
	
	void hideProgressDialog();
	
	void showAlert(String message);
	
	void showAlert(int id);
	
	MyHttpHandler doLoginOut(int action);
	
	Location getMyLocation();
	
	void onLocationChanged(Location location);
	
	void startAitalk();
	
	void onRelease();
	
	void cancelAitalk();
	
	boolean checkNetworkState();
	
	void startActivityForResult(Intent intent, int requestCode);
	
	PageObject getPageObjByPos(int position);
	
	void showDialog(String title, String message, 
			String left, String right, OnDialogListener listener);
	
	void showDialog(int id, int action, String title, String message, 
			String left, String right, OnDialogListener listener);
	
	/**
	 * The trailing flag is an extra argument beyond the id-and-action overload; this interface
	 * gives it no meaning.
	 */
	void showDialog(int id, int action, String title, String message, 
			String left, String right, OnDialogListener listener, int flag);
	
	void onNewVersionUpdate(VersionInfo info);
	
	/**
	 * pageView names the page whose title is set, since several pages can be held at once.
	 */
	void setTitle(View pageView, int titleId);
	
	void setTitleCustomView(View pageView, View customView);
	
	/**
	 * isUserKey lets the host tell a user key press from a programmatic pop.
	 */
	void popPage(int action, int position, FilterObj obj, boolean isUserKey);
}
