/*
 * Shows each photo as an image page as wide as the list, loads it with Glide and reports taps
 * through the listener. setPhotos and setMainPhotoId each store their value and then rebind all
 * rows. Binding compares each photo's id with the main id as strings to set the activated state.
 */
package ru.quavinia.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Photo;

/**
 * The profile's photo strip, one full-size photo per page; the main photo's page is marked activated.
 */
public class ProfilePhotosAdapter extends RecyclerView.Adapter<ProfilePhotosAdapter.ViewHolder> {

    public interface OnPhotoClickListener {
        void onPhotoClick(Photo photo);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }

    private final OnPhotoClickListener listener;
    private List<Photo> photos;
    private String mainPhotoId;

    public ProfilePhotosAdapter(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept in the given order; null clears the strip.
     */
    public void setPhotos(List<Photo> photos) {
        // The list is copied, so later changes to the caller's list don't reach the adapter;
        // getPhotos returns this copy.
        this.photos = photos == null ? null : new ArrayList<>(photos);
        notifyDataSetChanged();
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setMainPhotoId(Object mainPhotoId) {
        // Ids are compared as strings so that numeric ids match: a main id of 42 becomes "42" and
        // matches a photo whose getId() gives 42.
        this.mainPhotoId = mainPhotoId == null ? null : String.valueOf(mainPhotoId);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // Uses the parent's width once it has been laid out, so each page is as wide as the list.
        // Before layout the width is 0 and MATCH_PARENT is used instead.
        image.setLayoutParams(new RecyclerView.LayoutParams(parent.getWidth() > 0 ? parent.getWidth()
                : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(image);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // photos is not null here, because getItemCount returns 0 while it is null.
        Photo photo = photos.get(position);
        holder.image.setActivated(mainPhotoId != null && mainPhotoId.equals(String.valueOf(photo.getId())));
        GlideApp.with(holder.image.getContext()).load(photo.getUrl()).into(holder.image);
        holder.image.setOnClickListener(v -> listener.onPhotoClick(photo));
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }
}
