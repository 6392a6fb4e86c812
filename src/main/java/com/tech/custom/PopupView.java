package com.tech.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A panel with the given layout that slides up into view on show() and back out on dismiss().
 * It starts hidden; the listener hears each change.
 */
public class PopupView extends FrameLayout {
    private static final int ANIM_TIME = 200;
    private View m_view;
    private boolean m_bIsShow;
    private onStatusListener m_onStatusListener;

    public interface onStatusListener {
        void onShow();

        void onDismiss();
    }

    public PopupView(Context context, int s32LayoutId) {
        super(context);
        m_view = LayoutInflater.from(context).inflate(s32LayoutId, this, false);
        addView(m_view);
        setVisibility(View.GONE);
    }

    public void setOnStatusListener(onStatusListener listener) {
        m_onStatusListener = listener;
    }

    /**
     * The panel's content, to look up its views
     */
    public View getView() {
        return m_view;
    }

    public boolean isShow() {
        return m_bIsShow;
    }

    public void show() {
        if (m_bIsShow) {
            return;
        }
        m_bIsShow = true;
        setVisibility(View.VISIBLE);
        startAnimation(slide(1, 0));
        if (m_onStatusListener != null) {
            m_onStatusListener.onShow();
        }
    }

    public void dismiss() {
        if (!m_bIsShow) {
            return;
        }
        m_bIsShow = false;
        Animation animation = slide(0, 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden once it has slid out, unless shown again meanwhile
                if (!m_bIsShow) {
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
        if (m_onStatusListener != null) {
            m_onStatusListener.onDismiss();
        }
    }

    private Animation slide(float fFromY, float fToY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fFromY, Animation.RELATIVE_TO_SELF, fToY);
        animation.setDuration(ANIM_TIME);
        return animation;
    }
}
