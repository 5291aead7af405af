/*
 * Simulates the Android system around the app under Robolectric. The constructor points the
 * MediaStore provider at a folder, gives the shadow Wi-Fi and connectivity services a connected
 * network with the given address, and registers every manifest service for on-demand binding.
 * Navigation calls end in run or until, which repeatedly idle the main looper and then drain the
 * shadow application's queues of started activities and services. Activities are built with
 * Robolectric controllers and kept in mStack, each entry remembering its caller and request code,
 * so that finishing it can deliver a result and resume the caller. The screen-text helpers read
 * visible TextViews to find and click views and to build failure messages.
 */
package com.lge.lgsmartshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lge.lgsmartshare.activity.MainActivity;
import com.lge.lgsmartshare.activity.ServiceGuideActivity;

import org.cybergarage.upnp.LocalHostManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.MediaStoreProvider;

/**
 * Plays the part of the phone for the app under Robolectric: it starts the launcher activity from
 * the manifest, then starts, stacks, finishes and delivers results to the activities the app
 * starts, runs the services it starts and binds, and lets time pass on the main thread while the
 * app's background threads work.
 */
public class AppDriver {
    /**
     * One activity on the simulated back stack. caller is the activity that was on top when it was
     * started, or null for the first one. requestCode comes from the shadow's record of the start.
     */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The back stack, bottom first; top() returns the last element.
     */
    private final List<Entry> mStack = new ArrayList<>();
    /**
     * Service controllers keyed by class name, so starting or binding the same service again
     * reuses the instance already created.
     */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    /**
     * Incremented on every start command, so each onStartCommand receives a new start id: 1, 2, 3
     * and so on.
     */
    private int mStartId;

    /** The phone: its media folder (served by the MediaStore stand-in) and its Wi-Fi address. */
    public AppDriver(File mediaFolder, String ipAddress) throws Exception {
        MediaStoreProvider.setFolder(mediaFolder);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(ipAddress));
        shadowOf((WifiManager) mApp.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // The shadow connectivity service reports a connected network of type TYPE_WIFI, so code
        // that checks connectivity sees Wi-Fi up.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The application was created before the address was set: it stores the address the phone
        // had when the app started.
        LocalHostManager.getInstance().storeIPAddress(mApp);
        // Reads the package's declared services from the PackageManager, so every service in the
        // manifest can be bound before any is created.
        bindOnDemand();
    }

    /** Starts the activity the manifest declares as launcher, as the home screen does. */
    public AppDriver launch() {
        // run(0) has already processed the start, so the launcher activity is on mStack when this
        // returns.
        return start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
    }

    /** Starts the app and goes on through the service guide (its OK button) to the main screen. */
    public MainActivity toMain() {
        // The guide may or may not appear, so the wait accepts either screen; both limits are in
        // virtual milliseconds.
        launch().until(() -> top() instanceof ServiceGuideActivity || top() instanceof MainActivity, 60000);
        if (top() instanceof ServiceGuideActivity) {
            click(R.id.activity_service_guide_Button_ok);
        }
        return until(MainActivity.class, 60000);
    }

    public AppDriver start(Intent intent) {
        // NEW_TASK is required because the application context, not an activity, starts it; the
        // shadow only records the start until run picks it up.
        mApp.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return run(0);
    }

    public Activity top() {
        // Returns null when no activity has been started or all have finished.
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        return type.cast(top());
    }

