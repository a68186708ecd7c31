/*
 * Binds the attachment preview image and connects the send and cancel buttons to
 * AttachFileFragment's sendAttachment and cancelAttachment. reset clears only the image reference,
 * and the click listeners stay on their views.
 */
package ru.quavinia.android.ui.chat;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class AttachFileFragment$$ViewInjector<T extends AttachFileFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.previewImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image_preview, "field 'imagePreview'"), R.id.image_preview, "field 'imagePreview'");
        ((View) finder.findRequiredView(source, R.id.send, "method 'send'")).setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener drops clicks that arrive in quick succession;
            // sendAttachment also ignores taps while an upload is running.
            @Override
            public void doClick(View p0) {
                target.sendAttachment();
            }
        });
        ((View) finder.findRequiredView(source, R.id.cancel, "method 'cancel'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelAttachment();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.previewImage = null;
    }
}
