package ru.quavinia.android.ui.feedback;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;

import ru.quavinia.android.ui.common.BasePresenter;
import ru.quavinia.android.ui.common.BaseView;
import ru.quavinia.android.vo.PhotoVerifyList;

/**
 * View and presenter pair for the photo confirmation screen; the view keeps the picked photo Uri.
 */
interface PhotoConfirmationContract {
    interface View extends BaseView<Presenter> {
        /**
         * Показывает сообщение, что обратная связь успешно отправлена.
         */
        void showFeedbackSent();

        /**
         * Показывает выбранную фотографию.
         *
         * @param photoUri Адрес фотографии.
         */
        void showPhoto(Uri photoUri);

        /**
         * Запускает отображение информации о подтверждении фотографии.
         */
        void showVerification(PhotoVerifyList.PhotoVerify photo);

        /**
         * @return Возвращает адрес фотографии на устройстве пользователя.
         */
        Uri getPhotoUri();

        /**
         * Устанавливает адрес фотографии на устройстве пользователя.
         *
         * @param photoUri Адрес фотографии.
         */
        void setPhotoUri(Uri photoUri);

        /**
         * Показывает сообщение об ошибке.
         *
         * @param errorText Текст с сообщением об ошибке.
         */
        void showErrorMessage(String errorText);

        /**
         * Показывает сообщение для пользователя.
         *
         * @param msgId Идентификатор ресурса с сообщением.
         */
        void showMessageRes(@StringRes int msgId);
    }

    interface Presenter extends BasePresenter {
        /**
         * Отправляет фотографию.
         *
         * @param filePath Путь к файлу на устройстве пользователя.
         */
        void sendPhoto(String filePath);

        /**
         * @see android.app.Activity#onActivityResult(int, int, Intent).
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }
}
