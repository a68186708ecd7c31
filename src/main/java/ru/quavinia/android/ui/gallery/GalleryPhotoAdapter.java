/*
 * Shows gallery thumbnails with rounded corners, puts a check mark on the selected one, and
 * reports taps to a GalleryOnClickListener. A full bind loads the image, sets the check mark from
 * selectedPosition and sets the click handler. setSelectedPosition instead sends boolean payloads,
 * which bindWithPayloads uses to toggle only the check mark, without reloading the image.
 */
package ru.quavinia.android.ui.gallery;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.PhotoGallery;
import ru.quavinia.android.utils.DrawableUtils;

public class GalleryPhotoAdapter extends RecyclerView.Adapter {

	private ArrayList<PhotoGallery> photos;
	/**
	 * Index of the item whose check mark is shown; ViewHolder.bind reads it during full binds.
	 */
	private int selectedPosition;
	/**
	 * May stay null, in which case taps do nothing.
	 */
	private GalleryOnClickListener listener;

	GalleryPhotoAdapter(ArrayList<PhotoGallery> photos, int selected) {
		this.photos = photos;
		this.selectedPosition = selected;
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return createItemHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
		bindItem((ViewHolder) holder, position);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final List payloads) {
		bindWithPayloads((ViewHolder) holder, position, payloads);
	}

	public void setOnClickListener(final GalleryOnClickListener listener) {
		this.listener = listener;
	}

	public void setOnPhotoClickListener(final GalleryOnClickListener listener) {
		setOnClickListener(listener);
	}

	public void bindItem(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
		holder.bind(photos.get(position), position);
	}

	public void bindWithPayloads(@NonNull final ViewHolder holder, final int position, final List<Object> payloads) {
		if (payloads.size() > 0) {
			// The payload is the boolean sent by setSelectedPosition. For example, moving the
			// selection from 1 to 3 sends false to row 1, which hides its mark, and true to row 3,
			// which shows it.
			boolean isSelected = (boolean) payloads.get(0);
			holder.checkedView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		} else {
			// No payload means a full bind: the base adapter forwards to onBindViewHolder(holder,
			// position), which reaches bindItem.
			super.onBindViewHolder(holder, position, payloads);
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it names a slot in the list rather than a particular
		// photo.
		return position;
	}

	public ViewHolder createItemHolder(final ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(ru.open24.android.R.layout.block_gallery_photo, parent, false);
		return new ViewHolder(view);
	}

	public void setSelectedPosition(final int newSelectedPosition) {
		// The field is updated only after the notifications, so the old index is still available
		// for the first one. Rebinding happens later, on a layout pass, when selectedPosition
		// already holds the new index.
		notifyItemRangeChanged(selectedPosition, 1, false);
		notifyItemRangeChanged(newSelectedPosition, 1, true);
		selectedPosition = newSelectedPosition;
	}

	class ViewHolder extends RecyclerView.ViewHolder {

		private final ImageView photoView;
		private final View checkedView;

		public ViewHolder(View itemView) {
			super(itemView);
			photoView = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.gallery_photo_element);
			checkedView = itemView.findViewById(ru.quavinia.android.R.id.gallery_photo_checked);
		}

		public void bind(PhotoGallery photoGallery, int position) {
			GlideApp.with(photoView.getContext()).asBitmap().load(photoGallery.getThumbnailUrl())
			                 .placeholder(ru.open24.android.R.drawable.ph_avatar_small).into(new BitmapImageViewTarget(photoView) {
				@Override
				protected void setResource(final Bitmap resource) {
					// A null bitmap is passed to the base class to clear the image; any other
					// bitmap is wrapped in a drawable rounded by the base_4dp dimension.
					if (resource == null) {
						super.setResource(null);
						return;
					}
					final Drawable drawable = DrawableUtils.createRoundedDrawableWithRadius(photoView.getResources(), resource, ru.open24.android.R.dimen.base_4dp);
					photoView.setImageDrawable(drawable);
				}
			});
			checkedView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
			// The position is captured at bind time, but listener is read at tap time, so a
			// listener set after binding still gets taps.
			itemView.setOnClickListener(v -> {
				if (listener != null) {
					listener.onPhotoClick(photoGallery, position);
				}
			});
		}
	}

	public interface GalleryOnClickListener {

		void onPhotoClick(PhotoGallery photoGallery, int index);
	}
}
