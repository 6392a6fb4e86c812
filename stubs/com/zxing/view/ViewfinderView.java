// Stand-in for the scanner's viewfinder (com.zxing.view.ViewfinderView, from ZXing's Android
// client): dims the preview around a centred square frame.
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ViewfinderView extends View {
    private static final int MASK_COLOR = 0x60000000;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int s32Width = getWidth();
        int s32Height = getHeight();
        int s32Side = Math.min(s32Width, s32Height) * 5 / 8;
        int s32Left = (s32Width - s32Side) / 2;
        int s32Top = (s32Height - s32Side) / 2;

        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, s32Width, s32Top, m_paint);
        canvas.drawRect(0, s32Top, s32Left, s32Top + s32Side, m_paint);
        canvas.drawRect(s32Left + s32Side, s32Top, s32Width, s32Top + s32Side, m_paint);
        canvas.drawRect(0, s32Top + s32Side, s32Width, s32Height, m_paint);

        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(2);
        m_paint.setColor(Color.WHITE);
        canvas.drawRect(s32Left, s32Top, s32Left + s32Side, s32Top + s32Side, m_paint);
    }
}
