// Stand-in for FlowLayout (com.zhy.view.flowlayout), which no registry serves: a FlowLayout showing
// an adapter's tags and reporting taps on them. A tap the listener does not consume (false) goes on
// to the nearest enclosing view with a click listener, e.g. the list row.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> mTagAdapter;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagAdapter<?> getAdapter() {
        return mTagAdapter;
    }

    /**
     * Adds each adapter view directly as a child and keeps no selection state, unlike the
     * library's TagFlowLayout, which wraps each tag in a TagView container and can track which
     * tags are selected.
     */
    public void setAdapter(TagAdapter<?> adapter) {
        mTagAdapter = adapter;
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(tagView(adapter, i));
        }
        bindClicks();
    }

    private <T> View tagView(TagAdapter<T> adapter, int position) {
        return adapter.getView(this, position, adapter.getItem(position));
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
        bindClicks();
    }

    private void bindClicks() {
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            View child = getChildAt(i);
            if (mOnTagClickListener == null) {
                child.setOnClickListener(null);
                child.setClickable(false);
            } else {
                child.setOnClickListener(v -> {
                    if (!mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this)) {
                        passClickUp();
                    }
                });
            }
        }
    }

    private void passClickUp() {
        ViewParent p = getParent();
        while (p instanceof View) {
            View view = (View) p;
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            p = p.getParent();
        }
    }
}
