/*
 * Draws a tree of SHMan entries as a grid of columns and rows, with one horizontal RecyclerView
 * item per column, and edits that tree in place. refreshUserList flattens the ApproverUserListBean
 * tree into SHManList, where each entry's column is its depth. refreshShowData then rebuilds
 * showData, one padded list per column, and locations, the parent-to-child links between
 * neighbouring columns, before notifying the adapter. The insert and delete methods change rows,
 * columns and parent ids in SHManList and then call refreshShowData, which must follow any edit
 * for the screen to match. Tapping an entry finds the bean with the same id and hands it to the
 * abstract select.
 */
package com.norvovel.berp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvovel.berp.R;
import com.norvovel.berp.bean.ApproverUserListBean;
import com.norvovel.berp.bean.LocationBean;
import com.norvovel.berp.bean.SHMan;
import com.norvovel.berp.utils.ILog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Subclasses supply select; all the grid building and editing below is shared.
 */
public abstract class SuperView extends RecyclerView {

    /**
     * Number of columns at the last refreshShowData; the row-shift methods do nothing when their
     * right bound is at or beyond it.
     */
    int columnSize;
    /**
     * Next row to give a leaf while findColumUser walks the tree; refreshUserList resets it to 1
     * before each walk.
     */
    int totalRow = 1;
    /**
     * One LocationBean per gap between neighbouring columns, so entry i holds the links drawn in
     * front of column i + 2.
     */
    List<LocationBean> locations;
    /**
     * Flat list of every real entry, each with its own id, its parent's id, a row and a column;
     * parent and child lookups all scan this list by id.
     */
    List<SHMan> SHManList;
    /**
     * Index i holds the entries of column i + 1 plus placeholders for empty rows; placeholders
     * exist only here, never in SHManList.
     */
    List<List<SHMan>> showData;
    /**
     * Source tree for refreshUserList and for tap lookups; findColumUser overwrites its ids with
     * the ids given to the matching entries.
     */
    ApproverUserListBean userListBean;
    /**
     * When true, a list holding a single entry is emptied on refresh, so nothing is drawn.
     */
    boolean isFromMyself;
    SHAdapter adapter;
    OnSHManListChangeListener changeListener;

    public SuperView(Context context) {
        super(context);
        init();
    }

