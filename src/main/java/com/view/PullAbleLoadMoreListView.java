/*
 * Adds a footer to the list that shows a loading animation and status text, and asks a listener
 * for more rows when the user scrolls to the bottom. Each scroll change runs checkLoad. It moves
 * the state to LOADING and calls onLoad only if the bottom is reached, a listener is set, no load
 * is running and finish-all has not been flagged. The caller must end each load with
 * changeState(FINISH) or INIT, or with finishAllLoading, since LOADING blocks further requests.
 * Only INIT clears the finish-all flag.
 */
package com.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sdspyalarmv2.R;

public class PullAbleLoadMoreListView extends ListView {

	public final static int INIT = 0;
	public final static int LOADING = 1;
	public final static int FINISH = 2;
	public final static int FINISH_ALL = 3;

	private AnimationDrawable m_loadAnim;
	private ImageView m_ivLoading;
	private TextView m_tvState;

	private OnLoadListener m_onLoadListener;

	private int m_s32State;
	
	private boolean m_bFinishAllLoading;
	
	public PullAbleLoadMoreListView(Context context) {
		super(context);
		init(context);
	}
	public PullAbleLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public PullAbleLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		View footer = LayoutInflater.from(context).inflate(R.layout.layout_load_more, null);
		m_ivLoading = (ImageView) footer.findViewById(R.id.loading_icon);
		m_tvState = (TextView) footer.findViewById(R.id.loadstate_tv);
		
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		// The footer is added with no data and as non-selectable, so it cannot be picked as a list
		// item.
		addFooterView(footer, null, false);
		m_s32State = INIT;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkLoad();
	}

	private void checkLoad(){
		if(reachBottom() && m_onLoadListener!=null && m_s32State != LOADING && !m_bFinishAllLoading){
			changeState(LOADING);
			m_onLoadListener.onLoad(this);
		}
	}
	
	public void changeState(int state){
		// Setting the current state again does nothing, so repeated calls neither restart the
		// animation nor reset the text; a value outside the four constants is stored but changes
		// no footer view.
		if(m_s32State != state){
			m_s32State = state;
			switch(state){
			case LOADING:
				m_loadAnim.start();
				m_ivLoading.setVisibility(View.VISIBLE);
				m_tvState.setText(R.string.all_loading);
				break;
			case FINISH_ALL:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_tvState.setText(R.string.all_loading_finish);
				m_bFinishAllLoading = true;
				break;
			case INIT:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_tvState.setText("");
				m_bFinishAllLoading = false;
				break;
			case FINISH:
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_tvState.setText("");
				break;
			}
			
		}
	}
	
	public boolean reachBottom(){
		if(getCount() == 0){
			return true;
		} else if(getLastVisiblePosition() == getCount() - 1){
			// Child views are indexed from the first visible position, so this subtraction picks
			// the view of the last item.
			final View lastChild = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			if(lastChild != null){
				// The last item counts as reached once its top edge is above the list's measured
				// height, meaning at least part of it is on screen.
				return lastChild.getTop()<getMeasuredHeight() ? true:false;
			}
		}
		return false;
	}
	
	public void setOnLoadListener(OnLoadListener onLoadListener){
		m_onLoadListener = onLoadListener;
	}
	
	public void finishAllLoading(){
		changeState(FINISH_ALL);
	}
	
	public interface OnLoadListener{
		void onLoad(PullAbleLoadMoreListView paListView);
	}

	
}
