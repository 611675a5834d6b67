/*
 * A custom View that draws the wheel as equal pie sectors from a list the caller owns, and spins
 * it with a ValueAnimator. onDraw paints the sectors, labels and pointer from the shared angle
 * field. rotateTo computes a target angle, and each animator update writes angle and invalidates,
 * so every frame redraws. When the animation ends, itemAtPointer reads the final angle to pick the
 * item handed to the listener. release drops the listener and cancels any running spin.
 */
package com.evteria.live.watchsdk.bigturntable.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.mi.live.data.repository.turntable.model.TurnTableItem;
import com.evteria.live.proto.BigTurnTableProto;

import java.util.List;

/**
 * The prize wheel: the items as equal sectors, each with its label, under a fixed pointer at the
 * top. rotateTo spins it so that the asked prize stops under the pointer.
 */
public class BigTurnTableView extends View {

    public interface OnBigTurnTableListener {
        void onRotateEnd(TurnTableItem item, String msg);
    }

    /**
     * Sectors take the two colours of the current mode in turn, by index modulo 2; with an odd
     * item count the first and last sectors share a colour.
     */
    private static final int[] SMALL_COLORS = {0xffff7fa0, 0xffffd6e0};
    private static final int[] BIG_COLORS = {0xfff0a040, 0xffffe6b8};
    /**
     * Whole extra turns added to every spin, on top of the shortest clockwise distance to the
     * target.
     */
    private static final int TURNS = 5;
    private static final long ROTATE_DURATION = 4000;

    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointer = new Path();
    private final RectF wheelBounds = new RectF();

    private List<TurnTableItem> datas;
    private boolean bigMode;
    /**
     * Clockwise turn of the wheel in degrees. At 0 the first sector starts at the pointer.
     */
    private float angle;
    private boolean rotating;
    private ValueAnimator animator;
    private OnBigTurnTableListener listener;

    public BigTurnTableView(Context context) {
        this(context, null);
    }

    public BigTurnTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xff222222);
        textPaint.setTextAlign(Paint.Align.CENTER);
        pointerPaint.setColor(0xff1e3a8a);
    }

    /**
     * Keeps the list itself, so that later edits of its items show on the next redraw.
     */
    public void setDatas(List<TurnTableItem> items) {
        datas = items;
        invalidate();
    }

    public void setBigMode(boolean isBig) {
        bigMode = isBig;
        invalidate();
    }

    public void setTurnTableType(BigTurnTableProto.TurntableType type) {
        // Any type other than TYPE_128 counts as big, so an unrecognised proto value also selects
        // the big colours.
        setBigMode(type != BigTurnTableProto.TurntableType.TYPE_128);
    }

    /**
     * Spins a few whole turns, slowing down, so that the item at position result stops under the
     * pointer; the listener then hears that item and msg. Ignored while spinning or with no items.
     */
    public void rotateTo(int result, final String msg) {
        // rotating stays true until onAnimationEnd, so a call made during a spin is dropped rather
        // than restarting the spin.
        if (rotating || datas == null || datas.isEmpty()) {
            return;
        }
        // Sector i's middle sits under the pointer when angle + (i + 0.5) * sweep is 0 modulo 360,
        // which gives stop. Java's % keeps the sign, so adding 360 and taking % again yields the
        // clockwise distance in [0, 360). For example, with 5 items, from 0 and result 2: sweep is
        // 72, stop is -180, the distance is 180, and to is 1800 + 180 = 1980.
        float sweep = 360f / datas.size();
        float from = angle % 360;
        float stop = -(result + 0.5f) * sweep;
        float to = from + TURNS * 360 + ((stop - from) % 360 + 360) % 360;

        rotating = true;
        // The spin starts from angle % 360 instead of the accumulated angle, which keeps the
        // values small over repeated spins and draws the same picture.
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(ROTATE_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so rotating is reset even when release
                // stops a spin.
                rotating = false;
                if (listener != null) {
                    // The reported item comes from the angle actually reached, not from the result
                    // index; msg passes through unchanged.
                    listener.onRotateEnd(itemAtPointer(), msg);
                }
            }
        });
        animator.start();
    }

    /**
     * The item whose sector is under the pointer at the current angle.
     */
    private TurnTableItem itemAtPointer() {
        float sweep = 360f / datas.size();
        // Negating angle turns the wheel's clockwise turn into the offset of the point under the
        // pointer, measured from the first sector's start. The double modulo maps negative values
        // into [0, 360). For example, at angle 1980 with 5 items, -1980 % 360 is -180; adding 360
        // gives 180, and 180 / 72 = 2.5 picks index 2.
        float position = ((-angle) % 360 + 360) % 360;
        // Clamps the index to the last item in case float rounding makes position / sweep reach
        // the item count.
        return datas.get(Math.min((int) (position / sweep), datas.size() - 1));
    }

    public boolean isRotating() {
        return rotating;
    }

    /**
     * Clearing the listener before cancelling means the end callback that the cancel triggers
     * reaches nobody.
     */
    public void release() {
        listener = null;
        if (animator != null) {
            animator.cancel();
        }
    }

    public void setOnBigTurnTableListener(OnBigTurnTableListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the smaller side, so the wheel fits and stays centred in a view that
        // is not square.
        float radius = Math.min(cx, cy);
        if (datas != null && !datas.isEmpty()) {
            int[] colors = bigMode ? BIG_COLORS : SMALL_COLORS;
            float sweep = 360f / datas.size();
            wheelBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // Text size is one eighth of the radius, so labels keep their proportion when the view
            // is resized.
            textPaint.setTextSize(radius / 8);
            for (int i = 0; i < datas.size(); i++) {
                // Canvas angles start at three o'clock; the pointer stands at twelve.
                float start = angle + i * sweep - 90;
                sectorPaint.setColor(colors[i % colors.length]);
                canvas.drawArc(wheelBounds, start, sweep, true, sectorPaint);

                TurnTableItem item = datas.get(i);
                // A custom item's customText may still be null; a null label skips the text, but
                // its sector is still drawn.
                String label = item.isCustom() ? item.getCustomText() : item.getName();
                if (label != null) {
                    // Labels are centred at 65% of the radius along their sector's bisector, in
                    // canvas angles that grow clockwise.
                    double middle = Math.toRadians(start + sweep / 2);
                    canvas.drawText(label, cx + (float) Math.cos(middle) * radius * 0.65f,
                            cy + (float) Math.sin(middle) * radius * 0.65f, textPaint);
                }
            }
        }
        // The pointer is a downward triangle whose base, radius / 5 wide, lies on the wheel's top
        // edge and whose tip sits a quarter of the radius inward. It is drawn last and even with
        // no items, so it always sits over the sectors.
        pointer.reset();
        pointer.moveTo(cx - radius / 10, cy - radius);
        pointer.lineTo(cx + radius / 10, cy - radius);
        pointer.lineTo(cx, cy - radius * 0.75f);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }
}
