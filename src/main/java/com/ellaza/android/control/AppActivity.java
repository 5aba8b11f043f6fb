/*
 * Drives the page stack kept by AppBaseActivity: openPage and pushPage append a page and make it
 * current, and backTo moves currentPageIndex down. Both paths end in switchTo, which hands the
 * page's view to the animator. While a switch is under way, the animating flag makes new
 * navigation and BACK do nothing. The activity also owns a single progress dialog, an optional
 * location feed, and a logged-in UserInfo filled from the user service's answers.
 */
package com.ellaza.android.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.carnet.widget.ToastView;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.model.UserInfo;
import com.ellaza.android.model.VersionInfo;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.UserProvider;

import java.util.ArrayList;

/**
 * Activity hosting pages. The subclass sets the content view (holding the MViewAnimator) in its
 * onCreate; onFinishedInit follows once, before the first onResume, and there the subclass pushes
 * its root page. Pages are opened with showPage and left with showPrevious/showJumpPrevious;
 * BACK, lifecycle calls and activity results go to the current page, onSendData to every page of
 * the stack.
 */
public abstract class AppActivity extends AppBaseActivity implements
		ActivityInterface {

	/**
	 * Makes onPostCreate run onFinishedInit and the location start only once for this instance.
	 */
	private boolean finishedInit;

	/**
	 * Null until startLocation runs, which is why onDestroy checks it before removing updates.
	 */
	private LocationManager locationManager;

	private LocationListener locationListener;

	/**
	 * Latest fix, null until the first one arrives.
	 */
	private Location myLocation;

	/**
	 * At most one dialog at a time, because showProgress hides any earlier one first.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Set when a login answer carries a UserInfo and cleared by doLoginOut.
	 */
	private UserInfo userInfo;

	/**
	 * Builds the page shown at position.
	 */
	public abstract PageObject createPage(int position);

	public int getMainPosition() {
		return CConfigs.VIEW_POSITION_MAIN;
	}

	@Override
	public int getOutPosition() {
		return CConfigs.VIEW_POSITION_NONE;
	}

	/**
	 * Returns the same constant as getOutPosition.
	 */
	public int getNonePosition() {
		return CConfigs.VIEW_POSITION_NONE;
	}

	public int getViewNoneFlag() {
		return CConfigs.VIEW_FLAG_NONE;
	}

	public void onFinishedInit(int flag) {
	}

	/**
	 * With true, the host feeds location fixes to onLocationChanged.
	 */
	public boolean isUseLocation() {
		// Returning false by default means startLocation runs only in subclasses that override
		// this.
		return false;
	}

	@Override
	public boolean canExit() {
		return true;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!finishedInit) {
			finishedInit = true;
			// The flag passed is always getViewNoneFlag().
			onFinishedInit(getViewNoneFlag());
			// Location starts after onFinishedInit, so pages pushed there are already stacked when
			// fixes arrive.
			if (isUseLocation()) {
				startLocation();
			}
		}
	}

	// ------------------------------- pages -------------------------------

	public void pushPage(PageObject page, int flag, FilterObj obj) {
		// Read before currentPageIndex moves, so this is the page being covered.
		PageObject old = getPageObject();
		pageObjects.add(page);
		// The slot recorded here equals the new currentPageIndex.
		page.setIndex(pageObjects.size() - 1);
		// Unlike openPage, pushPage hands flag to both setFilterObj and viewWillAppear.
		page.getPage().setFilterObj(flag, obj);
		// The new page hears viewWillAppear before the covered page hears viewWillDisappear.
		page.getPage().viewWillAppear(flag);
		if (old != null) {
			old.getPage().viewWillDisappear(flag);
		}
		currentPageIndex = pageObjects.size() - 1;
		// No animations are given, so setDisplayedChild is told not to animate.
		switchTo(page, 0, flag, null, null);
	}

	@Override
	public void showPage(int action, int position, FilterObj obj) {
		// Goes through the animation overload with null animations, where action also becomes the
		// switch flag.
		showPage(action, position, obj, null, null);
	}

	@Override
	public void showPage(int action, int position, FilterObj obj, int flag) {
		openPage(action, position, obj, flag, null, null);
	}

	@Override
	public void showPage(int action, int position, FilterObj obj,
			Animation inAnim, Animation outAnim) {
		// action is passed twice, once as the page action and once as the switch flag.
		openPage(action, position, obj, action, inAnim, outAnim);
	}

	private void openPage(int action, int position, FilterObj obj, int flag,
			Animation inAnim, Animation outAnim) {
		// A request made during a switch is dropped, not queued.
		if (isAnimating()) {
			return;
		}
		// A null page leaves the stack and the screen unchanged.
		PageObject page = createPage(position);
		if (page == null) {
			return;
		}
		PageObject old = getPageObject();
		pageObjects.add(page);
		page.setIndex(pageObjects.size() - 1);
		// Here action, not flag, goes to setFilterObj and viewWillAppear, while flag only reaches
		// switchTo.
		page.getPage().setFilterObj(action, obj);
		page.getPage().viewWillAppear(action);
		if (old != null) {
			old.getPage().viewWillDisappear(action);
		}
		currentPageIndex = pageObjects.size() - 1;
		switchTo(page, 0, flag, inAnim, outAnim);
	}

	@Override
	public void showPrevious(FilterObj obj) {
		// The none flag stands in as the action.
		showPrevious(getViewNoneFlag(), getNonePosition(), obj);
	}

	@Override
	public void showPrevious(int action, int position, FilterObj obj) {
		showPrevious(action, position, obj, null, null);
	}

	/**
	 * One page back; position is not read.
	 */
	@Override
	public void showPrevious(int action, int position, FilterObj obj,
			Animation inAnim, Animation outAnim) {
		// With three pages and the current one at index 2, this goes back to index 1, while at the
		// root index -1 is ignored by backTo.
		backTo(action, currentPageIndex - 1, obj, inAnim, outAnim);
	}

	@Override
	public void showJumpPrevious(int action, int position, FilterObj obj) {
		showJumpPrevious(action, position, obj, null, null);
	}

	/**
	 * Back to the highest stacked page at position; every page above it is closed.
	 */
	@Override
	public void showJumpPrevious(int action, int position, FilterObj obj,
			Animation inAnim, Animation outAnim) {
		PageObject page = getPageObjByPos(position);
		// If the highest match is the current page itself, its index equals currentPageIndex and
		// backTo does nothing.
		if (page != null) {
			// indexOf finds the first occurrence, which is the matched page unless the same object
			// is stacked twice.
			backTo(action, pageObjects.indexOf(page), obj, inAnim, outAnim);
		}
	}

	/**
	 * Closes the current page at once, without animation.
	 */
	@Override
	public void popPage(int action, int position, FilterObj obj,
			boolean isUserKey) {
		// position and isUserKey are not read, and at the root the index is -1, so nothing
		// happens.
		backTo(action, currentPageIndex - 1, obj, null, null);
	}

	private void backTo(int action, int index, FilterObj obj,
			Animation inAnim, Animation outAnim) {
		// index < 0 means the root is current, and index >= currentPageIndex would not be a step
		// back, so both are refused, as is any call during a switch.
		if (isAnimating() || index < 0 || index >= currentPageIndex) {
			return;
		}
		// Captured before currentPageIndex moves, so this is the page leaving.
		PageObject old = getPageObject();
		PageObject page = pageObjects.get(index);
		// The index moves before the switch, so when it ends, onAnimationFinished removes every
		// view above this index.
		currentPageIndex = index;
		// the filter handed back comes after the page's own refresh, so what it shows stays
		page.getPage().viewWillAppear(action);
		page.getPage().setFilterObj(action, obj);
		old.getPage().viewWillDisappear(action);
		switchTo(page, 1, action, inAnim, outAnim);
	}

	/**
	 * Direction 1 tells PageAnimationListener to close the pages above the current one.
	 */
	private void switchTo(PageObject page, int direction, int flag,
			Animation inAnim, Animation outAnim) {
		// Set before the animator starts, so navigation and BACK are blocked from this point on.
		setAnimating(true);
		// The animations are set even when null, so animations from an earlier switch are not
		// reused.
		getViewAnimator().setInAnimation(inAnim);
		getViewAnimator().setOutAnimation(outAnim);
		// The switch animates only if at least one animation was given.
		getViewAnimator().setDisplayedChild(page.getView(),
				inAnim != null || outAnim != null, direction, flag);
	}

	@Override
	public void onSendData(int mapView, int action, Object data) {
		// Iterates over a copy, so a page that pushes or pops pages from onReceiveData does not
		// change the list being walked.
		ArrayList<PageObject> pages = new ArrayList<PageObject>(pageObjects);
		for (PageObject page : pages) {
			// Pages without a page object are skipped.
			if (page.getPage() != null) {
				page.getPage().onReceiveData(mapView, action, data);
			}
		}
	}

	@Override
	public PageObject getCurrentPageObj() {
		return getPageObject();
	}

	@Override
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	@Override
	public ArrayList<PageObject> getPageArrays() {
		// Returns the live list, not a copy, so changes made by a caller change the stack itself.
		return pageObjects;
	}

	@Override
	public ArrayList<PageObject> getPages() {
		return pageObjects;
	}

	@Override
	public PageObject getPageObjByPos(int position) {
		// The scan starts at currentPageIndex and goes down, so entries above the current page are
		// never matched and the highest match wins.
		for (int i = currentPageIndex; i >= 0; i--) {
			if (pageObjects.get(i).getPosition() == position) {
				return pageObjects.get(i);
			}
		}
		return null;
	}

	// ---------------------------- keys, lifecycle ----------------------------

	/**
	 * BACK goes to the current page first; not handled there, it closes the page, or at the root
	 * asks canExit before the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, so a held BACK's repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isAnimating()) {
				// BACK during a switch is consumed and ignored.
				return true;
			}
			PageObject page = getPageObject();
			if (page != null) {
				if (page.getPage().onKeyDown(keyCode, event)) {
					return true;
				}
				if (currentPageIndex > 0) {
					// Below the root, BACK steps back one page using the none flag and no filter.
					showPrevious(null);
					return true;
				}
			}
			if (!canExit()) {
				// Consumed, so the activity stays open.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the current page hears onRestart, onResume and onPause, and the pages beneath it
		// are not told.
		PageObject page = getPageObject();
		if (page != null) {
			page.getPage().onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageObject page = getPageObject();
		if (page != null) {
			page.getPage().onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageObject page = getPageObject();
		if (page != null) {
			page.getPage().onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the fixes before the pages are destroyed, so none reach a destroyed page.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		hideProgressDialog();
		// Pages are destroyed from the top down to the root.
		for (int i = pageObjects.size() - 1; i >= 0; i--) {
			pageObjects.get(i).destroy();
		}
		pageObjects.clear();
		// Reset to -1 so that getPageObject returns null afterwards.
		currentPageIndex = -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the current page receives the activity result.
		PageObject page = getPageObject();
		if (page != null) {
			page.getPage().onActivityResult(requestCode, resultCode, data);
		}
	}

	// ------------------------------- location -------------------------------

	private void startLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Stored before the pages are told, so getMyLocation inside their callbacks
				// already returns this fix.
				myLocation = location;
				// The outer method is named explicitly, because a bare call here would resolve to
				// this listener's own onLocationChanged and recurse.
				AppActivity.this.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : locationManager.getAllProviders()) {
			// The passive provider is skipped, and every other provider is asked for updates at
			// most every 10000 ms with no minimum distance.
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				continue;
			}
			// A provider that refuses is logged, and the remaining ones are still requested.
			try {
				locationManager.requestLocationUpdates(provider, 10000, 0,
						locationListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Location getMyLocation() {
		return myLocation;
	}

	/**
	 * Every stacked page gets the fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Copied for the same reason as in onSendData, and here every page is assumed to have a
		// page object.
		ArrayList<PageObject> pages = new ArrayList<PageObject>(pageObjects);
		for (PageObject page : pages) {
			page.getPage().onLocationChanged(location);
		}
	}

	// ------------------------------- dialogs -------------------------------

	@Override
	public void showProgressDialog(int action) {
		// action is a string resource id for the message, and with no handler a cancel only tells
		// the current page.
		showProgress(null, null, getString(action), true);
	}

	@Override
	public void showProgressDialog(MyHttpHandler handler, int action) {
		// Cancellable by default.
		showProgressDialog(handler, action, true);
	}

	@Override
	public void showProgressDialog(MyHttpHandler handler, int action,
			boolean canCancel) {
		showProgress(handler, null, getString(action), canCancel);
	}

	@Override
	public void showProgressDialog(MyHttpHandler handler, String title,
			String message) {
		showProgress(handler, title, message, true);
	}

	/**
	 * Cancelling the dialog cancels handler's request and tells the current page.
	 */
	private void showProgress(final MyHttpHandler handler, String title,
			String message, boolean canCancel) {
		// Hides any shown dialog first, so the field always refers to the one on screen.
		hideProgressDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(canCancel);
		// Fires only on a user cancel, never on hideProgressDialog, because dismiss does not count
		// as a cancel.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (handler != null) {
					handler.cancel(true);
				}
				PageObject page = getPageObject();
				if (page != null) {
					page.getPage().cancelProgress();
				}
			}
		});
		progressDialog.show();
	}

	@Override
	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so that a second call does nothing.
			progressDialog = null;
		}
	}

	@Override
	public void showAlert(String message) {
		ToastView.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showAlert(int id) {
		ToastView.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showDialog(String title, String message, String left,
			String right, OnDialogListener listener) {
		// Uses the none position as id and the none flag as action.
		showDialog(getNonePosition(), getViewNoneFlag(), title, message,
				left, right, listener);
	}

	@Override
	public void showDialog(int id, int action, String title, String message,
			String left, String right, OnDialogListener listener) {
		// Fills in the none flag.
		showDialog(id, action, title, message, left, right, listener,
				getViewNoneFlag());
	}

	/**
	 * The left button answers onOk, the right one and a cancel onCancel.
	 */
	@Override
	public void showDialog(final int id, final int action, String title,
			String message, String left, String right,
			final OnDialogListener listener, int flag) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(left, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onOk(id, action);
						}
					}
				})
				.setNegativeButton(right, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCancel(id, action);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onCancel(id, action);
						}
					}
				}).show();
	}

	// ------------------------------- account -------------------------------

	/**
	 * Answers of the user service: a login keeps the user, a newer version is offered, and the
	 * current page gets the result.
	 */
	private final OnProviderListener userListener = new OnProviderListener() {
		@Override
		public void onProviderResponse(int requestId, int resultCode,
				ProviderResult result) {
			// The user is kept, or a version offered, only on RESULT_OK with a non-null result.
			if (resultCode == Provider.RESULT_OK && result != null) {
				Object object = result.getObject();
				if (object instanceof UserInfo) {
					userInfo = (UserInfo) object;
				} else if (object instanceof VersionInfo
						&& ((VersionInfo) object).getVersionno() > getVersionCode()) {
					onNewVersionUpdate((VersionInfo) object);
				}
			}
			// The current page gets every answer, failures and null results included.
			PageObject page = getPageObject();
			if (page != null) {
				// The page's position goes into the mapView argument and requestId into action.
				page.getPage().onProviderResponse(page.getPosition(), requestId,
						result);
			}
		}

		@Override
		public void onReadResponse(int requestId, int readLen) {
			PageObject page = getPageObject();
			if (page != null) {
				// readLen is not passed on to the page.
				page.getPage().onReadResponse(page.getPosition(), requestId);
			}
		}
	};

	private UserProvider userProvider() {
		// A new provider is made for each request, and all of them share userListener, so every
		// answer is routed the same way.
		UserProvider provider = new UserProvider(this);
		provider.setOnProviderListener(userListener);
		return provider;
	}

	@Override
	public MyHttpHandler checkVersion(int action) {
		// Sends the installed versionName, which is null if the package lookup fails.
		return userProvider().checkVersion(action, getVersion());
	}

	@Override
	public MyHttpHandler doLogin(int action, UserInfo info) {
		return userProvider().doLogin(action, info);
	}

	@Override
	public MyHttpHandler doRegister(int action, UserInfo info) {
		return userProvider().doRegister(action, info);
	}

	@Override
	public MyHttpHandler doLoginOut(int action) {
		// Cleared before the request goes out, so the user is logged out locally even if the
		// request fails.
		userInfo = null;
		return userProvider().doLoginOut(action);
	}

	@Override
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Offers the new version; the left button opens its download address.
	 */
	@Override
	public void onNewVersionUpdate(final VersionInfo info) {
		showDialog("发现新版本", info.getVersionInfo(), "更新", "取消",
				new OnDialogListener() {
					@Override
					public void onOk(int id, int action) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(info.getUrl())));
					}

					@Override
					public void onCancel(int id, int action) {
					}
				});
	}

	@Override
	public int getVersionCode() {
		PackageInfo info = packageInfo();
		// Falls back to 0, so any server version of 1 or more counts as newer.
		return info == null ? 0 : info.versionCode;
	}

	@Override
	public String getVersion() {
		PackageInfo info = packageInfo();
		return info == null ? null : info.versionName;
	}

	private PackageInfo packageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	// -------------------------------- misc --------------------------------

	@Override
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	public void tel(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	@Override
	public void hideSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so the field must be attached to a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void showSoftInput(EditText editText) {
		// Focus comes first, so the keyboard is shown for this field.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	@Override
	public boolean checkNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Pages of this host draw their own title bars, so there is no host title to set.
	 */
	@Override
	public void setTitle(View view, int titleId) {
	}

	@Override
	public void setTitleCustomView(View view, View customView) {
	}

	/**
	 * The voice assistant is a separate app driven by broadcasts; the host holds no session.
	 */
	@Override
	public void startAitalk() {
	}

	@Override
	public void cancelAitalk() {
	}

	@Override
	public void onRelease() {
	}

	@Override
	public void checkBaseDataDownLoad(boolean justForce) {
	}
}
