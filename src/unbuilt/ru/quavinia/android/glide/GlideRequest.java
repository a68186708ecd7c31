/*
 * A Glide request builder whose chained calls return GlideRequest, so the generic subtype survives
 * a whole chain. Plain builder calls go to RequestBuilder and cast its result. Option calls take
 * the current options as GlideOptions, apply the change and store the result back in the
 * requestOptions field, then return this. GlideRequests creates instances through asType.
 */
package ru.quavinia.android.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestBuilder} subclass whose builder methods return {@link GlideRequest}.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
    implements Cloneable {
  /**
   * Package-private, so instances come from GlideRequests.asType and not from callers outside the
   * package.
   */
  GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
      Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Forwards to the named method below, so code calling it through RequestBuilder still gets a
   * GlideRequest.
   */
  @Override
  public RequestBuilder thumbnail(float f2) {
    return sizeMultiplier(f2);
  }

  /**
   * Options reached through getMutableOptions() are reused when they are already GlideOptions; otherwise a new
   * GlideOptions is built by applying b. The builder's result is stored back in b and this same
   * request is returned, so calls chain.
   */
  public GlideRequest<TranscodeType> overrideSquare(int size) {

    GlideOptions requestOptions =
                    getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions);

    // The field takes whatever the option call returns, so the change counts both for later
    // builder calls and for the eventual load.
    this.requestOptions = requestOptions.overrideSquare(size);

    return this;

  }

  /**
   * This uses the same convert, apply and store-back steps as overrideSquare. The two sizes are
   * passed through unchanged.
   */
  public GlideRequest<TranscodeType> overrideSize(int i2, int i3) {

    GlideOptions requestOptions =
                    getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions);

    this.requestOptions = requestOptions.overrideSize(i2, i3);

    return this;

  }

  public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {

    GlideOptions requestOptions =
        getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions);

    this.requestOptions = requestOptions.diskCacheStrategy(diskCacheStrategy);

    return this;

  }

  public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {

    GlideOptions requestOptions =
        getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions);

    this.requestOptions = requestOptions.onlyRetrieveFromCacheFlag(flag);

    return this;

  }

  /**
   * clone ends in cloneRequest, which calls super.clone() rather than clone(), so the forwarding
   * does not loop.
   */
  @Override
  public RequestBuilder clone() {
    return cloneRequest();
  }

  /**
   * This calls super.thumbnail directly. Calling this.thumbnail would forward straight back here
   * and recurse without end.
   */
  public GlideRequest<TranscodeType> sizeMultiplier(float f2) {
    // The raw cast depends on the superclass builder returning this same object, which is a
    // GlideRequest.
    return (GlideRequest) super.thumbnail(f2);
  }

  public GlideRequest<TranscodeType> transition(
      TransitionOptions<?, ? super TranscodeType> transitionOptions) {
    return (GlideRequest) super.transition(transitionOptions);
  }

  public GlideRequest<TranscodeType> apply(RequestOptions requestOptions) {
    return (GlideRequest) super.apply(requestOptions);
  }

  public GlideRequest<TranscodeType> load(Object obj) {
    return (GlideRequest) super.load(obj);
  }

  /**
   * This String overload narrows the return type, so load("...") keeps the GlideRequest type in a
   * chain.
   */
  public GlideRequest<TranscodeType> load(String str) {
    return (GlideRequest) super.load(str);
  }

  /**
   * This follows the same steps as the other option methods. The change is kept in the stored
   * options.
   */
  public GlideRequest<TranscodeType> autoClone() {

    GlideOptions requestOptions =
        getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions);

    this.requestOptions = requestOptions.autoClone();

    return this;

  }

  public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
    return (GlideRequest) super.listener(requestListener);
  }

  public GlideRequest<TranscodeType> dontAnimate() {

    GlideOptions requestOptions =
        getMutableOptions() instanceof GlideOptions ? (GlideOptions) getMutableOptions() : new GlideOptions().apply(this.requestOptions);

    this.requestOptions = requestOptions.dontAnimate();

    return this;

  }

  public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
    return (GlideRequest) super.addListener(requestListener);
  }

  public GlideRequest<TranscodeType> cloneRequest() {
    // Object cloning keeps the runtime class, so the copy is a GlideRequest and the cast holds.
    return (GlideRequest) super.clone();
  }
}
