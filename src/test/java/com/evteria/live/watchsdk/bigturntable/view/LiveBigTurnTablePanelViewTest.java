/*
 * Robolectric tests of LiveBigTurnTablePanelView. Each test builds a fresh panel over three items,
 * with the middle one custom, and records every listener callback as a string in calls. The tests
 * then drive clicks or server-state calls and compare the visible texts and the calls list.
 * GlobalContext.setApp runs before the panel is built, since the panel's code reads resources
 * through it. The click helper waits in real time after each click, so tests that use it are slow.
 */
package com.evteria.live.watchsdk.bigturntable.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.base.global.GlobalContext;
import com.evteria.live.proto.BigTurnTableProto.TurntableType;
import com.evteria.live.watchsdk.R;
import com.evteria.live.watchsdk.bigturntable.TurnTableTypes;
import com.mi.live.data.repository.turntable.model.TurnTableConfig;
import com.mi.live.data.repository.turntable.model.TurnTableData;
import com.mi.live.data.repository.turntable.model.TurnTableItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveBigTurnTablePanelViewTest {

    /**
     * Entries read like "start TYPE_128 Kiss true", so a single assertEquals checks a whole
     * sequence of callbacks, including their arguments and order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The same item objects reach the panel through TurnTableData and TurnTableConfig, so the
     * tests can read the custom text that the panel writes into items.get(1).
     */
    private final List<TurnTableItem> items = Arrays.asList(
            new TurnTableItem("Rose", false), new TurnTableItem("Prize", true), new TurnTableItem("Car", false));
    private LiveBigTurnTablePanelView panel;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalContext.setApp(app);
        panel = new LiveBigTurnTablePanelView(app);
        panel.setDatas(new TurnTableData(new TurnTableConfig(items)));
        panel.setOnLiveTurnTableListener(new LiveBigTurnTablePanelView.OnLiveTurnTableListener() {
            @Override
            public void onModeChanged(TurntableType type) {
                calls.add("mode " + type);
            }

            @Override
            public void start(TurntableType type, String content, boolean otherOpened) {
                calls.add("start " + type + " " + content + " " + otherOpened);
            }

            @Override
            public void stop(TurntableType type) {
                calls.add("stop " + type);
            }
        });
    }

    /** Clicks, then waits out the 300 ms throttle so that the next click on the view counts. */
    private void click(int id) throws InterruptedException {
        panel.findViewById(id).performClick();
        // 350 ms leaves a 50 ms margin over the throttle window.
        Thread.sleep(350);
    }

    private String text(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void switchingTabsChangesModeButtonAndTip() throws Exception {
        TextView small = panel.findViewById(R.id.type_small_tv);
        TextView big = panel.findViewById(R.id.type_big_tv);
        // The panel starts on the small type, so the open button and ticket tip match the small
        // wheel.
        assertEquals("Open small wheel", text(R.id.open_tv));
        assertEquals("50 tickets a draw", text(R.id.ticket_tips_tv));

        click(R.id.type_big_tv);
        // The tab switch reports the new mode once through onModeChanged; BIG is TYPE_500.
        assertEquals(Arrays.asList("mode TYPE_500"), calls);
        assertEquals(TurnTableTypes.BIG, panel.getMode());
        assertTrue(big.isSelected());
        assertFalse(small.isSelected());
        // Only checks that the two tabs' text colours differ, not which colours they are.
        assertNotEquals(small.getCurrentTextColor(), big.getCurrentTextColor());
        assertEquals("Open big wheel", text(R.id.open_tv));
        assertEquals("188 tickets a draw", text(R.id.ticket_tips_tv));

        click(R.id.type_small_tv);
        assertEquals(TurnTableTypes.SMALL, panel.getMode());
        assertTrue(small.isSelected());
        assertEquals("50 tickets a draw", text(R.id.ticket_tips_tv));
    }

    @Test
    public void openButtonStartsWithTypedOrDefaultTextAndStopsWhenOpen() throws Exception {
        // Opening with nothing typed starts the small wheel with the default content "Thanks for
        // playing" and otherOpened false, which is the first expected call.
        click(R.id.open_container);
        ((EditText) panel.findViewById(R.id.edit_et)).setText("Kiss");
        // Typing into the edit box writes straight into the custom item's text.
        assertEquals("Kiss", items.get(1).getCustomText());

        // updateFromType(BIG) marks the big wheel as running while the small mode stays selected.
        // The next open click therefore starts the small wheel with the typed text and otherOpened
        // true.
        panel.updateFromType(TurnTableTypes.BIG);
        click(R.id.open_container);
        // applyServerState(SMALL) marks the small wheel as open, so the button reads Close and the
        // next click stops the wheel instead of starting it.
        panel.applyServerState(TurnTableTypes.SMALL);
        assertEquals("Close small wheel", text(R.id.open_tv));
        click(R.id.open_container);

        assertEquals(Arrays.asList("start TYPE_128 Thanks for playing false", "start TYPE_128 Kiss true",
                "stop TYPE_128"), calls);
    }

    @Test
    public void serverStateLocksTheRunningTextAndSelectTypeReopens() {
        // The custom text is set first to show that the panel copies a running wheel's text into
        // the input.
        items.get(1).setCustomText("Kiss");
        EditText input = panel.findViewById(R.id.edit_et);

        // A running wheel of the selected type fills the input from the custom item, locks the
        // input and turns the button to Close.
        panel.updateFromType(TurntableType.TYPE_128);
        assertEquals("Kiss", input.getText().toString());
        assertFalse(input.isEnabled());
        assertEquals("Close small wheel", text(R.id.open_tv));

        // applyServerState changes the button to the big wheel's Close text but leaves the
        // selected mode at SMALL.
        panel.applyServerState(TurnTableTypes.BIG);
        assertEquals("Close big wheel", text(R.id.open_tv));
        assertEquals(TurnTableTypes.SMALL, panel.getMode());

        panel.selectType(TurnTableTypes.BIG);
        // A calls list holding only this entry shows that updateFromType and applyServerState fire
        // no callbacks. selectType then shows Open for the big wheel, unlocks the input, and
        // clears both the input and the custom item's text to an empty string.
        assertEquals(Arrays.asList("mode TYPE_500"), calls);
        assertEquals("Open big wheel", text(R.id.open_tv));
        assertTrue(input.isEnabled());
        assertEquals("", input.getText().toString());
        assertEquals("", items.get(1).getCustomText());
    }
}
