/*
 * Narrows RequestOptions so that its builder methods chain as GlideOptions: each named method
 * calls the matching superclass method through super and casts the result back. Three inherited
 * methods, override(int, int), clone and skipMemoryCache, are overridden to forward to
 * overrideSize, cloneOptions and onlyRetrieveFromCacheFlag. Those methods then reach the
 * superclass, so calls through either type end in the same superclass code. No state is kept here,
 * and every option value lives in the superclass.
 */
package ru.quavinia.android.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} subclass whose builder methods return {@link GlideOptions}.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
  /**
   * Each builder calls the superclass through super, never through this, so a virtual call here
   * would recurse without end.
   */
  public final GlideOptions cloneOptions() {
    // The cast holds only while the superclass method returns an instance of this class; otherwise
    // it throws ClassCastException.
    return (GlideOptions) super.clone();
  }

  public final GlideOptions optionalCenterCrop() {
    return (GlideOptions) super.optionalCenterCrop();
  }

  public final GlideOptions centerCrop() {
    return (GlideOptions) super.centerCrop();
  }

  public final GlideOptions optionalFitCenter() {
    return (GlideOptions) super.optionalFitCenter();
  }

  public final GlideOptions dontAnimate() {
    return (GlideOptions) super.dontAnimate();
  }

  public final GlideOptions optionalCenterInside() {
    return (GlideOptions) super.optionalCenterInside();
  }

  public final GlideOptions circleCrop() {
    return (GlideOptions) super.circleCrop();
  }

  public final GlideOptions lock() {
    return (GlideOptions) super.lock();
  }

  /**
   * In Glide's RequestOptions, autoClone makes later changes act on a copy, so an instance built
   * here can be reused as a shared base.
   */
  public final GlideOptions autoClone() {
    return (GlideOptions) super.autoClone();
  }

  /**
   * The overrides below keep the RequestOptions return type; what they return is still a
   * GlideOptions.
   */
  @Override
  public RequestOptions placeholder(int i2) {
    return super.placeholder(i2);
  }

  @Override
  public RequestOptions override(int i2, int i3) {
    // Goes through overrideSize, which calls super.override rather than this override, so the
    // forwarding ends after one hop; the width comes first and the height second.
    return overrideSize(i2, i3);
  }

  @Override
  public RequestOptions clone() {
    return cloneOptions();
  }

  @Override
  public RequestOptions skipMemoryCache(boolean z) {
    // The flag reaches the superclass skipMemoryCache unchanged through onlyRetrieveFromCacheFlag,
    // so true still means the memory cache is skipped.
    return onlyRetrieveFromCacheFlag(z);
  }

  public final GlideOptions sizeMultiplier(float f2) {
    return (GlideOptions) super.sizeMultiplier(f2);
  }

  /**
   * Uses the one-argument superclass override, which sets the width and height to the same value,
   * so 200 requests a 200 by 200 image.
   */
  public final GlideOptions overrideSquare(int size) {
    return (GlideOptions) super.override(size);
  }

  public final GlideOptions overrideSize(int i2, int i3) {
    return (GlideOptions) super.override(i2, i3);
  }

  public final GlideOptions priority(Priority priority) {
    return (GlideOptions) super.priority(priority);
  }

  /**
   * T ties the type of the value to the type of the option at compile time.
   */
  public final <T> GlideOptions set(Option<T> option, T t) {
    return (GlideOptions) super.set(option, t);
  }

  public final GlideOptions transform(Transformation<Bitmap> transformation) {
    return (GlideOptions) super.transform(transformation);
  }

  public final GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (GlideOptions) super.downsample(downsampleStrategy);
  }

  /**
   * Copies the values set on the argument onto this instance and returns this instance, cast back
   * to GlideOptions.
   */
  public final GlideOptions apply(RequestOptions requestOptions) {
    return (GlideOptions) super.apply(requestOptions);
  }

  public final GlideOptions signature(Key key) {
    return (GlideOptions) super.signature(key);
  }

  public final GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
  }

  public final GlideOptions decode(Class<?> cls) {
    return (GlideOptions) super.decode(cls);
  }

  public final GlideOptions useAnimationPool(boolean z) {
    return (GlideOptions) super.useAnimationPool(z);
  }

  public final GlideOptions onlyRetrieveFromCacheFlag(boolean flag) {
    return (GlideOptions) super.skipMemoryCache(flag);
  }

  @Override
  public RequestOptions fitCenter() {
    return super.fitCenter();
  }
}
