/*
 * Shows a tree of nodes as a flat ListView, indenting rows by depth and expanding or collapsing a
 * node when its row is tapped. The constructor uses TreeHelper to turn the caller's data into a
 * sorted list of every node and derives the visible rows from it. Each toggle and each
 * myNotifyDataSetChanged call recomputes the visible rows from that full list before refreshing.
 * Nodes without device data are drawn as plain headers, and the rest are drawn as devices named by
 * their alias. Click and long-click callbacks receive the node and its visible position.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sdspyalarmv2.R;
import com.tech.custom.TreeHelper;
import com.tech.custom.TreeNode;
import com.tech.xml.XmlDevice;

import java.util.List;

@SuppressWarnings("unchecked")
public class ShareTreeListViewAdapter<T> extends BaseAdapter {

	/**
	 * 过滤后可见的Node
	 */
	private List<TreeNode> m_listNodes;
	/**
	 * 存储所有Node
	 */
	private List<TreeNode> m_listAllNodes;
	
	private Context m_context;

	/**
	 * 将布局资源转化成View
	 */
	private LayoutInflater m_inflater;
	/**
	 * 节点点击事件监听
	 */
	private OnShareTreeNodeClickListener		onTreeNodeClickListener;
	/**
	 * 节点长按点击事件监听
	 */
	private OnShareTreeNodeLongClickListener	onTreeNodeLongClickListener;

	/**
	 * Listeners are read when an event fires, so they may be set after the constructor has hooked
	 * up the ListView; a null listener is simply skipped.
	 */
	public void setOnShareTreeNodeClickListener(OnShareTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	public void setOnShareTreeNodeLongClickListener(OnShareTreeNodeLongClickListener onTreeNodeLongClickListener) {
		this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
	}

	/**
	 * 设置回调接口
	 */
	public interface OnShareTreeNodeClickListener {
		void onClick(TreeNode node, int position);
	}

	
	
	/**
	 * 设置回调接口,Node节点长按点击监听
	 */
	public interface OnShareTreeNodeLongClickListener {
		void onLongClick(TreeNode node, int position);
	}

	/**
	 * 
	 * @param mTree
	 * @param context
	 * @param datas
	 * @param defaultExpandLevel
	 *            默认展开几级树
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public ShareTreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		// The full node list must exist before filtering, because the visible rows are always
		// derived from it.
		m_context = context;
		/**
		 * 对所有的Node进行排序
		 */
		m_listAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		/**
		 * 过滤出可见的Node
		 */
		m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
		m_inflater = LayoutInflater.from(context);

		/**
		 * 设置节点点击时，可以展开以及关闭
		 */
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The toggle runs before the callback, so the callback sees the node's new
				// expanded state and the rebuilt visible list.
				expandOrCollapse(position);

				if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(m_listNodes.get(position), position);
				}
			}
		});
		mTree.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				if (onTreeNodeLongClickListener != null) {
					onTreeNodeLongClickListener.onLongClick(m_listNodes.get(position), position);
				}
				// Returning true consumes the long press even when no listener is set.
				return true;
			}
		});
	}

	/**
	 * 相应ListView的点击事件 展开或关闭某节点
	 * 
	 * @param position
	 */
	public void expandOrCollapse(int position) {
		TreeNode node = m_listNodes.get(position);
		if (node != null) {
			// A leaf has nothing to show or hide, so its state is left unchanged and no refresh
			// happens.
			if (node.isLeaf()) {
				return;
			}
			node.setExpand(!node.isExpand());
			// The visible rows are rebuilt from the full list, where the expanded flags live, and
			// only then is the view refreshed.
			m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
			notifyDataSetChanged();// 刷新视图
		}
	}

	/**
	 * Call this after changing nodes in the full list from outside, such as their expanded flags;
	 * a plain notifyDataSetChanged would keep showing the old visible list.
	 */
	public void myNotifyDataSetChanged() {
		m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
		notifyDataSetChanged();
	}

	/**
	 * 返回可见节点的数目
	 */
	@Override
	public int getCount() {
		return m_listNodes.size();
	}

	/**
	 * 节点被过滤后position与m_listAllNodes中的节点对象map关系随之发生了变化
	 */
	@Override
	public TreeNode getItem(int position) {
		return m_listNodes.get(position);
	}

	/**
	 * 获取节点视图，并按节点层级设置缩进
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TreeNode node = getItem(position);
		View rootView = getView(node, position, convertView, parent);

		// Device nodes are indented 40 px per level, so a node at level 2 gets 80 px on the left,
		// while nodes without device data get none. Padding is set on every bind because a
		// recycled row keeps its previous node's padding.
		if (node.getHmData() != null)
			rootView.setPadding(node.getLevel() * 40, 3, 3, 3);
		else
			rootView.setPadding(0, 3, 3, 3);

		return rootView;
	}

	private View getView(final TreeNode node, final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_ma_share_dev_tree, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvDevAlias = (TextView) convertView.findViewById(R.id.tv_dev_alias);
			holder.layoutAreaDevTree = (RelativeLayout) convertView.findViewById(R.id.layout_area_dev_tree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the text, colour, icon and backgrounds, so a recycled row never keeps
		// the look of the node it showed before.
		if (node.getHmData() == null) {
			holder.tvDevAlias.setText(node.getName());
			holder.tvDevAlias.setTextColor(Color.DKGRAY);
			holder.ivIcon.setImageResource(R.drawable.add_name);
			holder.ivIcon.setBackgroundResource(android.R.color.transparent);
			holder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_item_bg);
			
		} else {
			// The alias is read from the node's data map under DevAlias, and if it comes back
			// empty the node's own name is shown instead.
			String strAlias = XmlDevice.getStrValue((String) node.getHmData().get("DevAlias"));
			holder.tvDevAlias.setText(TextUtils.isEmpty(strAlias) ? node.getName() : strAlias);
			holder.tvDevAlias.setTextColor(m_context.getResources().getColor(R.color.theme));

			// A positive icon value is used as a drawable resource id; zero or less clears the
			// icon.
			if (node.getIcon() > 0)
				holder.ivIcon.setImageResource(node.getIcon());
			else
				holder.ivIcon.setImageResource(android.R.color.transparent);
			holder.ivIcon.setBackgroundResource(android.R.color.transparent);
			holder.layoutAreaDevTree.setBackgroundResource(R.drawable.selector_main_listview_title_bg);
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView	ivIcon;
		TextView	tvDevAlias;
		RelativeLayout layoutAreaDevTree;
	}

	/**
	 * 以position作为item的id
	 */
	@Override
	public long getItemId(int position) {
		// Positions shift as nodes expand or collapse, so the same id can refer to different nodes
		// over time.
		return position;
	}

}
