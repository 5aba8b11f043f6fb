/*
 * Runs a chained update check in which each response handler starts the next request: system app
 * list, system versions, public app list, public versions, then a self-check of the launcher
 * package. Results gather in two shared lists that are cleared only when the system version step
 * returns data, and are stored in SharedPreferences under the update-list, all-list and
 * exists-flag keys, which also drive MainActivity's message icon. An entry counts as an update
 * when the server version is above the installed one or the package is missing. The launcher's own
 * entry is kept at index 0 of the stored list with its download number carried over.
 * checkAppVersion must run first, since it sets the context, controller and provider the other
 * methods use.
 */
package com.ellaza.meldeza.launcher.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.APPVersionCheckResult;
import com.ellaza.meldeza.launcher.bean.APPVersionUpdateBean;
import com.ellaza.meldeza.launcher.bean.AppListBean;
import com.ellaza.meldeza.launcher.bean.AppListDataBean;
import com.ellaza.meldeza.launcher.bean.AppListResult;
import com.ellaza.meldeza.launcher.bean.AppSysCheckBean;
import com.ellaza.meldeza.launcher.bean.AppSysCheckResult;
import com.ellaza.meldeza.launcher.model.PlayTextListener;
import com.ellaza.meldeza.launcher.provider.AppUpdateProvider;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.meldeza.welink.gw.launcher.R;

import java.util.ArrayList;

public class AppUpdateController {
	private Context context = null;
	private AppUpdateProvider appUpdateProvider = null;
	private OnProviderListener appUpdateProviderListener = null;
	/**
	 * Updates found so far; the public stage appends to what the system stage left, so later size
	 * checks cover both stages.
	 */
	private ArrayList<APPVersionUpdateBean> appUpdateList = null;
	/**
	 * Every accepted package whatever its version, saved whole under shared_app_update_all_list
	 * after each version stage.
	 */
	private ArrayList<APPVersionUpdateBean> appUpdateAllList = null;
	private MainController mainController = null;
	/**
	 * Set once a prompt plays and never cleared here; it suppresses repeats in the public stage
	 * and the self-check, but the system stage plays without reading it.
	 */
	private boolean isplay = false;

	/**
	 * Set by every playUpdateVoice call, even when MainActivity reports that no voice is needed.
	 */
	public static boolean isShowAppToast = false;

	private SharedPreferencesUtil sharedPreferencesUtil = null;

