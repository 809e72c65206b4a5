package com.health.remode;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.frame.view.recyclerView.WgList;

/** Reads what a screen shows: the texts of the visible TextViews, the row views of a WgList. */
public final class Views {
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The RecyclerView inside a WgList (WgList > refresh layout > recycler). */
    public static RecyclerView rows(WgList list) {
        ViewGroup refresh = (ViewGroup) list.getChildAt(0);
        for (int i = 0; ; i++) if (refresh.getChildAt(i) instanceof RecyclerView) return (RecyclerView) refresh.getChildAt(i);
    }
}
