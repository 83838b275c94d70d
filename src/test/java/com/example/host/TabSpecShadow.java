package com.example.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the real TabHost.TabSpec code run. */
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {
}