	/**
	 * Calling this again builds a new provider and listener but keeps the lists, isplay and the
	 * stored preferences from earlier runs.
	 */
	public void checkAppVersion(Context context, MainController mainController) {
		this.context = context;
		this.mainController = mainController;
		// 后台检测更新
		appUpdateProvider = new AppUpdateProvider(context);
		appUpdateProviderListener = new OnProviderListener() {

			@Override
			public void onReadResponse(int requestId, int resultId) {

			}

			@Override
			public void onProviderResponse(int requestId, int resultId,
					ProviderResult reason) {
				if (requestId == AppUpdateProvider.REQUEST_APP_LIST) {

					parseAppList(resultId, reason, false);

				}
				if (requestId == AppUpdateProvider.REQUEST_APP_LIST_PUBLIC) {

					parseAppList(resultId, reason, true);

				}
				if (requestId == AppUpdateProvider.REQUEST_APP_VERSION) {

					parseAppVersion(resultId, reason, false);

				}
				if (requestId == AppUpdateProvider.REQUEST_APP_VERSION_PUBLIC) {

					parseAppVersion(resultId, reason, true);

				}
				// Self-check response, the last stage: it reconciles the launcher entry at the
				// head of the stored update list with the server answer and starts no further
				// request.
				if (requestId == AppUpdateProvider.REQUEST_APP_SYS_CHECK) {
					if (sharedPreferencesUtil == null) {
						sharedPreferencesUtil = new SharedPreferencesUtil(context);
					}
					ArrayList<APPVersionUpdateBean> storedList = (ArrayList<APPVersionUpdateBean>) sharedPreferencesUtil
							.readObject("shared_app_update_list", null);
					switch (resultId) {
					case 0:
						Gson gson = new Gson();
						try {
							AppSysCheckResult appSysCheckResult = gson
									.fromJson(reason.getReason(),
											AppSysCheckResult.class);
							if (appSysCheckResult != null) {
								int status = Integer.valueOf(appSysCheckResult
										.getStatus());
								switch (status) {
								case 200:
									if (appSysCheckResult.getData() != null) {
										AppSysCheckBean bean = appSysCheckResult
												.getData();
										APPVersionUpdateBean launcherBean = new APPVersionUpdateBean();
										int downloadno = -1;
										boolean needmessage = false;
										if (storedList != null) {
											storedList.size();
										}
										// A stored launcher head is removed and its download
										// number kept for the rebuilt entry; without one, the list
										// is created if needed and needmessage allows a prompt.
										if (storedList != null
												&& storedList.size() > 0
												&& storedList
														.get(0)
														.getPackage_name()
														.equalsIgnoreCase(
																"com.meldeza.welink.gw.launcher")) {
											downloadno = storedList.get(0)
													.getDownloadno();
											storedList.remove(0);
										} else {
											if (storedList == null) {
												storedList = new ArrayList<APPVersionUpdateBean>();
											}
											needmessage = true;
										}
										// With server version_no 25 against installed versionCode
										// 24, a fresh launcher entry goes in at index 0; with 24
										// against 24, nothing is added and the save below leaves
										// the launcher out.
										int versioncode = bean.getVersion_no();
										if (needAppUpdate(
												"com.meldeza.welink.gw.launcher",
												versioncode)) {
											launcherBean.setPackage_name(bean
													.getPackage_name());
											launcherBean.setApk_path(bean
													.getApk_path());
											launcherBean.setDescription(bean
													.getDescription());
											launcherBean.setIcon_path(bean
													.getIcon_path());
											launcherBean.setName(bean.getName());
											launcherBean.setVersion_name(bean
													.getVersion_name());
											launcherBean.setVersion_no(bean
													.getVersion_no());
											launcherBean.setDownloadno(downloadno);
											if (sharedPreferencesUtil == null) {
												sharedPreferencesUtil = new SharedPreferencesUtil(
														context);
											}
											storedList.add(0, launcherBean);
											// Flag and icon change only when the flag was still 0,
											// so a list already marked as having updates does not
											// prompt again.
											if ("0".equalsIgnoreCase(sharedPreferencesUtil
													.read("shared_app_update_exits",
															"0"))) {
												sharedPreferencesUtil
														.save("shared_app_update_exits",
																"1");
												MainActivity.resetMsgIcon(
														context, true);
												if (needmessage && !isplay) {
													playUpdateVoice();
												}
											}
										}
										// Saved whenever a 200 response carries data, including
										// when no update is needed, which drops a launcher entry
										// that is no longer newer.
										sharedPreferencesUtil.saveObject(
												"shared_app_update_list",
												storedList);
									}
									break;
								// Any other status also drops a stored launcher head, so the list
								// does not keep a launcher entry the server did not confirm.
								default:
									if (storedList != null
											&& storedList.size() > 0
											&& storedList
													.get(0)
													.getPackage_name()
													.equalsIgnoreCase(
															"com.meldeza.welink.gw.launcher")) {
										storedList.remove(0);
										sharedPreferencesUtil.saveObject(
												"shared_app_update_list",
												storedList);
									}
									break;
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					// A nonzero resultId leaves the stored list untouched.
					default:

						break;
					}
				}
			}

		};
		appUpdateProvider.setOnProviderListener(appUpdateProviderListener);
		appUpdateProvider.searchAppList(false);
	}

	/**
	 * @param resultId
	 * @param reason
	 * @param ispublic
	 *            true 第三方应用 false 系统应用
	 */
	private void parseAppList(int resultId, ProviderResult reason,
			boolean ispublic) {
		// Only resultId 0 with status 200 and a non-empty id list issues searchAppVersion; every
		// other outcome ends the chain here, so the later stages and the self-check do not run.
		switch (resultId) {
		case 0:
			Gson gson = new Gson();
			try {
				AppListResult appListResult = gson.fromJson(
						reason.getReason(), AppListResult.class);
				if (appListResult != null) {

					// Integer.valueOf throws on a non-numeric status, and the catch below handles
					// it like any parse failure.
					int status = Integer.valueOf(appListResult.getStatus());
					switch (status) {
					case 200:
						if (appListResult.getData() != null) {
							AppListDataBean appListDataBean = appListResult
									.getData();
							if (appListDataBean != null) {
								ArrayList<AppListBean> beanlist = appListDataBean
										.getP_data();
								// App ids 11, 42 and 7 give "11,42,7", sent in one version
								// request.
								String ids = "";
								for (int i = 0; i < beanlist.size(); i++) {
									if (i == 0) {
										ids = beanlist.get(0).getApp_id();

									} else {
										ids = ids + ","
												+ beanlist.get(i).getApp_id();

									}
								}
								if (!"".equalsIgnoreCase(ids)) {
									appUpdateProvider.searchAppVersion(ids,
											ispublic);

								}
							}

						}
						break;

					default:
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:

			break;
		}
	}

	private void parseAppVersion(int resultId, ProviderResult reason,
			boolean ispublic) {
		if (appUpdateList == null) {
			appUpdateList = new ArrayList<APPVersionUpdateBean>();
		}
		if (appUpdateAllList == null) {
			appUpdateAllList = new ArrayList<APPVersionUpdateBean>();
		}

		switch (resultId) {
		case 0:
			Gson gson = new Gson();
			try {
				APPVersionCheckResult appVersionCheckResult = gson.fromJson(
						reason.getReason(), APPVersionCheckResult.class);
				if (appVersionCheckResult != null) {

					int status = Integer.valueOf(appVersionCheckResult
							.getStatus());
					switch (status) {
					case 200:
						if (sharedPreferencesUtil == null) {
							sharedPreferencesUtil = new SharedPreferencesUtil(
									context);
						}
						if (appVersionCheckResult.getData() != null) {
							ArrayList<APPVersionUpdateBean> beanlist = appVersionCheckResult
									.getData();
							// Clearing happens only in the system stage, so the public stage's
							// matches are added to the system results rather than replacing them.
							if (!ispublic) {
								appUpdateList.clear();
								appUpdateAllList.clear();
							}
							for (int i = 0; i < beanlist.size(); i++) {
								String packagename = beanlist.get(i)
										.getPackage_name();
								int versioncode = beanlist.get(i)
										.getVersion_no();
								beanlist.get(i).getName();
								if (!ispublic) {

									// Only packages containing com.meldeza.welink.gw are kept. The
									// music package is skipped and left out of the full list as
									// well.
									if (packagename.contains("com.meldeza.welink.gw")) {
										if (!packagename.equalsIgnoreCase("com.meldeza.welink.gw.music")) {
											appUpdateAllList.add(beanlist
													.get(i));
										} else {
											continue;
										}

										// The all list takes every accepted package before the
										// version test; the update list takes only those
										// needAppUpdate approves.
										if (needAppUpdate(packagename,
												versioncode)) {
											appUpdateList.add(beanlist.get(i));
										}
									}

								} else {
									// Only cn.zenrevik.kwmusiccar is kept, and the loop stops after
									// the first match.
									if (!packagename
											.equalsIgnoreCase("cn.zenrevik.kwmusiccar")) {
										continue;
									}
									appUpdateAllList.add(beanlist.get(i));
									if (needAppUpdate(packagename, versioncode)) {
										appUpdateList.add(beanlist.get(i));
									}
									// 只处理第一个匹配的第三方应用
									break;
								}
							}
							sharedPreferencesUtil.saveObject(
									"shared_app_update_all_list",
									appUpdateAllList);
							if (appUpdateList.size() > 0) {

								ArrayList<APPVersionUpdateBean> stored = (ArrayList<APPVersionUpdateBean>) sharedPreferencesUtil
										.readObject("shared_app_update_list",
												null);
								// With a stored list present, a prompt plays only when the new
								// list is longer, for example 3 updates against 2 stored.
								if (stored != null && stored.size() > 0) {
									if (appUpdateList.size() > stored.size()) {
										if (ispublic) {
											if (!isplay) {
												isplay = true;

												playUpdateVoice();
											}
										} else {
											isplay = true;

											playUpdateVoice();
										}
									}
									// The stored launcher entry goes back to index 0, where the
									// self-check handler looks for it, unless the system stage put it there.
									if (!appUpdateList.get(0).getPackage_name()
											.equalsIgnoreCase("com.meldeza.welink.gw.launcher")
											&& stored.get(0)
													.getPackage_name()
													.equalsIgnoreCase(
															"com.meldeza.welink.gw.launcher")) {
										appUpdateList.add(0, stored.get(0));
									}
									// Download numbers are copied by package name from the stored
									// list, so known entries keep their stored downloadno and new
									// ones keep the value they came with.
									for (int m = 0; m < appUpdateList.size(); m++) {
										String packname = appUpdateList.get(m)
												.getPackage_name();
										for (int i = 0; i < stored.size(); i++) {
											if (stored.get(i).getPackage_name()
													.equalsIgnoreCase(packname)) {
												appUpdateList
														.get(m)
														.setDownloadno(
																stored.get(i)
																		.getDownloadno());
												break;
											}
										}

									}
								} else {
									if (ispublic) {
										if (!isplay) {
											isplay = true;

											playUpdateVoice();
										}
									} else {
										isplay = true;

										playUpdateVoice();
									}
								}

								sharedPreferencesUtil.saveObject(
										"shared_app_update_list", appUpdateList);
								sharedPreferencesUtil.save(
										"shared_app_update_exits", "1");
								MainActivity.resetMsgIcon(context, true);

							} else {
								// Reached only when neither stage has found an update so far,
								// because the public stage keeps the system stage's entries.
								sharedPreferencesUtil.save(
										"shared_app_update_exits", "0");
								MainActivity.resetMsgIcon(context, false);
							}

						}
						break;

					default:
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:

			break;
		}

		// Runs after every version response whatever its outcome, so a failed system version step
		// still requests the public list, and the public step always leads to the launcher
		// self-check when the launcher is installed.
		if (ispublic) {
			try {
				PackageInfo laucher_packageInfo = context
						.getPackageManager().getPackageInfo(
								"com.meldeza.welink.gw.launcher", 0);
				if (laucher_packageInfo != null) {
					appUpdateProvider.searchAppSysCheck(
							laucher_packageInfo.versionCode,
							"com.meldeza.welink.gw.launcher");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			appUpdateProvider.searchAppList(true);
		}
	}

	private void playUpdateVoice() {

		// context must be the MainActivity passed to checkAppVersion because it is cast here; the
		// toast is shown through mainController only when a voice prompt is wanted.
		if (MainActivity.getInstance().needPlayVoice(false)) {
			String playStr = context.getResources().getString(
					R.string.message_app_update);
			((MainActivity) context).playtext(playStr, null, 1,
					new PlayTextListener() {

						@Override
						public void onPlayOver() {

						}
					});
			mainController.messageAppUpdateToastShow();
		}
		isShowAppToast = true;

	}

	/**
	 * Server version 12 against installed versionCode 11 gives true, 11 against 11 gives false,
	 * and a package that is not installed gives true through the catch.
	 */
	private boolean needAppUpdate(String packagename, int version) {

		boolean isneed = false;

		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packagename, 0);

			if (packageInfo == null || packageInfo == null) {
				isneed = true;
			} else if (version > packageInfo.versionCode) {
				isneed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			isneed = true;
			e.printStackTrace();
		}

		return isneed;
	}
}
