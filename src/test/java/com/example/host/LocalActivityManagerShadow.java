/*
 * Replaces LocalActivityManager for tab hosting. It keeps one ActivityController per tab id and
 * tracks which tab is current and whether the host is resumed. startActivity builds a tab the
 * first time it is used and reuses it after that; dispatchResume and dispatchPause pass the host's
 * state on to the current tab only.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a tab: builds each tab activity as a device would (created and started, the
 * parent set) and hands the TabHost its window; the tab shown is resumed while MainActivity is,
 * and paused when another is shown or MainActivity pauses.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {
    @RealObject
    private LocalActivityManager real;
    private final Map<String, ActivityController<? extends Activity>> built = new HashMap<>();
    private ActivityController<? extends Activity> current;
    private boolean resumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> c = built.get(id);
        // Showing the tab that is already current changes no lifecycle state.
        if (c != null && c == current) return c.get().getWindow();
        // The outgoing tab is paused but neither stopped nor destroyed; its controller stays in
        // the map so it can be reused.
        if (current != null && resumed) current.pause();
        if (c == null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            c = Robolectric.buildActivity(type, intent);
            // The parent is read from the real manager's private field, so the tab gets the same
            // parent the real manager was given.
            shadowOf(c.get()).setParent(ReflectionHelpers.<Activity>getField(real, "mParent"));
            // A new tab stops at started; it is resumed next only if the host is resumed.
            c.create().start().postCreate(null);
            built.put(id, c);
        }
        if (resumed) c.resume();
        current = c;
        return c.get().getWindow();
    }

    @Implementation
    protected void dispatchResume() {
        resumed = true;
        if (current != null) current.resume();
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (current != null && resumed) current.pause();
        resumed = false;
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current == null ? null : current.get();
    }

    @Implementation
    protected Activity getActivity(String id) {
        return built.containsKey(id) ? built.get(id).get() : null;
    }
}
