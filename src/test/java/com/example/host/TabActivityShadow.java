package com.example.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Lets the real TabActivity code run. */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
}
