package ru.quavinia.android.ui.common;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.database.contentprovider.GalleryContentProvider;
import ru.quavinia.android.database.tables.GalleryTable;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.gallery.PayGalleryActivity;
import ru.quavinia.android.ui.search.GalleryAdapter;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

/**
 * Horizontal strip of gallery photos loaded from GalleryContentProvider. Tapping your own photo
 * offers to remove it; tapping any other photo opens that user's profile.
 */
public abstract class GalleryFragment extends NavigationFragment {


    private RecyclerView recyclerView;

    private GalleryAdapter adapter;

    private View setInGalleryView;

    private void removeFromGallery(String galleryId) {
        // Request 287 carries the photo's gallery_id.
        Request request = new Request(287);
        request.a("gallery_id", galleryId);
        MyLoveRequestManager.getInstance(r()).sendRequest(request, new DefaultRequestListener(r()) {
            @Override
            public void onGeneralError() {
                super.onGeneralError();
            }

            @Override
            public void a(Request request, Bundle data) {
                super.a(request, data);
                // The toast is skipped when r() returns null by the time the reply arrives.
                if (GalleryFragment.this.r() != null)
                    ToastHelper.showInfoToast(GalleryFragment.this.r(),
                            GalleryFragment.this.s().getString(R.string.photo_was_removed_from_gallery));
            }
        });
    }

    private void loadGallery() {
        D().a(2, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> a(int id, Bundle args) {
                // The sort string also appends a LIMIT, so the result is the 50 rows with the
                // highest _id.
                return new CursorLoader(
                        r(),
                        GalleryContentProvider.contentUri,
                        GalleryTable.COLUMNS,
                        null,
                        null,
                        "_id desc limit 50");
            }

            @Override
            public void a(Loader<Cursor> loader) {
                // Handing over null makes the adapter drop its reference to the loader's cursor.
                adapter.swapCursor((Cursor) null);
            }

            @Override
            public void a(Loader<Cursor> loader, Cursor data) {
                adapter.swapCursor(data);
            }
        });
    }

    @Override
    public void c() {
        super.c();
        // recyclerView and setInGalleryView are both set in initViews, so a non-null recyclerView
        // means setInGalleryView is set too.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            setInGalleryView.setOnClickListener(null);
        }
    }

    protected void initViews(View root) {
        recyclerView = (RecyclerView) ButterKnife.a(root, ru.quavinia.android.R.id.gallery);
        recyclerView.setTag("gallery");
        adapter = new GalleryAdapter(p(), null, (login, id) -> {
            // A photo counts as your own when its login matches the stored login, ignoring case.
            if (login.equalsIgnoreCase(AppPreferences.getInstance().getLogin())) {
                new AlertDialog.Builder(r()).setMessage(R.string.remove_photo_from_gallery)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            removeFromGallery(id);
                        }).show();
            } else {
                AppViewsHelper.performThrottled(()-> {
                    NavigationUtils.openProfileWithSource(r(), login, NavigationSource.gallery);
                });
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(r(), LinearLayoutManager.HORIZONTAL, false));
        new StartSnapHelper().a(recyclerView);

        setInGalleryView = ButterKnife.a(root, ru.quavinia.android.R.id.set_in_gallery_view);
        setInGalleryView.setOnClickListener(v -> {
            PayGalleryActivity.start(this);
        });
    }

    /**
     * The loader callbacks use adapter, so initViews must have run before this.
     */
    @Override
    public void j() {
        super.j();
        loadGallery();
    }
}
