/*
 * Shows the preview windows of all channels four to a page in a ViewPager, each page being one
 * four-slot layout. setReal must hand in the window array before onActivityCreated runs, because
 * that method sizes the page and slot arrays from the counts setReal derives. onActivityCreated
 * places every window into its slot. A worker thread then fills the page list and messages the
 * handler, which attaches the adapter and jumps to the page of the first selected channel. Page
 * changes, setSelect and setStop share m_s32Page and m_s32SelectCh to start the chosen window and
 * stop the others on the shown page.
 */
package com.quarevex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.sdspyalarmv2.R;
import com.view.FixedSpeedScroller;
import com.view.VideoBaseView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多窗口实时预览Fragment
 */

public class MaRealMultiFragment extends Fragment {

    /**
     * 通道界面Fragment
     */
    private MaBaseChFragment m_chFragment;

    /**
     * ViewPager
     */
    private ViewPager m_viewPager;

    /**
     * ViewPager适配器
     */
    private AdapterViewPager m_adapterViewPager;

    /**
     * 预览窗口视图
     */
    private VideoBaseView[] m_arrayRealView;

    /**
     * LayoutInflater对象
     */
    private LayoutInflater m_inflater;

    /**
     * 摆放视图
     */
    private View[] m_viewReal;

    /**
     * ViewPager页面列表
     */
    private List<View> m_listViews;

    /**
     * 预览窗口是否可打开
     */
    private boolean[] m_bIsCanOpenVideo;

    /**
     * 放置预览窗口的Layout
     */
    private LinearLayout m_layoutVideo;

    /**
     * 放置预览窗口Layout
     */
    private LinearLayout[] m_layoutReal;

    /**
     * 通道数
     */
    private int m_s32Chs = 0;

    /**
     * 显示子页面数
     */
    private int m_s32PageFold = 0;

    /**
     * 剩余不够一页通道数
     */
    private int m_s32PageNums = 0;

    /**
     * 当前页
     */
    private int m_s32Page = 0;

    /**
     * 选中预览窗口
     */
    private int m_s32SelectCh = 0;

    /**
     * 第一次选中预览窗口
     */
    private int m_s32FirstSelectCh = -1;

    /**
     * 静态构造函数
     *
     * @return 本对象
     */
    public static MaRealMultiFragment newInstance() {
        return new MaRealMultiFragment();
    }

