package ru.quavinia.android.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** Drives Glide's annotation processor, which generates GlideApp, GlideRequests, GlideRequest and GlideOptions here. */
@GlideModule
public final class MyLoveGlideModule extends AppGlideModule {
}
