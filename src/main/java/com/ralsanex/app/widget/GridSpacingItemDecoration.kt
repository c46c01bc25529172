package com.ralsanex.app.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils

/**
 * Equal gaps of spacing dp between the items of a grid with spanCount columns (1 for a list).
 * With includeEdge the outer edges get the same gap too.
 */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {
    private val spacing = SizeUtils.dp2px(spacing.toFloat())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        // Each column takes a share of the gaps, so all cells stay the same width.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
