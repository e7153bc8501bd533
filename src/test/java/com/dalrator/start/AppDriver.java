package com.dalrator.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.standin.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run, as a user meets the app: starts the server stand-in, lets Robolectric
 * create the application and the launcher as Android does, runs the main looper and the app's
 * background work until the screen settles, taps texts and types into fields, creates the screens
 * the app starts, and reads back what the screen shows and what the stand-in was asked. A test
 * that uses it runs with @RunWith(AppRunner.class): each test is a fresh start of the app.
 */
public final class AppDriver {

	/** A screen of the app, with the one it was started from (for its result). */
	private static final class Screen {
		/**
		 * requestCode is -1 and starter null when no result is owed, as for the launcher.
		 */
		final ActivityController<? extends Activity> controller;
		final Activity starter;
		final Intent intent;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Activity starter, Intent intent, int requestCode) {
			this.controller = controller;
			this.starter = starter;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> screens = new ArrayList<Screen>();
	/** The tab host's screens by tab tag: what LocalActivityManager keeps on a device. */
	private final Map<String, ActivityController<? extends Activity>> tabScreens = new HashMap<String, ActivityController<? extends Activity>>();
	/**
	 * Null until the tab host opens a tab, and again after the tabs are cleared.
	 */
	private String currentTab;
	private final List<String> liveTabs = new ArrayList<String>();
	/**
	 * How many of the shadow's tab specs have been put in the bar; it only grows.
	 */
	private int seenTabs;
	private final List<Intent> started = new ArrayList<Intent>();
	public final StandIn standIn = StandIn.get();

	private AppDriver() {
	}

	/** The stand-in back to its seeds, then the launcher. */
	public static AppDriver start() {
		// Reset first, so the app starts on the seeds; launch() alone restarts on the present
		// data.
		StandIn.get().reset();
		return launch();
	}

	/** The launcher on the stand-in's present state, created as Android does; settled. */
	public static AppDriver launch() {
		AppDriver d = new AppDriver();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(d.app, SpotliveTabBarRootActivity.class);
		d.screens.add(new Screen(Robolectric.buildActivity(SpotliveTabBarRootActivity.class, main).setup(), null,
				main, -1));
		return d.settle();
	}

	/** The top screen of the app. */
	public Activity top() {
		return screens.get(screens.size() - 1).controller.get();
	}

	/** The screen a tap reaches: the top one, or the open tab's screen inside the tab host. */
	public Activity current() {
		// The tab's screen counts only while the tab host is the only screen; a screen started
		// over it is reached instead.
		if (screens.size() == 1 && currentTab != null) {
			return tabScreens.get(currentTab).get();
		}
		return top();
	}

	/**
	 * Robolectric's TabHost only records its tabs, so the driver does what TabHost and
	 * LocalActivityManager do on a device: the host is wired to its tab bar and content views (as
	 * TabHost.setup), every added tab puts its indicator into the tab bar and the first one added
	 * to an empty host opens; the open tab's intent gets its screen, created once per tab and kept
	 * while the tab stands; clearAllTabs empties the bar, and the screens of the cleared tabs go.
	 */
	private void followTabs() {
		if (!(screens.get(0).controller.get() instanceof TabActivity)) {
			return;
		}
		TabActivity root = (TabActivity) screens.get(0).controller.get();
		TabHost host = root.getTabHost();
		TabWidget bar = (TabWidget) root.findViewById(android.R.id.tabs);
		if (bar == null) {
			return;
		}
		// Wired once: a null mTabWidget means setup has not run.
		if (ReflectionHelpers.getField(host, "mTabWidget") == null) {
			ReflectionHelpers.setField(host, "mTabWidget", bar);
			ReflectionHelpers.setField(host, "mTabContent", root.findViewById(android.R.id.tabcontent));
		}
		// An empty bar while tabs were live means clearAllTabs ran.
		if (!liveTabs.isEmpty() && bar.getChildCount() == 0) {
			liveTabs.clear();
			for (ActivityController<? extends Activity> tab : tabScreens.values()) {
				tab.pause().stop().destroy();
			}
			tabScreens.clear();
			currentTab = null;
		}
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
		for (; seenTabs < specs.size(); seenTabs++) {
			String tag = specs.get(seenTabs).getTag();
			bar.addView(new View(root));
			liveTabs.add(tag);
			// Only the first tab added to an empty host opens, as TabHost does.
			if (liveTabs.size() == 1) {
				host.setCurrentTabByTag(tag);
			}
		}
		// A current tab below 0 means no tab is chosen yet.
		String tag = host.getCurrentTab() < 0 ? null : host.getCurrentTabTag();
		if (tag == null || !liveTabs.contains(tag) || tag.equals(currentTab)) {
			return;
		}
		// The tab left is paused, not destroyed, and is resumed when its tab opens again.
		if (currentTab != null && tabScreens.containsKey(currentTab)) {
			tabScreens.get(currentTab).pause();
		}
		currentTab = tag;
		if (tabScreens.containsKey(tag)) {
			tabScreens.get(tag).resume();
			return;
		}
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(tag));
		Intent intent = spec.getContentAsIntent();
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			tabScreens.put(tag, Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper and the background work until nothing moves for a while. */
	public AppDriver settle() {
		int quiet = 0;
		long quietSince = System.currentTimeMillis();
		// Each round lets 50 ms of the main looper's time pass. The loop ends after 25 quiet
		// rounds in a row once 300 ms of real time have passed since the last busy one; 1500
		// rounds at most (75 s of looper time), so work that never stops cannot hang a test.
		for (int i = 0; i < 1500 && (quiet < 25 || System.currentTimeMillis() - quietSince < 300); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Screens started during the round are created at once, so their loading counts as
			// work.
			follow();
			if (standIn.busy() || busy(AsyncTask.THREAD_POOL_EXECUTOR) || busy(threadEngine()) || working()) {
				quiet = 0;
				quietSince = System.currentTimeMillis();
			} else {
				quiet++;
			}
			try {
				// A longer sleep after a busy round gives background threads time to finish.
				Thread.sleep(quiet == 0 ? 20 : 4);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return this;
	}

	/** A thread of the app at work: not a daemon, running, and not the server's or this one. */
	private static boolean working() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t != Thread.currentThread() && !t.isDaemon() && t.getState() == Thread.State.RUNNABLE
					&& !t.getName().startsWith("HTTP-Dispatcher") && !t.getName().startsWith("standin")
					&& !t.getName().equals("DestroyJavaVM")) {
				return true;
			}
		}
		return false;
	}

	private static Object threadEngine() {
		// ThreadEngine's pool is private, so it is read by reflection.
		return ReflectionHelpers.getStaticField(com.dalrator.sdk.thread.ThreadEngine.class, "threadPool");
	}

	private static boolean busy(Object executor) {
		// Anything that is not a ThreadPoolExecutor, null included, counts as idle.
		if (executor instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor e = (ThreadPoolExecutor) executor;
			return e.getActiveCount() > 0 || !e.getQueue().isEmpty();
		}
		return false;
	}

	/** Creates the screens the app started and closes the finished ones, handing back results. */
	private void follow() {
		followTabs();
		// Index 0, the launcher, is never closed.
		for (int i = screens.size() - 1; i > 0; i--) {
			Screen s = screens.get(i);
			if (s.controller.get().isFinishing()) {
				screens.remove(i);
				ShadowActivity shadow = shadowOf(s.controller.get());
				// The result goes to the screen that asked, the tab's screen included, before the
				// finished one is destroyed; onActivityResult is protected, hence reflection.
				if (s.requestCode >= 0 && s.starter != null) {
					ReflectionHelpers.callInstanceMethod(Activity.class, s.starter, "onActivityResult",
							ReflectionHelpers.ClassParameter.from(int.class, s.requestCode),
							ReflectionHelpers.ClassParameter.from(int.class, shadow.getResultCode()),
							ReflectionHelpers.ClassParameter.from(Intent.class, shadow.getResultIntent()));
				}
				s.controller.pause().stop().destroy();
				// Only when the top one closed does the screen under it come back, with its open
				// tab's screen.
				if (i == screens.size()) {
					screens.get(i - 1).controller.restart().start().resume();
					if (i == 1 && currentTab != null) {
						tabScreens.get(currentTab).resume();
					}
				}
			}
		}
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Intent intent = next.intent;
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			// Intents the app does not resolve to itself are only recorded.
			if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
				started.add(intent);
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
				// Taken before the new screen is added, so the result later goes to the screen
				// that asked.
				Activity starter = current();
				if (screens.size() == 1 && currentTab != null) {
					tabScreens.get(currentTab).pause();
				}
				// The screen under the new one is paused and stopped, as on a device.
				screens.get(screens.size() - 1).controller.pause().stop();
				screens.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), starter, intent,
						next.requestCode));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Clicks the visible view that shows the text (exactly, else containing it); settles. */
	public AppDriver tap(String text) {
		View v = null;
		// Roots run dialog, tab screen, top, so a dialog's view wins; an exact match in a root
		// beats a partial one there.
		for (View root : roots()) {
			v = find(root, text, true);
			if (v == null) {
				v = find(root, text, false);
			}
			if (v != null) {
				break;
			}
		}
		// Lists are scrolled only when nothing visible shows the text.
		if (v == null) {
			v = scrollTo(text);
		}
		if (v == null) {
			throw new AssertionError("no view shows \"" + text + "\"; the screen shows " + texts());
		}
		click(v);
		return settle();
	}

	/** Scrolls the lists of the screen row by row, as a user does, until a row shows the text. */
	private View scrollTo(String text) {
		List<AbsListView> lists = new ArrayList<AbsListView>();
		for (View root : roots()) {
			lists(root, lists);
		}
		for (AbsListView list : lists) {
			for (int position = 0; position < list.getCount(); position++) {
				// Each row is selected and the looper idled so the list lays that row out before
				// it is searched.
				list.setSelection(position);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				View v = find(list, text, true);
				if (v == null) {
					v = find(list, text, false);
				}
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	private static void lists(View v, List<AbsListView> out) {
		// A hidden view's subtree is skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof AbsListView) {
			out.add((AbsListView) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				lists(g.getChildAt(i), out);
			}
		}
	}

	/** Clicks the visible view with that id name; settles. */
	public AppDriver tapId(String idName) {
		click(byId(idName));
		return settle();
	}

	/** Types the text into the field with that id name on the top dialog or screen. */
	public AppDriver type(String idName, String text) {
		((EditText) byId(idName)).setText(text);
		// Settles so the field's text watchers and their requests finish.
		return settle();
	}

	/** The back key, as a user presses it on the top screen; settles. */
	public AppDriver back() {
		Dialog dialog = dialog();
		// With a dialog showing, the dialog gets back, not the screen.
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			Activity top = top();
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		return settle();
	}

	/** Whether each of the texts stands in one of the visible texts. */
	public boolean shows(String... texts) {
		for (String text : texts) {
			boolean found = false;
			for (String t : texts()) {
				// A text counts when it stands inside any visible text, not only when equal to it.
				found |= t.contains(text);
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/** The visible texts of the top dialog and screen. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View root : roots()) {
			collect(root, out);
		}
		return out;
	}

	/** The latest toast's text, or null. */
	public String toast() {
		// Still an earlier toast when the last step showed none.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The stand-in's log since the start. */
	public List<String> requests() {
		return standIn.log();
	}

	/** Intents the app started that no screen of the app takes (dial, SMS, browser, ...). */
	public List<Intent> started() {
		return started;
	}

	/** Saves the top screen (and an open dialog over it) as target/screens/NAME.png. */
	public File screenshot(String name) throws Exception {
		View root = top().getWindow().getDecorView();
		// At least 1 pixel each way: createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		View content = root.findViewById(android.R.id.tabcontent);
		// The tab's screen has a window of its own, so it is drawn into the tab content's area.
		if (current() != top() && content != null) {
			int[] at = new int[2];
			content.getLocationInWindow(at);
			canvas.save();
			canvas.clipRect(at[0], at[1], at[0] + content.getWidth(), at[1] + content.getHeight());
			canvas.translate(at[0], at[1]);
			current().getWindow().getDecorView().draw(canvas);
			canvas.restore();
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			// The dialog is drawn centred over the screen.
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File file = new File(System.getProperty("basedir", "."), "target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private Dialog dialog() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// Only the latest dialog is seen; one under it is not.
		return latest != null && latest.isShowing() ? latest : null;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		Dialog dialog = dialog();
		if (dialog != null) {
			roots.add(dialog.getWindow().getDecorView());
		}
		if (current() != top()) {
			roots.add(current().getWindow().getDecorView());
		}
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	private View byId(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		for (View root : roots()) {
			// The first root with the id wins, the dialog first.
			View v = root.findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view R.id." + idName + "; the screen shows " + texts());
	}

	private static View find(View v, String text, boolean exact) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView) {
			String t = String.valueOf(((TextView) v).getText()).trim();
			if (exact ? t.equals(text) : t.contains(text)) {
				return v;
			}
		}
		CharSequence description = v.getContentDescription();
		// The content description must match exactly, even in a partial search.
		if (description != null && description.toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first clickable view from v up, or the list row that holds it. */
	private static void click(View v) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			// The nearest view with a listener or a compound button is clicked; a row of an
			// adapter view gets an item click instead; failing both, v itself is clicked.
			if (c.hasOnClickListeners() || c instanceof android.widget.CompoundButton) {
				c.performClick();
				return;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int position = list.getPositionForView(c);
				list.performItemClick(c, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			String t = String.valueOf(((TextView) v).getText()).trim();
			// Empty texts are left out.
			if (!t.isEmpty()) {
				out.add(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
