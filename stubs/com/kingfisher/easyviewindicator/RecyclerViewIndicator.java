/* Stand-in for easy-view-indicator's RecyclerViewIndicator (com.kingfisher.easyviewindicator), not
 * served by any registry: a row of dots, one per item of a RecyclerView whose items are pages, with
 * the dot of the current page drawn solid. Nothing is drawn for fewer than two pages. */
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private RecyclerView recyclerView;
    private int itemCount;

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                invalidate();
            }
        });
        forceUpdateItemCount();
    }

    /** Reads the page count again from the adapter, e.g. after its data was replaced. */
    public void forceUpdateItemCount() {
        RecyclerView.Adapter<?> adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        itemCount = adapter != null ? adapter.getItemCount() : 0;
        invalidate();
    }

    private int currentPosition() {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return 0;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        return position != RecyclerView.NO_POSITION ? position : Math.max(0, layoutManager.findFirstVisibleItemPosition());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemCount < 2) {
            return;
        }
        int current = currentPosition();
        float step = 2 * radius + spacing;
        float x = (getWidth() - (itemCount * step - spacing)) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < itemCount; i++, x += step) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
