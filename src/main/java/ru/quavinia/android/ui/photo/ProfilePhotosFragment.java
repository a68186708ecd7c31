/*
 * Shows a profile's albums and photos in a three-column grid. For the user's own profile it also
 * lets albums be created, renamed and deleted, and photos be added. onCreateView reads the
 * arguments from newInstance and sets isOwnProfile by comparing the login with the stored one.
 * onActivityCreated then loads the album list for the own profile, or the photo list for any other
 * profile. On the own profile, GetAlbumRequestListener stores and sorts the albums and chains a
 * photo request handled by GetProfileSelfPhotos; other profiles go through GetProfilePhotos, which
 * also drops unapproved and hidden photos. Successful album changes and OK results for request
 * codes 1 and 2 start a fresh load that refills the shared adapter.
 */
package ru.quavinia.android.ui.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.common.EditDialog;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.photo.hidden.HiddenPhotosListActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class ProfilePhotosFragment extends BaseFragment {
    private static final String TAG = "ProfilePhotosFragment";
    /**
     * Built in onCreate, which runs before onCreateView hands it to the adapter, so adapter clicks
     * route back into this fragment.
     */
    private AlbumsUsersAdapter.AlbumOnClickListener albumClickListener;
    RecyclerView albumsView;
    ProgressBar progressBar;
    private AlbumsUsersAdapter adapter;
    private String login;
    private String name;
    private int age;
    /**
     * The adapter is built in onCreateView before this value is computed, so it starts with false.
     * Later updateData calls pass the computed value.
     */
    private boolean isOwnProfile = false;
    /**
     * Holds the whole last-loaded photo array, before the avatar, approval and hidden filters. It
     * is passed to the adapter next to the filtered list.
     */
    private Photo[] photos = null;
    /**
     * Set when the add-photo screen is launched so that onResume reloads the albums once on
     * return.
     */
    private boolean reloadOnResume = false;
    /**
     * True only for the own profile; it gates the add-album menu item.
     */
    private boolean canAddAlbum = false;
    private ArrayList<Album> albums = new ArrayList<>();
    /**
     * Names of the loaded albums, rebuilt on each album load. The rename dialog checks it with an
     * exact, case-sensitive match, while findAlbum matches names ignoring case.
     */
    private ArrayList<String> albumNames = new ArrayList<>();
    /**
     * Taken from the "hide_big_photo" entry of a GetProfilePhotos response and forwarded to the
     * photo viewer. Only that listener sets it.
     */
    private String hideBigPhotoUrl;

    /**
     * The values are stored as arguments so they survive re-creation of the fragment. onCreateView
     * reads them back under the same keys.
     */
    public static ProfilePhotosFragment newInstance(String lgoin, String name, int age) {
        Bundle args = new Bundle();
        args.putString("login", lgoin);
        args.putString("name", name);
        args.putInt("age", age);
        ProfilePhotosFragment fragment = new ProfilePhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openPhotoViewer(Photo[] photos, int position) {
        // Request code 2 brings the viewer's result back to onActivityResult, which reloads albums
        // for the own profile or photos for others.
        PhotoViewerActivity.launchPhotoViewerWithPhotos(this, position, isOwnProfile, login, name, age, photos, hideBigPhotoUrl,
                2, true);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    // regular albums first, then avatar albums, then the hidden album
    private void sortAlbums() {
        ArrayList<Album> otherAlbums = new ArrayList<>();
        ArrayList<Album> avatarsAlbum = new ArrayList<>();
        ArrayList<Album> hiddenAlbum = new ArrayList<>();

        // An album lands in the hidden bucket when it is not an avatars album and its id equals
        // "hidden", ignoring case. Order inside each bucket is kept. Example: [hidden, A(avatars),
        // B, C] becomes [B, C, A, hidden].
        for (Album album: albums) {
            if (!album.isAvatarsAlbum() && !album.getId().equalsIgnoreCase("hidden")){
                otherAlbums.add(album);
            } else if (album.isAvatarsAlbum()){
                avatarsAlbum.add(album);
            } else {
                hiddenAlbum.add(album);
            }
        }
        otherAlbums.addAll(avatarsAlbum);
        otherAlbums.addAll(hiddenAlbum);

        // The field is pointed at a new list rather than sorted in place, so anything still
        // holding the old list keeps the old order.
        albums = otherAlbums;
    }

    private void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    private void showNewAlbumDialog() {
        // Looking up the tag first stops a repeated tap from stacking a second dialog while one is
        // shown.
        EditDialog dialog = (EditDialog) getFragmentManager().findFragmentByTag("new_album_tag");
        if (dialog == null) {
            EditDialog.newInstance()
                    .setTitleResId(R.string.add_abum)
                    .setHintResId(R.string.new_abum_name)
                    .setOnConfirmListener(newAlbumName -> {
                        Request request = new Request(228);
                        request.put("login", login);
                        request.put("name", newAlbumName);
                        // When the request finishes the albums are reloaded, which rebuilds
                        // albumNames and refills the grid.
                        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);
                                loadAlbums(login);
                            }
                        });
                    }).show(getFragmentManager(), "new_album_tag");
        }
    }


    /**
     * Starts the own-profile load chain: GetAlbumRequestListener stores the albums and then
     * requests the photos. The parameter shadows the field, so the caller chooses which login is
     * loaded.
     */
    private void loadAlbums(String login) {
        Request request = new Request(214);
        request.put("login", login);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new GetAlbumRequestListener(getActivity()));
    }

    private void showDeleteAlbumDialog(final String albumId) {
        // The same tag lookup keeps a second delete confirmation from being stacked.
        QuestionDialog fragment = (QuestionDialog) getFragmentManager().findFragmentByTag("delete_album_tag");
        if (fragment == null){

            QuestionDialog.newInstance()
                    .setMessageId(R.string.delete_album_confirm)
                    .setPositiveButton(R.string.ok, v -> {
                        // Only the positive button sends the delete request; cancel has no
                        // listener and just closes the dialog.
                        Request request1 = new Request(225);
                        request1.put("login", login);
                        request1.put("album_id", albumId);
                        MyLoveRequestManager.getInstance(getActivity()).execute(request1, new DefaultRequestListener(getActivity()) {

                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);
                                loadAlbums(login);
                            }

                            @Override
                            public void onRequestCustomError(Request request, Bundle resultData) {
                                super.onRequestCustomError(request, resultData);
                                ToastHelper.showErrorToast(getActivity(), resultData.getString("error_message"));
                            }
                        });
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show(getFragmentManager(), "delete_album_tag");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is checked first because loadAlbums passes getActivity() to the request
        // manager and the listener.
        if (getActivity() != null) {
            if (reloadOnResume) {
                // The flag is cleared before loading, so there is one reload per add-photo launch.
                reloadOnResume = false;
                loadAlbums(login);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_profile_photos, container, false);
        ButterKnife.inject(this, layout);

        // The adapter starts with an empty list and whatever albums and photos the fields hold at
        // this point. Later loads replace these through updateData.
        adapter = new AlbumsUsersAdapter(new ArrayList<>(), isOwnProfile, albums, photos, albumClickListener);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 take layoutManager.getSpanCount() spans. All others take one of the
                // three columns.
                return adapter.getItemViewType(position) == 1 ?
                        layoutManager.getSpanCount() :
                        1;
            }
        });

        albumsView.setLayoutManager(layoutManager);
        albumsView.setAdapter(adapter);

        // Arguments are read only here, after the adapter and layout manager are set up.
        Bundle args = getArguments();
        if (args != null) {
            age = args.getInt("age");
            name = args.getString("name");
            login = args.getString("login");
        }

        // The comparison ignores case. A match turns on album adding here, and the options menu
        // and album loading in onActivityCreated.
        isOwnProfile = this.login.equalsIgnoreCase(AppPreferences.getInstance().getLogin());
        if (isOwnProfile) {
            canAddAlbum = true;
        }
        setWithToolbarOffset(false);
        setLargeBottomPadding(!isOwnProfile);
        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result becomes the host activity's result as well, so whoever started
        // PhotosActivity for a result also gets RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            // Code 1 (CreateNewPhotoActivity) and code 2 (viewer or hidden list) reload the albums
            // on the own profile and fall through to loadProfilePhotos for others. Any other code
            // returns without loading.
            switch (requestCode) {
                case 1: {
                    if (isOwnProfile) {
                        loadAlbums(login);
                        return;
                    }

                    break;
                }
                case 2:
                    if (isOwnProfile) {
                        loadAlbums(login);
                        return;
                    }

                    break;
                default:
                    return;
            }
            loadProfilePhotos(login);
        }
    }

    public void configureActionBar(AppCompatActivity activity) {
        // getSupportActionBar() must be non-null for the given activity. The default icon and
        // title are turned off so the custom action_bar_simple view is shown in their place.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View mCustomView = mInflater.inflate(R.layout.action_bar_simple, null);
        TextView title = (TextView) mCustomView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getString(R.string.photos));
        activity.getSupportActionBar().setCustomView(mCustomView);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reached only on the own profile, because onActivityCreated calls
        // setHasOptionsMenu(isOwnProfile).
        inflater.inflate(R.menu.photoalmub_add, menu);
    }

    public void showRenameAlbumDialog(final String albumId, String albumName) {
        EditDialog dialog = (EditDialog) getFragmentManager().findFragmentByTag("rename_album_tag");
        if (dialog == null) {
            // The albumId goes into the request, and albumName prefills the text field.
            EditDialog.newInstance()
                    .setTitleResId(R.string.rename_album)
                    .setInitialText(albumName)
                    .setOnConfirmListener(newName -> {
                        // Example: with albums "Trip" and "Home", the name "Home" is stopped with
                        // an info toast, but "home" is sent.
                        if (albumNames.contains(newName)) {
                            ToastHelper.showInfoToast(getActivity(), R.string.album_name_already_exist);
                        } else {
                            Request request2 = new Request(224);
                            request2.put("login", login);
                            request2.put("album_id", albumId);
                            request2.put("name", newName);
                            MyLoveRequestManager.getInstance(getActivity()).execute(request2, new DefaultRequestListener(getActivity()) {

                                @Override
                                public void onRequestFinished(Request request, Bundle resultData) {
                                    super.onRequestFinished(request, resultData);
                                    loadAlbums(login);
                                }

                                @Override
                                public void onRequestCustomError(Request request, Bundle resultData) {
                                    // On a custom error the server's "error_message" is shown, and
                                    // the list keeps its current names.
                                    super.onRequestCustomError(request, resultData);
                                    ToastHelper.showErrorToast(getActivity(), resultData.getString("error_message"));
                                }
                            });
                        }
                    }).show(getFragmentManager(), "rename_album_tag");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The add item is consumed even when canAddAlbum is false. Any other item goes to the
        // superclass.
        switch (itemId) {
            case ru.quavinia.android.R.id.photoalbum_add:
                if (canAddAlbum) {
                    showNewAlbumDialog();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        albumClickListener = new AlbumsUsersAdapter.AlbumOnClickListener() {

            @Override
            public void onHiddenClick() {
                // Request code 2 returns the hidden list's result through the reload branch of
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(), HiddenPhotosListActivity.class),
                        2);
            }

            @Override
            public void onPhotoClick(List<Photo> photos, int position) {
                // The list is copied into an array because the viewer takes Photo[].
                openPhotoViewer(photos.toArray(new Photo[photos.size()]), position);
            }

            @Override
            public void onAddPhotoClick(Album album) {
                addPhotoToAlbum(album.getId());
            }

            @Override
            public void onAlbumEditClick(Album album) {
                // The album's name is passed on; showAlbumActions resolves it back to the album
                // through findAlbum.
                showAlbumActions(album.getName());
            }
        };
    }

    public void addPhotoToAlbum(String albumTitle) {
        // An empty value does nothing. Otherwise reloadOnResume is set before launching with
        // request code 1, so onResume reloads the albums on return whatever result the screen
        // gave.
        if (albumTitle.length() != 0) {
            reloadOnResume = true;
            CreateNewPhotoActivity.start(this, albumTitle, 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress bar stays visible until a request listener hides it.
        showProgress();

        if (isOwnProfile) {
            loadAlbums(login);
        } else {
            loadProfilePhotos(login);
        }

        refreshActionBar();
        // The options menu, and with it album adding, exists only on the own profile.
        setHasOptionsMenu(isOwnProfile);
    }

    public void showAlbumActions(String albumTitle) {
        // findAlbum never returns null: a title with no match yields a new empty Album.
        final Album album = findAlbum(albumTitle);
        // albumName holds the album's id, which the rename and delete requests send as "album_id".
        final String albumName = album.getId();

        String[] actions;
        // The avatars album gets the albums_edit_not_delete_actions list, and every other album
        // gets albums_edit_actions.
        actions = album.isAvatarsAlbum()
                ? getResources().getStringArray(R.array.albums_edit_not_delete_actions)
                : getResources().getStringArray(R.array.albums_edit_actions);
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener action;

        // The handler depends on the list length. With one action, position 0 renames; otherwise
        // position 0 renames and 1 deletes, so the order of the arrays must match these positions.
        if (actions.length == 1){
            builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_action);
            action = (dialog, which) -> {
                if (which == 0){
                    showRenameAlbumDialog(albumName, albumTitle);
                }
            };
        } else {
            builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_action);
            action = (dialog, which) -> {
                if (which == 0) {
                    showRenameAlbumDialog(albumName, albumTitle);
                } else if (which == 1) {
                    showDeleteAlbumDialog(albumName);
                }
            };
        }

        builder
                .setItems(actions, action)
                .setNeutralButton(R.string.cancel, null)
                .show();
    }

    public void loadProfilePhotos(String login) {
        // Uses the same request type as the photo step of the album chain, but the result goes to
        // GetProfilePhotos, which sorts and filters.
        Request request1 = new Request(213);
        request1.put("login", login);
        MyLoveRequestManager.getInstance(getActivity()).execute(request1, new GetProfilePhotos(getActivity()));
    }

    /**
     * A case-insensitive linear search by name in which the first match wins. With no match, a new
     * empty Album is returned instead of null.
     */
    public Album findAlbum(final String albumTitle){
        Album albumResult = new Album();
        for (Album album: albums ) {
            if (album.getName().equalsIgnoreCase(albumTitle)){
                albumResult = album;
                break;
            }
        }
        return albumResult;
    }


    public void refreshActionBar() {
        // The custom title is applied only when the host is an AppCompatActivity; otherwise the
        // action bar is left alone.
        boolean b = getActivity() instanceof AppCompatActivity;
        if (b) {
            configureActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Handles photo lists loaded for profiles other than the user's own.
     */
    private class GetProfilePhotos extends DefaultRequestListener {

        GetProfilePhotos(Context mContext) {
            super(mContext);
           }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            // This list is sorted in place, so both photos and the displayed list keep private
            // photos last.
            final ArrayList<Photo> parcelableArrayList = resultData.getParcelableArrayList("photos");
            // private photos go to the end of the list
            Collections.sort(parcelableArrayList, (lhs, rhs) -> {
                // Example: [P1 private, A, P2 private, B] sorts to [A, B, P1, P2].
                // Collections.sort is stable, so items that compare equal keep their order.
                if (lhs.isPrivate() && !rhs.isPrivate()) {
                    return 1;
                } else if (!lhs.isPrivate() && rhs.isPrivate()) {
                    return -1;
                }
                return 0;
            });

            hideBigPhotoUrl = resultData.getString("hide_big_photo");
            photos = parcelableArrayList.toArray(new Photo[parcelableArrayList.size()]);

            final Photo[] availablePhotos;
            // Only other profiles pass through PhotosUtils.filterAvatarPhotos; photos itself keeps
            // the full sorted array.
            if (isOwnProfile) {
                availablePhotos = photos;
            } else {
                availablePhotos = PhotosUtils.filterAvatarPhotos(photos);
            }

            // The loop reads the array while removing from a copy. Removal goes by equals and
            // drops the first equal entry, so an unapproved photo or a hidden photo leaves the
            // list.
            final ArrayList<Photo> list = new ArrayList<>(Arrays.asList(availablePhotos));
            for (Photo photo : availablePhotos) {
                if (!photo.isApproved() || photo.isHidden()){
                    list.remove(photo);
                }
            }

            // The UI updates only while getActivity() is non-null.
            if (getActivity() != null) {
                hideProgress();
                // The adapter gets the filtered list for display, and the full array as well.
                adapter.updateData(list, isOwnProfile, albums, photos);
            }
        }
    }

    /**
     * Handles the photo step of the own-profile chain. Unlike GetProfilePhotos, it neither sorts
     * the photos nor removes unapproved or hidden ones.
     */
    private class GetProfileSelfPhotos extends DefaultRequestListener {

        GetProfileSelfPhotos(Context mContext, ArrayList<Album> mlist) {
            super(mContext);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            final ArrayList<Photo> parcelableArrayList = resultData.getParcelableArrayList("photos");
            photos = parcelableArrayList.toArray(new Photo[parcelableArrayList.size()]);

            Photo[] availablePhotos;
            if (isOwnProfile){
                availablePhotos = photos;
            } else {
                availablePhotos = PhotosUtils.filterAvatarPhotos(photos);
            }

            // Here the progress bar is hidden before the getActivity() check.
            hideProgress();
            if (getActivity() != null) {
                // The adapter gets a growable copy of availablePhotos together with the full
                // array.
                adapter.updateData(new ArrayList<>(Arrays.asList(availablePhotos)), isOwnProfile, albums, photos);
            }
        }
    }

    /**
     * First step of the own-profile load. It stores the albums and then starts the photo request.
     */
    private class GetAlbumRequestListener extends DefaultRequestListener {

        GetAlbumRequestListener(Context mContext) {
            super(mContext);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            // The progress bar is hidden as soon as the album response arrives, before the photo
            // step runs.
            hideProgress();
            // The old list is emptied before the field is pointed at the response's list, so any
            // holder of the old reference sees it empty.
            albums.clear();
            albums = resultData.getParcelableArrayList("albums");
            albumNames.clear();
            // The albums are sorted first; albumNames is then filled in that sorted order.
            sortAlbums();

            if (albums != null) {
                for (Album album : albums) {
                    albumNames.add(album.getName());
                }
            }
            Request request1 = new Request(213);
            request1.put("login", login);
            try {
                // The photo request starts only after the albums are stored, so
                // GetProfileSelfPhotos hands the new albums to the adapter.
                MyLoveRequestManager.getInstance(getActivity()).execute(request1, new GetProfileSelfPhotos(getActivity(), albums));
            } catch (Exception e) {
                // An exception while starting the photo request is logged, and the adapter is not
                // refreshed with the new albums or photos.
                LogUtils.logException(e);
            }
        }
    }
}
