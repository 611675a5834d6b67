/*
 * Loads a user's avatar into an image view, optionally cropped to a circle. loadAvatar builds the
 * address from a system property, then fetches and decodes on an RxJava io thread. The crop
 * through toCircle also runs on that io thread. The work then moves to the Android main thread,
 * which sets the bitmap or logs the error. The property is read anew on every call, so a change
 * takes effect on the next load.
 */
package com.evteria.live.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.base.image.fresco.BaseImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LiveStatistics {

    private static final String TAG = "LiveStatistics";

    /**
     * System property holding the avatar address, a format that takes the uid. The host app, a run
     * or a test points it at its avatar server.
     */
    public static final String AVATAR_URL_PROPERTY = "avatar.url";

    private static final String DEFAULT_AVATAR_URL = "http://localhost:8000/%d.png";

    /**
     * Fetches and decodes the uid's avatar off the main thread, then shows it in the view, cut to a
     * circle when circle is true. On failure the view keeps what it shows.
     */
    public static void loadAvatar(final BaseImageView view, long uid, long roomId, final boolean circle) {
        // Locale.US keeps the uid in ASCII digits whatever the device locale; a format such as
        // "/%d.png" with uid 7 becomes "/7.png".
        final String url = String.format(Locale.US, System.getProperty(AVATAR_URL_PROPERTY, DEFAULT_AVATAR_URL), uid);
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode. Throwing sends that
                    // case down the error path, so the view is left untouched.
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    return circle ? toCircle(bitmap) : bitmap;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        view.setImageBitmap(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.w(TAG, "avatar not loaded from " + url, throwable);
                    }
                });
    }

    /**
     * Crops the centred square of side min(width, height) and paints it as a circle. Translating
     * by half the size difference moves the source centre onto the square's centre. For example, a
     * 40x30 source gives size 30 and a translation of (-5, 0). The circle drawn at source point
     * (20, 15) with radius 15 then lands at (15, 15), and the corners outside it stay transparent.
     */
    private static Bitmap toCircle(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int size = Math.min(width, height);
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.translate((size - width) / 2f, (size - height) / 2f);
        canvas.drawCircle(width / 2f, height / 2f, size / 2f, paint);
        return circle;
    }
}
