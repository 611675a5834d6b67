/*
 * Robolectric tests of WatchBigTurnTablePanelView over five items, collecting the draw listener's
 * start and results into results. Tests call idle to run queued main-looper work before reading
 * results or visibility. The avatar test serves a PNG from a local HttpServer and points
 * LiveStatistics at it through the system property. The tests cover the host info text and spans,
 * landing on each asked prize, taps during a spin, the rules panel and the full-screen layout
 * switch.
 */
package com.evteria.live.watchsdk.bigturntable.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.global.GlobalContext;
import com.base.utils.display.DisplayUtils;
import com.evteria.live.common.LiveStatistics;
import com.evteria.live.proto.BigTurnTableProto.TurntableType;
import com.evteria.live.watchsdk.R;
import com.mi.live.data.repository.turntable.model.TurnTableItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchBigTurnTablePanelViewTest {

    /**
     * Holds "start" strings and, for each result, the item followed by its message, so one list
     * checks both order and identity.
     */
    private final List<Object> results = new ArrayList<>();
    private final List<TurnTableItem> items = Arrays.asList(new TurnTableItem("Rose", false),
            new TurnTableItem("Prize", true), new TurnTableItem("Car", false), new TurnTableItem("Ring", false),
            new TurnTableItem("Star", false));
    private WatchBigTurnTablePanelView panel;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalContext.setApp(app);
        panel = new WatchBigTurnTablePanelView(app);
        panel.setDatas(items);
        panel.setOnDrawTurnTableListener(new WatchBigTurnTablePanelView.OnDrawTurnTableListener() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onResult(TurnTableItem item, String msg) {
                results.add(item);
                results.add(msg);
            }
        });
    }

    private static void idle() {
        // Runs the tasks queued on the main looper; the tests rely on it to finish a spin and to
        // deliver the avatar bitmap before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showHostInfoCutsTheNameColoursItAndLoadsARoundAvatar() throws Exception {
        // An opaque 40 by 30 bitmap, so a circle crop gives a 30-wide result with transparent
        // corners and the source colour in the middle.
        Bitmap square = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        square.eraseColor(0xff0000ff);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which getAddress reads back to build the URL
        // property.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/7.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        // The %d receives the uid, so showHostInfo with uid 7 requests /7.png, the only path the
        // server serves.
        System.setProperty(LiveStatistics.AVATAR_URL_PROPERTY,
                "http://localhost:" + server.getAddress().getPort() + "/%d.png");
        try {
            panel.showHostInfo(7, "abcdefgh", 1, TurntableType.TYPE_500);
            ImageView avatar = panel.findViewById(R.id.host_iv);
            // Polls up to 500 times at 10 ms each, about 5 s in all, because the fetch runs on an
            // io thread and the bitmap reaches the view only when idle drains the main-thread
            // queue.
            for (int i = 0; i < 500 && avatar.getDrawable() == null; i++) {
                Thread.sleep(10);
                idle();
            }
            Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
            assertEquals(30, shown.getWidth());
            // The top-left pixel lies outside the circle, so its alpha byte is 0, while the centre
            // keeps the source colour.
            assertEquals(0, shown.getPixel(0, 0) >>> 24);
            assertEquals(0xff0000ff, shown.getPixel(15, 15));
        } finally {
            // Stopping the server and clearing the property in finally makes later loads fall back
            // to the default avatar address even if an assert fails.
            server.stop(0);
            System.clearProperty(LiveStatistics.AVATAR_URL_PROPERTY);
        }

        Spanned tips = (Spanned) ((TextView) panel.findViewById(R.id.name_tv)).getText();
        // An eight-character name is cut to its first five characters plus "...", and the price
        // follows the type: 500 for TYPE_500.
        assertEquals("abcde... opened the turn table! A draw costs 500 ♦", tips.toString());
        ForegroundColorSpan[] spans = tips.getSpans(0, tips.length(), ForegroundColorSpan.class);
        assertEquals(0xffff2966, spans[0].getForegroundColor());
        // The first span covers the cut name and ends at 8, which is five letters plus three dots.
        assertEquals(8, tips.getSpanEnd(spans[0]));
        assertEquals(0xffd67003, spans[1].getForegroundColor());
        assertEquals("500", tips.subSequence(tips.getSpanStart(spans[1]), tips.getSpanEnd(spans[1])).toString());

        // With an empty name the uid, 7, takes its place, and TYPE_128 gives the price 128.
        panel.showHostInfo(7, "", 1, TurntableType.TYPE_128);
        tips = (Spanned) ((TextView) panel.findViewById(R.id.name_tv)).getText();
        spans = tips.getSpans(0, tips.length(), ForegroundColorSpan.class);
        assertEquals("7", tips.subSequence(0, tips.getSpanEnd(spans[0])).toString());
        assertEquals("128", tips.subSequence(tips.getSpanStart(spans[1]), tips.getSpanEnd(spans[1])).toString());
    }

    @Test
    public void startAsksForADrawAndShowResultSpinsToTheChosenItem() {
        View bar = panel.findViewById(R.id.p_opt_container);
        // Clicking start only asks for a draw through onStart; no result arrives until showResult
        // is called.
        panel.findViewById(R.id.start_btn).performClick();
        assertEquals(Arrays.asList("start"), results);

        // The portrait bar is hidden during the spin. After idle ends the spin, the bar shows
        // again and the listener receives item 2 and the message.
        panel.showResult(2, "won");
        assertEquals(View.GONE, bar.getVisibility());
        idle();
        assertEquals(Arrays.asList("start", items.get(2), "won"), results);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void thePointerLandsOnEachAskedPrizeFromWhereTheLastSpinStopped() {
        // Spins run back to back without a reset, so each one starts where the last stopped; the
        // repeat of 3 covers a target equal to the start.
        for (int result : new int[] {4, 0, 3, 3, 1}) {
            results.clear();
            panel.showResult(result, "msg");
            idle();
            assertSame(items.get(result), results.get(0));
        }
    }

    @Test
    public void outsideTapIsIgnoredWhileSpinningButCancelHides() throws Exception {
        panel.showResult(1, "won");
        // An outside tap during a spin leaves the panel shown, but cancel hides it even in the
        // middle of a spin.
        panel.findViewById(R.id.touch_view).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.cancel_tv).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Once the spin has ended, the same outside tap hides the panel; the sleep keeps this tap
        // from following the cancel click too closely.
        idle();
        panel.setVisibility(View.VISIBLE);
        Thread.sleep(350);
        panel.findViewById(R.id.touch_view).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void rulesOpenOverThePanelAndCloseOnATap() {
        panel.findViewById(R.id.rule_tv).performClick();
        // The rules panel is added as the last child of the panel itself, on top of the other
        // children.
        View rules = panel.getChildAt(panel.getChildCount() - 1);
        assertTrue(rules instanceof TurnTableDrawPanel);
        assertEquals(GlobalContext.getApp().getString(R.string.big_turn_table_rules), ((TextView) rules).getText());

        rules.performClick();
        // Tapping the rules detaches them, which leaves their parent null.
        assertEquals(null, rules.getParent());
    }

    @Test
    public void fullScreenSwapsTheBarsAndWidensTheContainerAndRules() {
        // The rules are opened first, so the test can check that setFullScreen also moves an
        // already shown rules panel.
        panel.findViewById(R.id.rule_tv).performClick();
        panel.setFullScreen(true);
        View fullBar = panel.findViewById(R.id.l_opt_container);
        assertEquals(View.VISIBLE, fullBar.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.p_opt_container).getVisibility());
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) panel.findViewById(R.id.container).getLayoutParams();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT; in full screen both the container and the
        // rules go full width, and the container gets a 20 dp top margin.
        assertEquals(-1, params.width);
        assertEquals(DisplayUtils.dp2px(20f), params.topMargin);
        assertEquals(-1, panel.getChildAt(panel.getChildCount() - 1).getLayoutParams().width);

        // In full screen a spin hides the landscape bar instead of the portrait one and shows it
        // again when the spin ends.
        panel.showResult(0, "won");
        assertEquals(View.GONE, fullBar.getVisibility());
        idle();
        assertEquals(View.VISIBLE, fullBar.getVisibility());

        panel.setFullScreen(false);
        assertEquals(View.GONE, fullBar.getVisibility());
        // params is the container's original LayoutParams object, so leaving full screen edits it
        // in place rather than replacing it.
        assertEquals(-2, params.width);
        assertEquals(DisplayUtils.dp2px(200f), params.topMargin);
    }
}
