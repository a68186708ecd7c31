/*
 * Maps numeric request-type codes to operation objects for a DataDroid RequestService, and turns
 * API failures into result bundles. When the base service needs an operation for a request, it
 * calls getOperationForType, which delegates to resolveOperation and then to the static
 * createOperation switch. Every recognised code yields a newly constructed operation, so no
 * operation instance is shared between requests. A code with no case raises an APIException, which
 * resolveOperation logs and turns into a null result. When an operation fails with an
 * APIException, onCustomRequestException packs its code, message and any JSON-encoded error
 * details into a Bundle; other custom exceptions produce no bundle.
 */
package ru.quavinia.android.service;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.AddBlockOperation;
import ru.quavinia.android.operations.AddFavoriteOperation;
import ru.quavinia.android.operations.AddUserSubscribeOperation;
import ru.quavinia.android.operations.ClearChatHistoryOperation;
import ru.quavinia.android.operations.ClearTrashOperation;
import ru.quavinia.android.operations.ClearUserGuestsOperation;
import ru.quavinia.android.operations.DeleteFavoriteOperation;
import ru.quavinia.android.operations.DeleteFeedbackOperation;
import ru.quavinia.android.operations.DeleteFromMapOperation;
import ru.quavinia.android.operations.DeleteGiftMessageOperation;
import ru.quavinia.android.operations.DeleteGiftOperation;
import ru.quavinia.android.operations.FixEmailOperation;
import ru.quavinia.android.operations.GetAuthLinkOperation;
import ru.quavinia.android.operations.GetFeedbackCategoriesOperation;
import ru.quavinia.android.operations.GetGalleryOperation;
import ru.quavinia.android.operations.GetGeoByIPOperation;
import ru.quavinia.android.operations.GetInfoOnlineOperation;
import ru.quavinia.android.operations.GetLatLngByCityOperation;
import ru.quavinia.android.operations.GetNotificationOperation;
import ru.quavinia.android.operations.GetPay1GalleryOperation;
import ru.quavinia.android.operations.GetPay2GalleryOperation;
import ru.quavinia.android.operations.GetPay3GalleryOperation;
import ru.quavinia.android.operations.GetProfileAdditionalOperation;
import ru.quavinia.android.operations.GetPushSettingsOperation;
import ru.quavinia.android.operations.GetSearchParametersOperation;
import ru.quavinia.android.operations.GetSearchResultOperation;
import ru.quavinia.android.operations.GetUserFeedbackOperation;
import ru.quavinia.android.operations.HiddenContactIsCanWatch;
import ru.quavinia.android.operations.LoginOperation;
import ru.quavinia.android.operations.LogoutOperation;
import ru.quavinia.android.operations.MultiOperation;
import ru.quavinia.android.operations.PutToMapOperation;
import ru.quavinia.android.operations.QuickAuthOperation;
import ru.quavinia.android.operations.RegistrationOperation;
import ru.quavinia.android.operations.ResendRegistrationEmailOperation;
import ru.quavinia.android.operations.ResetSearchVipSettingsOperation;
import ru.quavinia.android.operations.RestoreAccountOperation;
import ru.quavinia.android.operations.RestorePasswordOperation;
import ru.quavinia.android.operations.SaveSearchParametersOperation;
import ru.quavinia.android.operations.SearchOnMapOperation;
import ru.quavinia.android.operations.SendFeedbackOperation;
import ru.quavinia.android.operations.ServerLogOperation;
import ru.quavinia.android.operations.SetPushSettingsOperation;
import ru.quavinia.android.operations.SetSearchSettingsOperation;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.operations.VersionCheckOperation;
import ru.quavinia.android.operations.attr.GetSexStateAttributesOperation;
import ru.quavinia.android.operations.attr.GetTargetAttributesOperation;
import ru.quavinia.android.operations.comments.CommentsOperation;
import ru.quavinia.android.operations.comments.DeleteCommentOperation;
import ru.quavinia.android.operations.comments.RestoreCommentOperation;
import ru.quavinia.android.operations.configuration.UtilConfigurationOperation;
import ru.quavinia.android.operations.filter.ClearChatFilterOperation;
import ru.quavinia.android.operations.filter.GetChatFilterOperation;
import ru.quavinia.android.operations.filter.SaveChatFilterOperation;
import ru.quavinia.android.operations.info.GetCityOperations;
import ru.quavinia.android.operations.info.GetCountriesOperations;
import ru.quavinia.android.operations.info.GetRegionsOperations;
import ru.quavinia.android.operations.info.InfoAttrsGetCarFirmsOperation;
import ru.quavinia.android.operations.info.InfoAttrsGetCarModelsOperation;
import ru.quavinia.android.operations.info.InfoCometOperation;
import ru.quavinia.android.operations.media.AddObjectCommentOperation;
import ru.quavinia.android.operations.media.CreateAlbumOperation;
import ru.quavinia.android.operations.media.DeletePhotoAlbum;
import ru.quavinia.android.operations.media.DislikePhotoOperation;
import ru.quavinia.android.operations.media.GetPhotoLikesOperation;
import ru.quavinia.android.operations.media.HiddenContactAddOperation;
import ru.quavinia.android.operations.media.HiddenContactDelOperation;
import ru.quavinia.android.operations.media.HiddenContactsOperation;
import ru.quavinia.android.operations.media.LikePhotoOperation;
import ru.quavinia.android.operations.media.PhotoAbuseOperation;
import ru.quavinia.android.operations.media.PhotoCommentsRemoveOperation;
import ru.quavinia.android.operations.media.PhotoEditOperation;
import ru.quavinia.android.operations.media.PhotoMoveOperation;
import ru.quavinia.android.operations.media.PhotoRemoveOperation;
import ru.quavinia.android.operations.media.PhotoSetAsAvatarOperation;
import ru.quavinia.android.operations.media.RenamePhotoAlbum;
import ru.quavinia.android.operations.media.SendChatImageRequest;
import ru.quavinia.android.operations.media.SendChatImageUrlRequest;
import ru.quavinia.android.operations.media.UploadImageRequest;
import ru.quavinia.android.operations.media.UploadPhotoByUrlRequest;
import ru.quavinia.android.operations.messages.ChatMessageDeleteOperation;
import ru.quavinia.android.operations.messages.ChatMessageEditOperation;
import ru.quavinia.android.operations.messages.ChatMessageSendOperation;
import ru.quavinia.android.operations.messages.ChatOperation;
import ru.quavinia.android.operations.messages.ChatSetMessagesReadedOperation;
import ru.quavinia.android.operations.messages.ChatStickersOperation;
import ru.quavinia.android.operations.messages.ContactListOperation;
import ru.quavinia.android.operations.messages.ContactMoveOperation;
import ru.quavinia.android.operations.messages.FolderAddOperation;
import ru.quavinia.android.operations.messages.FolderDeleteOperation;
import ru.quavinia.android.operations.messages.FolderRenameOperation;
import ru.quavinia.android.operations.messages.FoldersMessagesCountOperation;
import ru.quavinia.android.operations.messages.FoldersOperation;
import ru.quavinia.android.operations.messages.MessageReadedOperation;
import ru.quavinia.android.operations.pay.BuyCoinsApproveOperation;
import ru.quavinia.android.operations.pay.BuyCoinsBrokenOperation;
import ru.quavinia.android.operations.pay.BuyGalleryApproveOperation;
import ru.quavinia.android.operations.pay.BuyGalleryBrokenOperation;
import ru.quavinia.android.operations.pay.BuyGiftApproveOperation;
import ru.quavinia.android.operations.pay.BuyGiftBrokenOperation;
import ru.quavinia.android.operations.pay.BuyUpApproveOperation;
import ru.quavinia.android.operations.pay.BuyUpBrokenOperation;
import ru.quavinia.android.operations.pay.BuyVIPApproveOperation;
import ru.quavinia.android.operations.pay.BuyVIPBrokenOperation;
import ru.quavinia.android.operations.pay.BuyVipForCoinsOperation;
import ru.quavinia.android.operations.pay.GalleryDelOperation;
import ru.quavinia.android.operations.pay.GetForUpInformationOperation;
import ru.quavinia.android.operations.pay.GetGiftPayInfoOperation;
import ru.quavinia.android.operations.pay.GetGiftsListOperation;
import ru.quavinia.android.operations.pay.GetPayCashHistoryOperation;
import ru.quavinia.android.operations.pay.GetPayCashInfoOperation;
import ru.quavinia.android.operations.pay.GetPayCashOperation;
import ru.quavinia.android.operations.pay.GetPayInfoOperation;
import ru.quavinia.android.operations.pay.GetUpPayInfoOperation;
import ru.quavinia.android.operations.pay.GetVipInfoOperation;
import ru.quavinia.android.operations.pay.GetVipInvoiceOperation;
import ru.quavinia.android.operations.pay.SurpriseFreeOperation;
import ru.quavinia.android.operations.pay.SurprisePayOperation;
import ru.quavinia.android.operations.pay.UpPayOperation;
import ru.quavinia.android.operations.pay.UserFreePageUpOperation;
import ru.quavinia.android.operations.settings.BlockEmailNotificationsOperation;
import ru.quavinia.android.operations.settings.ChangePasswordOperation;
import ru.quavinia.android.operations.settings.DeleteAccountOperation;
import ru.quavinia.android.operations.settings.GetEmailSettingsOperation;
import ru.quavinia.android.operations.settings.GetMailSettingsOperation;
import ru.quavinia.android.operations.settings.GetProfileSettingsOperation;
import ru.quavinia.android.operations.settings.GetVipSettingsOperation;
import ru.quavinia.android.operations.settings.SetEmailSettingsOperation;
import ru.quavinia.android.operations.settings.SetMailSettingsOperation;
import ru.quavinia.android.operations.settings.SetProfileSettingsOperation;
import ru.quavinia.android.operations.settings.SetVipSettingsOperation;
import ru.quavinia.android.operations.social.OAuthGetAuthUrlOperation;
import ru.quavinia.android.operations.social.OAuthOperation;
import ru.quavinia.android.operations.social.VkAuthLoginOperation;
import ru.quavinia.android.operations.social.VkRegistrationOperation;
import ru.quavinia.android.operations.user.AbuseUserOperation;
import ru.quavinia.android.operations.user.ClearUserViewHistoryOperation;
import ru.quavinia.android.operations.user.DelBlockOperation;
import ru.quavinia.android.operations.user.DeleteUserStatusOperation;
import ru.quavinia.android.operations.user.GetFullPhoneNumberOperation;
import ru.quavinia.android.operations.user.GetUserBlockedOperation;
import ru.quavinia.android.operations.user.GetUserCounters;
import ru.quavinia.android.operations.user.GetUserFavoritesOperation;
import ru.quavinia.android.operations.user.GetUserGuestsOperation;
import ru.quavinia.android.operations.user.GetUserViewHistoryOperation;
import ru.quavinia.android.operations.user.SaveUserAboutSexOperation;
import ru.quavinia.android.operations.user.SaveUserAboutmeOperation;
import ru.quavinia.android.operations.user.SaveUserInterestsOperation;
import ru.quavinia.android.operations.user.SaveUserPropertiesOperation;
import ru.quavinia.android.operations.user.SaveUserTypeRequest;
import ru.quavinia.android.operations.user.UpdateUserStatusOperation;
import ru.quavinia.android.operations.user.UserInfoOperation;
import ru.quavinia.android.operations.user.UserPhotoOperation;
import ru.quavinia.android.operations.user.UserPhotosGetAlbumsOperation;
import ru.quavinia.android.operations.user.UserPhotosOperation;
import ru.quavinia.android.operations.user.UserProfileGetContactsOperation;
import ru.quavinia.android.operations.user.UserProfileGetInterestsOperation;
import ru.quavinia.android.operations.user.UserProfileOperation;
import ru.quavinia.android.operations.user.UserProfileSaveContact;
import ru.quavinia.android.operations.user.UserProfileSaveDatingInfoOperation;
import ru.quavinia.android.operations.user.confirm.UserEmailConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPageDeleteConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPageRestoreConfirmOperation;
import ru.quavinia.android.operations.user.confirm.UserPasswordConfirmOperation;
import ru.quavinia.android.operations.videochat.VideoChatBlockOperation;
import ru.quavinia.android.operations.videochat.VideoChatGetUrlOperation;
import ru.quavinia.android.operations.videochat.VideoChatRejectOperation;
import ru.quavinia.android.operations.videochat.VideoChatSupportOperation;
import ru.quavinia.android.operations.videochat.VideoChatUnblockOperation;
import ru.quavinia.android.utils.JsonHelper;

