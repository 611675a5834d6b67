/*
 * Host-side panel where the streamer picks one of two turntable modes, types optional text for the
 * wheel's custom slot, and starts or stops the chosen mode. Tab clicks go through switchType,
 * which updates the wheel, tells the listener, and refreshes the button label, the custom input
 * and the ticket tip. The open button goes through onOpenClicked, which only calls the listener's
 * start or stop. The smallEnabled and bigEnabled flags change only through applyServerState,
 * updateFromType and selectType, which are called from outside. The listener must be set before
 * any tab or open click, because it is used without a null check.
 */
package com.evteria.live.watchsdk.bigturntable.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.global.GlobalContext;
import com.jakewharton.rxbinding.view.RxView;
import com.mi.live.data.repository.turntable.model.TurnTableData;
import com.mi.live.data.repository.turntable.model.TurnTableItem;
import com.evteria.live.proto.BigTurnTableProto;
import com.evteria.live.watchsdk.R;
import com.evteria.live.watchsdk.bigturntable.TurnTableTypes;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class LiveBigTurnTablePanelView extends RelativeLayout {

    private BigTurnTableView turnTable;
    private RelativeLayout customContainer;
    private EditText customInput;
    private TextView customTipsText;
    private TextView smallTypeTab;
    private TextView bigTypeTab;
    private TextView openButton;
    private RelativeLayout openContainer;
    private TextView ticketTipsText;

    /**
     * Item list from the last setDatas, kept by reference; the text watcher writes typed text into
     * its first custom item in place.
     */
    private List<TurnTableItem> items;

    /**
     * Mode currently shown; starts as SMALL to match the small tab selected in findViews.
     */
    private BigTurnTableProto.TurntableType mode = TurnTableTypes.SMALL;

    /**
     * Whether each mode is running, as set from outside; onOpenClicked reads them to choose stop
     * or start, and switchType reads them to choose the label and input state.
     */
    private boolean smallEnabled;
    private boolean bigEnabled;

    public interface OnLiveTurnTableListener {
        void onModeChanged(BigTurnTableProto.TurntableType type);

        /**
         * otherOpened is the running flag of the mode not being started, read when the button is
         * clicked.
         */
        void start(BigTurnTableProto.TurntableType type, String content, boolean otherOpened);

        void stop(BigTurnTableProto.TurntableType type);
    }

    private OnLiveTurnTableListener turnTableListener;

    public LiveBigTurnTablePanelView(Context context) {
        this(context, null);
    }

    public LiveBigTurnTablePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveBigTurnTablePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.big_turn_table_view, this);

        findViews();

        bindEvents();
    }

    private void findViews() {
        turnTable = findViewById(R.id.turn_table_container);
        customTipsText = findViewById(R.id.custom_tips_tv);
        customContainer = findViewById(R.id.custom_comtainer);
        customInput = findViewById(R.id.edit_et);

        smallTypeTab = findViewById(R.id.type_small_tv);
        // Marks the small tab directly instead of calling switchType, so the listener is not
        // notified during construction.
        smallTypeTab.setSelected(true);

        bigTypeTab = findViewById(R.id.type_big_tv);

        openButton = findViewById(R.id.open_tv);

        openContainer = findViewById(R.id.open_container);

        ticketTipsText = findViewById(R.id.ticket_tips_tv);
        // Same tip value as switchType's small branch, so the initial text matches the initial
        // mode.
        ticketTipsText.setText(String.format(GlobalContext.getApp().getResources().getString(R.string.big_turn_host_hint_tips_txt), String.valueOf(50)));
    }

    /**
     * Each click stream uses throttleFirst(300 ms), so taps repeated within 300 ms of the first
     * give one action.
     */
    private void bindEvents() {
        // small type
        RxView.clicks(smallTypeTab)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        switchType(true);
                    }
                });

        // big type
        RxView.clicks(bigTypeTab)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        switchType(false);
                    }
                });

        RxView.clicks(openContainer)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onOpenClicked();
                    }
                });

        customInput.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // On every edit, copies the whole input into the first custom item and hands the full
            // list back to the wheel so the slot redraws as the user types. It does nothing before
            // setDatas or on an empty list. The setText calls in fillCustomInput and
            // clearCustomInput also trigger this.
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    TurnTableItem item = items.get(i);
                    if (item != null && item.isCustom()) {
                        item.setCustomText(customInput.getText().toString());
                        turnTable.setDatas(items);
                        break;
                    }
                }
            }
        }
    };

    /**
     * Updates the wheel first, then notifies the listener, then the tabs and labels. If the
     * selected mode is running, the input shows the custom item's text and is locked. Otherwise
     * the input is cleared and unlocked. The ticket tip uses 50 for small and 188 for big.
     */
    private void switchType(boolean isSmall) {
        turnTable.setBigMode(!isSmall);
        mode = isSmall ? TurnTableTypes.SMALL : TurnTableTypes.BIG;
        turnTable.setTurnTableType(mode);

        turnTableListener.onModeChanged(mode);
        if (isSmall) {
            smallTypeTab.setSelected(true);
            bigTypeTab.setSelected(false);

            if (smallEnabled) {
                openButton.setText(GlobalContext.getApp().getResources().getString(R.string.close_small_turn_table));

                fillCustomInput();
            } else {
                openButton.setText(GlobalContext.getApp().getResources().getString(R.string.open_small_turn_table));

                clearCustomInput();
            }

            ticketTipsText.setText(String.format(GlobalContext.getApp().getResources().getString(R.string.big_turn_host_hint_tips_txt), String.valueOf(50)));
        } else {
            smallTypeTab.setSelected(false);
            bigTypeTab.setSelected(true);

            if (bigEnabled) {
                openButton.setText(GlobalContext.getApp().getResources().getString(R.string.close_big_turn_table));

                fillCustomInput();
            } else {
                openButton.setText(GlobalContext.getApp().getResources().getString(R.string.open_big_turn_table));

                clearCustomInput();
            }

            ticketTipsText.setText(String.format(GlobalContext.getApp().getResources().getString(R.string.big_turn_host_hint_tips_txt), String.valueOf(188)));
        }
    }

    /**
     * A running mode is stopped. Otherwise it is started with the input text, or with a fallback
     * hint string when the input is empty. Example: mode SMALL, smallEnabled false, bigEnabled
     * true, input "abc" gives start(SMALL, "abc", true). No flags are changed here; they are
     * updated later through the public setters.
     */
    private void onOpenClicked() {
        if (mode == TurnTableTypes.SMALL) {
            if (smallEnabled) {
                turnTableListener.stop(mode);
            } else {
                String content;
                if (!TextUtils.isEmpty(customInput.getText())) {
                    content = customInput.getText().toString();
                } else {
                    content = GlobalContext.getApp().getResources().getString(R.string.big_turn_host_hint_tips);
                }
                turnTableListener.start(mode, content, bigEnabled);
            }
        } else {
            if (bigEnabled) {
                turnTableListener.stop(mode);
            } else {
                String content;
                if (!TextUtils.isEmpty(customInput.getText())) {
                    content = customInput.getText().toString();
                } else {
                    content = GlobalContext.getApp().getResources().getString(R.string.big_turn_host_hint_tips);
                }
                turnTableListener.start(mode, content, smallEnabled);
            }
        }
    }

    /**
     * Marks exactly one mode as running. Any type other than SMALL counts as big. Only the button
     * label changes; tabs, input and tip are left as they are.
     */
    public void applyServerState(BigTurnTableProto.TurntableType type) {
        if (type == TurnTableTypes.SMALL) {
            bigEnabled = false;
            smallEnabled = true;

            openButton.setText(GlobalContext.getApp().getResources().getString(R.string.close_small_turn_table));
        } else {
            bigEnabled = true;
            smallEnabled = false;

            openButton.setText(GlobalContext.getApp().getResources().getString(R.string.close_big_turn_table));
        }
    }

    /**
     * Compares against TYPE_128 directly, not the TurnTableTypes constants. For TYPE_128 it marks
     * small as running, sets the close label and the tip, and locks the input to the custom text
     * once items are loaded. Any other type only flips the flags and leaves the label unchanged.
     */
    public void updateFromType(BigTurnTableProto.TurntableType type) {
        if (type == BigTurnTableProto.TurntableType.TYPE_128) {
            bigEnabled = false;
            smallEnabled = true;
            openButton.setText(GlobalContext.getApp().getResources().getString(R.string.close_small_turn_table));
            ticketTipsText.setText(String.format(GlobalContext.getApp().getResources().getString(R.string.big_turn_host_hint_tips_txt), String.valueOf(50)));

            if (items != null) {
                if (smallEnabled) {
                    fillCustomInput();
                }
            }
        } else {
            bigEnabled = true;
            smallEnabled = false;
        }
    }

    /**
     * Needs items to be set. It uses the first custom item only. If there is no custom item, the
     * input keeps its text and stays editable.
     */
    private void fillCustomInput() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isCustom()) {
                customInput.setText(items.get(i).getCustomText());
                customInput.setEnabled(false);
                break;
            }
        }
    }

    /**
     * Clearing fires the text watcher, which also empties the custom item's text on the wheel.
     */
    private void clearCustomInput() {
        customInput.setEnabled(true);
        customInput.setText("");
    }

    /**
     * Marks only the given mode as not running and leaves the other flag as it is. switchType then
     * sets the label again, clears the input and notifies the listener.
     */
    public void selectType(BigTurnTableProto.TurntableType type) {
        if (type == TurnTableTypes.SMALL) {
            smallEnabled = false;
            openButton.setText(GlobalContext.getApp().getResources().getString(R.string.open_small_turn_table));
        } else {
            bigEnabled = false;
            openButton.setText(GlobalContext.getApp().getResources().getString(R.string.open_big_turn_table));
        }
        switchType(type == TurnTableTypes.SMALL);

    }

    /**
     * data and its config must be non-null. The list is shared with the wheel, so later edits by
     * the watcher change what it draws.
     */
    public void setDatas(TurnTableData data) {
        items = data.getConfig().getItemList();
        turnTable.setDatas(items);
    }

    public BigTurnTableProto.TurntableType getMode() {
        return mode;
    }

    public void release() {
        textWatcher = null;
        turnTable.release();
    }

    public void setOnLiveTurnTableListener(OnLiveTurnTableListener listener) {
        turnTableListener = listener;
    }
}