    /**
     * Keeps the inflater because onActivityCreated inflates the page layouts later; m_layoutVideo
     * is the container the ViewPager is added to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        m_inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_ma_real, container, false);
        m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
        return view;
    }

    /**
     * Relies on setReal having already set m_arrayRealView, m_s32Chs, m_s32PageFold and
     * m_s32PageNums; without it every array below is sized zero and no page is built.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_bIsCanOpenVideo = new boolean[]{true, true, true, true};
        m_listViews = new ArrayList<>();
        m_viewPager = new ViewPager(getActivity());
        m_viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_adapterViewPager = new AdapterViewPager();
        m_layoutVideo.addView(m_viewPager);

        //设置ViewPager滑动速度
        try {
            // Replaces the pager's private mScroller field with a FixedSpeedScroller using an
            // accelerate interpolator, so page flips use that scroller; if the field lookup or
            // assignment fails, the exception is only printed and the pager keeps its own
            // scroller.
            Field mField;
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller mScroller = new FixedSpeedScroller(m_viewPager.getContext(), new AccelerateInterpolator());
            mField.set(m_viewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //切换页面时停止原页面的预览
                if (m_s32FirstSelectCh == -1) {
                    setStop();
                    m_bIsCanOpenVideo = new boolean[]{true, true, true, true};
                }

                // Updated only after setStop so that the stop above works on the previous page.
                m_s32Page = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //分割布局文件中视图ID Map列表
        Map<Integer, Integer> map = new HashMap<>();
        // Maps a slot index within a page, 0 to 3, to the four slot layout ids of view_video_four.
        map.put(0, R.id.layout_video1);
        map.put(1, R.id.layout_video2);
        map.put(2, R.id.layout_video3);
        map.put(3, R.id.layout_video4);

        //实例化预览窗口视图数组
        if (m_s32PageNums == 0) {
            // One page per full group of four channels, plus one for any remainder; for example, 6
            // channels give m_s32PageFold 1 and m_s32PageNums 2, so two pages.
            m_viewReal = new View[m_s32PageFold];
        } else {
            m_viewReal = new View[m_s32PageFold + 1];
        }
        // One slot layout per channel, indexed by channel number, so channel c sits on page c / 4
        // in slot c % 4.
        m_layoutReal = new LinearLayout[m_s32Chs];

        LinearLayout.LayoutParams paramsFill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int k = 0;

        // k walks the window array in step with the slots, so page i holds windows 4*i to 4*i+3.
        for (int i = 0; i < m_s32PageFold; i++) {
            m_viewReal[i] = m_inflater.inflate(R.layout.view_video_four, null);
            m_layoutReal[4 * i] = (LinearLayout) m_viewReal[i].findViewById(map.get(0));
            m_layoutReal[4 * i + 1] = (LinearLayout) m_viewReal[i].findViewById(map.get(1));
            m_layoutReal[4 * i + 2] = (LinearLayout) m_viewReal[i].findViewById(map.get(2));
            m_layoutReal[4 * i + 3] = (LinearLayout) m_viewReal[i].findViewById(map.get(3));

            m_layoutReal[4 * i].addView(m_arrayRealView[k++], paramsFill);
            m_layoutReal[4 * i + 1].addView(m_arrayRealView[k++], paramsFill);
            m_layoutReal[4 * i + 2].addView(m_arrayRealView[k++], paramsFill);
            m_layoutReal[4 * i + 3].addView(m_arrayRealView[k++], paramsFill);
        }

        //不足4个通道时
        if (m_s32PageNums != 0) {
            // The last page is inflated with all four slots but only its first m_s32PageNums are
            // filled; with 6 channels, windows 4 and 5 go to slots 0 and 1 and slots 2 and 3 stay
            // empty.
            m_viewReal[m_s32PageFold] = m_inflater.inflate(R.layout.view_video_four, null);
            for (int i = m_s32PageFold * 4; i < m_arrayRealView.length; i++) {
                m_layoutReal[i] = (LinearLayout) m_viewReal[m_s32PageFold].findViewById(map.get(i % 4));
                m_layoutReal[i].addView(m_arrayRealView[i], paramsFill);
            }
        }

        //开启线程添加预览通道
        ThreadAdd addThread = new ThreadAdd();
        // The page list is filled on this worker thread, and the adapter is attached only through
        // m_handler once the list is complete.
        addThread.start();
    }

    /**
     * 设置预览窗口
     *
     * @param view 预览窗口视图数组
     */
    public void setReal(VideoBaseView[] view) {
        // A null or empty array is ignored and the previous windows stay. Otherwise the old
        // windows are first detached from their slot layouts, because a view can have only one
        // parent and must lose it before it is added to a layout again.
        if (view == null || view.length <= 0) {
            return;
        }
        if (m_s32Chs > 0) {
            for (int i = 0; i < m_s32Chs; i++) {
                if (m_arrayRealView[i].getParent() == null) {
                    continue;
                }
                ((ViewGroup) m_arrayRealView[i].getParent()).removeView(m_arrayRealView[i]);
            }
        }

        m_arrayRealView = view;
        m_s32Chs = m_arrayRealView.length;
        // Splits the channels four per page; for example, 9 channels give 2 full pages in
        // m_s32PageFold and 1 leftover channel in m_s32PageNums.
        m_s32PageFold = m_s32Chs / 4;
        m_s32PageNums = m_s32Chs % 4;
        // Only the selected channel, which m_s32SelectCh keeps across calls, gets a border.
        for (int i = 0; i < m_s32Chs; i++) {
            if (i == m_s32SelectCh) {
                m_arrayRealView[i].setShowBorder(true);
            } else {
                m_arrayRealView[i].setShowBorder(false);
            }
        }
        //重新填充视图
        if (m_adapterViewPager != null) {
            m_adapterViewPager.notifyDataSetChanged();
        }
    }

    /**
     * 选中某个预览窗口
     *
     * @param s32Ch 预览窗口索引
     */
    public void setSelect(int s32Ch) {
        // Does nothing until setReal has supplied windows, and s32Ch must be below the channel
        // count. Storing s32Ch in m_s32FirstSelectCh keeps page changes from stopping windows and
        // lets the handler open the page that holds it.
        if (m_s32Chs > 0) {
            m_arrayRealView[m_s32SelectCh].setShowBorder(false);
            m_s32FirstSelectCh = s32Ch;
            m_s32SelectCh = s32Ch;
            m_arrayRealView[s32Ch].setShowBorder(true);
            playRealView(s32Ch);
        }
    }

