// Small working replacement of flowlayout's (com.zhy.view.flowlayout) TagAdapter, written from the app's callers.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/** Gives a TagFlowLayout its tag views; notifyDataChanged makes it build them again. */
public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;
    private Runnable mOnDataChanged;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (mOnDataChanged != null) mOnDataChanged.run();
    }

    void setOnDataChanged(Runnable onDataChanged) {
        mOnDataChanged = onDataChanged;
    }
}
