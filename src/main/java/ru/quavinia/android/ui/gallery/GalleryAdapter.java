/*
 * Shows a list of PhotoGallery items as circular images. Each row inflates list_gallery_item, and
 * bindItem loads the item's thumbnail URL, or its full URL when the thumbnail is empty, through
 * Glide with a circle crop, a cross-fade and a small avatar placeholder. The adapter keeps the
 * list it is given and reads it on every count and bind.
 */
package ru.quavinia.android.ui.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.PhotoGallery;
import ru.open24.android.R;

public class GalleryAdapter extends RecyclerView.Adapter {

	protected Context context;

	protected LayoutInflater inflater;

	/**
	 * The list is stored as passed in, so count and bind read its current contents, and changes to
	 * it reach the screen only after a notify call.
	 */
	private List<PhotoGallery> photos;

	GalleryAdapter(@NonNull final Context context, @NonNull final List<PhotoGallery> photos) {
		this.context = context;
		this.photos = photos;
		this.inflater = LayoutInflater.from(this.context);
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
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		// The cast holds because every holder this adapter receives was made by createItemHolder.
		bindItem((ViewHolder) holder, position);
	}

	public void bindItem(@NonNull final ViewHolder holder, final int position) {
		PhotoGallery photo = photos.get(position);
		// prefer the thumbnail, fall back to the full photo
		String url = photo.getThumbnailUrl();
		if (TextUtils.isEmpty(url)) {
			url = photo.getUrl();
		}
		// When both URLs are empty, no Glide request is made for this row.
		if (!TextUtils.isEmpty(url)) {
			GlideApp.with(holder.imageView.getContext()).asBitmap().apply(RequestOptions.circleCropTransform())
			                 .transition(BitmapTransitionOptions.withCrossFade()).load(url)
			                 .placeholder(R.drawable.ph_avatar_small)
			                 .into(holder.imageView);
		}
	}

	public GalleryAdapter.ViewHolder createItemHolder(final ViewGroup parent, final int viewType) {
		return new GalleryAdapter.ViewHolder(inflater.inflate(R.layout.list_gallery_item, parent, false));
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView imageView;

		public ViewHolder(final View itemView) {
			super(itemView);

			this.imageView = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.foto);
		}
	}
}
