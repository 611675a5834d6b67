/*
 * Viewer-side turntable panel showing the host's wheel, a host tip line, and start and cancel
 * buttons in a portrait row or a fullscreen row. A start click only calls drawListener.onStart;
 * the caller must then pass the draw result to showResult. showResult spins the wheel and hides
 * the active button row. When BigTurnTableView reports the end of the spin, onRotateEnd forwards
 * the item to drawListener.onResult and shows the row again. setFullScreen picks the row and
 * resizes the container, and the fullScreen flag decides which row is hidden and restored.
 */
package com.evteria.live.watchsdk.bigturntable.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.global.GlobalContext;
import com.base.image.fresco.BaseImageView;
import com.base.utils.display.DisplayUtils;
import com.jakewharton.rxbinding.view.RxView;
import com.mi.live.data.repository.turntable.model.TurnTableItem;
import com.evteria.live.common.LiveStatistics;
import com.evteria.live.proto.BigTurnTableProto;
import com.evteria.live.watchsdk.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class WatchBigTurnTablePanelView extends RelativeLayout {

    public interface OnDrawTurnTableListener {
        void onStart();

        void onResult(TurnTableItem item, String msg);
    }

    private BigTurnTableView turnTable;

    private RelativeLayout hostInfoContainer;
    private BaseImageView hostAvatar;
    private TextView nameText;

    private TextView startBtn;
    private TextView cancelBtn;
    private TextView ruleBtn;
    /**
     * Area outside the panel; clicking it calls tryHide, which does nothing while the wheel is
     * spinning.
     */
    private View touchView;

    private TextView fullStartBtn;
    private TextView fullCancelBtn;

    private RelativeLayout normalOptContainer;
    private RelativeLayout fullOptContainer;

    private RelativeLayout container;
    /**
     * Taken once in findViews and changed in place by setFullScreen.
     */
    private LayoutParams containerParams;

    private List<TurnTableItem> datas;

    /**
     * Created on first rule click and reused, so setFullScreen can keep it in sync.
     */
    private TurnTableDrawPanel drawPanel;

    private OnDrawTurnTableListener drawListener;
    private boolean fullScreen;
    private Context context;

    public WatchBigTurnTablePanelView(Context context) {
        this(context, null);
    }

    public WatchBigTurnTablePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatchBigTurnTablePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.big_turn_table_panel, this);

        this.context = context;

        findViews();

        bindEvents();

        // datas is still null at this point, so this draws nothing; the wheel only gets items
        // through setDatas.
        refreshDatas();
    }

    private void findViews() {
        turnTable = findViewById(R.id.turn_table_container);
        hostInfoContainer = findViewById(R.id.host_info_container);
        hostAvatar = findViewById(R.id.host_iv);
        nameText = findViewById(R.id.name_tv);
        ruleBtn = findViewById(R.id.rule_tv);

        normalOptContainer = findViewById(R.id.p_opt_container);
        startBtn = findViewById(R.id.start_btn);
        touchView = findViewById(R.id.touch_view);
        cancelBtn = findViewById(R.id.cancel_tv);

        fullOptContainer = findViewById(R.id.l_opt_container);
        fullStartBtn = findViewById(R.id.l_start_btn);
        fullCancelBtn = findViewById(R.id.l_cancel_tv);

        container = findViewById(R.id.container);
        containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
    }

    private void bindEvents() {
        //intercept touch
        hostInfoContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //start
        RxView.clicks(startBtn)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onStartClicked();
                    }
                });
        //start(fullscreen)
        RxView.clicks(fullStartBtn)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onStartClicked();
                    }
                });

        //touch outside view
        RxView.clicks(touchView)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        tryHide();
                    }
                });

        //cancel
        RxView.clicks(cancelBtn)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Unlike tryHide, both cancel buttons hide the panel even during a spin.
                        setVisibility(GONE);
                    }
                });
        RxView.clicks(fullCancelBtn)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        setVisibility(GONE);
                    }
                });

        //open turn table rules
        RxView.clicks(ruleBtn)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        openDrawPanel();
                    }
                });

        // intercept touch event
        turnTable.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        turnTable.setOnBigTurnTableListener(new BigTurnTableView.OnBigTurnTableListener() {
            @Override
            public void onRotateEnd(TurnTableItem item, String msg) {
                // The listener is told first. The row restored is the one for the current
                // fullScreen value, so toggling fullscreen mid-spin brings back the new layout's
                // row.
                drawListener.onResult(item, msg);
                if (fullScreen) {
                    fullOptContainer.setVisibility(VISIBLE);
                } else {
                    normalOptContainer.setVisibility(VISIBLE);
                }
            }
        });
    }

    private void refreshDatas() {
        if (datas != null && !datas.isEmpty()) {
            turnTable.setDatas(datas);
        }
    }

    public void tryHide() {
        if (turnTable.isRotating()) {
            return;
        }
        setVisibility(GONE);
    }

    /**
     * containerParams is the container's own params object, so setLayoutParams is needed to apply
     * the change.
     */
    public void setFullScreen(boolean isFull) {
        // Fullscreen uses full width with a 20dp top margin; normal mode uses wrap-content width
        // with a 200dp top margin.
        fullScreen = isFull;
        if (isFull) {
            normalOptContainer.setVisibility(GONE);
            fullOptContainer.setVisibility(VISIBLE);

            containerParams.width = LayoutParams.MATCH_PARENT;
            containerParams.topMargin = DisplayUtils.dp2px(20f);
        } else {
            normalOptContainer.setVisibility(VISIBLE);
            fullOptContainer.setVisibility(GONE);
            containerParams.width = LayoutParams.WRAP_CONTENT;
            containerParams.topMargin = DisplayUtils.dp2px(200f);
        }
        container.setLayoutParams(containerParams);

        if (drawPanel != null) {
            drawPanel.setFullScreen(fullScreen);
        }
    }

    private void openDrawPanel() {
        if (drawPanel == null) {
            drawPanel = new TurnTableDrawPanel(context);
        }

        // Syncs the layout mode on every open, since fullscreen may have changed while the panel
        // was closed.
        drawPanel.setFullScreen(fullScreen);

        drawPanel.show(this);
    }

    public void showResult(int result, String msg) {
        // result and msg go unchanged to the wheel. The button row stays hidden until onRotateEnd
        // restores it, which blocks new starts during the spin.
        turnTable.rotateTo(result, msg);

        if (fullScreen) {
            fullOptContainer.setVisibility(GONE);
        } else {
            normalOptContainer.setVisibility(GONE);
        }
    }

    private void onStartClicked() {
        drawListener.onStart();
    }

    public void reset() {

    }

    public void setDatas(List<TurnTableItem> items) {
        // A null or empty list is stored but refreshDatas skips it, so the wheel keeps its
        // previous items.
        datas = items;

        refreshDatas();
    }

    public void showHostInfo(long uid, String uname, long roomId, BigTurnTableProto.TurntableType type) {
        // TYPE_128 gives hint "128" and big mode is off; any other type gives hint "500" and big
        // mode is on.
        LiveStatistics.loadAvatar(hostAvatar, uid, roomId, true);

        String hint;
        if (type == BigTurnTableProto.TurntableType.TYPE_128) {
            hint = String.valueOf(128);
        } else {
            hint = String.valueOf(500);
        }

        turnTable.setBigMode(type != BigTurnTableProto.TurntableType.TYPE_128);
        String name = null;
        String tips;
        // Names longer than 5 characters become their first 5 plus "...". For example,
        // "Streamer01" gives "Strea..." (8 characters). An empty name falls back to the uid
        // digits.
        if (!TextUtils.isEmpty(uname)) {
            if (uname.length() > 5) {
                name = uname.substring(0, 5) + "...";
            } else {
                name = uname;
            }

            tips = name + " " + String.format(GlobalContext.getApp().getResources().getString(R.string.host_open_big_turn_table_tips), hint);
        } else {
            tips = uid + " " + String.format(GlobalContext.getApp().getResources().getString(R.string.host_open_big_turn_table_tips), hint);
        }

        SpannableStringBuilder tipsSpan = new SpannableStringBuilder();
        tipsSpan.append(tips);
        // The first span colours the name, or the uid digits when the name is empty. The second
        // span covers the hint.length() characters that end 2 before the end of tips. For example,
        // with a 30-character tips and hint "128", it covers 25 to 28. This matches the hint only
        // if the formatted string has exactly two characters after it.
        tipsSpan.setSpan(new ForegroundColorSpan(GlobalContext.getApp().getResources().getColor(R.color.color_ff2966)),
                0, name == null ? String.valueOf(uid).length() : name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsSpan.setSpan(new ForegroundColorSpan(GlobalContext.getApp().getResources().getColor(R.color.color_d67003)),
                tips.length() - hint.length() - 2, tips.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameText.setText(tipsSpan);
    }

    public void setOnDrawTurnTableListener(OnDrawTurnTableListener listener) {
        this.drawListener = listener;
    }
}