    /** Lets virtualMillis of time pass on the main thread, following what the app starts. */
    public AppDriver run(long virtualMillis) {
        // Time here is the looper clock that idleFor advances, not wall time; with 0 the loop body
        // runs step once, and step runs once more after the loop.
        long end = android.os.SystemClock.uptimeMillis() + virtualMillis;
        do {
            step();
            if (android.os.SystemClock.uptimeMillis() < end) {
                // Advances in 10 ms slices so delayed messages become due in order, with started
                // activities and services followed between slices.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
        } while (android.os.SystemClock.uptimeMillis() < end);
        // A final step after the deadline picks up whatever the last slice posted.
        step();
        return this;
    }

    /** Runs until the condition holds, failing after virtualMillis. */
    public AppDriver until(BooleanSupplier condition, long virtualMillis) {
        long end = android.os.SystemClock.uptimeMillis() + virtualMillis;
        while (!condition.getAsBoolean()) {
            // The deadline is in virtual time, and each run(50) advances about 50 ms, so a limit
            // of 60000 allows roughly 1200 rounds.
            if (android.os.SystemClock.uptimeMillis() > end) {
                // The message includes the current screen text, showing where the app stopped.
                throw new AssertionError("timed out on " + top() + ":\n" + screen());
            }
            run(50);
        }
        return this;
    }

    public <T extends Activity> T until(Class<T> type, long virtualMillis) {
        until(() -> type.isInstance(top()), virtualMillis);
        return top(type);
    }

    public AppDriver click(int viewId) {
        // find looks in a showing dialog first; if neither the dialog nor the activity has the id,
        // performClick throws a NullPointerException.
        View view = View.class.cast(find(viewId));
        view.performClick();
        return run(0);
    }

    /** Taps the visible text, as a finger would: the first view around it that takes clicks, or its list item. */
    public AppDriver clickText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched only if it contains the text; otherwise the top activity's
        // window is used, so text behind a dialog can still be tapped.
        View view = (dialog != null && dialog.isShowing()) ? findText(dialog.getWindow().getDecorView(), text) : null;
        return clickText(view != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), text);
    }

    /** Taps the text shown within one view. */
    public AppDriver clickText(View within, String text) {
        View view = findText(within, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on:\n" + screen());
        }
        // Walks up from the matched view to the nearest ancestor with a click listener, the way a
        // tap reaches the clickable container.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            // Inside a list, the row is clicked through the AdapterView, so its
            // OnItemClickListener runs with the row's position and id.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return run(0);
            }
            view = (View) view.getParent();
        }
        // If no ancestor has a listener, the outermost view reached is the one clicked.
        view.performClick();
        return run(0);
    }

    private static View findText(View view, String text) {
        // A hidden view hides its whole subtree, so none of its texts can match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first in child order, so the first matching text in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public View find(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = (dialog != null && dialog.isShowing()) ? dialog.findViewById(viewId) : null;
        // Falls back to the top activity when no dialog is showing or the dialog lacks the id.
        return view != null ? view : top().findViewById(viewId);
    }

    public AppDriver back() {
        // If onBackPressed finishes the activity, the run that follows pops it and resumes the
        // caller.
        top().onBackPressed();
        return run(0);
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = mServices.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    private void step() {
        // Three rounds, because idling can start activities or services whose creation posts more
        // messages, and those can start still more.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            followServices();
            followActivities();
            try {
                // The short sleep lets the app's background threads post their results to the
                // looper before the next round.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void followServices() {
        ShadowApplication app = shadowOf(mApp);
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            // Creates the service on its first start, then delivers onStartCommand with flags 0.
            service(intent).withIntent(intent).startCommand(0, ++mStartId);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            // A stop request for a service that was never created is ignored.
            ServiceController<? extends Service> controller = mServices.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    /** Creates a service the first time it is started or bound. */
    private ServiceController<? extends Service> service(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = mServices.get(name);
        if (controller == null) {
            // create runs only onCreate; onStartCommand and onBind come later, from the start and
            // bind paths.
            controller = Robolectric.buildService(load(name, Service.class), intent).create();
            mServices.put(name, controller);
        }
        return controller;
    }

    /** Binding with BIND_AUTO_CREATE: the binder creates the service when the client first uses it. */
    private void bindOnDemand() throws Exception {
        for (ServiceInfo info : mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            final Intent intent = new Intent().setClassName(mApp, info.name);
            // The shadow hands this Binder to the app's ServiceConnection at bind time, so the
            // service itself is created only on the first queryLocalInterface.
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), new Binder() {
                private IBinder mBinder;

                @Override
                public IInterface queryLocalInterface(String descriptor) {
                    if (mBinder == null) {
                        // onBind runs once per Binder and its result is cached, so every later
                        // query reuses the same IBinder.
                        mBinder = service(intent).get().onBind(intent);
                    }
                    return mBinder.queryLocalInterface(descriptor);
                }
            });
        }
    }

    private void followActivities() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(mApp).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            if (component == null) {
                // A view intent (an app store page) leaves the app: nothing more to show.
                continue;
            }
            // Whatever is on top when the start is processed is treated as the caller, whether or
            // not a result was requested.
            Entry caller = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
            int existing = indexOf(component.getClassName());
            // With CLEAR_TOP and the activity already on the stack, everything above it is
            // finished, and the existing instance receives onNewIntent instead of a new one being
            // built.
            if (existing >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (mStack.size() > existing + 1) {
                    // Passing false skips results and caller resumes for each activity cleared
                    // this way.
                    finishTop(false);
                }
                Entry entry = mStack.get(existing);
                entry.controller.pause().newIntent(intent).resume();
                continue;
            }
            if (caller != null) {
                // The caller is paused before the new activity is built and stopped after it, the
                // order Android follows for forward navigation.
                caller.controller.pause();
            }
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(load(component.getClassName(), Activity.class), intent).setup();
            mStack.add(new Entry(controller, intent, caller, started.requestCode));
            if (caller != null) {
                caller.controller.stop();
            }
        }
        // Pops every finishing activity from the top, delivering results and resuming whatever is
        // then on top.
        while (!mStack.isEmpty() && top().isFinishing()) {
            finishTop(true);
        }
    }

    private void finishTop(boolean resumeCaller) {
        // The activity is kept before destroy, so its result code and result intent can still be
        // read afterwards.
        Entry entry = mStack.remove(mStack.size() - 1);
        Activity activity = entry.controller.get();
        entry.controller.pause().stop().destroy();
        // The contains check skips a caller that is no longer on the stack, for example one
        // already removed by a CLEAR_TOP.
        if (entry.caller != null && mStack.contains(entry.caller) && resumeCaller) {
            // A negative request code marks a plain startActivity, so no result is delivered.
            if (entry.requestCode >= 0) {
                ShadowActivity shadow = shadowOf(activity);
                // The caller receives the result together with the finished activity's starting
                // intent.
                shadowOf(entry.caller.controller.get()).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            // Only a caller that is now on top is restarted and resumed; one still below other
            // activities stays stopped.
            if (entry.caller == mStack.get(mStack.size() - 1)) {
                entry.caller.controller.restart().resume();
            }
        }
    }

    private int indexOf(String className) {
        // Searches from the top, so the most recent instance of a class is found.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (mStack.get(i).controller.get().getClass().getName().equals(className)) {
                return i;
            }
        }
        return -1;
    }

    private static <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            // An unknown class name becomes an IllegalStateException, which fails the test.
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the screen shows: the top activity's (or the open dialog's) visible texts, in order. */
    public String screen() {
        StringBuilder text = new StringBuilder();
        Activity activity = top();
        if (activity != null) {
            // Starts with the activity's simple class name in brackets.
            text.append('[').append(activity.getClass().getSimpleName()).append("]\n");
            describe(activity.getWindow().getDecorView(), text, "");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("[dialog]\n");
            describe(dialog.getWindow().getDecorView(), text, "");
        }
        return text.toString();
    }

    /** The visible texts of one view and what it holds. */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        describe(view, text, "");
        return text.toString();
    }

    private static void describe(View view, StringBuilder text, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            // Blank texts are skipped, and line breaks become " / " so each text stays on one
            // line.
            if (value != null && value.toString().trim().length() > 0) {
                text.append(indent).append(value.toString().trim().replace("\n", " / ")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // List rows are indented two spaces more than the list, showing which texts belong to
            // list items.
            String inner = (view instanceof AbsListView) ? indent + "  " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), text, inner);
            }
        }
    }
}
