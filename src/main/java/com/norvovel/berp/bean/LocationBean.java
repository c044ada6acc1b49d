/*
 * Growable list of RowColumn links, each pairing a left row index with a right row index. add
 * creates the list on first use, so getBeans returns null until something has been added.
 */
package com.norvovel.berp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The links between two neighbouring columns of the approval grid, as pairs of rows.
 */
public class LocationBean {
    public List<RowColumn> beans;

    public List<RowColumn> getBeans() {
        return beans;
    }

    public void add(RowColumn rowColumn) {
        if (beans == null)
            beans = new ArrayList<>();
        // Duplicates are kept: adding the same pair twice stores it twice.
        beans.add(rowColumn);
    }

    /**
     * One link from a row of the left column to a row of the right column.
     */
    public static class RowColumn {
        public int left;
        public int right;

        public RowColumn(int left, int right) {
            this.left = left;
            this.right = right;
        }

        public int getLeft() {
            return left;
        }

        public int getRight() {
            return right;
        }
    }
}
