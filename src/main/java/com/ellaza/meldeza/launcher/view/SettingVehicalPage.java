/*
 * Lets the user enter a vehicle's plate (a province prefix button plus a body field), engine
 * number and frame number, checks them against per-city rules, stores them in shared preferences
 * and sends violation queries. The static list savedPeccancyQuery holds the query beans;
 * resetSaved rebuilds it from city rules and keeps it in step with
 * SettingCitySelPage.savedPeccancyCity. On query, checkInput copies the typed text into every bean
 * and validates it, saveShare persists it, and doSearch hands each bean to the provider, whose
 * listener from setQueryProvider opens the result page or shows a toast. A separate static path,
 * getPeccanyNum, rebuilds a bean from preferences and queries a count provider. Its listener
 * counts the open entries, and savePeccancyNum compares that count with a per-plate record to
 * report a number and a red-dot flag through GetNumListener.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ellaza.android.carnet.widget.ToastView;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.setting.ProvinceSelView;
import com.ellaza.meldeza.launcher.bean.PeccancyCityBean;
import com.ellaza.meldeza.launcher.bean.PeccancyQueryBean;
import com.ellaza.meldeza.launcher.bean.PeccancySaveBean;
import com.ellaza.meldeza.launcher.bean.PeccancySearchBean;
import com.ellaza.meldeza.launcher.bean.PeccancySearchResult;
import com.ellaza.meldeza.launcher.control.PageManager;
import com.ellaza.meldeza.launcher.provider.PeccancyNumProvider;
import com.ellaza.meldeza.launcher.provider.PeccancyProvider;
import com.ellaza.meldeza.launcher.util.ClickFilter;
import com.ellaza.meldeza.launcher.util.SharedPreferencesUtil;
import com.meldeza.welink.gw.launcher.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingVehicalPage extends BasePage implements View.OnClickListener {
	private PeccancyProvider provider;
	/**
	 * Static, and replaced on every getPeccanyNum call that finds a stored plate;
	 * setQueryNumProvider registers its listener on whatever instance this holds.
	 */
	private  static PeccancyNumProvider peccancyNumProvider;
	private LinearLayout ll_vehical_carmodel;// 车型
	private LinearLayout ll_vehical_city;// 城市
	private LinearLayout ll_vehical_hisno;// 车架号
	private LinearLayout ll_vehical_engier;// 发动机号
	private TextView tv_citySel;// 城市选择tv
	private TextView tv_carModel;// 车型tv
	private TextView pagename;// 页面名称
	private Button btn_ID_citySel;// 车牌归属地简称
	private EditText et_carID;// 车牌号
	private EditText et_carEngier;// 发动机号
	private EditText et_carHisno;// 车架号
	private Button btn_setting_save;// 保存
	private Button btn_setting_query;// 查询
	
	
	private PeccancyQueryBean peccancyQueryBean;
	/**
	 * resetSaved leaves exactly one bean here; checkInput writes the current field text into every
	 * entry and doSearch sends each entry as its own request.
	 */
	public static List<PeccancyQueryBean> savedPeccancyQuery = new ArrayList<PeccancyQueryBean>();//已保存的牌照信息
	
	private static SharedPreferencesUtil sharedPreferencesUtil;
	private View view;// 设置主页面
	private static Context context;
	private ActivityInterface aif;
	private ToastView toastView;
	/**
	 * checkInput requires the first character of the plate body to appear in this string, so a
	 * body starting with a digit or a non-ASCII letter is rejected.
	 */
	private final String yingwen = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private Timer timer;
	private TimerTask timerTask;
	private String province = "";
	private String classweishu = "";
	/**
	 * Frame-number width as a decimal string: "0" means the whole number is required, any other
	 * value is the exact count of trailing characters; resetPage sets it, checkInput and saveShare
	 * read it.
	 */
	private String hisnum = "0";
	/**
	 * Engine-number width, with the same meaning for "0" and for other values as hisnum.
	 */
	private String engnum= "0";
	/**
	 * The save button sets this to true only when a field differs from the stored values; doSearch
	 * always sets it back to false.
	 */
	public static boolean onlySave = false;//只保存，不查询
	/**
	 * Last value passed to setNum: zero or more is a count of open violations, -1 means no stored
	 * plate, -2 a network error, and -3 to -8 the failure statuses mapped in setQueryNumProvider.
	 */
	private static int num = 0;
	private SimpleAdapter adapter;
	/**
	 * Static callback; getPeccanyNum and setGetNumListener replace it, and setNum skips the call
	 * while it is null.
	 */
	private static GetNumListener getNumListener = null;
	private static OnProviderListener mProviderListener;
	private static OnProviderListener numProviderListener;

	/**
	 * When the frame or engine field is emptied, resetPage(true, false) takes the widths from the
	 * saved beans and shows the hint in place of the stored text, so clearing a field brings back
	 * the "enter the last N characters" prompt.
	 */
	TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s == null || s.length() == 0) {
				resetPage(true,false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The order matters: the preferences helper must exist before any read, and resetPage(false,
	 * true) runs before resetQuery. If the list is still empty on the first build, that call's
	 * loop does nothing and the row visibility comes only from the stored isclass/isengine flags.
	 */
	public SettingVehicalPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		SettingVehicalPage.context = context;
		this.view = view;
		this.aif = aif;
		// The field has no initializer, so at this point it is always null and each page gets a
		// new PeccancyProvider.
		if (provider == null) {
			provider = new PeccancyProvider(context);
		}
		// Page id 31 is passed on so that the result page is opened from this same page id;
		// onClick also uses 31 as the source page.
		setQueryProvider(provider, aif, 31,
				context);
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		ll_vehical_carmodel = (LinearLayout) view.findViewById(R.id.ll_vehical_carmodel);
		ll_vehical_carmodel.setOnClickListener(this);
		view.findViewById(R.id.iv_setting_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting_homepage).setOnClickListener(this);
		ll_vehical_hisno = (LinearLayout) view
				.findViewById(R.id.ll_vehical_hisno);
		ll_vehical_engier = (LinearLayout) view
				.findViewById(R.id.ll_vehical_engier);
		btn_ID_citySel = (Button) view.findViewById(R.id.btn_ID_citySel);
		pagename = (TextView) view.findViewById(R.id.tv_setting_pagename);
		tv_citySel = (TextView) view.findViewById(R.id.tv_citySel);
		tv_carModel = (TextView) view.findViewById(R.id.tv_carModel);
		btn_ID_citySel = (Button) view.findViewById(R.id.btn_ID_citySel);
		ll_vehical_city = (LinearLayout) view.findViewById(R.id.ll_vehical_city);
		et_carID = (EditText) view.findViewById(R.id.et_carID);
		et_carEngier = (EditText) view.findViewById(R.id.et_carEngier);
		et_carHisno = (EditText) view.findViewById(R.id.et_carHisno);
		btn_setting_save = (Button) view.findViewById(R.id.btn_setting_save);
		btn_setting_query = (Button) view.findViewById(R.id.btn_setting_query);
		// Falls back to the Beijing prefix when no prefix was stored.
		btn_ID_citySel.setText(sharedPreferencesUtil.read("shared_setting_carno_head", "京"));
		resetPage(false,true);
		/**
		 * 保存信息，支持只保存
		 */
		btn_setting_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true result from ClickFilter.filter drops the tap, so rapid repeats do not
				// save twice.
				if (ClickFilter.filter()) {
					return;
				}
				if (checkInput()) {
					// onlySave is only raised here and never cleared here, so a save with no
					// changes leaves it at its earlier value.
					if (checkInfoChange()) {// 信息有修改才会执行只保存的业务,否则不执行
					onlySave = true;
					}
					// Preferences are written on every valid save, whether or not anything
					// changed.
					saveShare();
					ToastView.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
		/**
		 * 查询信息
		 */
		btn_setting_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickFilter.filter()) {
					return;
				}
				// checkInput also writes the typed values into the beans, so it must run before
				// doSearch or stale values would be sent; saveShare in between persists them
				// first.
				if (checkInput()) {
					saveShare();
					doSearch(provider, aif);
				}
			}
		});
		// Fields are only filled when a stored value is non-empty, so the layout's own text stays
		// on a first run.
		if (!"".equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_carno_body",""))) {
			et_carID.setText(sharedPreferencesUtil.read("shared_setting_carno_body",""));
		}
		if (!"".equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_engineno",""))) {
			et_carEngier.setText(sharedPreferencesUtil.read("shared_setting_engineno", ""));
		}
		if (!"".equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_classno",""))) {
			et_carHisno.setText(sharedPreferencesUtil.read("shared_setting_classno", ""));
		}
		tv_citySel.setText(sharedPreferencesUtil.read(
				"shared_setting_cityname", "北京"));
		// Replaces whatever bean earlier pages left in savedPeccancyQuery with one built from the
		// stored city rules.
		resetQuery(sharedPreferencesUtil);
		btn_ID_citySel.setOnClickListener(this);
		ll_vehical_city.setOnClickListener(this);
		pagename.setText(R.string.label_setting_vehical);
		// The watchers are attached after the stored text is set, so filling the fields on open
		// does not trigger resetPage.
		et_carHisno.addTextChangedListener(textWatcher);
		et_carEngier.addTextChangedListener(textWatcher);
		resetCarSel();
	}
	
	/**
	 * Rebuilds the city rules from preferences with these defaults: whole frame and engine numbers
	 * (width "0"), frame not required, engine required, Beijing. It then passes them to
	 * resetSaved.
	 */
	static void resetQuery(SharedPreferencesUtil sharedPreferencesUtil){
		PeccancyCityBean peccancyCityBean = new PeccancyCityBean();
		peccancyCityBean.setClassno(sharedPreferencesUtil.read("shared_setting_classweishu","0"));
		peccancyCityBean.setEngineno(sharedPreferencesUtil.read("shared_setting_engweishu","0"));
		peccancyCityBean.setIsclass(sharedPreferencesUtil.read("shared_setting_isclass","0"));
		peccancyCityBean.setEngine(sharedPreferencesUtil.read("shared_setting_isengine","1"));
		peccancyCityBean.setCity_code(sharedPreferencesUtil.read("shared_setting_citypinyin", "beijing"));
		peccancyCityBean.setCity_name(sharedPreferencesUtil.read("shared_setting_cityname", "北京"));
		resetSaved(peccancyCityBean);
	}
	/**
	 * Copies the widths, city code and required flags into a new query bean, then clears both
	 * shared lists and adds one entry to each, so this page and the city page see the same single
	 * rule set. A null argument leaves both lists untouched.
	 */
	static void resetSaved(PeccancyCityBean peccancyCityBean){
		if(peccancyCityBean!=null){
			PeccancyQueryBean peccancyQueryBean = new PeccancyQueryBean();
			peccancyQueryBean.setClassweishu(peccancyCityBean.getClassno());
			peccancyQueryBean.setEngineweishu(peccancyCityBean.getEngineno());
			peccancyQueryBean.setCitypinyin(peccancyCityBean.getCity_code());
			peccancyQueryBean.setClass(peccancyCityBean.getIsclass());
			peccancyQueryBean.setEngine(peccancyCityBean.getEngine());
			savedPeccancyQuery.clear();
			SettingCitySelPage.savedPeccancyCity.clear();
			savedPeccancyQuery.add(peccancyQueryBean);
			SettingCitySelPage.savedPeccancyCity.add(peccancyCityBean);
		}
	}
	/**
	 * 检测信息是否有修改
	 * @return
	 */
	private boolean checkInfoChange(){
		boolean ischange = false;
		if(!btn_ID_citySel.getText().toString().replace(" ", "").equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_carno_head", "")))
		{
			ischange = true;
		}
		else if(!et_carID.getText().toString().replace(" ", "").equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_carno_body", "")))
		{
			ischange = true;
		}
		else if(!et_carEngier.getText().toString().replace(" ", "").equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_engineno", "")))
		{
			ischange = true;
		}
		else if(! et_carHisno.getText().toString().replace(" ", "").equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_classno", "")))
		{
			ischange = true;
		}
		else if(! sharedPreferencesUtil.read("shared_setting_cityname", "").equalsIgnoreCase(SettingCitySelPage.getCityNameSel()))
		{
			ischange = true;
		}
		return ischange;
	}

	/**
	 * 查询违章信息
	 * 
	 * @param provider
	 * @param aif
	 */
	public static void doSearch(PeccancyProvider provider,
			ActivityInterface aif) {
		for (int i = 0; i < savedPeccancyQuery.size(); i++) {
			if (i == 0) {
				aif.showProgressDialog(R.string.progress_loading);
			}
			provider.searchPeccancy(savedPeccancyQuery.get(i));
		}
		onlySave = false;
	}
	

	/**
	 * 检查输入的车辆信息是否合法
	 * 
	 * @return
	 */
	private boolean checkInput() {
		String carID = null;
		int engweishu, classweishu;
		boolean isok = true;
        boolean isclass = false;
        boolean isEngine = false;
        for (int i = 0; i < savedPeccancyQuery.size(); i++) {
            if("1".equalsIgnoreCase(savedPeccancyQuery.get(i).isClass())) isclass = true;
            if("1".equalsIgnoreCase(savedPeccancyQuery.get(i).isEngine())) isEngine = true;
			// The beans are updated before any check, so they hold the typed text even when the
			// input is rejected; the stored plate joins the prefix and the raw body, with any
			// spaces kept.
			savedPeccancyQuery.get(i).setClassno(et_carHisno.getText().toString());
			savedPeccancyQuery.get(i).setCarID(btn_ID_citySel.getText().toString() + et_carID.getText().toString());
			savedPeccancyQuery.get(i).setEngineno(et_carEngier.getText().toString());
			carID = et_carID.getText().toString();
			if (carID != null) {
				carID = carID.replace(" ", "");
			}
			if (carID == null || "".equalsIgnoreCase(carID)) {
				ToastView.makeText(context, R.string.toast_setting_carID_null, Toast.LENGTH_SHORT).show();
				isok = false;
				break;
			} else {
				if (carID.length() != 6) {
					isok = false;
					ToastView.makeText(context, R.string.toast_setting_carID_null, Toast.LENGTH_SHORT).show();
					break;
				} else if (!yingwen.contains(carID.substring(0, 1))) {
					isok = false;
					ToastView.makeText(context, R.string.toast_setting_carID_errorformat, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			if (isclass) {
				// hisnum must hold a decimal integer. With width 0, any non-empty frame number
				// passes; otherwise the length must match exactly. Example: width 6 and "12345"
				// fails with the "last 6" toast.
				classweishu = Integer.valueOf(hisnum);
				String carHisno = et_carHisno.getText().toString();
				if (carHisno != null) {
					carHisno = carHisno.replace(" ", "");
				}
				if (carHisno == null || "".equalsIgnoreCase(carHisno)) {
					if (classweishu == 0) {
						isok = false;
						ToastView.makeText(context, "请完整输入车架号", Toast.LENGTH_SHORT).show();
						break;
					} else {
						isok = false;
						ToastView.makeText(context, "请输入车架号后" + classweishu + "位", Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					if(classweishu!=0){
					if (carHisno.length() != classweishu) {
						isok = false;
						ToastView.makeText(context, "请输入车架号后" + classweishu + "位", Toast.LENGTH_SHORT).show();
						break;
					}
					}
				}
			}
			if (isEngine) {
				// Same rules as the frame number, using engnum as the required width.
				engweishu = Integer.valueOf(engnum);
				String carEngier = et_carEngier.getText().toString();
				if (carEngier != null) {
					carEngier = carEngier.replace(" ", "");
				}
				if (carEngier == null || "".equalsIgnoreCase(carEngier)) {
					if (engweishu == 0) {
						isok = false;
						ToastView.makeText(context, "请完整输入发动机号", Toast.LENGTH_SHORT).show();
						break;
					} else {
						isok = false;
						ToastView.makeText(context, "请输入发动机号后" + engweishu + "位", Toast.LENGTH_SHORT).show();
						break;
					}
				} else {
					if(engweishu!=0){
					if (carEngier.length() != engweishu) {
						isok = false;
						ToastView.makeText(context, "请输入发动机号后" + engweishu + "位", Toast.LENGTH_SHORT).show();
						break;
					}
					}
				}
			}

		}
		return isok;
	}


	/**
	 * 把信息存入xml
	 */
	private void saveShare() {
		if (!"".equalsIgnoreCase(SettingCitySelPage.getCityNameSel())) {
			sharedPreferencesUtil.save(	"shared_setting_cityname",SettingCitySelPage.getCityNameSel());
		}
		if(!"".equalsIgnoreCase(SettingCitySelPage.getCityPinyinSel())){
			sharedPreferencesUtil.save(	"shared_setting_citypinyin",	SettingCitySelPage.getCityPinyinSel());
		}
		sharedPreferencesUtil.save(	"shared_setting_carno_head",btn_ID_citySel.getText().toString().replace(" ", ""));
		sharedPreferencesUtil.save("shared_setting_carno_body",et_carID.getText().toString().replace(" ", ""));
		sharedPreferencesUtil.save("shared_setting_engineno",	et_carEngier.getText().toString());
		sharedPreferencesUtil.save("shared_setting_classno",	et_carHisno.getText().toString());
		
		boolean isclass = false;
        boolean isEngine = false;
		// A flag is stored as "1" if any bean requires that field, and "0" otherwise.
		for (int i = 0; i < savedPeccancyQuery.size(); i++) {
            if("1".equalsIgnoreCase(savedPeccancyQuery.get(i).isClass())) isclass = true;
            if("1".equalsIgnoreCase(savedPeccancyQuery.get(i).isEngine())) isEngine = true;
		}
		if(isclass){
			sharedPreferencesUtil.save("shared_setting_isclass","1");
		}
		else{
			sharedPreferencesUtil.save("shared_setting_isclass","0");
		}
		if(isEngine){
			sharedPreferencesUtil.save("shared_setting_isengine","1");
		}
		else{
			sharedPreferencesUtil.save("shared_setting_isengine","0");
		}
		
		// Empty widths are not written, so the previously stored width is kept.
		if(hisnum!=null&&!"".equalsIgnoreCase(hisnum)){
			sharedPreferencesUtil.save("shared_setting_classweishu",hisnum);
		}
		if(engnum!=null&&!"".equalsIgnoreCase(engnum)){
			sharedPreferencesUtil.save("shared_setting_engweishu",	engnum);
		}
	} 

	/**
	 * 设置违章查询结果的监听
	 */
	public static void setQueryProvider(PeccancyProvider provider,
			ActivityInterface aif, int page, Context context) {
		// Built anew on each call, so a provider's answers go to the aif, context and page given with it.
		mProviderListener = new OnProviderListener() {
			@Override
			public void onReadResponse(int index, int value) {
			}

			@Override
			public void onProviderResponse(int id, final int errorCode,
					ProviderResult response) {
				// The dialog is hidden for every error code, including codes the switch below
				// ignores.
				aif.hideProgressDialog();
				switch (errorCode) {
				case -1:
					ToastView.makeText(context, "网络不给力, 请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				case 0:
					// A successful reply clears the stored new-violation flag and calls
					// SettingPage.resetPeccNew before the body is parsed.
					sharedPreferencesUtil.save("shared_setting_peccancy_new", "0");
					SettingPage.resetPeccNew(context);
					Gson gson = new Gson();
					try {
						// The reply body is JSON in getReason(). Status 0 opens the result page
						// with action 2 and the list as its tag, status 1 rewrites the message
						// prefix, status 6 prefixes the message, and anything else shows the
						// network toast. A parse or conversion exception is only printed, and no
						// toast is shown.
						PeccancySearchResult result = gson.fromJson(response.getReason(),PeccancySearchResult.class);
						if (result != null) {
							int status = Integer.valueOf(result.getStatus());
							switch (status) {
							case 0:// 成功，返回违章数据
								FilterObj filter = new FilterObj();
								filter.setAction(2);
								filter.setTag(result.getLists());
								aif.showPage(page, PageManager.PAGE_SETTING_PECCANCY_RESULT_INDEX, filter);
								break;
							case 1:// 车辆信息错误
								ToastView.makeText(context, result.getMessage().replace("车辆信息错误,", "查询失败, "),
										Toast.LENGTH_SHORT).show();
								break;
							case 6:
								ToastView.makeText(context, "查询失败, " + result.getMessage(),
										Toast.LENGTH_SHORT).show();
								break;
							default:
								ToastView.makeText(context, "网络不给力, 请稍后再试",
										Toast.LENGTH_SHORT).show();
								break;
							}
						} else {
							ToastView.makeText(context, "网络不给力, 请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
		provider.setOnProviderListener(mProviderListener);
	}

	/**
	 * For each bean, the widths are taken from preferences when isFromHome is true and from the
	 * bean otherwise. Each required row is shown, and the stored text is put back unless isClear
	 * is set or that text is empty, in which case a hint is shown. The length filter is 20
	 * characters for the frame and 12 for the engine when the width is "0", and the width itself
	 * otherwise. Example: width "6" gives the hint "last 6" and LengthFilter(6).
	 */
	private  void resetPage(boolean isClear,boolean isFromHome) {
		 String isclass = sharedPreferencesUtil.read("shared_setting_isclass","0");
		 String isengine = sharedPreferencesUtil.read("shared_setting_isengine","1");
		 boolean showClassno = false,showEngineno = false;
		 for(int i = 0;i<savedPeccancyQuery.size();i++){
			 if(isFromHome){
				 hisnum = sharedPreferencesUtil.read("shared_setting_classweishu","0");
				 engnum = sharedPreferencesUtil.read("shared_setting_engweishu","0");
			 }
			 else{
				 hisnum = savedPeccancyQuery.get(i).getClassweishu();
				 engnum = savedPeccancyQuery.get(i).getEngineweishu();
			 }
			 
			 if(savedPeccancyQuery.get(i).isClass()!= null&&"1".equalsIgnoreCase(savedPeccancyQuery.get(i).isClass())){
				 showClassno = true;
				 ll_vehical_hisno.setVisibility(View.VISIBLE);
				 String hisno = sharedPreferencesUtil.read("shared_setting_classno", "");
					if(!"".equalsIgnoreCase(hisno)&&!isClear){
						et_carHisno.setText(hisno);
						if("0".equalsIgnoreCase(hisnum)){
							et_carHisno.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
						}
						else{
							et_carHisno.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.valueOf(hisnum)) });
						}
					}
					else
					{
						if("0".equalsIgnoreCase(hisnum)){
							et_carHisno.setHint("请输入完整的车驾号");
							et_carHisno.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
						}
						else{
							et_carHisno.setHint("请输入车架号后" + hisnum + "位");
							et_carHisno.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.valueOf(hisnum)) });
						}
					}
			 }
			 if(savedPeccancyQuery.get(i).isEngine()!= null&&"1".equalsIgnoreCase(savedPeccancyQuery.get(i).isEngine())){
				 showEngineno = true;
				 ll_vehical_engier.setVisibility(View.VISIBLE);
				 String engno = sharedPreferencesUtil.read("shared_setting_engineno", "");
					if(!"".equalsIgnoreCase(engno)&&!isClear){
						et_carEngier.setText(engno);
						if("0".equalsIgnoreCase(engnum)){
							et_carEngier.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
						}
						else{
							et_carEngier.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.valueOf(engnum)) });
						}
					}
					else
					{
						if("0".equalsIgnoreCase(engnum)){
							et_carEngier.setHint("请输入完整的发动机号");
							et_carEngier.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
						}
						else{
							et_carEngier.setHint("请输入发动机号后" + engnum + "位");
							et_carEngier.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.valueOf(engnum)) });
						}
					}
					
			 }
		 }
		 
		 // From home, rows are hidden only where the stored flag is "0"; nothing here makes a row
		 // visible. Otherwise, a row is hidden when no bean required it.
		 if(isFromHome){
			 if("0".equalsIgnoreCase(isclass)){
					 ll_vehical_hisno.setVisibility(View.GONE);
			 }
			 if("0".equalsIgnoreCase(isengine)){
				 ll_vehical_engier.setVisibility(View.GONE);
			 }
		 }
		 else{
			 if(!showClassno){
				 ll_vehical_hisno.setVisibility(View.GONE);
			 }
			 if(!showEngineno){
				 ll_vehical_engier.setVisibility(View.GONE);
			 }
		 }
	}
	
	@Override
	public void onClick(View v) {
		// Each navigation branch hides the soft keyboard after starting the page change.
		switch (v.getId()) {
		case R.id.ll_vehical_city:
			FilterObj cityfilter = new FilterObj();
			cityfilter.setTag(tv_citySel.getText().toString());
			cityfilter.setAction(3);
			aif.showPage(31, PageManager.PAGE_SETTING_CITYSEL_INDEX, cityfilter);
			hideSoftKeyword();
			break;
		case R.id.ll_vehical_carmodel:
			aif.showPage(31, PageManager.PAGE_SETTING_CAR_SELECT, null);
			hideSoftKeyword();
			break;
		case R.id.btn_ID_citySel:
			// The province picker reports the chosen prefix back through mHandler.
			new ProvinceSelView(context, v, mHandler);
			hideSoftKeyword();
			break;
		case R.id.iv_setting_back:
			aif.showPrevious(null);
			hideSoftKeyword();
			break;
		case R.id.iv_setting_homepage:
			aif.showJumpPrevious(3, PageManager.PAGE_MAIN_INDEX, null);
			hideSoftKeyword();
			break;
		}
	}
	
	/**
	 * Action 1 comes back from city selection: the rows are rebuilt from the beans, not from
	 * preferences, and the city label changes only when the city page has a non-empty selection.
	 * Action 5 refreshes the car-model label.
	 */
	@Override
	public void setFilterObj(int flag, FilterObj filter) {
		super.setFilterObj(flag, filter);
		if (filter != null) {
			int action = filter.getAction();
			if (action == 1) {// 城市
				resetPage(false,false);
				if(!"".equalsIgnoreCase(SettingCitySelPage.getCityNameSel())){
					tv_citySel.setText(SettingCitySelPage.getCityNameSel());
				}
			}
			if(action == 5)// 车型
			{
				resetCarSel();
			}
		}
	}

	/**
	 * 重置车型
	 */
	private void resetCarSel() {
		String carType = sharedPreferencesUtil.read("shared_setting_car_select", "0");
		if ("1".equalsIgnoreCase(carType)) {
			tv_carModel.setText("HAVAL H1");
		}
	}

	/**
	 * Message 1 carries the chosen prefix as a String in obj; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				btn_ID_citySel.setText((String) msg.obj);
				break;
			}
		}
	};
	
	
	
	/**
	 * Every key press goes back one page and is reported as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		aif.showPrevious(null);
		return true;
	}

	
	/**
	 * 获取已保存的信息
	 * @param context
	 * @param getNumListener
	 */
	public static void getPeccanyNum(Context context,GetNumListener getNumListener){
		num = 0;
		SettingVehicalPage.getNumListener = getNumListener;
		if (sharedPreferencesUtil == null) {
			sharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		
		if (!"".equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_carno_head",""))&& !"".equalsIgnoreCase(sharedPreferencesUtil.read("shared_setting_carno_body","")))
		{
			// setQueryNumProvider registers its listener on this field, so it must run after the
			// new provider is created.
			peccancyNumProvider = new PeccancyNumProvider(context);
			setQueryNumProvider();
			PeccancyQueryBean peccancyQueryBean = new PeccancyQueryBean();
			peccancyQueryBean.setCarID(sharedPreferencesUtil.read("shared_setting_carno_head", "")+ sharedPreferencesUtil.read("shared_setting_carno_body", ""));
			peccancyQueryBean.setEngineno(sharedPreferencesUtil.read("shared_setting_engineno", ""));
			peccancyQueryBean.setClassno(sharedPreferencesUtil.read("shared_setting_classno", ""));
			peccancyQueryBean.setClass(sharedPreferencesUtil.read("shared_setting_isclass","0"));
			peccancyQueryBean.setClassweishu(sharedPreferencesUtil.read("shared_setting_classweishu","0"));
			peccancyQueryBean.setEngineweishu(sharedPreferencesUtil.read("shared_setting_engweishu","0"));
			peccancyQueryBean.setEngine(sharedPreferencesUtil.read("shared_setting_isengine","1"));
			peccancyQueryBean.setCitypinyin(sharedPreferencesUtil.read("shared_setting_citypinyin", "beijing"));
			peccancyNumProvider.searchPeccancy(peccancyQueryBean);
		}
		else{
			setNum(-1, false);
		}
	}
	/**
	 * 
	 * @param num
	 * @param showRed true 显示红点，false 不显示
	 */
	private static void setNum(int num,boolean showRed){
		SettingVehicalPage.num = num;
		if(getNumListener!=null) getNumListener.onGetNum(SettingVehicalPage.num, showRed);
	}
	
	public static GetNumListener getGetNumListener() {
		return getNumListener;
	}

	public static void setGetNumListener(GetNumListener getNumListener) {
		SettingVehicalPage.getNumListener = getNumListener;
	}
	
	/**
	 * 存入违章数量
	 * @param num
	 */
	private static void savePeccancyNum(int num){
		if (sharedPreferencesUtil == null) {
			// Uses the static context left by the last page built, since this runs from a provider
			// callback.
			sharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String nowStr = df.format(new Date());
		String carID = sharedPreferencesUtil.read("shared_setting_carno_head", "")+sharedPreferencesUtil.read("shared_setting_carno_body", "");
		ArrayList<PeccancySaveBean> list = (ArrayList<PeccancySaveBean>)sharedPreferencesUtil.readObject("shared_peccancy_savenumlist", "");
		if(list!=null){
			boolean exits = false;
			for(int i=0;i<list.size();i++){
				if(list.get(i).getCarID().equalsIgnoreCase(carID)){
					if(list.get(i).getPeccancyNum()<num){//新增了违章记录
						sharedPreferencesUtil.save("shared_setting_peccancy_new", "1");
						list.get(i).setSaveDate(nowStr);
						list.get(i).setPeccancyNum(num);
						sharedPreferencesUtil.saveObject("shared_peccancy_savenumlist", list);
						setNum(num, true);
					}else{//判断与上次保存时间间隔7天以内是否显示红点
						try {
							Date now = df.parse(nowStr);
							Date date = df.parse(list.get(i).getSaveDate());
							Calendar calendar = Calendar.getInstance(); 
						    calendar.setTime(date); 
						    calendar.add(Calendar.DATE,7);//把日期往后增加7天
						    calendar.set(Calendar.HOUR_OF_DAY, 0);//将小时至为0
						    calendar.set(Calendar.MINUTE, 0);//将分钟至为0
						    calendar.set(Calendar.SECOND, 0);//将秒至为0
						    calendar.set(Calendar.MILLISECOND, 0);//将毫秒至为0 
						    Date dateAfter7Days = calendar.getTime();
							if(now.after(dateAfter7Days)){
								setNum(num, false);
							}else{
								setNum(num, true);
							}
						} catch (ParseException e) {
							setNum(num, false);
							e.printStackTrace();
						} 
					}
					exits = true;//判断是否已经存在
					break;
				}
			}
			if(!exits){
				PeccancySaveBean peccancySaveBean = new PeccancySaveBean();
				peccancySaveBean.setCarID(carID);
				peccancySaveBean.setPeccancyNum(num);
				peccancySaveBean.setSaveDate(nowStr);
				list.add(peccancySaveBean);
				sharedPreferencesUtil.saveObject("shared_peccancy_savenumlist", list);
				sharedPreferencesUtil.save("shared_setting_peccancy_new", "1");
				setNum(num, true);
			}
		}else{
			list = new ArrayList<PeccancySaveBean>();
			PeccancySaveBean peccancySaveBean = new PeccancySaveBean();
			peccancySaveBean.setCarID(carID);
			peccancySaveBean.setPeccancyNum(num);
			peccancySaveBean.setSaveDate(nowStr);
			list.add(peccancySaveBean);
			sharedPreferencesUtil.saveObject("shared_peccancy_savenumlist", list);
			sharedPreferencesUtil.save("shared_setting_peccancy_new", "1");
			setNum(num, true);
		}
	}
	
	/**
	 * 查询是否有新增违章
	 */
	private static void setQueryNumProvider() {
		numProviderListener = new OnProviderListener() {
			@Override
			public void onReadResponse(int index, int value) {
			}

			@Override
			public void onProviderResponse(int id, final int errorCode,ProviderResult response) {
				switch (errorCode) {
				case -1:
					setNum(-2, false);
					break;
				case 0:
					Gson gson = new Gson();
					try {
						PeccancySearchResult result = gson.fromJson(response.getReason(),PeccancySearchResult.class);
						if (result != null) {
							int status = Integer.valueOf(result.getStatus());
							switch (status) {
							case 0:// 成功，返回违章数据
								ArrayList<PeccancySearchBean> list = result.getLists();
								int count = 0;
								if(list!=null){
								for(int i = 0;i<list.size();i++){
									if(list.get(i).getChuli().equalsIgnoreCase("未处理")){
										count++;
									}
								}
								savePeccancyNum(count);
								}else{
									setNum(0, false);
								}
								break;
							case 1:// 车辆信息错误
								setNum(-3, false);
								break;
							case 2:
								setNum(-4, false);
								break;
							case 3:
								setNum(-5, false);
								break;
							case 4:
								setNum(-6, false);
								break;
							case 5:
								setNum(-7, false);
								break;
							case 6:
								setNum(-3, false);
								break;
							default:
								setNum(-8, false);
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						setNum(-8, false);
					}
					break;
				}
			}
		};
		peccancyNumProvider.setOnProviderListener(numProviderListener);
	}
	
	/**
	 * num is a count of open violations, or one of the negative failure codes listed at the num
	 * field; showRed tells the caller whether to show the new-violation dot.
	 */
	public interface GetNumListener{
		public void onGetNum(int num,boolean showRed);
	}
	
	/**
	 * Uses the page's root view's window token, so the keyboard closes whichever field on the page
	 * has focus.
	 */
	private void hideSoftKeyword() {
		InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
}
