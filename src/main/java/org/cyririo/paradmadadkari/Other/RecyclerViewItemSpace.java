/*
 * Spaces the items of a RecyclerView grid, splitting each gap between neighbouring columns so
 * every column ends up the same width; positions before headerNum get no offsets.
 */
package org.cyririo.paradmadadkari.Other;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewItemSpace extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int headerNum;

    public RecyclerViewItemSpace (int spanCount, int spacing, boolean includeEdge, int headerNum) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerNum = headerNum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerNum;
        if (position >= 0) {
            int column = position % spanCount;

            if (includeEdge) {
                // With includeEdge, spanCount 3 and spacing 30, columns get left/right of 30/10,
                // 20/20 and 10/30, so each inner gap and both outer edges total 30; only the first
                // row gets top spacing.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            }
            else {
                // Without edges the same numbers give 0/20, 10/10 and 20/0, keeping inner gaps at
                // 30, and only rows after the first get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
        else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
