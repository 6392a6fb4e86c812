/*
 * Shows one preview window per page in a ViewPager whose swiping can be switched off. Selecting a
 * page, by swipe or through setCurrentPage, stops every other window, starts the chosen one and
 * reports the index to the owning video activity and to the channel fragment. setReal can swap the
 * window array at any time, and the adapter then rebuilds every page from it. A page requested
 * before the view exists is kept in m_s32Select and applied in onCreateView. The PTZ and zoom
 * methods block swiping and switch the matching control on the selected window.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.activity.defense.MaBaseVideoActivity;
import com.sdspyalarmv2.R;
import com.view.VideoBaseView;

/**
 * 单窗口实时预览Fragment
 */

public class MaRealSingleFragment extends Fragment {

    /**
     * 自定义ViewPager
     */
    private ScrollViewPager m_viewPager;

    /**
     * ViewPager适配器
     */
    private AdapterViewPager m_adapterViewPager;

    /**
     * 播放窗口视图
     */
    private VideoBaseView[] m_arrayRealView;

    /**
     * 定义MaBaseChFragment，用以控制ListView
     */
    private MaBaseChFragment m_chFragment;

    /**
     * ViewPager选中的位置
     */
    private int m_s32Select;

    /**
     * 界面视图是否创建
     */
    private boolean m_bIsCreateView;

    /**
     * 是否已设置当前页
     */
    private boolean m_bIsSetCurrent;

    /**
     * 所属视频Activity
     */
    private MaBaseVideoActivity m_maVideoActivity;

    /**
     * 静态构造函数
     *
     * @return 本对象
     */
    public static MaRealSingleFragment newInstance() {
        return new MaRealSingleFragment();
    }

