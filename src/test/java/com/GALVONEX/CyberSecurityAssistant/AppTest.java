package com.GALVONEX.CyberSecurityAssistant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.arch.core.internal.SafeIterableMap;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.activity.MainActivity;
import com.GALVONEX.CyberSecurityAssistant.db.AppDatabase;
import com.GALVONEX.CyberSecurityAssistant.http.VolleySingleton;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Runs the app as it starts (MainActivity, the nav graph, Room, Volley) against the backend replacement in stubs/.
 * Each test begins as a new process would: no stored services, no pending navigation, the ad not yet shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    private static boolean warm;

    @Before
    public void newProcess() throws Exception {
        backend = Backend.start();
        if (!warm) {
            // a first answer from a cold server can outlast Volley's 2.5 s timeout on a loaded machine
            warm = true;
            for (String path : new String[]{"/backend/app/NoticeGoodNews", "/backend/app/img/warm.png", "/api/HinetHicareLogin"}) {
                HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
                c.getResponseCode();
                c.disconnect();
            }
        }
        backend.reset();
        // the view-model factory keeps the first test's Application, so view models would share its database
        setStatic(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        setStatic(AppDatabase.class, "instance", null);
        setStatic(VolleySingleton.class, "instance", null);
        setStatic(Utils.class, "showAdTag", true);
        setStatic(Utils.class, "isSyncRecordMember", false);
        MyApplication.actionGoTo.clear();
    }

    @After
    public void endProcess() {
        // answers still on their way belong to this test's process: they must not reach the next test
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the app and waits until the splash has led on to the given destination. */
    protected MainActivity launch(int destination) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> destination() == destination);
        return activity;
    }

    /** Marks the guide as seen, so that the start leads to main. */
    protected void guideSeen() {
        Utils.getSharedPreferences().edit().putString("userGuideTime", Utils.getNow()).commit();
    }

    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets pending work (network, Room, timers) settle for a while. */
    protected void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    protected int destination() {
        return nav().getCurrentDestination() == null ? 0 : nav().getCurrentDestination().getId();
    }

    protected Fragment screen() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        T v = screen().requireView().findViewById(id);
        assertNotNull(v);
        return v;
    }

    protected void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps (or long-presses) the row at position, through the list's touch listeners as a finger would. */
    protected void tapRow(RecyclerView recycler, int position, boolean longPress) {
        waitFor(() -> recycler.getLayoutManager() != null && recycler.getLayoutManager().findViewByPosition(position) != null);
        View row = recycler.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits for a dialog, returns its message and presses its button. */
    protected String answerDialog() {
        waitFor(() -> dialog() != null);
        AlertDialog d = dialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** How many observers a LiveData holds: a screen left behind must not keep its own. */
    protected static int observers(LiveData<?> data) throws Exception {
        Field field = LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        return ((SafeIterableMap<?, ?>) field.get(data)).size();
    }

    /** The stored services in list order, each as "product account status sequence". */
    protected List<String> storedServices() {
        List<String> out = new ArrayList<>();
        try (Cursor c = AppDatabase.getDatabase(activity).getOpenHelper().getReadableDatabase()
                .query("SELECT product, account, status, sequence FROM service ORDER BY sequence")) {
            while (c.moveToNext()) out.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
        }
        return out;
    }

    /** Every visible text under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
