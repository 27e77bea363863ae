/*
 * Holds the tag list and a set of selected indices; setSelectedList replaces the selection and
 * then runs the one callback that has been registered.
 */
package com.alrenor.live.adapter;

import com.alrenor.live.response.filter.FilterData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout 的数据与选中位置, 默认选中第 0 项
 */
public class TagFilterAdapter {
    private final List<FilterData> datas;
    /**
     * The getter returns this set itself, so changes made through it do not run the callback.
     */
    private final Set<Integer> selected = new HashSet<>();
    private Runnable onSelectionChanged;

    public TagFilterAdapter(List<FilterData> datas) {
        this.datas = datas;
        // An empty list starts with no selection.
        if (!datas.isEmpty()) selected.add(0);
    }

    public int getCount() {
        return datas.size();
    }

    public FilterData getItem(int position) {
        return datas.get(position);
    }

    public Set<Integer> getSelectedList() {
        return selected;
    }

    /**
     * 重新选中这些位置并刷新布局, 不触发选择监听
     */
    public void setSelectedList(int... positions) {
        selected.clear();
        for (int position : positions) {
            // Out-of-range positions are dropped without error, and duplicate positions collapse
            // into one entry in the set.
            if (position >= 0 && position < datas.size()) selected.add(position);
        }
        // Runs on every call, even if the selection did not change or ended up empty.
        if (onSelectionChanged != null) onSelectionChanged.run();
    }

    public void setOnSelectionChanged(Runnable onSelectionChanged) {
        this.onSelectionChanged = onSelectionChanged;
    }
}
