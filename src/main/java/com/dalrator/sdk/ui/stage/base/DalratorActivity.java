/*
 * Base activity for the SDK's screens: on creation it checks that the engine is running, mounts
 * resources, stamps the instance with a time-based task tag and sets up a home-key watcher. The
 * watcher runs only between onResume and onPause. A home press sets a flag that makes the next
 * onResume show the switch dialog, and under one app condition it also exits the process half a
 * second later. onDestroy deletes background tasks filed under the tag, and initWindow, which
 * subclasses call after setContentView, colours the system bars when immersive mode is enabled.
 */
package com.dalrator.sdk.ui.stage.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ServiceEngine;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.HomeWatcher;
import com.dalrator.sdk.ui.module.task.BaseTask;

public class DalratorActivity extends FragmentActivity {

    public String taskTag;

    private HomeWatcher homeWatcher;
    private boolean hasBeHome = false;

    protected Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window background drawable so only the content layout is drawn.
        getWindow().setBackgroundDrawable(null);
        // Without a running engine the SDK is started instead and this activity is closed;
        // finish() does not return from onCreate, so the setup below still runs.
        if (SpotLiveEngine.instance == null) {
            MousekeTools.startDalrator(this);
            finish();
        }
        CrashApplication.getInstance().ensureResourcesMounted();
        // Millisecond creation time as a string; BaseTask.deleteTaskByTag in onDestroy removes the
        // tasks registered under it.
        taskTag = String.valueOf(System.currentTimeMillis());
        mIntent = getIntent();

        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                // Read and cleared in onResume, so the switch dialog appears once per return from
                // the home screen.
                hasBeHome = true;
                if (CurrentApp.cAisLongchengHome()) {
                    // The process is killed 500 ms after the press, not at once.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 500);
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });

    }

    protected void afterPressedHome() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseTask.deleteTaskByTag(taskTag);
        if (homeWatcher != null) {
            homeWatcher = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Watching is limited to the resumed period: it stops here and restarts in onResume.
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homeWatcher != null) {
            homeWatcher.startWatch();
        }
        if (hasBeHome) {
            hasBeHome = false;
            ServiceEngine.getSE().showSwitchDialog(this);
        }
    }

    public SpotliveModule getModuleLayout() {
        return null;
    }

    protected void initWindow() {
        // Nothing changes unless immersive mode is enabled, and below KitKat nothing changes
        // either.
        if (AppHelper.isImmersiveEnabled()) {
            Window window = getWindow();
            int color = ThemeColors.resolveThemeColor();
            // From Lollipop the system draws the bars itself: translucency is cleared, content is
            // laid out behind the bars, and both bars take the theme colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
                window.setNavigationBarColor(color);
                // This must run after setContentView, because the first child of the content frame
                // is the inflated layout; with no child the padding step is skipped.
                ViewGroup mContentView = (ViewGroup)findViewById(Window.ID_ANDROID_CONTENT);
                View mChildView = mContentView.getChildAt(0);
                if (mChildView != null) {
                    /*
                     * 相当于在布局中将 fitsSystemWindows 设为 true，
                     * 设置了此属性后 paddingTop 就是有效的了
                     */
                    mChildView.setFitsSystemWindows(true);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // KitKat cannot colour the bars, so they are made translucent and a coloured View
                // one status bar tall is appended to the content frame, where it sits at the top.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                ViewGroup mContentView = (ViewGroup)findViewById(Window.ID_ANDROID_CONTENT);
                View mChildView = mContentView.getChildAt(0);
                if (mChildView != null) {
                    mChildView.setFitsSystemWindows(true);
                }
                // 自定义颜色
                View statusBarView = new View(this);
                ViewGroup.LayoutParams statusBarParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, MousekeTools
                                .getStatusBarHeight(this));
                statusBarView.setLayoutParams(statusBarParams);
                statusBarView.setBackgroundColor(color);
                mContentView.addView(statusBarView);
            }
        }

    }

}
