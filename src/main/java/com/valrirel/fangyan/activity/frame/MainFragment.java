/*
 * Hosts the main screen: a menu child fragment plus one page fragment per top-level module,
 * created on first use and shown one at a time in the content frame. When the view is created, it
 * reads the module list from an asset JSON file on a worker thread. It then moves to the main
 * thread to build the menu, fill in tab fragment names and open the discover-hot page. Menu clicks
 * and that first load both go through showModulePage, which creates pages by reflection, caches
 * them in mFragments and hides the previous page. Alongside this, it checks the account with the
 * server and may open phone check or request a logout.
 */
package com.valrirel.fangyan.activity.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.frame.ModulePage;
import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.frame.TabPageBean;
import com.weldevel.base.frame.tab.CommonGroupPageFragment;
import com.weldevel.base.frame.ui.ModulePageHelper;
import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolManagerQuick;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.MainService;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.valrirel.fangyan.activity.me.UpdateDialogFragment;
import com.valrirel.fangyan.act.model.account.UserInforResult;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.setting.CommonPreference;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.AccountApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConstructorUtils;

public class MainFragment extends Fragment {
	private final String TAG = MainActivity.class.getSimpleName();
	private MainMenuFragment mMenuFragment;
	/**
	 * Container view in main_fragment that receives every module page fragment; after the add,
	 * this class only hides and shows them.
	 */
	private final int FRAME_CONTENT_ID = R.id.frame_content;
	/**
	 * Created in onCreate on the main thread, so runnables posted from the config-loading worker
	 * run on the UI thread.
	 */
	private Handler mHandler;
	private SPUtils spUtils;
	/**
	 * 一级 Module 的列表
	 */
	private List<ModulePage> mModulePages;
	/**
	 * 当前显示的模块Id
	 */
	private Integer mCurrentShowModuleId;
	/**
	 * 一级 Module 的PageFragment
	 */
	private Map<Integer, PageFragment> mFragments = new HashMap<Integer, PageFragment>();
	/**
	 * 消息
	 */
	private MessageImp mMessageImp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mHandler = new Handler();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// 初始化界面;
		View rootView =  inflater.inflate(R.layout.main_fragment, null);
		// 初始化 Option 菜单 Fragment;
		mMenuFragment = (MainMenuFragment)getChildFragmentManager()
				.findFragmentById(R.id.fragment_main_menu);
		// The menu fragment is declared in the layout, so it already exists here; its clicks reach
		// showModulePage through mMenuSelectedListener.
		mMenuFragment.setOnMenuSelectedListener(mMenuSelectedListener);
		
		// 异步加载;
		ThreadPoolManagerQuick.execute(new Runnable() {
			
			@Override
			public void run() {
				// Reading and parsing the asset runs off the UI thread; loadModuleConfig posts the
				// UI work back through mHandler.
				loadModuleConfig("app_module_setting");
			}
		});
		
		
		UpdateDialogFragment.checkAndShow(this); 
		
