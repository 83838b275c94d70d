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
 * The host's part of a tab: builds each tab activity as a device would (created, started and
 * resumed, the parent set) and hands the TabHost its window.
 */
@Implements(LocalActivityManager.class)
public class LocalActivityManagerShadow {
    @RealObject
    private LocalActivityManager real;
    private final Map<String, Activity> built = new HashMap<>();
    private Activity current;

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity child = built.get(id);
        if (child == null) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
            shadowOf(c.get()).setParent(ReflectionHelpers.<Activity>getField(real, "mParent"));
            c.create().start().postCreate(null).resume();
            child = c.get();
            built.put(id, child);
        }
        current = child;
        return child.getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return current;
    }

    @Implementation
    protected Activity getActivity(String id) {
        return built.get(id);
    }
}
