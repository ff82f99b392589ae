// Stand-in for CarouselLayoutManager (com.azoft.carousellayoutmanager, not served here): a LinearLayoutManager that can centre every item.
package com.azoft.carousellayoutmanager;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Items lie in a line with half a free screen before the first and after the last, so each can
 * sit in the centre; after every layout and scroll the post layout listener transforms the
 * children by their distance from the centre, and children further than half of the maximum
 * visible items count are hidden.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    public static final int HORIZONTAL = OrientationHelper.HORIZONTAL;
    public static final int VERTICAL = OrientationHelper.VERTICAL;

    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    private int itemSize;

    public CarouselLayoutManager(int orientation) {
        this(orientation, false);
    }

    // A circle layout is not offered: the items always run from first to last.
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        super(null, orientation, false);
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    public void setMaxVisibleItems(int maxVisibleItems) {
        if (maxVisibleItems <= 0) {
            throw new IllegalArgumentException("maxVisibleItems can't be less then 1");
        }
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Items have one fixed size: it is read off a laid-out child, or off the first item.
        if (state.getItemCount() > 0 && !state.isPreLayout()) {
            View child = getChildCount() > 0 ? getChildAt(0) : recycler.getViewForPosition(0);
            if (getChildCount() == 0) {
                measureChildWithMargins(child, 0, 0);
            }
            itemSize = getOrientation() == HORIZONTAL ? child.getMeasuredWidth() : child.getMeasuredHeight();
            if (getChildCount() == 0) {
                recycler.recycleView(child);
            }
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transformChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(endsSpace);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(endsSpace);
        super.onDetachedFromWindow(view, recycler);
    }

    // Half a free screen before the first item and after the last one.
    private final RecyclerView.ItemDecoration endsSpace = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int size = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
            int space = itemSize > 0 ? Math.max(0, (size - itemSize) / 2) : 0;
            int before = position == 0 ? space : 0;
            int after = position == state.getItemCount() - 1 ? space : 0;
            if (getOrientation() == HORIZONTAL) {
                outRect.set(before, 0, after, 0);
            } else {
                outRect.set(0, before, 0, after);
            }
        }
    };

    private int center() {
        return getOrientation() == HORIZONTAL ? getWidth() / 2 : getHeight() / 2;
    }

    private int childCenter(View child) {
        return getOrientation() == HORIZONTAL
                ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2;
    }

    /** How far the content must move for the nearest child to sit in the centre (a scrollBy amount). */
    protected int getOffsetCenterView() {
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int offset = childCenter(getChildAt(i)) - center();
            if (Math.abs(offset) < bestDistance) {
                bestDistance = Math.abs(offset);
                best = offset;
            }
        }
        return best;
    }

    /** How far the view must move to sit in the centre, as a smooth scroller's dx or dy. */
    protected int getOffsetForCurrentView(@NonNull View view) {
        return center() - childCenter(view);
    }

    private void transformChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float diff = itemSize > 0 ? (childCenter(child) - center()) / (float) itemSize : 0f;
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, diff, getOrientation());
            }
            child.setAlpha(Math.abs(diff) > maxVisibleItems / 2f ? 0f : 1f);
        }
    }

    public interface PostLayoutListener {
        /** Transforms the child; itemPositionToCenterDiff is its distance from the centre in items. */
        void transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation);
    }
}
