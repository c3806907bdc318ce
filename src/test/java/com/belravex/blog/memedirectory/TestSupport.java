package com.belravex.blog.memedirectory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in site (stubs/site) and waits for the app's real background threads
 * (AsyncTasks, image loads, timers) while the main looper runs what they post.
 */
final class TestSupport {

	static void startSite() {
		standin.StandInSite.ensureStarted();
	}

	static void waitUntil(String what, BooleanSupplier done) {
		waitUntil(what, done, true);
	}

	/** With runUiThread false, only the background threads go on meanwhile. */
	static void waitUntil(String what, BooleanSupplier done, boolean runUiThread) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			if (runUiThread)
				shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A finger's tap: down, up, then the click animation runs out. */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The user's pull up: the widget enters its refreshing state and calls its listener. */
	@SuppressWarnings("unchecked")
	static void pullUp(PullToRefreshBase<GridView> gv) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		gv.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener2<GridView>) f.get(gv)).onPullUpToRefresh(gv);
	}

	/** Lets a fetch that is under way end in the background while the UI thread waits. */
	static void letBackgroundEnd() throws InterruptedException {
		Thread.sleep(1000);
	}

	/** Builds the view of the activity's fragment again, as a return from the back stack does. */
	static void rebuildView(FragmentActivity a) {
		FragmentManager fm = a.getSupportFragmentManager();
		Fragment f = fm.findFragmentById(android.R.id.content);
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
	}

	/** The first view of that type in v's tree. */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
