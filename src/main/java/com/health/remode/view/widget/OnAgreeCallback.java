package com.health.remode.view.widget;

/**
 * Called by PrivacyDialog when the user agrees. The dialog stays open; the implementation decides.
 */
public interface OnAgreeCallback {
    void onAgree();
}