		// 用户信息;
		spUtils  = new SPUtils("setting", getActivity());
		// A kick-out flagged by MainService comes first: the update dialog is closed, a logout
		// broadcast carries the reason, and the flag is cleared so the next view creation queries
		// user info again.
		if(MainService.loggedOutByKick == true){
			
			UpdateDialogFragment.dismiss(getChildFragmentManager());
			sendLogoutMessage(MainService.kickReason);
			MainService.loggedOutByKick = false; 
			
		}else{
			
			// Otherwise the server is asked for the user bound to this device id; the response
			// decides between phone check, logout and a local update.
			requestUserInfor( getHardwareId());
			
		}
		return rootView;
	}
	
	private void crashTest(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(4000);
					int k = 1/0;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	private  void sendLogoutMessage(String str){
		// Sent as a broadcast with action ACTION_LOGOUT; the reason travels in the extra
		// EXTRA_LOGOUT_MES.
		Intent it = new Intent("ACTION_LOGOUT");
		it.putExtra("EXTRA_LOGOUT_MES",str);
		getActivity().sendBroadcast(it);
	}
	
	

	/**
	 * @Title: getHardwareId
	 * @Description: 获取硬件id
	 * @return: String
	 */
	private String getHardwareId(){
		// A new DeviceUuidFactory is built on each call; the id is sent with both the user-info
		// and the logout requests.
		return new DeviceUuidFactory(getActivity()).getDeviceUuid();
	}
	
	
	/**
	 * @Title: isFirstStartApp
	 * @Description: 判断是否是首次启动客户端
	 * @return: boolean
	 */
	private boolean isFirstStartApp(){
		//true 代表首次登陆 ,默认值1为首次登陆
		boolean isFirstLogin = true;
		int flag = new CommonPreference().getInt(getActivity().getApplication(),1);
		// Only a stored value of exactly 1 means not first start; any other value, 0 included,
		// returns true and writes 1 through CommonPreference first.
		if(flag == 0 || flag != 1){
			new CommonPreference().setValue(getActivity().getApplication(),1, 1);
			isFirstLogin = true;
		}else{
			//flag == 1
			isFirstLogin = false;
		}
		return isFirstLogin;
	}

	
	
	
	/**
	 * @Title: requestUserInfor
	 * @Description: 发送请求
	 * @param hardwareId: void
	 */
	private void requestUserInfor(String hardwareId){
		AccountApi.getUserInfo(new OnRequestListener(){
			@Override
			public void onResponse(String action,int status,Object data,int dataType,Request request,Map<String, String> stringStringMap)
			{
				// Read inside the callback, so the first-start flag is written when the first
				// response arrives, whatever that response holds.
				boolean isFirstLogin = isFirstStartApp();
				// With no data, phone check opens only when no local mobile is stored and this is
				// not the first start; in every case the method stops here.
				if(data==null){
					 if(TextUtils.isEmpty(AppGlobalInfor.sUserAccount.mobile)){
						//未登陆
						 if(!isFirstLogin){
							 PhoneCheckActivity.start(getActivity());
						 }
					 }
					return;
				}
				if(data instanceof String){
					
				}else{
		            UserInforResult userInforResult = (UserInforResult) data;

	                // Only status 1 is handled; any other status leaves local state untouched.
	                if (status == 1 && data!=null) {
	                	UserInforResult accountBo = (UserInforResult)data;
	                	// The server knows no mobile: outside first start the update dialog is
	                	// dismissed and phone check is opened.
	                	if(accountBo.data.mobile == null || "".equals(accountBo.data.mobile)){
	                		if(!isFirstLogin){
	                			UpdateDialogFragment.dismiss(getChildFragmentManager());
	                			PhoneCheckActivity.start(getActivity());
	                		}
	                		
	                		return;
	                	}
	                	// 首次启动或本地无手机号: 请求登出
	                	if( isFirstLogin || TextUtils.isEmpty(AppGlobalInfor.sUserAccount.mobile)){
	                		UserInforResult loginRes = (UserInforResult)data;
	                		// The server has a mobile, but this install is new or has none stored
	                		// locally, so the server session for that mobile and auth_id is logged
	                		// out instead of adopted.
	                		requestLogout(loginRes.data.mobile,loginRes.data.auth_id);
		                	
	                	}else{
	                		// 更新本地用户
	                		AppGlobalInfor.sUserAccount.copy(userInforResult.data);
	                		AppGlobalInfor.sUserAccount.save(getActivity()); 
	                	}
	                }
	                
				}
			}
			
		}, getActivity(), hardwareId);
	}
	
	/**
	 * @Title: requestLogout
	 * @Description:发送登出请求
	 * @param mobile
	 * @param auth_id: void
	 */
	private void requestLogout(String mobile,String auth_id){
		
		AccountApi.logout(new OnRequestListener() {

			@Override
			public void onResponse(String url, int requestCode,
					Object dataContainer,int dataType, Request request,
					Map<String, String> extra) {
				// Only requestCode 1 with a parsed body and ok true clears the in-memory mobile;
				// no save call follows here.
				if (requestCode == 1
						&& dataContainer != null) {
					UserInforResult loginRes = (UserInforResult) dataContainer;
					if (loginRes.ok) {
						AppGlobalInfor.sUserAccount.mobile = null;

					}
				}
			}

		}, getActivity(), getHardwareId(),mobile,auth_id);
		
	}
	
	/**
	 * @Title: loadModuleConfig
	 * @Description: 加载模块配置 (解析配置文件)
	 * @param filename: void
	 */
	private void loadModuleConfig(String filename) {
		Log.v(TAG, "loadModuleConfig");
		long start = System.currentTimeMillis();
		Activity activity = getActivity();
		// The worker may run after the fragment has detached; with no activity, the config is
		// skipped entirely.
		if (activity == null) {
			return;
		}
		// A null result leaves mModulePages null, so no menu is built and no page is shown.
		String content = FileUtil.readFileFormAsset(activity, filename);
		// last time
		long lastTime = System.currentTimeMillis();

		if (content != null) {
			AppConfigBean bean = JacksonUtils.shareJacksonUtils().parseJson2Obj(content, AppConfigBean.class);
			long end = System.currentTimeMillis();
			// 文件加载&解析耗时
			String loginfo = "文件加载耗时: " + ((lastTime - start)) + " - " + "解析耗时:" + ((end - lastTime));
			Log.v(TAG, loginfo);

			List<ModulePage> modulePages = bean.modules;
			
			if (modulePages != null) {
				mModulePages = modulePages;
				// Menu and fragment work must run on the UI thread, hence the post; isAdded guards
				// against the fragment detaching while the file was parsed.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (!isAdded()) {
							return;
						}
						// Menus are built before the first showModulePage so its setMenuSelected
						// call finds bound views, and tab parameters are filled before any page is
						// created.
						mMenuFragment.loadModuleMenus(mModulePages);
						// 初始化页面参数;
						initModulePagesParams(mModulePages);
						// 首次显示 - 发现: 热点
						showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_DISCOVER_HOT);
					}
				});
				
			}
		}
	}
	
	/**
	 * 初始化ModulePages配置的参数;
	 * @param modulePages
	 */
	public void initModulePagesParams(List<ModulePage> modulePages) {
		// Sets fragmentName and fragmentTitle on each tab whose pageModuleId is mapped in
		// ModuleKeyConstants, e.g. a tab with id 2002 gets DiscoverMapFragment's class name;
		// unmapped tabs keep their values.
		if (modulePages == null) {
			return;
		}
		for (ModulePage modulePage : modulePages) {
			List<TabPageBean> tabPages = modulePage.tabs;
			if  (tabPages != null) {
				for (TabPageBean page : tabPages) {
					// init fragment; 非云控配置形式;
					String fragmentName = ModuleKeyConstants
							.getPageFragmentName(page.pageModuleId);
					if (fragmentName != null) {
						page.fragmentName = fragmentName;
						page.fragmentTitle = ModulePageHelper
								.getModulePageTitle(fragmentName);
					}
				}
			}

		}
	}
	
	
	/**
	 * Bridges menu clicks to showModulePage with the clicked item's module id.
	 */
	MainMenuFragment.OnMenuSelectedListener mMenuSelectedListener = new MainMenuFragment.OnMenuSelectedListener() {

		@Override
		public void onMenuSelected(View menu, int menuId) {
			showModulePage(menuId);
		}

	};
	
	
	/**
	 * 显示选中的模块页面;
	 * 
	 * @param moduleId
	 */
	public void showModulePage(int moduleId) {
		// 重复显示则忽略
		if (mCurrentShowModuleId != null && mCurrentShowModuleId == moduleId) {
			return;
		}
		// The lookup is delegated to ModulePageHelper; when it returns null, nothing changes.
		ModulePage modulePage = ModulePageHelper.findModulePage(mModulePages,
				moduleId);
		if (modulePage != null) {
			// Pages are cached under the found module's own moduleId, which need not equal the
			// requested id; page.showModulePage still receives the requested id.
			Integer modulePageId = new Integer(modulePage.moduleId);
			PageFragment page = mFragments.get(modulePageId);
			// A first visit creates and adds the page, whose onIntoPage then comes from the
			// view-created listener in addPageFragment; later visits call onIntoPage directly. A
			// failed creation is not cached, so the next request retries.
			if (page == null) {
				page = addPageFragment(modulePage);
				if (page == null) {
					return;
				}
				mFragments.put(modulePageId, page);
			} else {
				page.onIntoPage();
			}

			FragmentTransaction trans = getFragmentManager()
					.beginTransaction();

			// The previous page is told it is being left and is hidden in the same transaction
			// that shows the new one.
			if (mCurrentShowModuleId != null && mCurrentShowModuleId != modulePage.moduleId) {
				PageFragment current = mFragments.get(mCurrentShowModuleId);
				if (current != null) {
					current.onLeavePage();
					trans.hide(current);
				}
			}
			trans.show(page);
			// commitAllowingStateLoss lets this run from posted callbacks even after state was
			// saved, though the change may then be lost on restore.
			trans.commitAllowingStateLoss();
			// Stores the found module's id, which the early return compares with the requested id
			// and onActivityResult uses to pick the page.
			mCurrentShowModuleId = modulePage.moduleId;
			// 更新页面操作;
			page.showModulePage(moduleId);
			// 当前显示模块页面
			int menuId = ModulePageHelper.findModuleId(mModulePages,
					moduleId);
			// The menu is re-synced through ModulePageHelper.findModuleId, so the selection
			// follows programmatic calls as well as clicks.
			mMenuFragment.setMenuSelected(menuId);

		} // ~ endif modulePage;
	}
	
	/**
	 * Creates a module's page by reflection from its ModuleKeyConstants class name and adds it to
	 * FRAME_CONTENT_ID; returns null when the module is null, unmapped, or its class cannot be
	 * constructed.
	 */
	private PageFragment addPageFragment(ModulePage modulePage) {
		if (modulePage == null) {
			return null;
		}
		// 反射 - 创建模块的Fragment
		String fragmentName = ModuleKeyConstants
				.getPageFragmentName(modulePage.moduleId);
		if (fragmentName == null) {
			return null;
		}
		PageFragment pageFragment = null;
		try {
			Class<?> fragmentClas = Class.forName(fragmentName);
			// ConstructorUtils matches a constructor to a one-element argument array whose element
			// is an Object array holding the module page; any reflection failure is printed and
			// yields null.
			pageFragment = (PageFragment) ConstructorUtils
					.invokeConstructor(fragmentClas,
							new Object[] { new Object[] { modulePage } });
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// initPage and the first onIntoPage wait until the page's view exists, because this method
		// only queues an add transaction.
		pageFragment.setOnFragmentLifeCycleListener(new PageFragment.OnFragmentLifeCycleListener() {
			
			@Override
			public void onViewCreated(Fragment fragment) {
				PageFragment page = (PageFragment) fragment;
				page.initPage();
				page.onIntoPage();
			}
		});
		pageFragment.setModulePageId(modulePage.moduleId);
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.add(FRAME_CONTENT_ID, pageFragment);
		trans.commitAllowingStateLoss();
		return pageFragment;
	}
	
	/**
	 * Returns null for modules never shown, since pages enter mFragments only in showModulePage.
	 */
	public PageFragment getFragment(int moduleId) {
		return mFragments.get(moduleId);
	}
	@Override
	public void onStart() {
	    super.onStart();
	}
	@Override
	public void onResume() {
	    super.onResume();
	}
	@Override
	public void onPause() {
	    super.onPause();
	}
	@Override
	public void onStop() {
	    super.onStop();
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Before any module is shown the key is null; HashMap accepts it and returns null, so
		// nothing is forwarded.
		PageFragment page = this.mFragments.get(mCurrentShowModuleId);
		if (page != null)
		{
			// Group pages hand the result to their currently visible child instead of handling it
			// themselves.
			if (page instanceof CommonGroupPageFragment) {
				Fragment current = ((CommonGroupPageFragment) page).getCurrentFragment();
				if (current != null) {
					current.onActivityResult(requestCode, resultCode, data);
				}
			}else {
				page.onActivityResult(requestCode, resultCode, data);
			}
		}
		
	}
}
