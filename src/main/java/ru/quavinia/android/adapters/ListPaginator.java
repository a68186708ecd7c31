package ru.quavinia.android.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Обработчик прокрутки RecyclerView для постраничной подгрузки.
 */
public abstract class ListPaginator extends RecyclerView.OnScrollListener {

    private int page = 1; //Страница
    private boolean loading = true; // Ожидание загрузки данных
    private int threshold = 10; //Порог пролистывания (до конца)
    /**
     * Initial page number, restored when the list shrinks.
     */
    private int firstPage = 1;

    private int previousItemCount = 0;
    private LinearLayoutManager layoutManager;

    /**
     * Must be a LinearLayoutManager; any other kind fails the cast here.
     */
    public ListPaginator(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = (LinearLayoutManager) layoutManager;
    }

    /**
     * вызывается при подгрузке
     *
     * @param nextPage   номер страницы
     * @param totalCount общее количество элементов
     */
    public abstract void onLoadMore(int nextPage, int totalCount, View view);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        //Если элементов стало меньше, обновилось или обнулилось
        if (totalItemCount < previousItemCount) {
            page = firstPage;
            previousItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        //новые элементы подгрузились
        if (loading && (totalItemCount > previousItemCount)) {
            loading = false;
            previousItemCount = totalItemCount;
        }

        // Fires when fewer than threshold items remain past the last visible one. With 30 items
        // and threshold 10, position 21 triggers a load and position 20 does not.
        if (!loading && (lastVisibleItem + threshold) > totalItemCount) {
            page++;
            onLoadMore(page, totalItemCount, view);
            loading = true;
        }
    }
}
