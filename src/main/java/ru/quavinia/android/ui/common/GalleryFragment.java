/*
 * Shows the latest gallery photos in a horizontal, snapping list. A subclass must call initViews()
 * before onStart(), because onStart() starts the loader whose callbacks swap cursors into the
 * adapter created there. Tapping your own photo asks for confirmation and then sends a removal
 * request; tapping another user's photo opens that profile. The set-in-gallery view opens
 * PayGalleryActivity.
 */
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

public abstract class GalleryFragment extends NavigationFragment {


    private RecyclerView recyclerView;

    private GalleryAdapter adapter;

    private View setInGalleryView;

    private void removeFromGallery(String galleryId) {
        // Sends request type 287 with the photo id; the reply only shows a toast, and nothing here
        // touches the adapter or the loader.
        Request request = new Request(287);
        request.put("gallery_id", galleryId);
        MyLoveRequestManager.getInstance(getActivity()).sendRequest(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onGeneralError() {
                super.onGeneralError();
            }

            @Override
            public void onRequestFinished(Request request, Bundle data) {
                super.onRequestFinished(request, data);
                // The toast is skipped when getActivity() returns null by the time the reply arrives.
                if (GalleryFragment.this.getActivity() != null)
                    ToastHelper.showInfoToast(GalleryFragment.this.getActivity(),
                            GalleryFragment.this.getResources().getString(R.string.photo_was_removed_from_gallery));
            }
        });
    }

    private void loadGallery() {
        // initLoader reuses an existing loader with id 2, so calling this on every start creates
        // no new loader; a reused loader that already has data delivers it to onLoadFinished
        // again.
        getLoaderManager().initLoader(2, null, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Newest rows come first by _id, and the limit clause caps the list at 50 rows
                // when the provider places this string into an ORDER BY clause.
                return new CursorLoader(
                        getActivity(),
                        GalleryContentProvider.contentUri,
                        GalleryTable.COLUMNS,
                        null,
                        null,
                        "_id desc limit 50");
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Releases the cursor before the loader closes it, so the adapter never reads a
                // closed cursor.
                adapter.swapCursor((Cursor) null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                adapter.swapCursor(data);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recyclerView is null if initViews() never ran; clearing the adapter and the click
        // listener drops their references back to this fragment.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            setInGalleryView.setOnClickListener(null);
        }
    }

    protected void initViews(View root) {
        recyclerView = (RecyclerView) ButterKnife.findById(root, ru.quavinia.android.R.id.gallery);
        recyclerView.setTag("gallery");
        adapter = new GalleryAdapter(getContext(), null, (login, id) -> {
            // Own photos are recognized by comparing the photo's login with the stored login,
            // ignoring case.
            if (login.equalsIgnoreCase(AppPreferences.getInstance().getLogin())) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.remove_photo_from_gallery)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            removeFromGallery(id);
                        }).show();
            } else {
                AppViewsHelper.performThrottled(()-> {
                    NavigationUtils.openProfileWithSource(getActivity(), login, NavigationSource.gallery);
                });
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        new StartSnapHelper().attachToRecyclerView(recyclerView);

        setInGalleryView = ButterKnife.findById(root, ru.quavinia.android.R.id.set_in_gallery_view);
        setInGalleryView.setOnClickListener(v -> {
            PayGalleryActivity.start(this);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        loadGallery();
    }
}
