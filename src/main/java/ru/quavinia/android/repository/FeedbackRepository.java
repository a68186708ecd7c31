package ru.quavinia.android.repository;

import android.webkit.MimeTypeMap;

import io.reactivex.Single;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import ru.quavinia.android.api.CommandResponse;
import ru.quavinia.android.api.EmptyResponse;
import ru.quavinia.android.api.MyLoveService;
import ru.quavinia.android.vo.PhotoVerifyList;

public class FeedbackRepository {
    private static FeedbackRepository instance;

    private MyLoveService service;

    private FeedbackRepository(MyLoveService service) {
        this.service = service;
    }

    /**
     * The first service passed in is kept; later arguments are ignored.
     */
    public static FeedbackRepository getInstance(MyLoveService service) {
        if (instance == null) {
            instance = new FeedbackRepository(service);
        }

        return instance;
    }

    public Single<CommandResponse<PhotoVerifyList>> getPhotoVerifyList() {
        return service.getPhotoVerifyList();
    }

    public Single<EmptyResponse> uploadFeedbackFile(String url, String name) {
        // Despite the name, url is used as a local file path.
        File file = new File(url);
        RequestBody body = RequestBody.create(MediaType.parse(getMimeType(file)), file);
        // The form field name "file_name" is also passed to sendFeedback as its third argument, so
        // both must stay equal if either changes.
        MultipartBody.Part bodyPart = MultipartBody.Part.createFormData("file_name", file.getName(), body);

        return service.sendFeedback(bodyPart, name, "file_name");
    }

    private static String getMimeType(File file) {
        // MimeTypeMap returns an empty string when the path has no extension, and that finds no
        // MIME type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
        String mimetype = null;

        if(extension != null) {
            // Lowercasing lets "photo.JPG" match the same way as "photo.jpg", giving "image/jpeg".
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }

        if (mimetype == null) {
            // Used when there is no extension or the extension is unknown, so the upload always
            // has a media type.
            mimetype = "image/*";
        }

        return mimetype;
    }
}
