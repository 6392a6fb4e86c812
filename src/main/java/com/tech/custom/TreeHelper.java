package com.tech.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the TreeBeans of a tree list into linked TreeNodes in display order.
 */
public class TreeHelper {

    /**
     * All nodes, each parent followed by its children; nodes above defaultExpandLevel are expanded
     */
    public static <T> List<TreeNode> getSortedNodes(List<T> datas, int defaultExpandLevel) {
        List<TreeNode> listResult = new ArrayList<TreeNode>();
        List<TreeNode> listNodes = convertDatas2Nodes(datas);
        for (TreeNode node : listNodes) {
            if (node.isRoot()) {
                addNode(listResult, node, defaultExpandLevel, 1);
            }
        }
        return listResult;
    }

    /**
     * The nodes to show: roots and nodes whose parents are all expanded
     */
    public static List<TreeNode> filterVisibleNode(List<TreeNode> nodes) {
        List<TreeNode> listResult = new ArrayList<TreeNode>();
        for (TreeNode node : nodes) {
            if (node.isRoot() || node.isParentExpand()) {
                listResult.add(node);
            }
        }
        return listResult;
    }

    private static <T> List<TreeNode> convertDatas2Nodes(List<T> datas) {
        List<TreeNode> listNodes = new ArrayList<TreeNode>();
        if (datas == null) {
            return listNodes;
        }
        for (T data : datas) {
            if (data instanceof TreeBean) {
                TreeBean bean = (TreeBean) data;
                listNodes.add(new TreeNode(bean.getId(), bean.getPId(), bean.getName(), bean.getHmData()));
            }
        }
        // A node hangs under the first node whose id is its pId; id -1 (devices) takes no children
        for (TreeNode node : listNodes) {
            for (TreeNode parent : listNodes) {
                if (parent != node && parent.getId() != -1 && parent.getId() == node.getPId()
                        && !isBelow(parent, node)) {
                    node.setParent(parent);
                    parent.getChildren().add(node);
                    break;
                }
            }
        }
        return listNodes;
    }

    /**
     * Whether node is above parent already, which would make a loop
     */
    private static boolean isBelow(TreeNode parent, TreeNode node) {
        for (TreeNode p = parent; p != null; p = p.getParent()) {
            if (p == node) {
                return true;
            }
        }
        return false;
    }

    private static void addNode(List<TreeNode> listResult, TreeNode node, int defaultExpandLevel, int s32Level) {
        listResult.add(node);
        if (defaultExpandLevel >= s32Level) {
            node.setExpand(true);
        }
        for (TreeNode child : node.getChildren()) {
            addNode(listResult, child, defaultExpandLevel, s32Level + 1);
        }
    }
}
