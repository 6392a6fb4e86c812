package com.tech.custom;

import com.sdspyalarmv2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A node of a tree list, built by TreeHelper from a TreeBean.
 */
public class TreeNode {
    private int m_s32Id;
    private int m_s32PId;
    private String m_strName;
    private HashMap<String, Object> m_hmData;
    private boolean m_bIsExpand;
    private TreeNode m_parent;
    private List<TreeNode> m_listChildren = new ArrayList<TreeNode>();

    public TreeNode(int s32Id, int s32PId, String strName, HashMap<String, Object> hmData) {
        m_s32Id = s32Id;
        m_s32PId = s32PId;
        m_strName = strName;
        m_hmData = hmData;
    }

    public int getId() {
        return m_s32Id;
    }

    public int getPId() {
        return m_s32PId;
    }

    public String getName() {
        return m_strName;
    }

    public HashMap<String, Object> getHmData() {
        return m_hmData;
    }

    public TreeNode getParent() {
        return m_parent;
    }

    public void setParent(TreeNode parent) {
        m_parent = parent;
    }

    public List<TreeNode> getChildren() {
        return m_listChildren;
    }

    public boolean isRoot() {
        return m_parent == null;
    }

    public boolean isLeaf() {
        return m_listChildren.isEmpty();
    }

    /**
     * Shown only when every node above is expanded
     */
    public boolean isParentExpand() {
        return m_parent == null || (m_parent.isExpand() && m_parent.isParentExpand());
    }

    public int getLevel() {
        return m_parent == null ? 0 : m_parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return m_bIsExpand;
    }

    /**
     * Collapsing a node also collapses the nodes below it
     */
    public void setExpand(boolean bIsExpand) {
        m_bIsExpand = bIsExpand;
        if (!bIsExpand) {
            for (TreeNode child : m_listChildren) {
                child.setExpand(false);
            }
        }
    }

    /**
     * The arrow of a node with children, 0 for a leaf
     */
    public int getIcon() {
        if (isLeaf()) {
            return 0;
        }
        return m_bIsExpand ? R.drawable.tree_expand : R.drawable.tree_collapse;
    }
}
