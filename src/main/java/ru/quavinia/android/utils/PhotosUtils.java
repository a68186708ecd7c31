package ru.quavinia.android.utils;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.object.Photo;

/**
 * Whether a photo or avatar may be shown: HasAvatar.hasDefaultAvatar() reports a moderated avatar
 * and hasAvatar() an intimate ("strawberry") one.
 */
public final class PhotosUtils {

    public static boolean hasVisibleAvatar(HasAvatar item) {
        return item != null && item.hasDefaultAvatar() && !item.hasAvatar();
    }

    public static boolean hasVisibleAvatar(Photo photo) {
        return photo != null && photo.isModerated() && !photo.isIntimate();
    }

    /**
     * Items that carry no avatar flags are shown.
     */
    public static boolean hasVisibleAvatar(Object item) {
        return canShowAvatar(item);
    }

    public static boolean canShowAvatar(Object item) {
        if (item instanceof Photo) {
            return hasVisibleAvatar((Photo) item);
        }
        return !(item instanceof HasAvatar) || hasVisibleAvatar((HasAvatar) item);
    }

    public static boolean isPhotoAvailable(Object item) {
        return canShowAvatar(item);
    }

    /**
     * The photos another user may see.
     */
    public static Photo[] filterAvatarPhotos(Photo[] photos) {
        if (photos == null) {
            return new Photo[0];
        }
        List<Photo> visible = new ArrayList<>();
        for (Photo photo : photos) {
            if (hasVisibleAvatar(photo)) {
                visible.add(photo);
            }
        }
        return visible.toArray(new Photo[0]);
    }
}
