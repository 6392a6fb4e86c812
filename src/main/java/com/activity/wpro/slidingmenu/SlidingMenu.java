package com.activity.wpro.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A left side menu under the content: the content slides right to show the menu (leaving
 * behind-offset of it visible) and back. The user drags the content from its left edge
 * (TOUCHMODE_MARGIN), from anywhere (TOUCHMODE_FULLSCREEN) or not at all (TOUCHMODE_NONE);
 * while the menu shows, a tap on the content closes it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    private static final int ANIM_TIME = 250;
    private static final int MARGIN_DP = 48;

    private FrameLayout m_layoutMenu;
    private FrameLayout m_layoutContent;
    private int m_s32TouchModeAbove = TOUCHMODE_MARGIN;
    private int m_s32BehindOffset;
    private int m_s32ShadowWidth;
    private Drawable m_drawableShadow;
    private float m_fFadeDegree;
    private boolean m_bIsMenuShowing;
    private boolean m_bIsDragging;
    private float m_fDownX;
    private float m_fDownY;
    private float m_fDownTranslation;
    private int m_s32TouchSlop;

    public SlidingMenu(Context context) {
        super(context);
        m_layoutMenu = new FrameLayout(context);
        m_layoutContent = new FrameLayout(context);
        addView(m_layoutMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(m_layoutContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_layoutMenu.setVisibility(View.INVISIBLE);
        m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        m_layoutContent.removeAllViews();
        m_layoutContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        m_layoutMenu.removeAllViews();
        m_layoutMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int s32Mode) {
        m_s32TouchModeAbove = s32Mode;
    }

    /**
     * Width of the content that stays visible when the menu shows
     */
    public void setBehindOffsetRes(int s32ResId) {
        m_s32BehindOffset = getResources().getDimensionPixelSize(s32ResId);
        requestLayout();
    }

    public void setShadowWidthRes(int s32ResId) {
        m_s32ShadowWidth = getResources().getDimensionPixelSize(s32ResId);
        invalidate();
    }

    public void setShadowDrawable(int s32ResId) {
        m_drawableShadow = getResources().getDrawable(s32ResId);
        invalidate();
    }

    /**
     * How much the menu is dimmed while it is closed (0 none, 1 fully)
     */
    public void setFadeDegree(float fDegree) {
        m_fFadeDegree = Math.max(0f, Math.min(1f, fDegree));
    }

    public boolean isMenuShowing() {
        return m_bIsMenuShowing;
    }

    public void showMenu() {
        m_bIsMenuShowing = true;
        slideTo(getMenuWidth());
    }

    public void showContent() {
        m_bIsMenuShowing = false;
        slideTo(0);
    }

    public void toggle() {
        if (m_bIsMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - m_s32BehindOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu is as wide as the part of the screen the content uncovers
        int s32MenuWidth = Math.max(0, getMeasuredWidth() - m_s32BehindOffset);
        m_layoutMenu.measure(MeasureSpec.makeMeasureSpec(s32MenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setOffset(m_bIsMenuShowing ? getMenuWidth() : 0);
    }

    private void slideTo(float fX) {
        m_layoutMenu.setVisibility(View.VISIBLE);
        m_layoutContent.animate().translationX(fX).setDuration(ANIM_TIME)
                .setUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                        updateMenu();
                    }
                }).start();
    }

    private void setOffset(float fX) {
        m_layoutContent.animate().cancel();
        m_layoutContent.setTranslationX(Math.max(0, Math.min(fX, getMenuWidth())));
        updateMenu();
    }

    /**
     * Fades the menu with the open part and hides it when closed
     */
    private void updateMenu() {
        int s32MenuWidth = getMenuWidth();
        float fOpen = s32MenuWidth == 0 ? 0 : m_layoutContent.getTranslationX() / s32MenuWidth;
        m_layoutMenu.setAlpha(1f - m_fFadeDegree * (1f - fOpen));
        m_layoutMenu.setVisibility(fOpen > 0 || m_bIsMenuShowing ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Shadow along the left edge of the content
        if (m_drawableShadow != null && m_s32ShadowWidth > 0) {
            int s32Left = (int) m_layoutContent.getTranslationX();
            m_drawableShadow.setBounds(s32Left - m_s32ShadowWidth, 0, s32Left, getHeight());
            m_drawableShadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float fContentLeft = m_layoutContent.getTranslationX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_fDownX = event.getX();
                m_fDownY = event.getY();
                m_fDownTranslation = fContentLeft;
                m_bIsDragging = false;
                // A touch on the content while the menu shows is ours (tap closes, drag moves)
                return m_bIsMenuShowing && m_fDownX >= fContentLeft;
            case MotionEvent.ACTION_MOVE:
                if (canDrag() && Math.abs(event.getX() - m_fDownX) > m_s32TouchSlop
                        && Math.abs(event.getX() - m_fDownX) > Math.abs(event.getY() - m_fDownY)) {
                    m_bIsDragging = true;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Whether the touch that went down may drag the content
     */
    private boolean canDrag() {
        if (m_bIsMenuShowing) {
            return m_fDownX >= m_fDownTranslation;
        }
        switch (m_s32TouchModeAbove) {
            case TOUCHMODE_FULLSCREEN:
                return true;
            case TOUCHMODE_MARGIN:
                return m_fDownX <= MARGIN_DP * getResources().getDisplayMetrics().density;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return m_bIsMenuShowing || canDrag();
            case MotionEvent.ACTION_MOVE:
                if (!m_bIsDragging && canDrag() && Math.abs(event.getX() - m_fDownX) > m_s32TouchSlop) {
                    m_bIsDragging = true;
                }
                if (m_bIsDragging) {
                    m_layoutMenu.setVisibility(View.VISIBLE);
                    setOffset(m_fDownTranslation + event.getX() - m_fDownX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (m_bIsDragging) {
                    // Released past half way: the menu opens, else it closes
                    if (m_layoutContent.getTranslationX() > getMenuWidth() / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (m_bIsMenuShowing) {
                    showContent();
                }
                m_bIsDragging = false;
                return true;
        }
        return false;
    }
}
