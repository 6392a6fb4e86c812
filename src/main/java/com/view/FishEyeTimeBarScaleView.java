package com.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Replay time bar of the fisheye replay screen; it drives a FishView the same way.
 */
public class FishEyeTimeBarScaleView extends TimeBarScaleView {

    public FishEyeTimeBarScaleView(Context context) {
        super(context);
    }

    public FishEyeTimeBarScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FishEyeTimeBarScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
