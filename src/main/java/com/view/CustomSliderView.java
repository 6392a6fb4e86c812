/*
 * Shows a row of images in a ViewPager that wraps around without end and advances on a timer, with
 * a strip of dots marking the current image. The setters rebuild the inflated layout and create
 * one dot per image. They also build a page list with a copy of the last image in front and a copy
 * of the first image behind, then attach the adapter and start the timer. The Runnable, the touch
 * listener and the page-change listener share the autoplay flag and the current index. When
 * scrolling stops on a padding page, the pager jumps without animation to the matching real page.
 * The view's height is always set to nine sixteenths of its width.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.sdspyalarmv2.R;

import java.util.ArrayList;
import java.util.List;

public class CustomSliderView extends FrameLayout {

	private ViewPager m_viewPager;
	/**
	 * Index into the padded page list, so 1 is the first real image; the timer and the idle-scroll
	 * handler both keep it in step.
	 */
	private int m_s32CurrentItem; // 当前图片的索引号
	private boolean m_bIsAutoPlay; // 是否自动轮播
	private int m_s32DelayTime; // 轮播间隔时间
	/**
	 * Number of real images, not counting the two padding pages.
	 */
	private int m_s32Count; // 图片总数
	private List<ImageView> m_listImageViews;// 轮播的图片集合
	private List<ImageView> m_listDots; // 小圆点的集合
	private LinearLayout m_llDot; // 小圆点的布局
	
	private Handler m_handler = new Handler();
	private ItemClickListener m_itemClickListener;
	private Context m_context;

	/**
	 * Advances one page per tick while autoplay is on. With 3 images the pages are 0..4 and the
	 * index goes 1, 2, 3, 4. From 4, 4 % 4 + 1 gives 1, so the pager jumps without animation from
	 * the copy of the first image to the real first one and reposts at once, and that run animates
	 * on to 2. Later ticks wait 3000 ms, while the first tick after a start waits m_s32DelayTime.
	 */
	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			if (m_bIsAutoPlay) {
				m_s32CurrentItem = m_s32CurrentItem % (m_s32Count + 1) + 1;
				if (m_s32CurrentItem == 1) {
					m_viewPager.setCurrentItem(m_s32CurrentItem, false);
					m_handler.post(task);
				} else {
					m_viewPager.setCurrentItem(m_s32CurrentItem);
					m_handler.postDelayed(task, 3000);
				}
			}
		}
	};

	public CustomSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_context = context;
		initData();
	}

	public CustomSliderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSliderView(Context context) {
		this(context, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a reattach from leaving two pending runs of the task, which would
		// double the pace.
		if (m_bIsAutoPlay) {
			m_handler.removeCallbacks(task);
			m_handler.postDelayed(task, m_s32DelayTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so no tick reaches a pager that is no longer attached.
		m_handler.removeCallbacks(task);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is fixed at width * 9 / 16 in integer math, so a width of 1080 px gives 607 px.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(measureWidth(widthMeasureSpec)
						* 9 / 16, MeasureSpec.EXACTLY));
	}

	private int measureWidth(int measureSpec) {
		// Screen width is the fallback for an UNSPECIFIED spec; AT_MOST caps it at the spec size,
		// and EXACTLY takes the spec size as is.
		int result = getResources().getDisplayMetrics().widthPixels;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private void initData() {
		m_listImageViews = new ArrayList<ImageView>();
		m_listDots = new ArrayList<ImageView>();
		// Delay in ms before the first auto-advance after a start or a reattach.
		m_s32DelayTime = 2000;
	}

	/**
	 * Rebuilds everything from URLs; an empty list leaves an empty pager with no dots and no
	 * autoplay.
	 */
	public void setImagesUrl(List<String> imageList, ItemClickListener listener) {
		this.m_itemClickListener = listener;
		initLayout();
		initImgFromNet(imageList);
		showImages();
	}

	public void setImagesRes(int[] images, ItemClickListener listener) {
		// One image gets a plain single page with no padding copies, dots, page listener or timer,
		// and the listener argument is not stored.
		if (images.length == 1) { // 一张图片时，不轮播
			m_listImageViews.clear();
			m_bIsAutoPlay = false;
			m_handler.removeCallbacks(task);
			removeAllViews();
			m_s32Count = 1;
			ImageView image = new ImageView(m_context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(images[0]);
			m_listImageViews.add(image);
			// Inflating with this as root adds the layout to this view and returns this view, so
			// the pager is looked up inside it.
			m_viewPager = (ViewPager) LayoutInflater.from(m_context).inflate(
					R.layout.layout_custom_slider_view, this).findViewById(R.id.vp);
			m_viewPager.setAdapter(new CustomPagerAdapter());
		} else {
			this.m_itemClickListener = listener;
			initLayout();
			initImgFromRes(images);
			showImages();
		}
	}

	/**
	 * 初始化布局并设置触摸监听器
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initLayout() {
		// Clearing the lists and the pending task first lets the setters be called again without
		// old pages or ticks carrying into the new layout.
		m_listImageViews.clear();
		m_listDots.clear();
		m_handler.removeCallbacks(task);
		removeAllViews();
		View view = LayoutInflater.from(m_context).inflate(
				R.layout.layout_custom_slider_view, this);
		m_viewPager = (ViewPager) view.findViewById(R.id.vp);
		m_llDot = (LinearLayout) view.findViewById(R.id.ll_dot);
		m_llDot.removeAllViews();
		// Returning false leaves the event to the pager so swipes still work. Finger down cancels
		// the pending tick, and lifting or cancelling restarts it after m_s32DelayTime.
		m_viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					m_bIsAutoPlay = false;
					m_handler.removeCallbacks(task);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					startPlay();
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 从本地中获取图片
	 */
	private void initImgFromRes(int[] images) {
		// Requires at least one image, since the first dot is read right after this loop.
		m_s32Count = images.length;
		for (int i = 0; i < m_s32Count; i++) {
			ImageView dot = new ImageView(m_context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置小圆点间距
			params.leftMargin = 5;
			params.rightMargin = 5;
			dot.setImageResource(R.drawable.dot_blur);
			m_llDot.addView(dot, params);
			m_listDots.add(dot);
		}
		m_listDots.get(0).setImageResource(R.drawable.dot_focus);
		// Builds m_s32Count + 2 pages: page 0 shows the last image, pages 1..count show the images
		// in order, and the last page shows the first image again. A swipe past either end
		// therefore lands on a look-alike page before the jump.
		for (int i = 0; i <= m_s32Count + 1; i++) {
			ImageView image = new ImageView(m_context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				image.setImageResource(images[m_s32Count - 1]);
			} else if (i == m_s32Count + 1) {
				image.setImageResource(images[0]);
			} else {
				image.setImageResource(images[i - 1]);
			}
			m_listImageViews.add(image);
		}
	}

	/**
	 * 从网络中获取图片
	 */
	private void initImgFromNet(List<String> imageList) {
		m_s32Count = imageList.size();
		if (m_s32Count == 0) {
			return;
		}
		BitmapUtils mBitmapUtils = new BitmapUtils(m_context);
		for (int i = 0; i < m_s32Count; i++) {
			ImageView dot = new ImageView(m_context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// 设置小圆点间距
			params.leftMargin = 5;
			params.rightMargin = 5;
			dot.setImageResource(R.drawable.dot_blur);
			m_llDot.addView(dot, params);
			m_listDots.add(dot);
		}
		m_listDots.get(0).setImageResource(R.drawable.dot_focus);
		for (int i = 0; i <= m_s32Count + 1; i++) {
			final ImageView image = new ImageView(m_context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				// The tag holds the real image index, so each padding copy reports the index of
				// the image it repeats; page 0 of 3 images reports 2.
				image.setTag(m_s32Count - 1);
				mBitmapUtils.display(image, imageList.get(m_s32Count - 1));
			} else if (i == m_s32Count + 1) {
				image.setTag(0);
				mBitmapUtils.display(image, imageList.get(0));
			} else {
				image.setTag(i - 1);
				mBitmapUtils.display(image, imageList.get(i - 1));
			}
			// Clicks are wired only when a listener was passed in.
			if (m_itemClickListener != null) {
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_itemClickListener.onItemClick(image,
								Integer.parseInt(v.getTag().toString()));
					}
				});
			}
			m_listImageViews.add(image);
		}
	}

	/**
	 * 获取ViewPager
	 */
	public ViewPager getViewPager() {
		// Null until one of the setters has built the layout.
		if (m_viewPager != null) {
			return m_viewPager;
		} else {
			return null;
		}
	}

	/**
	 * 删除所有图片
	 */
	public void removeAll() {
		// Empties the stored lists and the pager's child views.
		if (m_listImageViews != null) {
			m_listImageViews.clear();
		}
		if (m_listDots != null) {
			m_listDots.clear();
		}
		if (m_viewPager != null) {
			m_viewPager.removeAllViews();
		}
	}

	/**
	 * 展示数据
	 */
	private void showImages() {
		// A fresh adapter reads the page list built just before. Starting at page 1 puts the first
		// real image on screen with a padding page on each side.
		m_viewPager.setAdapter(new CustomPagerAdapter());
		m_viewPager.setFocusable(true);
		m_viewPager.setCurrentItem(1);
		m_s32CurrentItem = 1;
		m_viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// With one image or none, the timer is not started.
		if(m_s32Count > 1) {
			startPlay();
		}
	}

	/**
	 * 开始轮播
	 */
	private void startPlay() {
		// Sets the flag the task checks and queues one tick after m_s32DelayTime.
		m_bIsAutoPlay = true;
		m_handler.postDelayed(task, m_s32DelayTime);
	}

	/**
	 * 滑动监听事件
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Dot i lights for page i + 1. On a padding page no dot lights until the idle jump
			// selects the matching real page.
			for (int i = 0; i < m_listDots.size(); i++) {
				if (i == position - 1) {
					m_listDots.get(i).setImageResource(R.drawable.dot_focus);
				} else {
					m_listDots.get(i).setImageResource(R.drawable.dot_blur);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// Dragging stops autoplay; settling and idle restart it.
			case ViewPager.SCROLL_STATE_DRAGGING:
				m_bIsAutoPlay = false;
				break;
			// Settling and idle turn the flag back on, but the next tick itself is queued by the
			// touch listener on finger up.
			case ViewPager.SCROLL_STATE_SETTLING:
				m_bIsAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// Landing on a padding page jumps without animation to the real page with the same
				// image. Page 0 goes to count and page count + 1 goes to 1, so with 3 images page
				// 4 goes to 1.
				if (m_viewPager.getCurrentItem() == 0) {
					m_viewPager.setCurrentItem(m_s32Count, false);
				}
				else if (m_viewPager.getCurrentItem() == m_s32Count + 1) {
					m_viewPager.setCurrentItem(1, false);
				}
				// Syncing the index makes the next tick advance from where the user left the
				// pager.
				m_s32CurrentItem = m_viewPager.getCurrentItem();
				m_bIsAutoPlay = true;
				break;
			}
		}
	}

	class CustomPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return m_listImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Each position reuses the stored ImageView, and that view is also the key object, which
		 * is why isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(m_listImageViews.get(position));
			return m_listImageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(m_listImageViews.get(position));
		}
	}

	/**
	 * For images set through setImagesUrl, position is the index in the URL list, not the pager
	 * position.
	 */
	public interface ItemClickListener {
		void onItemClick(ImageView v, int position);
	}
}
