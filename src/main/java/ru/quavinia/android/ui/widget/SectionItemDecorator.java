/*
 * Draws one shared header view above the first item of each RecyclerView section, and can pin it
 * to the top while its section scrolls. getItemOffsets leaves room above each section start: the
 * header height plus twice headerOffset. onDrawOver walks the visible children, asks the callback
 * to fill the header for each new section, and draws it. The header is created and measured once
 * through the callback, then kept until invalidateHeader clears it.
 */
package ru.quavinia.android.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Objects;

public class SectionItemDecorator<H> extends RecyclerView.ItemDecoration {

  /**
   * One view is reused for every header. prepareHeader rebinds its content just before each draw.
   */
  protected View headerView;

  private final int headerOffset;
  private final boolean sticky;
  private final SectionCallback<H> callback;

  public interface SectionCallback<H> {
    View createHeaderView(RecyclerView parent);

    /**
     * Called every time when header come to top of the screen.
     * Before draw, with this we can update data
     */
    void prepareHeader(int itemPosition);

    /**
     * @return true if this item is first in some section
     */
    boolean isSectionStart(int itemPosition);

    /**
     * @return Key that unique identifies section that item related to
     */
    H getSectionKey(int itemPosition);
  }

  public SectionItemDecorator(int headerOffset, boolean sticky, SectionCallback<H> callback) {
    this.headerOffset = headerOffset;
    this.sticky = sticky;
    this.callback = callback;
  }

  private View getHeaderView(RecyclerView parent) {
    if (headerView == null) {
      headerView = callback.createHeaderView(parent);
      measureHeader(headerView, parent);
    }
    return headerView;
  }

  private void drawHeader(Canvas c, View child, View headerView, boolean isTop) {
    c.save();
    if (sticky) {
      float y;
      if (isTop) {
        // header стремится к вершине до тех пор пока не достигнет ее
        y = Math.max(headerOffset, child.getTop() - headerView.getHeight() - headerOffset);
      } else {
        // header поднимается на место предыдущего
        y = Math.min(headerOffset, child.getBottom() - headerView.getHeight() - headerOffset);
      }
      c.translate(0, y);
    } else {
      c.translate(0, child.getTop() - headerView.getHeight() - headerOffset);
    }
    headerView.draw(c);
    c.restore();
  }

  private void measureHeader(View v, ViewGroup parent) {
    // Width is forced to the list's width and height is left unspecified, so the header takes its
    // natural height. The layout call at 0,0 gives it fixed bounds for drawing.
    int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
    int heightSpec =
        View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

    int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
        parent.getPaddingLeft() + parent.getPaddingRight(), v.getLayoutParams().width);
    int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
        parent.getPaddingTop() + parent.getPaddingBottom(), v.getLayoutParams().height);

    v.measure(childWidth, childHeight);
    v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
  }

  public void invalidateHeader() {
    headerView = null;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    int position = parent.getChildAdapterPosition(view);
    if (position != RecyclerView.NO_POSITION && callback.isSectionStart(position)) {
      headerView = getHeaderView(parent);
      // For example, a 40px header with an offset of 8 reserves 56px above a section start. Every
      // other row gets no offset.
      outRect.top = headerView.getHeight() + 2 * headerOffset;
    } else {
      outRect.setEmpty();
    }
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    super.onDrawOver(c, parent, state);
    View topChild = null;
    Object prevGroupKey = null;
    boolean drawLeftDecoration;

    headerView = getHeaderView(parent);
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      if (position != RecyclerView.NO_POSITION) {
        final H currentGroupKey = callback.getSectionKey(position);
        // Skips children that continue the section just drawn, so each visible section gets a
        // single header.
        if (Objects.equal(prevGroupKey, currentGroupKey)
            && !callback.isSectionStart(position)) continue;

        topChild = child;
        callback.prepareHeader(position);
        // отсчитывается от самого маленького элемента
        if (i == 0 && i != childCount - 1) {
          // For the topmost child, the header is pinned only if the next item is in the same
          // section. Otherwise, the top row is the last of its section, and its header slides up
          // with that row's bottom.
          drawLeftDecoration = callback.getSectionKey(position + 1).equals(currentGroupKey);
        } else {
          drawLeftDecoration = true;
        }
        drawHeader(c, topChild, headerView, drawLeftDecoration);
        prevGroupKey = currentGroupKey;
      }
    }
  }
}
