/*
 * Hosts the pay module pages in R.id.frame_content. A worker thread reads the asset
 * app_pay_module_setting and parses it into AppConfigBean; then, on the main thread, each tab gets
 * its fragment class name and a first module is shown. switchToModule creates each PageFragment
 * once by reflection, caches it by module id, and switches by hiding the current page and showing
 * the target. A launch intent with ACTION_BIND set to true starts on module 5002; otherwise the
 * first module is 500.
 */
package com.valrirel.fangyan.activity.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.frame.ModulePage;
import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.frame.TabPageBean;
import com.weldevel.base.frame.ui.ModulePageHelper;
import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolManagerQuick;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.frame.AppConfigBean;
import com.valrirel.fangyan.activity.frame.ModuleKeyConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConstructorUtils;

public class PayMainFragment extends Fragment {

    private final String tag = MainActivity.class.getSimpleName();

    private final int frameContentId = R.id.frame_content;

    private List<ModulePage> modules;
    private Handler handler;
    /**
     * Id of the module on screen, null until the first switch; on the next switch it selects the
     * fragment to hide.
     */
    private Integer selectedModuleId;

    /**
     * One fragment per module id, kept for the life of this fragment so that switching back reuses
     * it instead of adding another.
     */
    private Map<Integer, PageFragment> fragmentCache = new HashMap<>();

    /**
     * Read from the ACTION_BIND extra; it decides which module is shown first.
     */
    private boolean bindRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread in onCreate, so the config result posted to it runs on the UI
        // thread.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(tag, "onCreateView");
        View view = inflater.inflate(R.layout.pay_fragment, null);
        if (getActivity().getIntent().getExtras() != null) {
            // A missing key defaults to false.
            bindRequested = getActivity().getIntent().getExtras().getBoolean("ACTION_BIND", false);
        }

        // The asset is read and parsed off the main thread; only the result is posted back.
        ThreadPoolManagerQuick.execute(new Runnable() {

            @Override
            public void run() {
                loadModuleConfig("app_pay_module_setting");
            }
        });
        return view;
    }

    private void loadModuleConfig(String configFileName) {
        Log.v(tag, "loadModuleConfig");
        long t0 = System.currentTimeMillis();
        Activity activity = getActivity();
        // This runs on a worker thread, so the fragment may already be detached, and then nothing
        // is loaded.
        if (activity == null) {
            return;
        }
        String configContent = FileUtil.readFileFormAsset(activity, configFileName);
        long t1 = System.currentTimeMillis();
        if (configContent != null) {
            AppConfigBean conf = JacksonUtils.shareJacksonUtils().parseJson2Obj(configContent, AppConfigBean.class);
            long t2 = System.currentTimeMillis();
            Log.v(tag, "文件加载耗时: " + (t1 - t0) + " - 解析耗时:" + (t2 - t1));
            // Stored only when modules were parsed; if the list is null, no module is shown.
            final List<ModulePage> modules = conf.modules;
            if (modules != null) {
                this.modules = modules;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed while the config loaded, and fragment
                        // transactions are then skipped.
                        if (!isAdded()) {
                            return;
                        }
                        // Tab names are filled in before the first page is created.
                        applyTabFragmentNames(PayMainFragment.this.modules);
                        if (bindRequested) {
                            switchToModule(5002);
                        } else {
                            switchToModule(500);
                        }
                    }
                });
            }
        }
    }

    /**
     * 根据模块配置为各tab设置fragmentName和fragmentTitle
     */
    public void applyTabFragmentNames(List<ModulePage> modulePages) {
        if (modulePages != null) {
            for (ModulePage module : modulePages) {
                if (module.tabs != null) {
                    for (TabPageBean tab : module.tabs) {
                        // Tabs whose module id has no fragment name keep their existing fields.
                        String fragmentName = ModuleKeyConstants.getPageFragmentName(tab.pageModuleId);
                        if (fragmentName != null) {
                            tab.fragmentName = fragmentName;
                            tab.fragmentTitle = ModulePageHelper.getModulePageTitle(fragmentName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the module is already selected, is not found in modules or its page
     * cannot be made (nothing is cached then). Reused fragments get onIntoPage here. New ones get
     * it from the lifecycle listener once their view exists, so it never runs twice.
     */
    public void switchToModule(int module) {
        // Compares the requested id with the stored selection, unboxing selectedModuleId.
        if (selectedModuleId != null && selectedModuleId == module) {
            return;
        }
        ModulePage modulePage = ModulePageHelper.findModulePage(modules, module);
        if (modulePage != null) {
            // The cache key is the moduleId of the page that was found.
            Integer moduleId = new Integer(modulePage.moduleId);

            PageFragment fragment = fragmentCache.get(moduleId);
            if (fragment == null) {
                fragment = createFragment(modulePage);
                if (fragment == null) {
                    return;
                }
                fragmentCache.put(moduleId, fragment);
            } else {
                // A cached fragment already has a view, so it is told directly that it is back on
                // screen.
                fragment.onIntoPage();
            }

            // The old page gets onLeavePage, then it is hidden and the new page shown in one
            // transaction; commitAllowingStateLoss lets this run even after state has been saved.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (selectedModuleId != null) {
                PageFragment oldFragment = fragmentCache.get(selectedModuleId);
                if (oldFragment != null) {
                    oldFragment.onLeavePage();
                    transaction.hide(oldFragment);
                }
            }
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();

            // showModulePage receives the requested id after the switch.
            selectedModuleId = modulePage.moduleId;
            fragment.showModulePage(module);
        }
    }

    private PageFragment createFragment(ModulePage modulePage) {
        if (modulePage == null) {
            return null;
        }
        // With no class name for the module id there is no page, and the caller caches nothing.
        String fragmentName = ModuleKeyConstants.getPageFragmentName(modulePage.moduleId);
        if (fragmentName == null) {
            return null;
        }
        PageFragment fragment = null;
        try {
            // the page fragments take a varargs constructor, so the page is wrapped in an inner array
            Object[] args = new Object[]{new Object[]{modulePage}};
            // Any failure, such as an unknown class or no matching constructor, is printed and
            // gives null.
            fragment = (PageFragment) ConstructorUtils.invokeConstructor(Class.forName(fragmentName), args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        fragment.setOnFragmentLifeCycleListener(new PageFragment.OnFragmentLifeCycleListener() {
            @Override
            public void onViewCreated(Fragment f) {
                PageFragment fragment = (PageFragment) f;
                // initPage runs before onIntoPage, once the view exists.
                fragment.initPage();
                fragment.onIntoPage();

            }

        });
        // The module id is set before the add is committed.
        fragment.setModulePageId(modulePage.moduleId);
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // The fragment is added in its own transaction, and the transaction that switchToModule
        // opens next shows it.
        trans.add(frameContentId, fragment);
        trans.commitAllowingStateLoss();

        return fragment;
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

}
