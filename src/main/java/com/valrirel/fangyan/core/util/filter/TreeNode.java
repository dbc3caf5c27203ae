/*
 * Trie node with one child slot per byte value and a flag marking where a keyword ends.
 */
package com.valrirel.fangyan.core.util.filter;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private List<TreeNode> subNodes;// 子节点
    private boolean end;// 是否是关键词的结尾
    private static final int NODE_LEN = 256;

    public TreeNode() {
        end = false;
        subNodes = new ArrayList<TreeNode>(NODE_LEN);
        // Slots are filled with null so that set and get work at any index 0..255; a capacity
        // alone still leaves an empty list.
        for (int i = 0; i < NODE_LEN; i++) {
            subNodes.add(i, null);
        }
    }


    public void setSubNode(int pos, TreeNode sNode) {
        subNodes.set(pos, sNode);
    }

    public TreeNode getSubNode(int pos) {
        return subNodes.get(pos);
    }

    public boolean isKeywordEnd() {
        return end;
    }

    public void setKeywordEnd(boolean end) {
        this.end = end;
    }
}
