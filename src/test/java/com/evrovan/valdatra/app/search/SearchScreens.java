package com.evrovan.valdatra.app.search;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.Main;
import com.evrovan.valdatra.framework.WithServer;
import com.huawei.pisa.activity.R;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * What the search screens' tests share: the replacement server, Main's search tab, the
 * screens it starts, a user's taps, and waiting for the app's threads and delayed tasks.
 */
public final class SearchScreens {
    private SearchScreens() {
    }

    /** The replacement server on the port of the one server setting. */
    public static ReplacementServer server() throws Exception {
        return WithServer.start();
    }

    /** Runs the main looper for about the given time (its delayed tasks included). */
    public static void idle(int millis) throws Exception {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the condition holds (the app's background threads run meanwhile). */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle(50);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts the launcher screen and opens its search tab as a user does. */
    public static Main openSearchTab() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle(100);
        main.findViewById(R.id.tab_more_container).performClick();
        idle(100);
        return main;
    }

    /** The activity an intent started (seen by the starting activity's shadow), created and shown. */
    public static <T extends Activity> T open(Intent started, Class<T> type) throws Exception {
        if (started == null || !type.getName().equals(started.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + started);
        }
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Waits until an activity finishes (after its closing animation) and hands its result back to
     * the activity that started it for a result.
     */
    public static void returnResult(Activity starter, Intent started, Activity finished) throws Exception {
        await(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        shadowOf(starter).receiveResult(started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle(100);
    }

    /** A finger's tap (down, up) on a navigation grid tile, found by its name. */
    public static void tapTile(View root, String name) {
        View tile = find(root, name);
        while (tile != null && tile.getTag() == null) {
            tile = (View) tile.getParent();
        }
        if (tile == null) {
            throw new AssertionError("no tile " + name + " in " + texts(root));
        }
        long now = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A click on the row at this position of a list, as a user's tap on it delivers it. */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
    }

    /** A long press on the row at this position of a list. */
    public static void longPressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The position of the first row of a list whose texts contain the text; -1 when none. */
    public static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The visible TextView with exactly this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under a view, '|' after each; a list's rows as its adapter makes them. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), sb);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
