/*
 * An ImageView subclass with only the two standard constructors, so it adds no behaviour of its
 * own and can be built in code or inflated from a layout.
 */
package com.base.image.fresco;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that avatars are loaded into (see LiveStatistics.loadAvatar).
 */
public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
