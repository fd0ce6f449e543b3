/*
 * Holds a generic inner node type with a comparable key, left and right children, and a height set
 * to zero on creation. No tree operations appear here.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

public abstract class HwAvlTree {
    public class HwAvlTreeNode<T extends Comparable<T>> {
        private T mKey;
        private int mHeight;
        private HwAvlTreeNode<T> mLeft;
        private HwAvlTreeNode<T> mRight;

        public HwAvlTreeNode(T key, HwAvlTreeNode<T> left, HwAvlTreeNode<T> right) {
            this.mKey = key;
            this.mLeft = left;
            this.mRight = right;
            this.mHeight = 0;
        }
    }
}
