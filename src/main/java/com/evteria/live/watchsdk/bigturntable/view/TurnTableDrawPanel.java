/*
 * A TextView that shows the rules text and adds itself to a RelativeLayout parent, with layout
 * params chosen from the fullScreen flag. show adds it once, setFullScreen re-applies the params
 * while it is attached, and a click removes it from its parent. Its text and colours come from
 * GlobalContext, so GlobalContext.setApp must have run before construction.
 */
package com.evteria.live.watchsdk.bigturntable.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.global.GlobalContext;
import com.base.utils.display.DisplayUtils;
import com.evteria.live.watchsdk.R;

/**
 * The viewer's rules panel: the draw's rules over the viewer's panel, placed as the viewer's
 * container is (full width near the top in full screen, lower down in portrait). A tap closes it.
 */
public class TurnTableDrawPanel extends TextView {

    private boolean fullScreen;

    public TurnTableDrawPanel(Context context) {
        super(context);
        setText(GlobalContext.getApp().getResources().getString(R.string.big_turn_table_rules));
        setTextColor(Color.WHITE);
        setBackgroundColor(GlobalContext.getApp().getResources().getColor(R.color.color_panel_bg));
        int padding = DisplayUtils.dp2px(16f);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(TurnTableDrawPanel.this);
            }
        });
    }

    /**
     * Moves the panel at once if it is showing.
     */
    public void setFullScreen(boolean isFull) {
        fullScreen = isFull;
        // A detached panel only stores the flag; show picks the flag up when it builds the params.
        if (getParent() != null) {
            setLayoutParams(placement());
        }
    }

    public void show(ViewGroup parent) {
        // addView runs only while the panel has no parent, so repeated show calls never add it
        // twice.
        if (getParent() == null) {
            parent.addView(this, placement());
        }
    }

    /**
     * Builds new params on each call. Full screen gives full width and a 20 dp top margin;
     * otherwise the panel wraps its content with a 200 dp margin. Both stay horizontally centred.
     */
    private RelativeLayout.LayoutParams placement() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = DisplayUtils.dp2px(fullScreen ? 20f : 200f);
        return params;
    }
}
