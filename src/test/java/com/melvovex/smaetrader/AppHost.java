/*
 * Plays the device's part for the app under Robolectric. It keeps a back stack of activity
 * controllers, a map of running service controllers and a list of implicit activity intents.
 * step() drives everything: it advances the main looper, then follow() drains the intents the app
 * queued, starting and stopping services, launching activities and dropping finished ones, and
 * then it idles again. waitFor and settle repeat step() against the real clock, so background
 * threads and the server can reply in between. texts() reads the top screen's visible text, which
 * settle and the tests use to notice changes.
 */
package com.melvovex.smaetrader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import com.melvovex.smaetrader.mmi.SplashActivity;

/**
 * Does the host's part for the app inside Robolectric: starts the launcher activity, starts every
 * activity and service the app asks for, and idles the main looper while replies come in.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The back stack, bottom first; the last entry is the top and the only activity left resumed.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Keyed by service class name, so a second start of the same service reuses its controller and
     * only delivers another start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Activity intents for other apps (e.g. mail), which the host records but does not start. */
    public final List<Intent> externalIntents = new ArrayList<>();

    public AppHost() {
        // The host device has its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The launcher screen is launched directly, not through the app's intent queue; setup() brings
     * it to resumed before it is returned as the top.
     */
    public Activity start() {
        launch(new Intent(app, SplashActivity.class));
        return top();
    }

    /** Ends the app as its process ends: every activity and service is destroyed. */
    public void stop() {
        // Only the top activity is still resumed, so only it needs pause and stop first; the ones
        // below were stopped by launch when they were covered. Activities are destroyed top first.
        boolean top = true;
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            if (top) {
                controller.pause().stop();
                top = false;
            }
            controller.destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /**
     * Matches by class name; it is true from the first start until a stop intent or stop()
     * destroys the service.
     */
    public boolean isRunning(Class<? extends Service> service) {
        return services.containsKey(service.getName());
    }

    public Activity top() {
        // Null once every activity has finished or stop() has run.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Idles the main looper, in step with the real clock, until the condition holds or the time is out. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        // Each round does one step, checks the condition, checks the deadline, then sleeps 40 ms,
        // so the condition is tested at least once even at zero millis. The deadline is only
        // noticed after one more step, and an interrupt gives false.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Idles until the top activity and its visible texts have stayed the same for a while. */
    public Activity settle(long millis) {
        // One-element arrays let the lambda keep the last snapshot and when it changed. The
        // snapshot is the top activity's toString plus its texts, and any difference restarts the
        // 1.5 s quiet period. With millis under 1500 it cannot settle and just returns the top
        // when time runs out.
        final String[] last = {""};
        final long[] since = {System.currentTimeMillis()};
        waitFor(() -> {
            String now = top() + "\n" + texts();
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            // For example, if the snapshot last changed at 10.0 s of real time, the condition
            // first holds just after 11.5 s.
            return System.currentTimeMillis() - since[0] > 1500;
        }, millis);
        return top();
    }

    public void step() {
        // Advancing the looper clock 40 ms lets delayed posts fall due; follow then acts on the
        // intents they queued, and the final idle runs whatever those launches posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        follow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void follow() {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // Services are started before activities are launched. A stop intent for a service this
        // host never started is ignored.
        while ((intent = shadow.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = shadow.getNextStartedActivity()) != null) {
            // An intent without a component is recorded rather than started, since Class.forName
            // in launch needs a class name.
            if (intent.getComponent() == null) {
                externalIntents.add(intent);
            } else {
                launch(intent);
            }
        }
        // A finished activity leaves the stack and the one below it comes back.
        boolean removed = false;
        // Scanning top down keeps the indexes still to visit valid after a removal, so several
        // finished activities go in one pass.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> controller = stack.remove(i);
                controller.pause().stop().destroy();
                removed = true;
            }
        }
        if (removed && !stack.isEmpty()) {
            // Only the new top is restarted and resumed, and only when something was removed,
            // undoing the pause and stop done when it was covered.
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                // The service is created only on its first start; every start, first or later,
                // sends startCommand with flags 0 and start id 1.
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            // The named class must load on the test classpath; otherwise the test fails with
            // IllegalStateException.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                // The covered activity is paused and stopped before the new one is set up, so at
                // most one activity is resumed.
                below.pause().stop();
            }
            // setup() takes the new activity through create, start and resume and makes it
            // visible.
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the top activity's views that are shown, one a line. */
    public String texts() {
        Activity activity = top();
        StringBuilder out = new StringBuilder();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // isShown also checks the ancestors, so a hidden container skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts add no line; subclasses of TextView such as Button and EditText count
            // too.
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
