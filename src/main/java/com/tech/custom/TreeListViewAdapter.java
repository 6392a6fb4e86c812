/*
 * Shows a tree of group headers and device rows in a ListView, expanding or collapsing a branch on
 * tap. The constructor builds the full sorted node list with TreeHelper, then derives a second
 * list holding only the visible nodes. getCount, getItem and getView read the visible list, and
 * each expand change or myNotifyDataSetChanged rebuilds it from the full list before notifying.
 * Nodes without hmData are drawn as headers indented by level; nodes with hmData are device rows
 * whose icon, state text and badges come from string values in that map.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.DeviceUtil;

import java.util.HashMap;
import java.util.List;

public class TreeListViewAdapter<T> extends BaseAdapter {
    /**
     * DevState value meaning offline; any other value counts as online, and then the alarm state
     * is shown.
     */
    private final int DEV_STATE_OFFLINE = 0;

    private Context m_context;

    private LayoutInflater m_inflater;

    /**
     * Every node in sorted order, whether or not its parent is expanded; each visibility filter
     * starts from this list.
     */
    private List<TreeNode> m_listAllNodes;
    /**
     * Only the currently visible nodes. ListView positions index into this list, so it must be
     * rebuilt whenever expansion changes.
     */
    private List<TreeNode> m_listNodes;

    private OnTreeNodeClickListener onTreeNodeClickListener;
    private OnTreeNodeLongClickListener onTreeNodeLongClickListener;

    public TreeListViewAdapter(ListView treeListView, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        m_context = context;

        m_inflater = LayoutInflater.from(context);
        m_listAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
        m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
        // The adapter installs its click listeners on the given ListView itself, so callers use
        // the setter callbacks rather than their own item listeners.
        treeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The branch is toggled first. The callback then looks up the node in the list
                // that expandOrCollapse has just replaced.
                expandOrCollapse(position);

                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(m_listNodes.get(position), position);
                }
            }
        });
        treeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (onTreeNodeLongClickListener != null) {
                    onTreeNodeLongClickListener.onLongClick(m_listNodes.get(position), position);
                }

                // Returning true consumes the long press, so no item click follows, even when no
                // listener is set.
                return true;
            }
        });
    }

    public void setOnTreeNodeClickListener(
            OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnTreeNodeLongClickListener(OnTreeNodeLongClickListener onTreeNodeLongClickListener) {
        this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
    }

    /**
     * 相应ListView的点击事件 展开或关闭某节点
     */
    private void expandOrCollapse(int position) {
        TreeNode n = m_listNodes.get(position);

        if (n != null) {//排除传入参数错误异常
            // Leaves are ignored. A branch flips its expanded flag, then the visible list is
            // recomputed so its children appear or disappear.
            if (!n.isLeaf()) {
                n.setExpand(!n.isExpand());
                m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
                notifyDataSetChanged();//刷新视图
            }
        }
    }

    /**
     * For callers that change expansion or node data outside a tap, so the visible list is
     * refiltered before the view refreshes.
     */
    public void myNotifyDataSetChanged() {
        m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
        notifyDataSetChanged();//刷新视图
    }

    @Override
    public int getCount() {
        return m_listNodes.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return m_listNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across expand or collapse.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = getItem(position);
        // The helper binds the row content; the height and indent for each row type are set here
        // afterwards.
        convertView = getView(node, position, convertView, parent);

        if (null == node.getHmData()) {
            // Header rows are 40dp high and indented by level times 40 px, so a level-2 header
            // gets 80 px of left padding. Device rows below are 80dp high with no indent.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(40)));
            convertView.setPadding(node.getLevel() * 40, 3, 3, 3);
        } else {
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(80)));
            convertView.setPadding(0, 3, 3, 3);
        }

        return convertView;
    }

    private View getView(TreeNode node, int position, View convertView,
                         ViewGroup parent) {
        // Rows are recycled through the view tag. Each branch below resets the visibility of every
        // child view, because a recycled row may have last shown the other row type.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_ma_area_dev_tree, parent, false);

            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.ivGprs = (ImageView) convertView.findViewById(R.id.iv_gprs);
            holder.ivDevPrivacy = (ImageView) convertView.findViewById(R.id.iv_dev_privacy);
            holder.ivDevItemArrow = (ImageView) convertView.findViewById(R.id.iv_dev_item_arrow);
            holder.tvDevAlias = (TextView) convertView.findViewById(R.id.tv_dev_alias);
            holder.tvExplain = (TextView) convertView.findViewById(R.id.tv_explain);
            holder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
            holder.tvDevState = (TextView) convertView.findViewById(R.id.tv_dev_state);
            holder.layoutAreaDevTree = (RelativeLayout) convertView.findViewById(R.id.layout_area_dev_tree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (node.getHmData() == null) {
            holder.tvDevAlias.setText(node.getName());
            holder.tvDevAlias.setTextColor(m_context.getResources().getColor(R.color.theme));

            holder.ivDevItemArrow.setVisibility(View.GONE);
            if (node.getIcon() > 0) {
                holder.ivIcon.setImageResource(node.getIcon());
            } else {
                holder.ivIcon.setImageResource(android.R.color.transparent);

            }
            holder.ivIcon.setBackgroundResource(android.R.color.transparent);

            // The explanation text appears only when the first visible row is a header.
            if (position == 0) {
                holder.tvExplain.setVisibility(View.VISIBLE);
            } else {
                holder.tvExplain.setVisibility(View.GONE);
            }
            holder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_title_bg);
            holder.tvDevId.setVisibility(View.GONE);
            holder.tvDevState.setVisibility(View.GONE);

            holder.ivGprs.setVisibility(View.GONE);
            holder.ivDevPrivacy.setVisibility(View.GONE);
        } else {
            HashMap<String, Object> hmData = node.getHmData();

            // All device fields are stored as strings in hmData and converted to numbers here.
            int nDevState = XmlDevice.changeStrToS32((String) hmData.get("DevState"));
            int nAlarmState = XmlDevice.changeStrToS32((String) hmData.get("AlarmState"));
            String strDevAlias = (String) hmData.get("DevAlias");
            String strDevId = (String) hmData.get("DevId");
            String strPrivacy = (String) hmData.get("Privacy");
            long llDevType = XmlDevice.changeStrToS64((String) hmData.get("DevType"));

            holder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_item_bg);
            holder.tvExplain.setVisibility(View.GONE);
            holder.ivDevItemArrow.setVisibility(View.VISIBLE);
            holder.tvDevId.setVisibility(View.VISIBLE);
            holder.tvDevState.setVisibility(View.VISIBLE);

            // The checks run in order, so a device type that matches several of them gets the icon
            // of the first match.
            if (DeviceUtil.checkIsGsS2(llDevType)) {
                holder.ivIcon.setImageResource(R.drawable.ic_evas);
            } else if (DeviceUtil.checkIsFishEye(llDevType) ||
                    DeviceUtil.checkIsIpc(llDevType) ||
                    DeviceUtil.checkIs99H265(llDevType)) {
                holder.ivIcon.setImageResource(R.drawable.ic_ipc);
            } else if (DeviceUtil.checkIsWiFiGdHostPanel(llDevType)) {
                holder.ivIcon.setImageResource(R.drawable.ic_panel);
            } else if (DeviceUtil.checkIsPanel(llDevType)) {
                holder.ivIcon.setImageResource(R.drawable.ic_panel);
            } else if (DeviceUtil.checkIsGlnk(llDevType) || DeviceUtil.checkIsDorvoBex(llDevType)) {
                holder.ivIcon.setImageResource(R.drawable.ic_ipc);
                // These device types are always shown as online and disarmed. The values are also
                // written back into hmData, so later readers of the map see "1" as well.
                nDevState = 1;
                nAlarmState = 1;
                hmData.put("DevState", "1");
                hmData.put("AlarmState", "1");
            } else {
                holder.ivIcon.setImageResource(R.drawable.ic_evas);
            }

            // An offline device hides the GPRS and privacy badges and skips the alarm-state
            // mapping.
            if (nDevState == DEV_STATE_OFFLINE) {
                holder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
                holder.tvDevState.setText(R.string.all_dev_offline);

                holder.ivGprs.setVisibility(View.GONE);
                holder.ivDevPrivacy.setVisibility(View.GONE);
            } else {
                // AlarmState 1 shows disarmed, 2 stay and 3 armed; any other value, including a
                // failed conversion, shows unknown.
                if (nAlarmState == 1) {
                    holder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
                    holder.tvDevState.setText(R.string.all_system_disarm);
                } else if (nAlarmState == 2) {
                    holder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_stay);
                    holder.tvDevState.setText(R.string.all_system_stay);
                } else if (nAlarmState == 3) {
                    holder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_arm);
                    holder.tvDevState.setText(R.string.all_system_arm);
                } else {
                    holder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_unknown);
                    holder.tvDevState.setText(R.string.all_state_unknow);
                }

                int nSourceType = XmlDevice.changeStrToS32((String) hmData.get("SourceType"));
                // SourceType 0 or 1 hides the GPRS badge; any other value shows it.
                if (nSourceType == 0 || nSourceType == 1) {
                    holder.ivGprs.setVisibility(View.GONE);
                } else {
                    holder.ivGprs.setVisibility(View.VISIBLE);
                }

                // Comparing from the literal side means a missing Privacy value simply hides the
                // badge.
                if ("1".equals(strPrivacy)) {
                    holder.ivDevPrivacy.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDevPrivacy.setVisibility(View.GONE);
                }
            }

            // Alias and id are set for both online and offline devices; the alias color replaces
            // the theme color used for headers.
            holder.tvDevAlias.setText(strDevAlias);
            holder.tvDevAlias.setTextColor(Color.DKGRAY);
            holder.tvDevId.setText(strDevId);
        }

        return convertView;
    }

    public interface OnTreeNodeClickListener {
        void onClick(TreeNode node, int position);
    }

    public interface OnTreeNodeLongClickListener {
        void onLongClick(TreeNode node, int position);
    }

    /**
     * Caches the child views of one inflated row so that recycled rows skip findViewById.
     */
    private final class ViewHolder {
        ImageView ivIcon;
        ImageView ivGprs;
        ImageView ivDevPrivacy;
        ImageView ivDevItemArrow;

        TextView tvDevAlias;
        TextView tvExplain;
        TextView tvDevId;
        TextView tvDevState;

        RelativeLayout layoutAreaDevTree;
    }

}
