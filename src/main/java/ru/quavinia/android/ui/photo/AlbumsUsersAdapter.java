/*
 * Flattens a user's photos into one RecyclerView list of album headers, optional add-photo buttons
 * and photo tiles. rebuildItems groups photos by album id into the albumPhotos map. It uses the
 * albums passed in or, when none are given, albums that groupPhotosByAlbum derives from the
 * photos, and then lays out the items list from that map. getItemViewType maps each item class to
 * a view type (1 header, 2 add button, 3 photo), and onCreateViewHolder and onBindViewHolder
 * switch on that type. The holders forward taps to the AlbumOnClickListener, and updateData
 * replaces the inputs and rebuilds everything.
 */
package ru.quavinia.android.ui.photo;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.open24.android.R;

class AlbumsUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat list in display order: for each album, its Album header, then an AddButton when
     * isOwner, then its photos.
     */
    private List<Object> items;
    private boolean isOwner;
    private ArrayList<Album> albums;
    private ArrayList<Photo> photos;
    /**
     * Maps album id to that album's photos; in the albums branch it also holds the key "hidden"
     * for hidden photos. Photo taps look their list up here.
     */
    private HashMap<String, ArrayList<Photo>> albumPhotos = new HashMap<>();

    private Photo[] photoArray;
    /**
     * Scratch lists that groupPhotosByAlbum refills; the constructor creates them before the first
     * rebuild.
     */
    private ArrayList<String> albumIds;
    private ArrayList<Album> albumList;
    private AlbumOnClickListener listener;

    /**
     * Builds one album per distinct album name, taking the id from the first photo with that name,
     * then gives each album the photos whose album id matches ignoring case. Photos A (id 1, name
     * X), B (id 2, name Y) and C (id 1, name X) give albums X/1 and Y/2 and the map {1: [A, C], 2:
     * [B]}.
     */
    private HashMap<String, ArrayList<Photo>> groupPhotosByAlbum(ArrayList<Photo> photos) {
        HashMap<String, ArrayList<Photo>> photosMap = new HashMap<>();
        // Overwrites the photoArray field with an array copy of the given list.
        photoArray = photos.toArray(new Photo[photos.size()]);

        albumIds.clear();
        albumList.clear();
        for (Photo photo : photoArray) {
            if (!albumIds.contains(photo.getAlbumName())) {
                albumIds.add(photo.getAlbumName());
                Album album = new Album();
                album.setName(photo.getAlbumName());
                album.setId(photo.getAlbumId());
                albumList.add(album);
            }
        }

        for (Album album : albumList) {
            ArrayList<Photo> albumPhotos = new ArrayList<>();
            for (Photo photo : photoArray) {
                if (photo.getAlbumId().equalsIgnoreCase(album.getId())) {
                    albumPhotos.add(photo);
                }
            }
            if (!photosMap.containsKey(album.getId())) {
                photosMap.put(album.getId(), albumPhotos);
            }
        }

        return photosMap;
    }

    /**
     * When albums are supplied, each album gets its non-hidden photos with a matching id, and
     * every hidden photo goes once into a shared list. Albums a and b, with visible p1 in a and
     * hidden p2 in b, give {a: [p1], b: [], hidden: [p2]}.
     */
    private void rebuildItems() {
        if (albums.size() != 0) {
            ArrayList<Photo> hiddenPhotos = new ArrayList<>();
            for (Album album : albums) {
                ArrayList<Photo> albumPhotos = new ArrayList<>();
                for (Photo photo : photos) {
                    if (photo.getAlbumId().equalsIgnoreCase(album.getId()) && !photo.isHidden()) {
                        albumPhotos.add(photo);
                    } else if (photo.isHidden() && !hiddenPhotos.contains(photo)) {
                        hiddenPhotos.add(photo);
                    }
                }
                this.albumPhotos.put(album.getId(), albumPhotos);
            }

            // This put runs after the loop, so it replaces any list built for an album whose id is
            // "hidden"; hidden photos show only if albums includes such an album.
            this.albumPhotos.put("hidden", hiddenPhotos);
        } else {
            // With no albums, the whole map is replaced by one grouped from the photos alone.
            this.albumPhotos = groupPhotosByAlbum(photos);
        }

        items = new ArrayList<>();
        // The albums passed in are used when given, else the albums derived in groupPhotosByAlbum. An
        // album appears only if its id has an entry in albumPhotos.
        for (Album album : albums.size() != 0 ? albums : albumList) {
            List<Photo> photos = this.albumPhotos.get(album.getId());
            if (photos != null) {
                this.items.add(album);
                // Owners get an add-photo button right after each header, so for an owner the
                // example above yields a, add(a), p1, b, add(b).
                if (isOwner) {
                    items.add(new AddButton(album));
                }
                items.addAll(photos);
            }
        }
    }

    AlbumsUsersAdapter(ArrayList<Photo> photos, boolean isOwner, ArrayList<Album> albums, Photo[] photoArray, AlbumOnClickListener listener) {
        this.photos = photos;
        this.isOwner = isOwner;
        this.albums = albums;
        this.photoArray = photoArray;
        this.listener = listener;
        // albumIds and albumList must exist before rebuildItems, which may clear and fill them.
        this.albumIds = new ArrayList<>();
        this.albumList = new ArrayList<>();

        rebuildItems();
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private TextView rejectText;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.album_photo_element);
            rejectText = (TextView) itemView.findViewById(ru.quavinia.android.R.id.text_reject);
        }

        public void bindPhoto(Photo photo) {
            String reason = photo.getRejectReason();

            // Label precedence: an unmoderated photo with no reason shows the not-moderated text,
            // and a moderated intimate photo shows the intimate text. Otherwise the reject reason
            // is shown if there is one, else the label is hidden.
            if (!photo.isModerated() && TextUtils.isEmpty(reason)) {
                rejectText.setVisibility(View.VISIBLE);
                rejectText.setText(R.string.not_moderated_photo_short);
            } else if (photo.isModerated() && photo.isIntimate()) {
                rejectText.setVisibility(View.VISIBLE);
                rejectText.setText(R.string.intimate_photo_is_hidden_short);
            } else if (TextUtils.isEmpty(reason)) {
                rejectText.setVisibility(View.GONE);
            } else {
                rejectText.setVisibility(View.VISIBLE);
                rejectText.setText(reason);
            }

            // Clearing the drawable first stops a recycled holder from showing its previous photo
            // until Glide loads the new one.
            photoView.setImageDrawable(null);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GlideApp.with(photoView.getContext())
                    .load(photo.getUrl())
                    .placeholder(R.drawable.placeholder_photo)
                    .into(photoView);

            itemView.setOnClickListener(v -> {
                // Reports the first list in albumPhotos that contains this photo, along with the
                // photo's index in it. HashMap order is unspecified, so if a photo sits in two
                // lists either may be picked; a photo found in none is not reported.
                for (Map.Entry<String, ArrayList<Photo>> pair : albumPhotos.entrySet()) {
                    int index = pair.getValue().indexOf(photo);
                    if (index >= 0) {
                        listener.onPhotoClick(pair.getValue(), index);
                        break;
                    }
                }
            });
        }

    }

    /**
     * Marker item for the add-photo cell, carrying the album that the new photo is meant for.
     */
    private class AddButton {
        private Album album;

        AddButton(Album album) {
            this.album = album;
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {

        ButtonViewHolder(View itemView) {
            super(itemView);
        }

        public void bindButton(final AddButton button) {
            // The tap reports the album this button was created for.
            itemView.setOnClickListener(v -> listener.onAddPhotoClick(button.album));
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView editButton;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ru.quavinia.android.R.id.header_album_title);
            editButton = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.header_edit_button);
        }

        public void bindHeader(final Album album) {
            String name = album.getName();

            // A name that is empty after trimming, such as "  ", falls back to default_album_name.
            if (!TextUtils.isEmpty(name)) {
                name = name.trim();
            }

            if (!TextUtils.isEmpty(name)) {
                titleView.setText(name);
            } else {
                titleView.setText(R.string.default_album_name);
            }
            // Only owners see the button: the album with id "hidden" gets the hide icon and
            // onHiddenClick, and other albums get the edit icon and onAlbumEditClick. INVISIBLE,
            // not GONE, keeps the button's space in the layout for other users.
            if (isOwner) {
                editButton.setVisibility(View.VISIBLE);
                if (album.getId().equalsIgnoreCase("hidden")) {
                    editButton.setImageResource(R.drawable.ic_hide);
                    editButton.setOnClickListener(v -> listener.onHiddenClick());
                } else {
                    editButton.setImageResource(R.drawable.ic_edit);
                    editButton.setOnClickListener(v -> listener.onAlbumEditClick(album));
                }
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Photo maps to 3, Album to 1 and AddButton to 2; these codes must match the cases in
        // onCreateViewHolder and onBindViewHolder.
        Object item = items.get(position);

        if (item instanceof Photo) {
            return 3;
        } else if (item instanceof Album) {
            return 1;
        } else if (item instanceof AddButton) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_album_photo, parent, false);
                return new PhotoViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_album_photos_view, parent, false);
                return new HeaderViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_add_photo, parent, false);
                return new ButtonViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type, so each cast matches the class that getItemViewType
        // found at this position.
        switch (holder.getItemViewType()) {
            case 3:
                Photo photo = (Photo) items.get(position);
                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                photoViewHolder.bindPhoto(photo);
                break;
            case 1:
                Album album = (Album) items.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindHeader(album);
                break;
            case 2:
                AddButton button = (AddButton) items.get(position);
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;
                buttonViewHolder.bindButton(button);
                break;
        }
    }

    /**
     * Replaces all inputs, rebuilds items and redraws the whole list; the click listener stays the
     * same.
     */
    public void updateData(ArrayList<Photo> photos, boolean isOwner, ArrayList<Album> albums, Photo[] photoArray) {
        this.photos = photos;
        this.isOwner = isOwner;
        this.albums = albums;
        this.photoArray = photoArray;

        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * Callbacks raised by the holders; onPhotoClick receives an album's photo list and the tapped
     * photo's index in it.
     */
    public interface AlbumOnClickListener {
        void onHiddenClick();

        void onPhotoClick(List<Photo> photos, int position);

        void onAddPhotoClick(Album album);

        void onAlbumEditClick(Album album);
    }
}
