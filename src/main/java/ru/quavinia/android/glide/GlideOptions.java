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
   * The named builders call the superclass through super, never through this; the short-named
   * overrides below forward to them, so a virtual call here would recurse without end.
   */
  public final GlideOptions cloneOptions() {
    // The cast holds only while the superclass method returns an instance of this class; otherwise
    // it throws ClassCastException.
    return (GlideOptions) super.b();
  }

  public final GlideOptions lock() {
    return (GlideOptions) super.e();
  }

  public final GlideOptions autoClone() {
    return (GlideOptions) super.f();
  }

  public final GlideOptions centerCrop() {
    return (GlideOptions) super.g();
  }

  public final GlideOptions dontAnimate() {
    return (GlideOptions) super.h();
  }

  public final GlideOptions fitCenter() {
    return (GlideOptions) super.i();
  }

  public final GlideOptions circleCrop() {
    return (GlideOptions) super.j();
  }

  public final GlideOptions dontTransform() {
    return (GlideOptions) super.k();
  }

  public final GlideOptions onlyRetrieveFromCache() {
    return (GlideOptions) super.l();
  }

  /**
   * Each short-named override forwards to the matching named builder, so code that only knows
   * RequestOptions still gets a GlideOptions back and further chained calls keep the subclass
   * type.
   */
  @Override
  public RequestOptions a(float f2) {
    return sizeMultiplier(f2);
  }

  @Override
  public RequestOptions a(int i2) {
    return overrideSquare(i2);
  }

  @Override
  public RequestOptions a(int i2, int i3) {
    return overrideSize(i2, i3);
  }

  @Override
  public RequestOptions a(Priority priority) {
    return priority(priority);
  }

  @Override
  public RequestOptions a(Option option, Object t) {
    return set(option, t);
  }

  @Override
  public RequestOptions a(Transformation transformation) {
    return transform(transformation);
  }

  @Override
  public RequestOptions a(DownsampleStrategy downsampleStrategy) {
    return downsample(downsampleStrategy);
  }

  @Override
  public RequestOptions a(RequestOptions requestOptions) {
    return apply(requestOptions);
  }

  /**
   * a(boolean) maps to skipMemoryCache and b(boolean) maps to onlyRetrieveFromCacheFlag; swapping
   * the two would change which flag callers set.
   */
  @Override
  public RequestOptions a(boolean z) {
    return skipMemoryCache(z);
  }

  @Override
  public RequestOptions b() {
    return cloneOptions();
  }

  @Override
  public RequestOptions b(Key key) {
    return signature(key);
  }

  @Override
  public RequestOptions b(DiskCacheStrategy diskCacheStrategy) {
    return diskCacheStrategy(diskCacheStrategy);
  }

  @Override
  public RequestOptions b(Class cls) {
    return decode(cls);
  }

  @Override
  public RequestOptions b(boolean z) {
    return onlyRetrieveFromCacheFlag(z);
  }

  public final GlideOptions sizeMultiplier(float f2) {
    return (GlideOptions) super.a(f2);
  }

  public final GlideOptions overrideSquare(int size) {
    return (GlideOptions) super.a(size);
  }

  public final GlideOptions overrideSize(int i2, int i3) {
    return (GlideOptions) super.a(i2, i3);
  }

  public final GlideOptions priority(Priority priority) {
    return (GlideOptions) super.a(priority);
  }

  public final <T> GlideOptions set(Option<T> option, T t) {
    return (GlideOptions) super.a(option, t);
  }

  public final GlideOptions transform(Transformation<Bitmap> transformation) {
    return (GlideOptions) super.a(transformation);
  }

  public final GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
    return (GlideOptions) super.a(downsampleStrategy);
  }

  public final GlideOptions apply(RequestOptions requestOptions) {
    return (GlideOptions) super.a(requestOptions);
  }

  public final GlideOptions signature(Key key) {
    return (GlideOptions) super.b(key);
  }

  public final GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
    return (GlideOptions) super.b(diskCacheStrategy);
  }

  public final GlideOptions decode(Class<?> cls) {
    return (GlideOptions) super.b(cls);
  }

  public final GlideOptions skipMemoryCache(boolean z) {
    return (GlideOptions) super.a(z);
  }

  /**
   * Never throws CloneNotSupportedException despite the declaration; it returns whatever
   * cloneOptions returns.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return cloneOptions();
  }

  public final GlideOptions onlyRetrieveFromCacheFlag(boolean flag) {
    return (GlideOptions) super.b(flag);
  }

  @Override
  public RequestOptions e() {
    return lock();
  }

  @Override
  public RequestOptions f() {
    return autoClone();
  }

  @Override
  public RequestOptions g() {
    return centerCrop();
  }

  @Override
  public RequestOptions h() {
    return dontAnimate();
  }

  @Override
  public RequestOptions i() {
    return fitCenter();
  }

  @Override
  public RequestOptions j() {
    return circleCrop();
  }

  @Override
  public RequestOptions k() {
    return dontTransform();
  }

  @Override
  public RequestOptions l() {
    return onlyRetrieveFromCache();
  }
}