    @Override
    public void onAttach(Context context) {
        // Otherwise the field stays null, and onPageSelected checks it before reporting the
        // selection.
        super.onAttach(context);
        // The activity is kept only when it is a MaBaseVideoActivity.
        if (context instanceof MaBaseVideoActivity) {
            m_maVideoActivity = (MaBaseVideoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ma_real, container, false);
        // A new pager and adapter are built on each view creation, and both read m_arrayRealView,
        // which may still be null and then gives no pages.
        LinearLayout mLayoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
        m_viewPager = new ScrollViewPager(inflater.getContext());
        m_viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_adapterViewPager = new AdapterViewPager();
        m_viewPager.setAdapter(m_adapterViewPager);

        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // m_s32Select must follow the shown page because the PTZ and zoom methods act on
                // the window at that index.
                m_s32Select = position;
                playCurrentPage(m_s32Select);
                if (m_maVideoActivity != null) {
                    m_maVideoActivity.setSelectCh(m_s32Select);
                }
                if (m_chFragment != null) {
                    m_chFragment.setSelectChView(m_s32Select);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mLayoutVideo.addView(m_viewPager);

        // Applies a page stored by setCurrentPage before the view existed, without animation; once
        // m_bIsSetCurrent is true, a later rebuild does not move the pager unless setCurrentPage
        // clears it again.
        if (!m_bIsSetCurrent) {
            m_viewPager.setCurrentItem(m_s32Select, false);
            m_bIsSetCurrent = true;
        }
        // From here on, setCurrentPage drives the pager directly instead of storing the page.
        m_bIsCreateView = true;
        return view;
    }

    /**
     * 云台控制时禁止ViewPager滑动
     *
     * @param bIsPtzCtrl 是否使能云台控制
     * @return ViewPager是否已创建
     */
    public boolean setPtzCtrl(boolean bIsPtzCtrl) {
        // Returns false when no pager was created yet, so the caller knows the request had no
        // effect.
        if (m_viewPager != null) {
            m_viewPager.setIsCanScroll(!bIsPtzCtrl);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 使能预览窗口，使能预览窗口云台控制
     *
     * @param bIsEn 是否使能
     */
    public void setPtzCtrlEn(boolean bIsEn) {
        // Acts on the window of the current page; the array must have been set by setReal and
        // m_s32Select must lie within it.
        if (m_arrayRealView[m_s32Select] != null) {
            m_arrayRealView[m_s32Select].setPtzCtrl(bIsEn);
        }
    }

    /**
     * 缩放控制时禁止ViewPager滑动
     *
     * @param bIsOpen 是否打开
     */
    public void setZoomCtrl(boolean bIsOpen) {
        // Unlike setPtzCtrl, this gives no result when the pager does not exist yet.
        if (m_viewPager != null) {
            m_viewPager.setIsCanScroll(!bIsOpen);
        }
    }

    /**
     * 使能预览窗口，使能预览窗口缩放控制
     *
     * @param bIsEn 是否使能
     */
    public void setZoomCtrlEn(boolean bIsEn) {
        if (m_arrayRealView[m_s32Select] != null) {
            m_arrayRealView[m_s32Select].setZoomCtrl(bIsEn);
        }
    }

    /**
     * 停止其余页面预览预览当前预览页面
     *
     * @param s32Select 当前选中页
     */
    private void playCurrentPage(int s32Select) {
        // Stops the others first so that only one window is playing once the chosen one starts.
        stopOtherReal(s32Select);
        playRealView(s32Select);
    }

    /**
     * 设置当前页面
     *
     * @param s32Select 当前页
     */
    public void setCurrentPage(final int s32Select) {
        // Before the view exists the page is only stored and m_bIsSetCurrent cleared, so that
        // onCreateView jumps to it; afterwards the jump goes through the pager, and a change of
        // page reaches onPageSelected, which starts playback.
        if (m_bIsCreateView) {
            m_viewPager.setCurrentItem(s32Select, false);
        } else {
            m_bIsSetCurrent = false;
            m_s32Select = s32Select;
        }
    }

    /**
     * 设置真正的播放视图
     *
     * @param views 播放视图
     */
    public void setReal(VideoBaseView[] views) {
        // Keeps the created flag in step with the fragment view, so setCurrentPage calls made
        // before onCreateView are deferred instead of touching the pager.
        m_bIsCreateView = getView() != null;
        // Old windows are detached from the pager first, because a view that has a parent cannot
        // be added to another container and the adapter adds windows with addView.
        if (m_arrayRealView != null && m_arrayRealView.length > 0) {
            for (int i = 0; i < m_arrayRealView.length; i++) {
                if (m_arrayRealView[i] == null) {
                    continue;
                }
                if (m_arrayRealView[i].getParent() == null) {
                    continue;
                }
                ((ViewGroup) m_arrayRealView[i].getParent()).removeView(m_arrayRealView[i]);
            }
        }

        m_arrayRealView = views;
        // Every window in the new array must be non-null here; all borders are hidden in this
        // single-window mode.
        for (int i = 0; i < m_arrayRealView.length; i++) {
            m_arrayRealView[i].setShowBorder(false);
        }
        if (m_adapterViewPager != null) {
            m_adapterViewPager.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the pages on every resume, and because getItemPosition returns POSITION_NONE
        // this re-creates all of them from the current array.
        m_adapterViewPager.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * 停止指定页面之外的所有页面
     *
     * @param s32Select 指定页
     */
    private void stopOtherReal(int s32Select) {
        // Skips s32Select and stops every other window that is non-null and currently playing.
        for (int i = 0; i < m_arrayRealView.length; i++) {
            if (i == s32Select) {
                continue;
            }
            if (m_arrayRealView[i] != null && m_arrayRealView[i].isPlay()) {
                m_arrayRealView[i].stopPlayReal();
            }
        }
    }

    /**
     * 开始预览
     *
     * @param s32Select 选中播放窗口
     */
    public void playRealView(int s32Select) {
        if (m_arrayRealView[s32Select] != null) {
            if (!m_arrayRealView[s32Select].isPlay()) {
                m_arrayRealView[s32Select].startRealPlay();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the windows from the pager without a layout pass so that they have no parent
        // when the view is built again.
        m_viewPager.removeAllViewsInLayout();
        super.onDestroyView();
    }

    /**
     * 自定义ViewPager类
     */
    public class ScrollViewPager extends ViewPager {
        /**
         * Checked on every touch; when false, the pager neither intercepts nor handles touches, so
         * swiping is off while the page contents still receive their events.
         */
        private boolean m_bIsCanScroll = true;

        public ScrollViewPager(Context context) {
            super(context);
        }

        public ScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setIsCanScroll(boolean isCanScroll) {
            m_bIsCanScroll = isCanScroll;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (m_bIsCanScroll) {
                return super.onTouchEvent(ev);
            } else {
                return false;
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (m_bIsCanScroll) {
                return super.onInterceptTouchEvent(ev);
            } else {
                return false;
            }
        }
    }

    /**
     * ViewPager适配器类
     */
    private class AdapterViewPager extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the window itself, so it is removed directly.
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as gone on each notifyDataSetChanged, so after
            // setReal or onResume all pages are destroyed and instantiated again from
            // m_arrayRealView.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            if (m_arrayRealView == null) {
                return 0;
            } else {
                return m_arrayRealView.length;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A null window gives a null page object, and destroyItem skips null objects.
            if (m_arrayRealView != null && m_arrayRealView[position] != null) {
                container.addView(m_arrayRealView[position]);
                return m_arrayRealView[position];
            } else {
                return null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 设置对应通道Fragment，以便操作ListView
     *
     * @param fragment 通道Fragment
     */
    public void setChFragment(MaBaseChFragment fragment) {
        // Without a fragment set, page changes are reported only to the activity.
        m_chFragment = fragment;
    }
}
