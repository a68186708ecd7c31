/*
 * A Glide request manager that makes every request a GlideRequest and keeps its default options as
 * GlideOptions. Typed request creation goes through as(), which routes to asType. The asBitmap,
 * asDrawable and load overrides only narrow the return type.
 */
package ru.quavinia.android.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestManager} subclass that creates {@link GlideRequest} instances.
 */
public class GlideRequests extends RequestManager {
  public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
      Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * Each builder that RequestManager creates through as() becomes a GlideRequest. This is what
   * lets the casts below succeed.
   */
  @Override
  public RequestBuilder as(Class cls) {
    return asType(cls);
  }

  @Override
  protected void setRequestOptions(RequestOptions requestOptions) {
    // Plain options are wrapped so that requests always carry GlideOptions.
    if (!(requestOptions instanceof GlideOptions)) {
      // Applying the plain options onto a fresh GlideOptions keeps every setting they carried.
      requestOptions = new GlideOptions().apply(requestOptions);
    }
    super.setRequestOptions(requestOptions);
  }

  public GlideRequest<Drawable> load(String str) {
    return (GlideRequest) super.load(str);
  }

  public <ResourceType> GlideRequest<ResourceType> asType(Class<ResourceType> cls) {
    // The glide and context fields come from RequestManager. This manager is passed in so the
    // request is tied to its lifecycle.
    return new GlideRequest<>(glide, this, cls, context);
  }

  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest) super.asBitmap();
  }

  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest) super.asDrawable();
  }
}
