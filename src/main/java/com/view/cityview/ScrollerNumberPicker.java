package com.view.cityview;

import android.content.Context;
import android.util.AttributeSet;

import com.view.PickerView;

/**
 * Wheel of one level of an address (province, city or county); getSelectedText gives the
 * selected name, or "" while no names are set.
 */
public class ScrollerNumberPicker extends PickerView {

    public ScrollerNumberPicker(Context context) {
        super(context);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
