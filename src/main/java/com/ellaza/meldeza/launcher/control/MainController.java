/*
 * Glue layer between the launcher activity, its main page and other apps on the device. The
 * activity must call onResume(int) once to run initView, which builds the page manager, the main
 * page, the music-button listeners and the radio manager; most other methods dereference those
 * objects and assume that setup has run. Commands to other apps go out as broadcast intents whose
 * extra is a JSON string of the form {moduleName, version, command:{method, extData}}. Music state
 * comes back through onMusicDataChange and onMusicActionChanged, which keep isPlayMusic and
 * curMusicIndex in step with the on-screen title and play icon.
 */
package com.ellaza.meldeza.launcher.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.carnet.widget.DigitalClock;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.provider.AppUpdateProvider;
import com.ellaza.meldeza.launcher.service.AitalkManager;
import com.ellaza.meldeza.launcher.sms.SMSDialog;
import com.ellaza.meldeza.launcher.view.MainPage;
import com.meldeza.welink.gw.launcher.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MainController implements View.OnClickListener {
	private static int testInt = 0;
	private boolean isFinishInitView = false;
	private boolean isFinishInit = false;

	public MainPage mMainPage = null;
	private AppActivity mBaseActivity;
	private PageManager mPageManager;
	private DigitalClock tv_current_time;

	private boolean isPlayMusic = false;
	private int curMusicIndex = 0;

	private ImageView weather_air_index_icon;

	private boolean isNight = true;
	private ViewPager widgetViewPager;
	/**
	 * 应用版本控制类
	 */
	private AppUpdateController appUpdateController;
	/**
	 * 应用版本数据提供类
	 */
	private AppUpdateProvider appUpdateProvider;
	private OnProviderListener appUpdateProviderListener;
	private FmRadioManager fmRadioManager;
	private String limtToSound;
	private String weatherText2Sounds;
	private boolean hasSendMusicData = false;

	// 延时切换到指定屏
	Handler mDelayHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				((MainActivity) mBaseActivity).snapToScreen(1);
				break;
			case 3:
				((MainActivity) mBaseActivity).snapToScreen(3);
				break;
			default:
				break;
			}
		}
	};

    /**
     * Only the view pager is looked up here; everything else waits for initView, so getPageIndex
     * and snapToScreen work right after construction.
     */
    public MainController(AppActivity activity) {
		mBaseActivity = activity;
		widgetViewPager=(ViewPager) mBaseActivity.findViewById(R.id.viewpager);
	}

	public void changeFm(boolean enable){
		if(fmRadioManager != null){
			fmRadioManager.changeFm(enable);
		}
	}

	/**
	 * The argument is not read; the flag makes initView run on the first call only, so later
	 * resumes do not rebuild pages or re-register listeners.
	 */
	public void onResume(int num) {
		if(!isFinishInitView){
			isFinishInitView = true;
			initView();
		}
	}

	public void onDestroy() {
		if (fmRadioManager != null) {
			fmRadioManager.onDestroy(mBaseActivity);
		}
	}

	public PageObject createPage(int index) {
		return mPageManager.createPage(index);
	}
	
	/**
	 * 显示信息
	 */
	public void messageToastShow(String name,String date,String time,int count,String icon) {
		if (mMainPage != null) {
			mMainPage.messageToastShow(name,date,time,count,icon);
		}
	}
	
	public void messageToastDismiss() {
		if (mMainPage != null) {
			mMainPage.messageToastDismiss();
		}
	}

	public void messageNoticeDialogDismiss() {
		if (mMainPage != null) {
			mMainPage.messageNoticeDialogDismiss();
		}
	}

	/**
	 * 显示应用版本更新有信息
	 */
	public void messageAppUpdateToastShow() {
		if (mMainPage != null) {
			mMainPage.messageAppUpdateToastShow();
		}
	}
	public void updateMessageDialog(){
		if(mMainPage != null){
			mMainPage.updateMessageDialog();
		}
	}
	public void showBluetoothSetting() {
		mMainPage.showBluetoothSetting();
	}

	/**
	 * Order matters: isFinishInit is set after the main page is pushed, so onKeyDown swallows keys
	 * until then, and fmRadioManager is created last, so changeFm, onDestroy and onResume() skip
	 * the radio until this method has finished.
	 */
	private void initView() {

		mPageManager = new PageManager(mBaseActivity, mBaseActivity);
		tv_current_time = (DigitalClock) mBaseActivity.findViewById(R.id.tv_current_time);
		tv_current_time.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName("com.ellaza.obd",
						"com.ellaza.android.obd.MainActivity");
				mBaseActivity.startActivity(intent);
			}
		});

		View launcher_main = mBaseActivity.findViewById(R.id.launcher_main);		

		// The main page is built only once; later code reaches it through mMainPage, and methods
		// such as showBluetoothSetting dereference it without a null check.
		if (mMainPage == null) {
			mMainPage = new MainPage(mBaseActivity, launcher_main, mBaseActivity);
		}
		if (appUpdateController == null) {
			appUpdateController = new AppUpdateController();
		}
		appUpdateController.checkAppVersion(mBaseActivity, MainController.this);

		// The main page is pushed as a PageObject under PAGE_MAIN_INDEX with the view already in
		// the activity layout, instead of one inflated by PageManager.createPage.
		PageObject mainPage = new PageObject(PageManager.PAGE_MAIN_INDEX, launcher_main, mMainPage);
		mBaseActivity.pushPage(mainPage, -1, null);
		
		isFinishInit = true;

		// All three music buttons route to this object's onClick, which maps them to
		// sendMusicBroadcast flags 0, 1 and 2.
		View btn_play_prev = ((MainActivity)mBaseActivity).viewMusic.findViewById(R.id.btn_play_prev);// 上一首
		btn_play_prev.setOnClickListener(this);

		View btn_play_action = ((MainActivity)mBaseActivity).viewMusic.findViewById(R.id.btn_play_action);// 播放或者暂停
		btn_play_action.setOnClickListener(this);

		View btn_play_next = ((MainActivity)mBaseActivity).viewMusic.findViewById(R.id.btn_play_next);// 下一首
		btn_play_next.setOnClickListener(this);

		fmRadioManager = new FmRadioManager(mBaseActivity, ((MainActivity) mBaseActivity).viewClock);
	}

	public void closeLauncher() {
		mMainPage.closeLauncher();
	}

	/**
	 * Holds the state last broadcast and starts false, so a first call of sendOBDCommand(false)
	 * sends nothing.
	 */
	private boolean isOBDRunning = false;

	private void sendOBDCommand(boolean isOBDEnable) {
		// Repeated requests for the same state are dropped: two calls with true send one
		// startSimulation.
		if (isOBDRunning == isOBDEnable) {
			return;
		}
		isOBDRunning = isOBDEnable;
		String method = "stopSimulation";
		if (isOBDRunning) {
			method = "startSimulation";
		}

		Intent intent = new Intent();
		// If building the JSON fails, the intent still goes out with an empty command string.
		String commandData = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("moduleName", "MeldeZaOBD");
			jsonObject.put("version", 0);
			JSONObject command = new JSONObject();
			command.put("method", method);
			JSONObject extData = new JSONObject();
			command.put("extData", extData);
			jsonObject.put("command", command);
			commandData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.setAction("com.meldeza.action.OBD_COMMAND_SEND");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state still
		// get the broadcast.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mBaseActivity.sendBroadcast(intent);
	}

	private int BTNARROUNDID = 1;
	private int ITEMLISTMAXCOUNT = 6;
	
	/**
	 * The selectable total is the list rows plus six fixed items; with four rows it returns 10.
	 */
	public int getMaxItemCount() {
		return mMainPage.getListViewCount() + 6;
	}

	public int getSelectedItemId() {
		return mMainPage.clickPosition;
	}

	public void itemSelectedById(int id) {
		int numState = getMaxItemCount();
		// Only ids below the total are forwarded: with a total of 10, id 9 is selected and id 10
		// is ignored.
		if (numState > id) {
			mMainPage.listViewItemSelected(id);
		}
	}

	public void pressTheSelectedItem() {
		mMainPage.listViewItemPressed();
	}

	public void openTheOtherApp() {
		// The current position is saved so the temporary change below is undone before returning.
		int positionNow = mMainPage.clickPosition;
		// When navigation was already opened, or position 5 is selected, the press is redirected
		// to item 0; then only positions 0 to 3 are pressed. Example: position 5 becomes 0, item 0
		// is pressed, and 5 is restored; position 4 with no navigation presses nothing.
		if (mMainPage.bHadOpenNavi || 5 == mMainPage.clickPosition) {
			mMainPage.clickPosition = 0;
		}
		if (mMainPage.clickPosition >= 0 && 3 >= mMainPage.clickPosition) {
			mMainPage.listViewItemPressed();
		}

		mMainPage.clickPosition = positionNow;
	}

	public void setHadOpenNavi(boolean ishadopen) {
		if (mMainPage != null) {
			mMainPage.bHadOpenNavi = ishadopen;
		}
	}

	public void setNearTypeView(){

	}

	public void stopAitalk() {
		if(AitalkManager.getAitalkManager()!=null){
			AitalkManager.getAitalkManager().stop();
		}
	}

	/**
	 * flag 0 previous, 1 play or pause by the last state the music app reported, 2 next, 3 stop.
	 * Sent like stopPlayMusic; the music app answers with the same method names.
	 */
	public void sendMusicBroadcast(int flag) {
		// Any flag other than 0, 2 or 3 takes the toggle branch, and isPlayMusic, last set by
		// onMusicDataChange or onMusicActionChanged, picks pause or resume.
		String method = flag == 0 ? "prevPlayMusic" : flag == 2 ? "nextPlayMusic" : flag == 3 ? "stopPlayMusic"
				: isPlayMusic ? "pausePlayMusic" : "rePlayMusic";
		Intent intent = new Intent();
		String commandData = "";
		try {
			JSONObject command = new JSONObject().put("method", method).put("extData", new JSONObject());
			commandData = new JSONObject().put("moduleName", "MeldeZa").put("version", 0).put("command", command).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.setAction("com.meldeza.action.MUSIC_COMMAND_SEND");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mBaseActivity.sendBroadcast(intent);
	}
	
	/**
	 * Raw command string from the last onMusicDataChange; changeMusic parses it each time to find
	 * the song list.
	 */
	private String musicCommand;
	
	/**
	 * Stores the reported state and refreshes the title and play icon. The command is kept for
	 * later title lookups, and index becomes the base for previous/next steps.
	 */
	public void onMusicDataChange(String title, boolean isPlaying, int index, String command){
		isPlayMusic = isPlaying;
		curMusicIndex = index;
		TextView music_title = (TextView) ((MainActivity) mBaseActivity).viewMusic
				.findViewById(R.id.music_title);
		music_title.setText(title);
		ImageView btn_play_action = (ImageView) ((MainActivity) mBaseActivity).viewMusic
				.findViewById(R.id.btn_play_action);
		if(isPlayMusic){
			btn_play_action.setImageResource(R.drawable.btn_play_pause);
		}else{
			btn_play_action.setImageResource(R.drawable.btn_play);
		}
		musicCommand = command;
	}
	
	public void onMusicIndexChanged(int index){
		changeMusic(2, index);
	}
	
	/**
	 * Unknown action strings change nothing. The pause and resume branches set only the state and
	 * icon, while previous and next also move curMusicIndex and the title through changeMusic.
	 */
	public void onMusicActionChanged(String action){
		if(action.equals("pausePlayMusic") ||action.equals("stopPlayMusic")){
			isPlayMusic = false;
			ImageView btn_play_action = (ImageView) ((MainActivity) mBaseActivity).viewMusic
					.findViewById(R.id.btn_play_action);
			btn_play_action.setImageResource(R.drawable.btn_play);
		}else if(action.equals("rePlayMusic")){
			isPlayMusic = true;
			ImageView btn_play_action = (ImageView) ((MainActivity) mBaseActivity).viewMusic
					.findViewById(R.id.btn_play_action);
			btn_play_action.setImageResource(R.drawable.btn_play_pause);
		}else if(action.equals("prevPlayMusic")){
			changeMusic(0, -1);
		}else if(action.equals("nextPlayMusic")){
			changeMusic(1, -1);
		}
	}
	
	/**
	 * The title is found only when musicCommand has method updateMusicList with extData.musicList;
	 * otherwise nothing changes. Action 0 steps back, 1 steps forward, 2 jumps to index, and any
	 * other action returns.
	 */
	private void changeMusic(int action, int index){
		if (!TextUtils.isEmpty(musicCommand)) {
			JSONObject obj;
			try {
				obj = new JSONObject(musicCommand);
				JSONArray listObjs = null;
				if(obj.has("command")){
					obj = obj.getJSONObject("command");
					if(obj.has("method") && obj.getString("method").equals("updateMusicList")){
						if(obj.has("extData")){
							obj = obj.getJSONObject("extData");
							if(obj.has("musicList")){
								listObjs = obj.getJSONArray("musicList");
							}
						}
						
					}
					
				}
				if(listObjs != null){
					// With three songs, stepping back from 0 gives -1 and wraps to 2; stepping
					// forward from 2 gives 3 and wraps to 0.
					if(action == 0){
						curMusicIndex--;
						if(curMusicIndex < 0){
							curMusicIndex = listObjs.length() - 1;
						}
						
					}else if(action == 1){
						curMusicIndex++;
						if(curMusicIndex > listObjs.length() - 1){
							curMusicIndex = 0;
						}
						
					}else if(action ==2){
						// Out-of-range jumps return before curMusicIndex is touched, so the
						// current song stays as it was.
						if(index < 0 || index > listObjs.length() - 1){
							return;
						}
						curMusicIndex = index;
						
					}else{
						return;
						
					}
					// With an empty list the step leaves the index at -1 or 0, this lookup throws,
					// the catch below swallows it, and the title stays unchanged although
					// curMusicIndex has already moved.
					obj = listObjs.getJSONObject(curMusicIndex);
					if(obj.has("songName")){
						TextView music_title = (TextView) ((MainActivity) mBaseActivity).viewMusic
								.findViewById(R.id.music_title);
						music_title.setText(obj.getString("songName"));
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void onNewsUpdate(ArrayList<String> urls) {
		View notice_container = mBaseActivity.findViewById(R.id.notice_container);
		// A null or empty list hides the notice strip instead of showing an empty one.
		if (urls == null || urls.isEmpty()) {
			notice_container.setVisibility(View.GONE);
			return;
		}
		notice_container.setVisibility(View.VISIBLE);
		TextView notice_body = (TextView) notice_container.findViewById(R.id.notice_body);
		StringBuffer buffer = new StringBuffer();
		int size = urls.size();
		for (int i = 0; i < size; i++) {
			// The eight-space gap goes in only once the buffer holds text, so entries are
			// separated but no gap comes before the first non-empty one.
			if (!"".equals(buffer.toString())) {
				buffer.append("        ");
			}
			buffer.append(urls.get(i));
		}
		notice_body.setText(buffer.toString());
	}

	/**
	 * 物理键监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true, which consumes the key, until initView has finished; after that keys pass
		// through.
		if (!isFinishInit) {
			return true;
		}
		return false;
	}

	/**
	 * On every resume, other apps are told again which interaction lists to start, and the radio
	 * display is refreshed once it exists.
	 */
	public void onResume() {

		sendBroadcast();
		if(fmRadioManager != null){
			fmRadioManager.updateRadio();
		}
	}

	public void onPause() {
	}

	/**
	 * 发送消息给其他app,OBD数据，音乐等等
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		String commandData = "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("moduleName", "MeldeZa");
			jsonObject.put("version", 0);
			JSONObject command = new JSONObject();
			command.put("method", "startInteraction");
			JSONObject extData = new JSONObject();
			JSONArray arrObj = new JSONArray();
			arrObj.put("Weather");
			arrObj.put("Music");
			arrObj.put("Navigation");
			arrObj.put("OBD");
			extData.put("lists", arrObj);
			command.put("extData", extData);
			jsonObject.put("command", command);
			commandData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		intent.setAction("com.meldeza.action.COMMAND_SEND");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		mBaseActivity.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_play_prev:
			sendMusicBroadcast(0);
			break;

		case R.id.btn_play_action:
			sendMusicBroadcast(1);
			break;

		case R.id.btn_play_next:
			sendMusicBroadcast(2);
			break;

		default:
			break;
		}
	}

	public int getPageIndex() {
		return widgetViewPager.getCurrentItem();
	}

	public void snapToScreen(int index) {
		widgetViewPager.setCurrentItem(index);
	}

	public void onStartSpeek(){
		tv_current_time.setTextColor(Color.WHITE);
	}
	public void onStartDiscern(){
		tv_current_time.setTextColor(Color.GRAY);
		
	}

	/**
	 * commandData stays null if building the JSON fails. The show fields go in only when a dialog
	 * is given, and uuid only when non-empty. The action value names the broadcast under which a
	 * result is expected back.
	 */
	public void sendPlayTextBroadcast(String text,SMSDialog showdialoginfo,String strUUID,boolean forceFlag){
		String commandData = null;
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("moduleName", "MeldeZa");
			jObj.put("version", 0);
			JSONObject jComd = new JSONObject();
			jComd.put("method", "launcherPlayText");
			JSONObject extData = new JSONObject();
			extData.put("text", text);
			extData.put("responseFlag", false);
			extData.put("isDiscern",false);
			
			if(showdialoginfo!=null){
			extData.put("showname", showdialoginfo.getName());
			extData.put("showdate", showdialoginfo.getDate());
			extData.put("showtime", showdialoginfo.getTime());
			extData.put("showicon", showdialoginfo.getIcon());
			}
			if(!(strUUID==null||strUUID.equalsIgnoreCase(""))){
				extData.put("uuid", strUUID);
			}
			extData.put("forceFlag", forceFlag);
			extData.put("flag", 0);
			extData.put("action", "com.meldeza.action.AITALK_COMMAND_RESULT");
			jComd.put("extData", extData);
			jObj.put("command", jComd);
			commandData = jObj.toString();
		} catch (Exception e) {
			
		}
		Intent intent = new Intent();
		intent.setAction("com.meldeza.aitalk.action.AITALK_COMMAND_SEND");
		intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mBaseActivity.sendBroadcast(intent);
	}

	/**
	 * Sends the same payload as sendMusicBroadcast(3), but leaves isPlayMusic and the play icon
	 * unchanged.
	 */
	public void stopPlayMusic(){
			Intent intent = new Intent();
			String commandData="";
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put("moduleName", "MeldeZa");
				jsonObject.put("version", 0);
				JSONObject command = new JSONObject();
				command.put("method", "stopPlayMusic");
				JSONObject extData = new JSONObject();
				command.put("extData", extData);
				jsonObject.put("command", command);
				commandData = jsonObject.toString();
			}catch(JSONException e){
				e.printStackTrace();
			}	
			intent.setAction("com.meldeza.action.MUSIC_COMMAND_SEND");
			intent.putExtra("com.meldeza.extra.COMMAND_DATA", commandData);
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			
			mBaseActivity.sendBroadcast(intent);
	}

	public boolean getMainPageSpecialStatus(){
		
		// Returns false until the main page exists.
		return (mMainPage!=null&&mMainPage.getMainPageSpecialStatus())?true:false;
		 
	}


	public void dismissNearSearchView(){
		mMainPage.dismissNearSearchView();
	}

}