    public SuperView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        // A horizontal layout puts one adapter item per column, left to right in column order.
        this.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new SHAdapter();
        this.setAdapter(adapter);
    }

    /**
     * Item p shows showData[p] in a vertical sub-list and, from the second column on, the links
     * from the column before it in a LineConnectView.
     */
    public class SHAdapter extends RecyclerView.Adapter<SHAdapter.SHViewHoler> {


        @NonNull
        @Override
        public SHViewHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SHViewHoler(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recy_sh, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SHViewHoler holder, int position) {
            // A new SubAdapter is built on every bind; position + 1 turns the 0-based item
            // position into the 1-based column the entries carry.
            SubAdapter subAdapter = new SubAdapter(showData.get(position), holder.itemView.getContext(), position + 1);
            holder.subListView.setAdapter(subAdapter);
            // The first column has nothing to its left, so it shows no links; later columns read
            // the gap before them, hence position - 1.
            if (position == 0) {
                holder.shView.setVisibility(GONE);
            } else {
                holder.shView.setVisibility(VISIBLE);
                holder.shView.setLines(locations.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // Nothing is shown until refreshShowData has created showData.
            return showData == null ? 0 : showData.size();
        }

        class SHViewHoler extends RecyclerView.ViewHolder {
            SubListView subListView;
            LineConnectView shView;

            public SHViewHoler(View itemView) {
                super(itemView);
                subListView = itemView.findViewById(R.id.sublist_item_sh);
                shView = itemView.findViewById(R.id.shv_item_sh);
            }
        }

    }

    /**
     * Lists one column's cells from top to bottom; cell k shows whatever entry sits at row k + 1
     * of this column.
     */
    class SubAdapter extends BaseAdapter {
        List<SHMan> shManList;
        Context context;
        int column;
        int maxRow;

        public SubAdapter(List<SHMan> shManList, Context context, int column) {
            this.shManList = shManList;
            this.context = context;
            this.column = column;
            // getMaxRow is the outer view's and spans all of SHManList, so every column gets the
            // same number of cells and rows line up across columns even where a column ends early.
            maxRow = getMaxRow();
        }

        @Override
        public int getCount() {
            return maxRow;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is not reused; each call inflates a fresh cell.
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_sh_sublist, parent, false);
            // Searches showData rather than SHManList so placeholders are found too; a row past
            // the column's last entry gives null, which leaves the cell as inflated and makes its
            // click do nothing.
            SHMan man = findManWithLocation(position + 1, column);
            TextView nameView = inflate.findViewById(R.id.tv_item_sh_sublist_name);
            if (man != null) {
                // An entry with an empty id keeps its row but is hidden; INVISIBLE, unlike GONE,
                // keeps its height so the rows stay aligned.
                if (TextUtils.isEmpty(man.getId())) {
                    nameView.setText("空白页面");
                    inflate.setVisibility(View.INVISIBLE);
                } else {

                    if (TextUtils.isEmpty(man.getUserName())) {
                        nameView.setText(man.getUserId());
                    } else {
                        nameView.setText(man.getUserName());
                    }
                    Drawable drawable;
                    if (man.getState() == 5 || man.getState() == 0)
                        drawable = getContext().getResources().getDrawable(R.mipmap.xzbq);
                    else if (man.getState() == 7) {
                        drawable = getContext().getResources().getDrawable(R.mipmap.wtg);
                    } else {
                        drawable = getContext().getResources().getDrawable(R.mipmap.wxzbq);
                    }
                    // setCompoundDrawables draws within the drawable's bounds, so they are set to
                    // its minimum size first or the icon would not show.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameView.setCompoundDrawables(null, null, drawable, null);
                    inflate.setVisibility(View.VISIBLE);
                }
            }
            inflate.setOnClickListener(v -> {
                if (man == null) {
                    return;
                }
                ILog.INSTANCE.test(man.getId());
                // The entry's id is the same id findColumUser wrote onto its bean, so searching
                // from the root, which has no parent, finds the bean behind this cell.
                clickUserbean(man.getId(), userListBean, null);
            });
            return inflate;
        }
    }

    /**
     * A fresh list and a counter back at 1 are needed because findColumUser only appends and keeps
     * counting from totalRow.
     */
    public void refreshUserList() {
        SHManList = new ArrayList<>();
        totalRow = 1;
        findColumUser(1, userListBean, "");
        refreshShowData();
    }


    /**
     * Walks the tree depth first, children before their parent, so each parent can copy its first
     * child's row; leaves take rows from totalRow in the order they are reached. Root A with leaf
     * B and node C, whose leaves are D and E, gives (row, column) B (1,2), D (2,3), E (3,3), C
     * (2,2), A (1,1), added in that order.
     */
    public void findColumUser(int column, ApproverUserListBean bean, String patentId) {

        if (bean == null)
            return;
        // The same fresh id goes on both the bean and its entry, which links parents to children
        // here and lets a tap find the bean again.
        String id = UUID.randomUUID().toString();
        bean.setId(id);
        SHMan shMan = new SHMan();
        shMan.setUserName(bean.getUserName());
        shMan.setId(id);
        if (bean.getChildren() != null && bean.getChildren().size() > 0) {
            for (int i = 0; i < bean.getChildren().size(); i++) {
                findColumUser(column + 1, bean.getChildren().get(i), id);
            }
            // The first child's entry was added in the loop above, under the id just written onto
            // its bean.
            SHMan man = getManById(bean.getChildren().get(0).getId());
            if (man != null) {
                shMan.setRow(man.getRow());
            } else {
                shMan.setRow(1);
            }
        } else {
            shMan.setRow(totalRow);
            totalRow++;
        }
        shMan.setId(id);
        shMan.setColumn(column);
        shMan.setParentId(patentId);
        shMan.setState(bean.getStatus());
        shMan.setUserId(bean.getUserId());
        shMan.setUserName(bean.getUserName());
        SHManList.add(shMan);


    }

    /**
     * Linear search by id; returns null when the list is not built yet or no entry matches.
     */
    public SHMan getManById(String id) {
        if (SHManList == null)
            return null;
        for (int i = 0; i < SHManList.size(); i++) {
            if (SHManList.get(i).getId().equals(id)) {
                return SHManList.get(i);
            }
        }
        return null;
    }


    /**
     * Expects SHManList to be non-null.
     */
    public void refreshShowData() {

        if (SHManList.size() == 1 && isFromMyself) {
            SHManList.clear();
        }
        // showData is cleared rather than replaced, so the adapter keeps reading the same list
        // object.
        if (showData == null) {
            showData = new ArrayList<>();
        } else {
            showData.clear();
        }
        columnSize = getMaxColumn(SHManList);
        for (int i = 0; i < columnSize; i++) {
            List<SHMan> mansWithColumn = getMansByColumn(i + 1);
            addFakeMan(mansWithColumn, i + 1);
            showData.add(mansWithColumn);
        }
        // Links are computed from the padded showData and must be ready before the adapter is
        // notified, since binding reads them.
        setLocation();
        adapter.notifyDataSetChanged();
        // The count is SHManList's size, so placeholders are not counted.
        if (changeListener != null)
            changeListener.change(SHManList.size());
        ILog.INSTANCE.test(showData);
    }

    /**
     * For each pair of neighbouring columns, records a (left row, right row) pair for every right
     * entry whose parent is a left entry with a non-empty id. In the example tree the first gap
     * gets (1,1) and (1,2) for A to B and C, and the second gets (2,2) and (2,3) for C to D and E.
     */
    void setLocation() {
        if (locations == null) {
            locations = new ArrayList<>();
        } else {
            locations.clear();
        }
        // Stops one short of the last column, so n columns give n - 1 gaps.
        for (int i = 0; i < showData.size() - 1; i++) {
            LocationBean locationBean = new LocationBean();
            List<SHMan> left = showData.get(i);
            List<SHMan> right = showData.get(i + 1);
            for (int l = 0; l < left.size(); l++) {
                for (int r = 0; r < right.size(); r++) {
                    if (!TextUtils.isEmpty(left.get(l).getId()) && left.get(l).getId().equals(right.get(r).getParentId())) {
                        locationBean.add(new LocationBean.RowColumn(left.get(l).getRow(), right.get(r).getRow()));
                    }
                }
            }
            locations.add(locationBean);
        }
    }

    /**
     * 删除一行垫着走
     *
     * @param man
     */
    void deletePersion(SHMan man) {
        // A leaf that has a parent is removed, and every row below it moves up one unless it was
        // its parent's only child, whose row the parent still holds. If the node has
        // children, its whole subtree moves one column left and the children are attached to its
        // parent. A leaf without a parent is left where it is.
        List<SHMan> sunById = findSunById(man.getId());
        //如果目标没有字团队,且有父团队,就从父团队删除自己
        if (sunById == null || sunById.size() == 0) {
            SHMan fatherByParentId = findFatherByParentId(man.getParentId());
            if (fatherByParentId != null) {
                // The parent's children still include this entry, so more than one means it has
                // siblings. Deleting B from the example tree: A has B and C, so every row below 1
                // moves up. C and D go to row 1 and E to row 2, while A stays on row 1.
                if (findSunById(fatherByParentId.getId()).size() > 1) {
                    deleteRowInAllList(man.getRow());
                }
                SHManList.remove(man);
            }
        }
        //如果有子团队,就把子就往前移
        if (sunById != null && sunById.size() > 0) {
            // The subtree is shifted while its children still name this entry as parent, because
            // intoPush finds descendants by parent id; re-parenting first would leave them
            // unshifted.
            intoPush(man, -1);
            for (int i = 0; i < sunById.size(); i++) {
                // The children then hang from the grandparent, one column further left, and keep
                // their rows.
                sunById.get(i).setParentId(man.getParentId());
            }
            SHManList.remove(man);
        }
        refreshShowData();
    }

    /**
     * 删除,并返回占领的行数
     *
     * @param man
     * @return
     */
    int intoDelete(SHMan man) {
        // Removes the entry and its whole subtree, children first, and returns the largest row the
        // subtree used, never less than the entry's own row.
        int maxRow = man.getRow();
        List<SHMan> son = findSunById(man.getId());
        for (int i = 0; i < son.size(); i++) {
            int bigestRow = intoDelete(son.get(i));
            if (bigestRow > maxRow) {
                maxRow = bigestRow;
            }
        }
        ILog.INSTANCE.test(maxRow + " -- " + man.toString());
        SHManList.remove(man);
        return maxRow;
    }

    /**
     * 删除列中行并让下面的往上提
     *
     * @param left
     * @param right
     * @param row
     */
    void deleteRowInColumnList(int left, int right, int row) {
        ILog.INSTANCE.test(left + "---" + right + "---" + row);
        // Right is exclusive: with left 1, right 3 and row 2, entries in columns 1 and 2 at row 3
        // or beyond move up one.
        if (SHManList == null || left < 1 || right >= columnSize) {
            return;
        }
        for (int i = 0; i < SHManList.size(); i++) {
            SHMan shMan = SHManList.get(i);
            if (shMan.getColumn() < right && shMan.getColumn() >= left) {
                if (shMan.getRow() > row) {
                    shMan.setRow(shMan.getRow() - 1);
                }
            }
            ILog.INSTANCE.test(shMan.toString());
            SHManList.set(i, shMan);
        }

    }

    /**
     * 删除自上第一以行,往下gan
     *
     * @param row
     */
    void deleteRowInAllList(int row) {
        // Every entry below the given row moves up one, in all columns; entries on that row keep
        // their place.
        for (int i = 0; i < SHManList.size(); i++) {
            SHMan shMan = SHManList.get(i);
            if (shMan.getRow() > row) {
                shMan.setRow(shMan.getRow() - 1);
            }
            ILog.INSTANCE.test(shMan.toString());
            SHManList.set(i, shMan);
        }
    }

    /**
     * 往前插入
     *
     * @param shMen
     * @param row
     * @param column
     */
    void addPreviousPersion(List<SHMan> shMen, int row, int column) {
        SHMan nowMan = findMan(row, column);
        String parentId = "";
        // With no entry at (1,1), the chain becomes the root: its first entry gets parent id "0",
        // and each later one is the child of the one before, on row 1 in consecutive columns.
        if (nowMan == null && row == 1 & column == 1) {
            parentId = "0";
            for (int i = 0; i < shMen.size(); i++) {
                SHMan man = shMen.get(i);
                man.setParentId(parentId);
                man.setRow(row);
                man.setColumn(column + i);
                ILog.INSTANCE.test(man.toString());
                SHManList.add(man);
                parentId = man.getId();
            }
        } else {
            // Here an entry must exist at (row, column) and shMen must not be empty. The chain
            // takes that entry's parent, and the entry moves under the chain's last member with
            // its subtree pushed right by the chain's length. Inserting X and Y before C at (2,2)
            // in the example gives X (2,2), Y (2,3), C (2,4), and D and E in column 5; rows do not
            // change.
            parentId = nowMan.getParentId();
            for (int i = 0; i < shMen.size(); i++) {
                SHMan man = shMen.get(i);
                man.setParentId(parentId);
                man.setRow(row);
                man.setColumn(column + i);
                ILog.INSTANCE.test(man.toString());
                SHManList.add(man);
                parentId = man.getId();
            }
            nowMan.setParentId(shMen.get(shMen.size() - 1).getId());
            intoPush(nowMan, shMen.size());
        }
        refreshShowData();
    }

    /***
     * 挤开
     * @param man
     * @param f
     */
    void intoPush(SHMan man, int f) {
        // Adds f to the column of the entry and of every descendant; a negative f moves the
        // subtree left.
        man.setColumn(man.getColumn() + f);
        List<SHMan> son = findSunById(man.getId());
        if (son.size() == 0) {
            return;
        } else {
            for (int i = 0; i < son.size(); i++) {
                intoPush(son.get(i), f);
            }
        }
    }

    /**
     * 往后插入
     *
     * @param shMen
     * @param row
     * @param column
     */
    void addNextPersion(List<SHMan> shMen, int row, int column) {
        SHMan nowMan = findMan(row, column);
        // Without an entry at (row, column) nothing is inserted and no refresh happens.
        if (nowMan == null) {
            ILog.INSTANCE.test("社么鬼，原点坐标是空的");
            return;
        }
        List<SHMan> son = findSunById(nowMan.getId());
        String parentId = "";
        // An entry with no children gets the chain as its child, on its own row, starting one
        // column to its right.
        if (son.size() == 0) {
            parentId = nowMan.getId();
            for (int i = 0; i < shMen.size(); i++) {
                SHMan man = shMen.get(i);
                man.setParentId(parentId);
                man.setRow(row);
                man.setColumn(column + 1 + i);
                ILog.INSTANCE.test(man.toString());
                SHManList.add(man);
                parentId = man.getId();
            }
        }
        if (son.size() > 0) {
            // With children, the chain goes on a new row just below the lowest row of the entry's
            // subtree.
            int afterMaxR = findMaxRowInManSon(nowMan);
            ILog.INSTANCE.test("afterMaxR  " + afterMaxR);

            if (afterMaxR == -1) {
                return;
            }
            parentId = nowMan.getId();

            for (int i = 0; i < shMen.size(); i++) {
                SHMan man = shMen.get(i);
                man.setParentId(parentId);
                man.setRow(afterMaxR + 1);
                man.setColumn(column + 1 + i);
                ILog.INSTANCE.test("shmlist   3" + man.toString());
                SHManList.add(man);
                parentId = man.getId();
            }
            // Entries in columns left of this one at or below the new row move down so they stay
            // below the chain; this is skipped for column 1 and by the callee's guard.
            if (column > 1) {
                ILog.INSTANCE.test("shmlist   5" + column);
                addRowInColumnList(1, column, afterMaxR + 1);
            }

            // Every entry in this column below this one then moves down a row with its subtree.
            // Adding N after A at (1,1) in the example puts N at (4,2), since A's subtree ends at
            // row 3.
            List<SHMan> sameColumnMen = getMansByColumn(nowMan.getColumn());
            for (int i = 0; i < sameColumnMen.size(); i++) {
                ILog.INSTANCE.test(sameColumnMen.get(i).toString() + "\n" + nowMan.toString());

                if (sameColumnMen.get(i).getRow() > nowMan.getRow()) {
                    addRowInManAndSubMan(sameColumnMen.get(i));
                }
            }
        }
        refreshShowData();
    }


    /**
     * Direct children only, in list order, or an empty list; every entry needs a non-null parent
     * id.
     */
    List<SHMan> findSunById(String id) {
        List<SHMan> result = new ArrayList<>();
        for (int i = 0; i < SHManList.size(); i++) {
            if (SHManList.get(i).getParentId().equals(id)) {
                result.add(SHManList.get(i));
            }
        }
        return result;
    }

    /**
     * Compares id with each entry's own id, so given a parent id it returns that parent; null if
     * none.
     */
    SHMan findFatherByParentId(String id) {
        for (int i = 0; i < SHManList.size(); i++) {
            if (SHManList.get(i).getId().equals(id)) {
                return SHManList.get(i);
            }
        }
        return null;
    }


    /**
     * Moves the entry and all its descendants down one row.
     */
    void addRowInManAndSubMan(SHMan man) {
        ILog.INSTANCE.test(man.toString() + "   \n");
        man.setRow(man.getRow() + 1);
        List<SHMan> son = findSunById(man.getId());
        for (int i = 0; i < son.size(); i++) {
            addRowInManAndSubMan(son.get(i));
        }
    }

    void deleteRowInManAndSubMan(SHMan man, int row) {
        ILog.INSTANCE.test(man.toString() + "   \n" + row);
        // Here row is an amount to subtract, applied to the entry and every descendant.
        man.setRow(man.getRow() - row);
        List<SHMan> son = findSunById(man.getId());
        for (int i = 0; i < son.size(); i++) {
            deleteRowInManAndSubMan(son.get(i), row);
        }
    }

    /**
     * Opens a row in columns left up to right - 1: entries there at the given row or below move
     * down one, under the same guards as deleteRowInColumnList.
     */
    void addRowInColumnList(int left, int right, int row) {
        ILog.INSTANCE.test(left + "---" + right + "---" + row);
        if (SHManList == null || left < 1 || right >= columnSize) {
            return;
        }
        for (int i = 0; i < SHManList.size(); i++) {
            SHMan shMan = SHManList.get(i);
            if (shMan.getColumn() < right && shMan.getColumn() >= left) {
                if (shMan.getRow() >= row) {
                    shMan.setRow(shMan.getRow() + 1);
                }
            }
            ILog.INSTANCE.test(shMan.toString());
            SHManList.set(i, shMan);
        }
    }

    /**
     * Largest row in the entry's subtree, counting the entry itself.
     */
    int findMaxRowInManSon(SHMan man) {
        int maxRow = man.getRow();
        List<SHMan> son = findSunById(man.getId());
        for (int i = 0; i < son.size(); i++) {
            int bigestRow = findMaxRowInManSon(son.get(i));
            if (bigestRow > maxRow) {
                maxRow = bigestRow;
            }
        }
        return maxRow;
    }

    int getMaxRow() {
        // 0 for an empty list; SubAdapter uses this as every column's cell count.
        int max = 0;
        for (int i = 0; i < SHManList.size(); i++) {
            if (SHManList.get(i).getRow() > max) {
                max = SHManList.get(i).getRow();
            }
        }
        return max;
    }

    int getMaxColumn(List<SHMan> list) {
        // 0 for an empty list, which leaves refreshShowData with no columns.
        int maxColumn = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getColumn() > maxColumn) {
                maxColumn = list.get(i).getColumn();
            }
        }
        return maxColumn;
    }

    List<SHMan> getMansByColumn(int column) {
        // A new list each call, so placeholders added to it do not reach SHManList.
        List<SHMan> result = new ArrayList<>();
        for (int i = 0; i < SHManList.size(); i++) {
            if (SHManList.get(i).getColumn() == column) {
                result.add(SHManList.get(i));
            }
        }
        return result;
    }

    public SHMan findMan(int row, int column) {
        // Only real entries are searched; placeholders are never returned.
        for (int i = 0; i < SHManList.size(); i++) {
            if (SHManList.get(i).getRow() == row && SHManList.get(i).getColumn() == column) {
                return SHManList.get(i);
            }

        }
        return null;
    }

    public SHMan findManWithLocation(int row, int column) {
        for (int i = 0; i < showData.size(); i++) {
            for (int j = 0; j < showData.get(i).size(); j++) {
                if (showData.get(i).get(j).getRow() == row && showData.get(i).get(j).getColumn() == column) {
                    return showData.get(i).get(j);
                }
            }
        }
        return null;
    }



    /**
     * Adds a placeholder for each row from 1 to this column's lowest used row that has no real
     * entry, appended after the real ones. A column with entries on rows 1 and 3 gains one on row
     * 2; rows past its lowest entry stay empty.
     */
    void addFakeMan(List<SHMan> mans, int column) {
        int maxRow = 0;
        for (int i = 0; i < mans.size(); i++) {
            if (maxRow < mans.get(i).getRow()) {
                maxRow = mans.get(i).getRow();
            }
        }

        for (int i = 0; i < maxRow; i++) {
            if (findMan(i + 1, column) == null) {
                SHMan fakeMan = new SHMan(i + 1, column);
                mans.add(fakeMan);
            }
        }

    }

    /**
     * Depth-first search of the bean tree for the bean whose id equals userId, calling select with
     * it and the bean above it. A match is not searched below, but its siblings still are.
     */
    public void clickUserbean(String userId, ApproverUserListBean bean, ApproverUserListBean patent) {
        ILog.INSTANCE.test(userId);
        ILog.INSTANCE.test(bean.toString());
        ILog.INSTANCE.test(patent != null ? patent.toString() : "null");
        if (bean.getId().equals(userId)) {
            select(bean, patent);
        } else {
            if (bean.getChildren() != null && bean.getChildren().size() > 0) {
                for (int i = 0; i < bean.getChildren().size(); i++) {
                    clickUserbean(userId, bean.getChildren().get(i), bean);
                }
            }
        }
    }

    /**
     * Gets the tapped bean and its parent, which is null for the root.
     */
    abstract void select(ApproverUserListBean bean, ApproverUserListBean patent);


    public void setChangeListener(OnSHManListChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Told after every refreshShowData how many real entries remain.
     */
    public interface OnSHManListChangeListener {
        void change(int personnelCount);
    }
}