    /**
     * 停止当前页面中除选中通道外的所有预览
     *
     * @return 选中的预览窗口
     */
    public int setStop() {
        // Needs the window array from setReal; the selected channel is returned unchanged in every
        // case.
        if (m_arrayRealView.length == 0) {
            return m_s32SelectCh;
        }
        int num = 0;
        // The last page holds only the remainder: with 6 channels, page 1 covers channels 4 and 5
        // (num 2), while any other page covers 4*page to 4*page+3. The selected channel is skipped
        // so it keeps playing.
        if (m_s32Page == m_s32PageFold) {
            num = m_s32PageNums;
        } else {
            num = 4;
        }
        for (int i = 0; i < num; i++) {
            if (m_s32Page * 4 + i != m_s32SelectCh) {
                if (m_arrayRealView[m_s32Page * 4 + i] != null && m_arrayRealView[m_s32Page * 4 + i].isPlay()) {
                    m_arrayRealView[m_s32Page * 4 + i].stopPlayReal();
                }
            }
        }
        return m_s32SelectCh;
    }

    /**
     * 设置对应通道Fragment，以便操作ListView
     *
     * @param fragment 通道Fragment
     */
    public void setChFragment(MaBaseChFragment fragment) {
        m_chFragment = fragment;
    }

    /**
     * 开始预览
     *
     * @param s32Ch 通道索引
     */
    public void playRealView(int s32Ch) {
        // Starts the window only if it is not already playing, then asks the channel fragment,
        // when one is set, to mark the same channel in its list.
        if (m_arrayRealView[s32Ch] != null) {
            if (!m_arrayRealView[s32Ch].isPlay()) {
                m_arrayRealView[s32Ch].startRealPlay();
            }
        }
        if (m_chFragment != null) {
            m_chFragment.setSelectChView(s32Ch);
        }
    }

    @Override
    public void onDestroyView() {
        // Empties every slot layout so the windows lose their parent and can be placed again when
        // the view is rebuilt; this is skipped when no windows were ever set.
        if (m_arrayRealView != null) {
            for (int i = 0; i < m_layoutReal.length; i++) {
                if (m_layoutReal[i] != null) {
                    m_layoutReal[i].removeAllViews();
                }
            }
        }
        super.onDestroyView();
    }

    /**
     * ViewPager适配器类
     */
    private class AdapterViewPager extends PagerAdapter {

        /**
         * Pages come from m_listViews, which ThreadAdd fills, and each page view is itself the key
         * object, matched by identity in isViewFromObject.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (m_listViews != null && m_listViews.get(position) != null) {
                container.removeView(m_listViews.get(position));
            }
        }

        @Override
        public int getCount() {
            if (m_listViews != null) {
                return m_listViews.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (m_listViews != null && m_listViews.get(position) != null) {
                container.addView(m_listViews.get(position));
                return m_listViews.get(position);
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
     * 添加预览画面线程
     */
    class ThreadAdd extends Thread {
        public void run() {
            // The page count is the channel count divided by four, rounded up: 4 channels give 1
            // page and 5 give 2. The pages built in onActivityCreated are appended in that order.
            if (m_arrayRealView == null || m_arrayRealView.length <= 0) {
                return;
            }
            int pages;  //显示几页图像
            if (m_arrayRealView.length % 4 == 0) {
                pages = m_arrayRealView.length / 4;
            } else {
                pages = m_arrayRealView.length / 4 + 1;
            }
            for (int i = 0; i < pages; i++) {
                m_listViews.add(m_viewReal[i]);
            }

            // An empty message is enough, because the handler ignores its contents and only treats
            // it as the signal that the list is ready.
            m_handler.sendMessage(new Message());
        }
    }

    /**
     * 填充ViewPager
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs on the looper of the thread that created the fragment, since the Handler is
            // built without an explicit looper; the adapter is set only here, after the page list
            // is complete.
            m_viewPager.setAdapter(m_adapterViewPager);
            // A first selection on page 0, or no selection at all, needs no jump, and resetting to
            // -1 turns on stopping in onPageSelected. Otherwise the pager jumps to page
            // m_s32FirstSelectCh / 4, so channel 6 opens page 1, and m_s32FirstSelectCh stays set.
            if (m_s32FirstSelectCh < 4) {
                m_s32FirstSelectCh = -1;
            } else {
                m_viewPager.setCurrentItem(m_s32FirstSelectCh / 4);     //跳转到首次选中通道所在的子页面
            }
            return false;
        }
    });
}