/**
 * Service subclass with no fields of its own: all per-request data travels in the Request and in
 * the operation instances built below, so the numbering in createOperation is the only contract
 * between callers and this class.
 */
public class RestService extends RequestService {

    /**
     * Non-throwing wrapper around createOperation. An unknown request type is logged and reported
     * as null instead of thrown, which is the form getOperationForType hands back to the base
     * class, so any caller of this method must check for null before using the result.
     */
    public SingleOperation resolveOperation(int requestType) {
        try {
            // Only construction happens here; the returned operation is neither configured nor
            // executed by this method.
            return createOperation(requestType);
        }
        catch (APIException e) {
            // The printed stack trace is the only record of an unmapped code. For example,
            // requestType 10 has no case, so createOperation throws with the message "Operation
            // with requestType 10 not found", this line prints it, and null is returned.
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Static factory, usable without a service instance, that turns a request-type code into a new
     * operation. Codes sit in numeric blocks (1–19, 51–59, 197–317, 400–451, 500–501, 600–671,
     * 700–754, 800–821, 900–908), but the order of the case labels has no effect on which
     * operation is chosen. Adding a type means picking an unused number and adding one case; Java
     * rejects a duplicate label at compile time, so two codes can never collide silently.
     */
    public static SingleOperation createOperation(int requestType) throws APIException
    {
        // A switch on an int goes straight to default for any value without a label, so every gap
        // in the numbering, such as 10, 53, 201 or 244, ends in the exception below rather than in
        // a fallback operation.
        switch(requestType)
        {

            // This is the lowest mapped code; zero and every negative value have no case and reach
            // default.
            case 1:                 return new MultiOperation();

            case 2:                 return new LoginOperation();
            case 3:                 return new RegistrationOperation();
            case 4:                 return new GetInfoOnlineOperation();
            // Codes 5 and 11 both build GetPay1GalleryOperation, just as 12 and 285 both build
            // GetPay2GalleryOperation and 13 and 286 both build GetPay3GalleryOperation. Either
            // number of a pair gives an operation of the same class, so changing one case of a
            // pair leaves the other still pointing at the old class.
            case 5:                 return new GetPay1GalleryOperation();
            case 6:                 return new GetGalleryOperation();
            case 7:                 return new GetSearchResultOperation();
            case 8:                 return new GetSearchParametersOperation();
            case 9:                 return new GetProfileAdditionalOperation();

            case 11:      return new GetPay1GalleryOperation();
            case 12:      return new GetPay2GalleryOperation();
            case 13:      return new GetPay3GalleryOperation();

            case 14:    return new SaveSearchParametersOperation();
            case 15:    return new SetSearchSettingsOperation();
            case 16:    return new LogoutOperation();
            case 17:    return new RestorePasswordOperation();
            case 18:    return new RestoreAccountOperation();
            case 19:    return new QuickAuthOperation();

            // Codes 53 and 54 have no case between this block and the next, so they resolve to the
            // not-found exception.
            case 51:        return new InfoAttrsGetCarFirmsOperation();
            case 52:        return new InfoAttrsGetCarModelsOperation();

            case 55:                 return new InfoCometOperation();
            case 56:                 return new GetCountriesOperations();
            case 57:                 return new GetRegionsOperations();
            case 58:                 return new GetCityOperations();
            case 59:                 return new GetGeoByIPOperation();

            // This opens the 197–317 block; codes 201 to 208 have no case, so the next mapped code
            // after 200 is 209.
            case 197:                return new UserPhotoOperation();
            case 198:                return new HiddenContactAddOperation();
            case 199:                return new HiddenContactDelOperation();
            case 200:                return new HiddenContactsOperation();

            case 209:                return new UserInfoOperation();
            case 210:                return new UserProfileOperation();
            case 211:                return new UserProfileGetContactsOperation();
            case 212:                return new UserProfileGetInterestsOperation();

            case 213:                return new UserPhotosOperation();
            case 214:                return new UserPhotosGetAlbumsOperation();

            case 215:                return new SaveUserAboutmeOperation();
            case 216:                return new UpdateUserStatusOperation();
            case 217:                return new DeleteUserStatusOperation();
            case 218:                return new UserProfileSaveContact();
            case 219:                return new UserProfileSaveDatingInfoOperation();
            case 220:                return new SaveUserInterestsOperation();
            case 221:                return new SaveUserTypeRequest();
            case 222:                return new SaveUserPropertiesOperation();
            case 223:                return new SaveUserAboutSexOperation();

            case 224:                return new RenamePhotoAlbum();
            case 225:                return new DeletePhotoAlbum();
            case 226:                return new UploadImageRequest();

            case 227:                return new AddObjectCommentOperation();
            case 228:                return new CreateAlbumOperation();
            case 229:                return new PhotoEditOperation();
            case 230:                return new PhotoMoveOperation();
            case 231:                return new PhotoSetAsAvatarOperation();
            case 232:                return new PhotoCommentsRemoveOperation();
            case 233:                return new PhotoRemoveOperation();

            case 234:                return new LikePhotoOperation();
            case 235:                return new GetPhotoLikesOperation();

            case 236:                return new GetUserGuestsOperation();
            case 237:                return new GetUserFavoritesOperation();
            case 238:                return new GetUserBlockedOperation();
            case 239:                return new GetNotificationOperation();
            case 240:                return new GetUserViewHistoryOperation();

            case 241:                return new GetVipSettingsOperation();
            case 242:                return new SetVipSettingsOperation();

            case 243:                return new GetProfileSettingsOperation();
            // Code 243 and code 245 are paired here with no case for 244; a request sent with 244
            // fails as not found.
            case 245:                return new SetProfileSettingsOperation();

            case 246:                return new GetMailSettingsOperation();
            case 247:                return new SetMailSettingsOperation();
            case 248:                return new BlockEmailNotificationsOperation();

            case 249:                return new GetEmailSettingsOperation();
            case 250:                return new SetEmailSettingsOperation();

            case 251:                return new ChangePasswordOperation();
            case 252:                return new DeleteAccountOperation();

            case 253:                return new GetUserCounters();

            // Code 255 has no case, so 254 is followed directly by 256.
            case 254:                return new UploadPhotoByUrlRequest();

            case 256:                return new AddFavoriteOperation();
            case 257:                return new DeleteFavoriteOperation();

            case 258:                return new AddBlockOperation();
            case 259:                return new DelBlockOperation();

            case 260:                return new GetPayCashOperation();
            case 261:                return new GetPayCashInfoOperation();
            case 262:                return new BuyCoinsApproveOperation();
            case 263:                return new BuyCoinsBrokenOperation();
            // Code 291 is listed among the 260s even though its numeric neighbours come later; the
            // switch matches by value only, so moving this line changes nothing.
            case 291:                return new GetPayCashHistoryOperation();
            case 264:                return new GetPayInfoOperation();

            case 270:                return new GetForUpInformationOperation();
            case 271:                return new GetUpPayInfoOperation();
            case 272:                return new UpPayOperation();
            case 273:                return new BuyUpApproveOperation();
            case 274:                return new BuyUpBrokenOperation();

            case 275:                return new GetVipInfoOperation();
            case 276:                return new GetVipInvoiceOperation();
            case 277:                return new BuyVipForCoinsOperation();
            case 278:                return new BuyVIPApproveOperation();
            case 279:                return new BuyVIPBrokenOperation();

            case 280:                return new GetGiftsListOperation();
            case 281:                return new GetGiftPayInfoOperation();
            case 282:                return new BuyGiftApproveOperation();
            case 283:                return new BuyGiftBrokenOperation();

            case 284:                return new SurprisePayOperation();
            // Code 290 is likewise placed next to 284 rather than in numeric order, with no effect
            // on the mapping.
            case 290:                return new SurpriseFreeOperation();

            case 285:                return new GetPay2GalleryOperation();
            case 286:                return new GetPay3GalleryOperation();
            case 287:                return new GalleryDelOperation();
            case 288:                return new BuyGalleryApproveOperation();
            case 289:                return new BuyGalleryBrokenOperation();

            case 292:                return new AddUserSubscribeOperation();

            case 300:                return new ContactListOperation();
            case 301:                return new ContactMoveOperation();
            case 302:                return new FoldersOperation();
            case 303:                return new FoldersMessagesCountOperation();
            case 304:                return new FolderAddOperation();
            case 305:                return new FolderDeleteOperation();
            case 306:                return new FolderRenameOperation();

            case 307:                return new ChatOperation();
            case 308:                return new ChatMessageSendOperation();
            case 309:                return new ChatMessageEditOperation();
            case 310:                return new MessageReadedOperation();
            case 311:                return new ChatMessageDeleteOperation();
            case 312:                return new ChatSetMessagesReadedOperation();
            case 313:                return new ClearChatHistoryOperation();
            case 314:                return new ClearTrashOperation();
            case 315:                return new SendChatImageRequest();
            case 316:                return new SendChatImageUrlRequest();
            case 317:                return new ChatStickersOperation();

            case 450:                return new GetPushSettingsOperation();
            case 451:                return new SetPushSettingsOperation();

            case 500:                return new GetSexStateAttributesOperation();
            case 501:                return new GetTargetAttributesOperation();

            case 600:                return new GetFeedbackCategoriesOperation();
            case 601:                return new SendFeedbackOperation();
            // Code 604 is listed before 602 and 603; as with every case here, only the label's
            // value decides the match.
            case 604:                return new SendFeedbackWithAttachOperation();
            case 602:                return new GetUserFeedbackOperation();
            case 603:                return new DeleteFeedbackOperation();

            case 610:                return new ResendRegistrationEmailOperation();

            case 611:                return new UserEmailConfirmOperation();
            case 612:                return new UserPasswordConfirmOperation();

            case 613:                return new UserPageDeleteConfirmOperation();
            case 614:                return new UserPageRestoreConfirmOperation();
            case 615:                return new UserFreePageUpOperation();
            case 616:                return new FixEmailOperation();

            case 660:                return new ClearUserGuestsOperation();
            case 661:                return new ClearUserViewHistoryOperation();

            case 670:                return new DeleteGiftOperation();
            case 671:                return new DeleteGiftMessageOperation();

            case 700:                return new OAuthOperation();
            case 701:                return new VkRegistrationOperation();
            case 702:                return new OAuthGetAuthUrlOperation();
            case 703:                return new VkAuthLoginOperation();

            case 750:                return new VersionCheckOperation();

            case 751:                return new GetLatLngByCityOperation();
            case 752:                return new PutToMapOperation();
            case 753:                return new DeleteFromMapOperation();
            case 754:                return new SearchOnMapOperation();

            case 800:                return new GetChatFilterOperation();
            case 801:                return new SaveChatFilterOperation();
            case 802:                return new ClearChatFilterOperation();

            case 810:                return new DeleteCommentOperation();
            case 811:                return new RestoreCommentOperation();

            // Code 400 appears after the 800s and is the only mapped code between 317 and 450.
            case 400:                return new CommentsOperation();

            case 650:                return new GetAuthLinkOperation();
            case 630:                return new AbuseUserOperation();
            case 820:                return new PhotoAbuseOperation();
            case 821:                return new DislikePhotoOperation();

            case 720:                return new GetFullPhoneNumberOperation();

            case 900:                return new ServerLogOperation();

            case 901:                return new UtilConfigurationOperation();

            case 902:                return new VideoChatGetUrlOperation();

            // Codes 903 to 906 are listed out of numeric order (903, 905, 904, 906); each still
            // maps to exactly one class.
            case 903:                return new VideoChatBlockOperation();
            case 905:                return new VideoChatUnblockOperation();
            case 904:                return new VideoChatRejectOperation();
            case 906:                return new VideoChatSupportOperation();

            case 907:                return new ResetSearchVipSettingsOperation();
            case 908:                return new HiddenContactIsCanWatch();

            // Any code not matched above reaches here. The exception carries error code -1 and a
            // message naming the code: requestType 999, for example, produces "Operation with
            // requestType 999 not found". Callers going through resolveOperation never see this
            // exception, only a null result.
            default:
                throw new APIException(-1, "Operation with requestType " + requestType + " not found");
        }
    }


    /**
     * The base service calls this when an operation fails with a CustomRequestException. The
     * Bundle returned here carries the error details back through the base class, and null means
     * no extra data. APIException is the only subtype turned into data.
     */
    @Override
    protected Bundle onCustomRequestException(Request request, CustomRequestException customException) {

        // The instanceof check also guards the cast on the next line, since only APIException
        // exposes the code, message and error details read below.
        if (customException instanceof APIException) {
            APIException ex = (APIException)customException;
            Bundle bundle = new Bundle();
            // The keys error_code and error_message are written for every APIException, so a
            // receiver can rely on them even when the errors key is absent or fails to serialize.
            bundle.putInt("error_code", ex.getErrorCode());
            bundle.putString("error_message", ex.getErrorMessage());

            // Serializing the extra error details is best effort: any exception from
            // JsonHelper.toJson or toString is swallowed, so the bundle is still returned with
            // just the code and message, and the error path itself never fails here.
            try {
                if (ex.getErrors() != null) {
                    // The details are stored as a single JSON string, so a receiver reads the
                    // errors key with getString and must parse it back. When getErrors returns
                    // null the key is simply absent, and receivers have to handle that case.
                    bundle.putString("errors", JsonHelper.toJson(ex.getErrors()).toString());
                }
            } catch (Exception e) {
            }

            // Returned whether or not the errors key was added.
            return bundle;

        } else {
            // Other custom exceptions are only logged. Returning null means no error bundle is
            // built for them, so receivers get no error_code or error_message for these failures.
            customException.printStackTrace();
            return null;
        }
    }

    /**
     * Entry point the base RequestService uses to get an operation for a request's type. It defers
     * to resolveOperation, so an unknown type yields null here rather than an exception, and the
     * returned SingleOperation is used as the base class's Operation type.
     */
    @Override
    public Operation getOperationForType(int i) {
        return resolveOperation(i);
    }
}
