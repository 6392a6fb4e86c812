/*
 * Shows advertisements in a list with pull-to-refresh and load-more. The first load starts 500 ms
 * after the view is created, a swipe refresh clears the list and loads again from the start, and
 * the list's load callback asks for more unless everything has arrived. parseData turns a JSON
 * reply into AdverInfo entries appended to m_listAdverInfo. It then posts a message to
 * m_handlerUi, which updates the progress bar, timeout image, list footer state and swipe
 * indicator. m_s32Total, m_s32Offset and m_bIsLoading hold the paging state shared by these paths.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.activity.defense.MaMainActivity;
import com.adapter.SelectAdverAdapter;
import com.bean.AdverInfo;
import com.sdspyalarmv2.R;
import com.tech.util.LogUtil;
import com.util.AppUtil;
import com.view.PullAbleLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaAdverFragment extends MaBaseFragment implements PullAbleLoadMoreListView.OnLoadListener {
    MaMainActivity m_context;
    private List<AdverInfo> m_listAdverInfo;

    private PullAbleLoadMoreListView m_lvList;
    private ProgressBar m_pbProgress;
    private ImageView m_ivRequestTimeout;
    private SelectAdverAdapter m_selectAdverAdapter;

    private SwipeRefreshLayout m_swipeRefreshLayout;

    /**
     * Total as reported by the server; when it is non-zero and equals m_s32Offset, the number of
     * entries held, everything is loaded.
     */
    int m_s32Total;
    int m_s32Offset;
    /**
     * onLoad ignores requests while this is true; every handler outcome and every reset sets it
     * back to false.
     */
    private boolean m_bIsLoading;
    /**
     * Set by a swipe refresh so that the handler stops the refresh spinner once a reply, good or
     * bad, is handled.
     */
    private boolean m_bIsPullDownRefresh;


    private final int CMD_SUCCESS = 100;
    private final int CMD_SUCCESS_ALL = 101;
    private final int CMD_FAILURE = 102;
    private final int MAX_PER_PAGE_SIZE = 10;

    /**
     * Bound to the looper of the thread that builds the fragment; view updates after parsing go
     * through this callback.
     */
    Handler m_handlerUi = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_SUCCESS:
                    // Only CMD_SUCCESS redraws the adapter, because only it follows newly appended
                    // entries; CMD_SUCCESS_ALL leaves the rows as they are.
                    m_selectAdverAdapter.notifyDataSetChanged();
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_lvList.setVisibility(View.VISIBLE);
                    m_ivRequestTimeout.setVisibility(View.INVISIBLE);
                    m_lvList.changeState(PullAbleLoadMoreListView.FINISH);
                    m_bIsLoading = false;
                    break;
                case CMD_SUCCESS_ALL:
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_lvList.setVisibility(View.VISIBLE);
                    m_ivRequestTimeout.setVisibility(View.INVISIBLE);
                    m_lvList.changeState(PullAbleLoadMoreListView.FINISH_ALL);
                    m_bIsLoading = false;
                    break;
                case CMD_FAILURE:
                    m_pbProgress.setVisibility(View.INVISIBLE);
                    m_ivRequestTimeout.setVisibility(View.VISIBLE);
                    // List visibility is left unchanged, so rows already shown stay visible. After
                    // a failed first load the list stays hidden and the timeout image is shown.
                    m_lvList.changeState(PullAbleLoadMoreListView.INIT);
                    m_bIsLoading = false;
                    break;
                default:
                    break;
            }
            // Runs after every message code, including unknown ones.
            if (m_bIsPullDownRefresh) {
                m_swipeRefreshLayout.setRefreshing(false);
                m_bIsPullDownRefresh = false;
            }
            // Returning false lets the Handler's own handleMessage run too, which does nothing
            // here.
            return false;
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        m_context = (MaMainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adver, container, false);
        m_lvList = (PullAbleLoadMoreListView) view.findViewById(R.id.lv_list);
        // The adapter holds this same list, so entries appended in parseData and the clear in
        // refreshData appear after notifyDataSetChanged.
        m_listAdverInfo = new ArrayList<>();
        m_selectAdverAdapter = new SelectAdverAdapter(getActivity(), m_listAdverInfo);
        m_lvList.setAdapter(m_selectAdverAdapter);
        m_lvList.setOnLoadListener(this);
        m_ivRequestTimeout = (ImageView) view.findViewById(R.id.iv_request_timeout);
        m_pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);

        m_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_bIsPullDownRefresh = true;
                refreshData();
            }
        });
        initData();
        return view;
    }

    private void initData() {
        /**
         * PostDelayed 延时500ms后再请求数据
         */
        Handler handler = new Handler();
        // Posted on the main thread. The list stays hidden and the progress bar visible until the
        // handler reports a result.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_s32Total = 0;
                m_s32Offset = 0;
                m_bIsLoading = false;
                m_lvList.setVisibility(View.INVISIBLE);
                m_pbProgress.setVisibility(View.VISIBLE);
                loadData();
            }
        }, 500);
    }

    /**
     * Unlike initData, this runs at once, also clears the entries already collected and resets the
     * list footer to its initial state.
     */
    private void refreshData()
    {
        m_s32Total = 0;
        m_s32Offset = 0;
        m_bIsLoading = false;
        m_listAdverInfo.clear();
        m_selectAdverAdapter.notifyDataSetChanged();
        m_lvList.changeState(PullAbleLoadMoreListView.INIT);
        loadData();
    }

    @Override
    public void onLoad(PullAbleLoadMoreListView pullAbleListView) {
        if (m_bIsLoading) {
            return;
        }
        // Requiring Total above zero covers the state before any reply (Total 0, Offset 0), which
        // loads instead of reporting everything loaded. With Total 25 and Offset 25,
        // CMD_SUCCESS_ALL is posted and no request is made.
        if (m_s32Total > 0 && m_s32Offset == m_s32Total) {
            m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
        } else {
            loadData();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadData() {
        AppUtil.getAdverPath();
    }

    final void parseData(String szResponse)
    {
        try {
            LogUtil.d("Response:" + szResponse);
            if (TextUtils.isEmpty(szResponse)) {
                m_handlerUi.sendEmptyMessage(CMD_FAILURE);
            } else {
                JSONObject jsonRootObject = new JSONObject(szResponse);
                // Read through getString and parseInt; a missing key or non-numeric text throws
                // and ends as CMD_FAILURE.
                m_s32Total = Integer.parseInt(jsonRootObject.getString("Total"));
                // A Total of 0 reports everything loaded without reading ListData.
                if (m_s32Total == 0) {
                    m_handlerUi.sendEmptyMessage(CMD_SUCCESS_ALL);
                } else {
                    JSONArray jsonArray = jsonRootObject.getJSONArray("ListData");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonAdverObject = jsonArray.getJSONObject(i);
                        int s32Model = Integer.parseInt(jsonAdverObject.getString("Model"));
                        ArrayList<String> listStringUrl = new ArrayList<>();
                        ArrayList<String> listStringLinkUrl = new ArrayList<>();
                        String szPublisher = jsonAdverObject.getString("Publisher");
                        String szAdverType = jsonAdverObject.getString("AdverType");
                        String szTitle = jsonAdverObject.getString("Title");
                        String szPushTime = jsonAdverObject.getString("PushTime");
                        String szContent = jsonAdverObject.getString("Content");
                        JSONArray jsonArrayPicUrl = jsonAdverObject.getJSONArray("PicUrlData");
                        for (int j = 0; j < jsonArrayPicUrl.length(); j++) {
                            JSONObject jsonObjPicUrl = jsonArrayPicUrl.getJSONObject(j);
                            String szUrl = jsonObjPicUrl.getString("PicUrl");
                            // An entry with an empty picture URL is skipped without adding a link,
                            // so the URL and link lists stay the same length and aligned by index.
                            if (TextUtils.isEmpty(szUrl))
                                continue;
                            listStringUrl.add(szUrl);
                            String szLinkUrl = "";
                            // A missing LinkUrl only leaves an empty link; without this inner
                            // catch, the whole reply would be treated as a failure.
                            try {
                                szLinkUrl = jsonObjPicUrl.getString("LinkUrl");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listStringLinkUrl.add(szLinkUrl);
                        }
                        AdverInfo adverInfo = new AdverInfo(s32Model, szPublisher, szAdverType, szTitle, szPushTime, szContent, listStringUrl, listStringLinkUrl);
                        m_listAdverInfo.add(adverInfo);
                    }
                    // Offset becomes the count of all entries held, not the size of this page. For
                    // example, 10 held plus 5 parsed gives 15, which onLoad compares with Total.
                    m_s32Offset = m_listAdverInfo.size();
                    m_handlerUi.sendEmptyMessage(CMD_SUCCESS);
                }
            }
        } catch (Exception e) {
            // Any missing required key or bad number stops the rest of the reply. Entries appended
            // before the error stay in the list, but m_s32Offset keeps its old value.
            m_handlerUi.sendEmptyMessage(CMD_FAILURE);
            e.printStackTrace();
        }
    }

}
