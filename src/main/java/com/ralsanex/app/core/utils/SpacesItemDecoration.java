/*
 * A RecyclerView decoration that puts the same gap on all four sides of every item. The gap is
 * given in dp and converted to pixels once, in the constructor. On the first offset query it also
 * widens the RecyclerView's left and right padding by that gap. The outer edges then get twice the
 * gap, matching the gap between neighbours, where one item's right gap meets the next item's left
 * gap.
 */
package com.ralsanex.app.core.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private Object LOCK = new Object();
    /**
     * Guarded by LOCK, so the padding is added only once per decoration instance; only the first
     * RecyclerView it measures for gets the extra padding.
     */
    private boolean hasSet = false;
    private int space;

    public SpacesItemDecoration(int space) {
        this.space = SizeUtils.dp2px(space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        resetPadding(parent);
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.top = space;
    }

    private void resetPadding(RecyclerView parent) {
        synchronized (LOCK) {
            if (!hasSet) {
                parent.setPadding(space + parent.getPaddingLeft(), parent.getPaddingTop(), space + parent.getPaddingRight(), parent.getPaddingBottom());
                hasSet = true;
            }
        }
    }
}
