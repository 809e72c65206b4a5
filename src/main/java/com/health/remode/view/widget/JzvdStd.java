package com.health.remode.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

import lib.frame.bean.EventBase;

/**
 * The app's player: the library's standard player, whose back button posts EventBase 3 so that the
 * hosting screen decides how to leave, with a switch for the top bar's title and clock and the
 * position in ms.
 */
public class JzvdStd extends cn.jzvd.JzvdStd {
    private int topVisible = VISIBLE;
    /** The last position the progress timer reported, kept for when the player is not playing. */
    private long lastPosition;
    /** The length of the video that played to its end, read before the player releases the media. */
    private long completedLength;

    public JzvdStd(Context context) {
        super(context);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows or hides the title and the clock of the top bar. The back button stays, so the screen can
     * still be left from the player.
     */
    public void setTopVisible(int visibility) {
        topVisible = visibility;
        titleTextView.setVisibility(visibility);
        if (screen == SCREEN_FULLSCREEN) {
            batteryTimeLayout.setVisibility(visibility);
        }
    }

    /**
     * The current position in ms while playing or paused; a finished video's length; otherwise the
     * last position reported.
     */
    public long getCurProgress() {
        if (state == STATE_PLAYING || state == STATE_PAUSE) {
            return getCurrentPositionWhenPlaying();
        }
        if (state == STATE_AUTO_COMPLETE) {
            return completedLength;
        }
        return lastPosition;
    }

    @Override
    public void onStateAutoComplete() {
        // The library releases the media right after this, and its length with it.
        completedLength = getDuration();
        super.onStateAutoComplete();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            EventBus.getDefault().post(new EventBase(3));
            return;
        }
        super.onClick(v);
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
        // The library shows the clock again in full screen.
        batteryTimeLayout.setVisibility(topVisible);
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        lastPosition = position;
    }

    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        lastPosition = 0;
    }
}
