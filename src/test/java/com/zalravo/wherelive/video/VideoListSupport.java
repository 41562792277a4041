package com.zalravo.wherelive.video;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.github.ksoichiro.android.observablescrollview.ObservableGridView;
import com.omabay.api.youtube.util.VideoData;
import com.zalravo.wherelive.R;
import com.zalravo.wherelive.preference.AutoBoyPerferernce;
import com.zalravo.wherelive.standin.BackendStandIn;
import com.zalravo.wherelive.standin.YouTubeStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The stand-ins, a signed-in device and the lists' screen, for the list tests. */
public abstract class VideoListSupport {

	protected static final String TAG = "LiveTruck-App";
	protected Application app;
	protected YouTubeStandIn youtube;
	protected BackendStandIn backend;

	@Before
	public void startStandIns() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// start() is chained, so the fields hold started servers before any test body runs.
		youtube = new YouTubeStandIn().start();
		backend = new BackendStandIn().start();
		// The YouTube app, which plays the vnd.youtube: links.
		ComponentName player = new ComponentName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter("android.intent.action.VIEW");
		filter.addCategory("android.intent.category.DEFAULT");
		filter.addDataScheme("vnd.youtube");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
	}

	@After
	public void stopStandIns() {
		youtube.stop();
		backend.stop();
	}

	/** The account on the device and in the preferences, as sign-in leaves them. */
	protected void signIn(String account) {
		shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
		AutoBoyPerferernce.setAccountName(app, account);
		AutoBoyPerferernce.setYoutubeChannelId(app, youtube.channel(account).id);
	}

	/**
	 * Polls up to 400 times. Each round advances the main looper by 20 ms and, while the condition
	 * is false, sleeps 20 ms of real time, so it fails after about 8 s of each.
	 */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			// idleFor also moves the looper clock, so delayed posts run, not only ready ones.
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected static ObservableGridView grid(View root) {
		return (ObservableGridView) root.findViewById(R.id.scroll);
	}

	/** The row view of the list's index-th video, scrolled into view. */
	protected static View row(View root, int index) {
		ObservableGridView grid = grid(root);
		// Each header fills a whole row of cells, so it takes getNumColumns positions; with 1
		// header and 2 columns, index 0 is position 2.
		int position = index + grid.getHeaderViewCount() * grid.getNumColumns();
		grid.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		// Children are only the visible cells, so the adapter position is made relative to the
		// first visible one.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** The first view of the type in the tree. */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The titles the grid shows, in its order. */
	protected static List<String> titles(View root) {
		// The grid's adapter is a wrapper around the headers, and unwrapping it counts only video
		// items, each of which must be a VideoData.
		ListAdapter adapter = ((WrapperListAdapter) grid(root).getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((VideoData) adapter.getItem(i)).getTitle());
		}
		return titles;
	}
}
