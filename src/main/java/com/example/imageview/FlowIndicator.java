/*
 * Indicator tied to a ViewFlow through setViewFlow and updated through onScrolled offsets.
 */
package com.example.imageview;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    public void setViewFlow(ViewFlow view);
    public void onScrolled(int h, int v, int oldh, int oldv);
}
