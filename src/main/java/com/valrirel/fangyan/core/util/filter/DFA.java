/*
 * Builds a byte-level prefix tree from keywords encoded in GBK, then scans input bytes against it
 * and returns each keyword match in the order found. createKeywordTree must run before a search,
 * since searchKeyword starts from the shared rootNode, and each search reuses the keywordBuffer
 * field.
 */
package com.valrirel.fangyan.core.util.filter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DFA {

    private TreeNode rootNode;// 根节点
    private String charset;// 关键词字符集
    private ByteBuffer keywordBuffer;

    public DFA() {
        rootNode = new TreeNode();
        charset = "GBK";
    }

    public void createKeywordTree(String[] keywords)
            throws UnsupportedEncodingException {
        for (String keyword : keywords) {
            if (keyword != null) {
                // Trimming drops surrounding whitespace such as a trailing carriage return; a null
                // keyword is skipped, and one that is empty after trimming adds no node.
                byte[] bWord = keyword.trim().getBytes(this.charset);
                TreeNode tempNode = rootNode;
                for (int i = 0; i < bWord.length; ++i) {
                    // Masking with 255 turns the signed byte into a child slot in 0..255, e.g.
                    // byte -80 becomes 176.
                    int index = Byte.valueOf(bWord[i]).intValue() & 255;
                    TreeNode sNode = tempNode.getSubNode(index);
                    if (sNode == null) {
                        sNode = new TreeNode();
                        tempNode.setSubNode(index, sNode);
                        tempNode = sNode;
                    } else {
                        tempNode = sNode;
                    }
                    // Only the node for the last byte is flagged, so a prefix of a keyword is not
                    // a match unless it was added as a keyword itself.
                    if (i == bWord.length - 1) {
                        tempNode.setKeywordEnd(true);
                    }
                }
            }
        }
    }

    public List<String> searchKeyword(String string)
            throws UnsupportedEncodingException {
        return searchKeyword(string.getBytes(this.charset));
    }

    public List<String> searchKeyword(byte[] bWord) {
        List<String> vector = new ArrayList<>();
        if (bWord == null || bWord.length == 0) {
            return vector;
        }
        TreeNode tempNode = rootNode;
        int summaryLen = 0;
        // Holds the bytes of the current attempt, at most 1024; each call starts with a fresh
        // buffer.
        keywordBuffer = ByteBuffer.allocate(1024);
        for (int i = 0; i < bWord.length; ++i) {
            int index = Byte.valueOf(bWord[i]).intValue() & 255;
            keywordBuffer.put(bWord[i]);
            tempNode = tempNode.getSubNode(index);
            if (tempNode == null) {
                // On a dead end, i moves back by summaryLen and the loop's ++i resumes scanning;
                // with keyword bytes 1,2,3 and input 1,2,9, the miss at i=2 sets i to 0, so the
                // next try starts at i=1.
                i -= summaryLen;
                summaryLen = 0;
                tempNode = rootNode;
                keywordBuffer.clear();
            } else if (tempNode.isKeywordEnd()) {
                summaryLen = 1;
                // Flip exposes the matched bytes for decoding; restoring the limit afterwards lets
                // later bytes append, so a longer keyword that shares this prefix can still match.
                keywordBuffer.flip();
                String keyword = Charset.forName(this.charset).decode(keywordBuffer).toString();
                keywordBuffer.limit(keywordBuffer.capacity());
                vector.add(keyword);
            } else {
                ++summaryLen;
            }
        }
        return vector;
    }
}
