/*
 * Binds the views of the pay-gallery layout to the fields of PayGalleryFragment and wires its pay
 * button. ButterKnife calls inject once the fragment's view is inflated and calls reset when that
 * view is torn down. Each lookup goes through findRequiredView, so a missing id fails at once with
 * the quoted field name in the message. castView then checks the found view against the field's
 * type.
 */
package ru.quavinia.android.ui.gallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class PayGalleryFragment$$ViewInjector<T extends PayGalleryFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.rulesExpanded = (View)finder.findRequiredView(source, R.id.rules_expanded, "field 'rulesExpanded'");
        target.rulesView = (LinearLayout)finder.castView((View) finder.findRequiredView(source, R.id.rules, "field 'rulesView'"), R.id.rules, "field 'rulesView'");
        target.optionsSeek = (SeekBar)finder.castView((View)finder.findRequiredView(source, R.id.up_count, "field 'optionsSeek'"), R.id.up_count, "field 'optionsSeek'");
        // One lookup serves both the payGalleryButton field and its click listener, so the
        // description string names both.
        View view = (View)finder.findRequiredView(source, R.id.pay_gallery, "field 'payGalleryButton' and method 'setPhotoInGallery'");
        target.payGalleryButton = (Button)finder.castView(view, R.id.pay_gallery, "field 'payGalleryButton'");
        // The debouncing listener suppresses rapid repeated taps, which cuts down on duplicate
        // calls to setPhotoInGallery.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setPhotoInGallery();
            }
        });
        target.gallery = (RecyclerView)finder.castView((View) finder.findRequiredView(source, R.id.gallery, "field 'gallery'"), R.id.gallery, "field 'gallery'");
        target.description = (TextView)finder.castView((View) finder.findRequiredView(source, R.id.pay_description, "field 'description'"), R.id.pay_description, "field 'description'");
        target.photos = (RecyclerView)finder.castView((View)finder.findRequiredView(source, R.id.photos_container, "field 'photos'"), R.id.photos_container, "field 'photos'");
        target.currentMoneyAmount = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.current_money_amount, "field 'currentMoneyAmount'"), R.id.current_money_amount, "field 'currentMoneyAmount'");
    }

    @Override
    public void reset(T target) {
        // Clears all eight bound view references, so the fragment keeps no views after its
        // hierarchy is gone; this runs from onDestroyView.
        target.rulesExpanded = null;
        target.rulesView = null;
        target.optionsSeek = null;
        target.payGalleryButton = null;
        target.gallery = null;
        target.description = null;
        target.photos = null;
        target.currentMoneyAmount = null;
    }
}
