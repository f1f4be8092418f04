/*
 * Carries the outcome of an SDK call: an int error code, a detailed Code, a message that is never
 * null right after construction, and an optional data object. Success is decided by the error code
 * alone. A result built with SUCCESS counts as a success whatever its Code is, and one built with
 * any other number fails even with Code.Success. Every constructor delegates to the four-argument
 * one. toJson and toString turn the result into text, and needExit reads the Code's name to tell
 * when the game must close.
 */
package com.galvivo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result every SDK call hands to its listener: an error code (0 is success; one of the
 * constants below, or a server's own number), a detailed Code and a message.
 */
public class ResultAPI {
    /**
     * The only error code isSuccess accepts; every other value, whether a negative constant below
     * or a server's own number, makes the result a failure.
     */
    public static final int SUCCESS = 0;
    public static final int INVALID_PARAM = -1;
    public static final int NOT_SUPPORTED = -2;
    public static final int IN_PROGRESS = -3;
    public static final int ERROR = -4;
    public static final int NETWORK = -5;
    public static final int CANCELED = -6;
    /**
     * An alias with the same value as CANCELED, -6, so comparing an error code against either name
     * gives the same answer.
     */
    public static final int CANCEL = CANCELED;
    public static final int NEED_INITIALIZE = -7;
    public static final int RESPONSE_FAIL = -8;
    public static final int INVALID_SESSION = -9;
    public static final int NEED_EXIT = -10;
    public static final int CONFLICT_PLAYER = -11;
    public static final int BLACKLIST = -12;
    public static final int DEVELOPER_ERROR = -13;
    public static final int NEED_RESTORE = -14;
    public static final int PLAYER_CHANGE = -15;
    public static final int RESTORE_NOT_OWNED = -17;
    public static final int NOT_OWNED = -18;
    public static final int ITEM_PENDING = -19;
    public static final int DUPLICATED_PROMOTION_CODE = -20;
    public static final int GENERAL_ERROR = -21;
    /**
     * What the (Code, String) constructor stores for any Code other than Success, since it is
     * given no error code; for example new ResultAPI(Code.IAPFailPayment, msg) has error code -98
     * and isFailure() is true.
     */
    public static final int UNDEFINED = -98;
    public static final int UNKNOWN = -99;

    /** Detailed result codes; value is the code's number (Success is 0). */
    public enum Code {
        /**
         * Success is declared first, so its ordinal, and therefore its value, is 0; moving it or
         * inserting a constant before any entry changes the numbers of all the entries after that
         * point.
         */
        Success,
        AuthCanceled,
        AuthHIVESocialLoginCancelled,
        AuthInProgressLoginLogout,
        AuthInProgressRequestPermissionViewData,
        AuthInvalidAccountSession,
        AuthInvalidGuestSession,
        AuthInvalidParamLoginType,
        AuthInvalidParamSessionKey,
        AuthInvalidParamVID,
        AuthInvalidSelectedAccountURL,
        AuthInvalidSelectedVID,
        AuthInvalidServerResponse,
        AuthInvalidUser,
        AuthJsonException,
        /**
         * The _DoExit suffix is what needExit tests, so this code makes needExit true while
         * AuthMaintenanceActionDone, two entries below, makes it false; renaming a constant to add
         * or drop the suffix changes that answer.
         */
        AuthMaintenanceActionDefault_DoExit,
        AuthMaintenanceActionDone,
        AuthMaintenanceActionExit_DoExit,
        AuthMaintenanceActionOpenURL_DoExit,
        AuthMaintenanceTimeover_DoExit,
        AuthNetworkErrorCheckMaintenance,
        AuthNetworkErrorGuestLogin,
        AuthNetworkErrorLoginCenterLogin,
        AuthNetworkErrorLoginCenterSignOut,
        AuthNetworkErrorProcessLoginType,
        AuthNetworkErrorRequestAdultConfirm,
        AuthNetworkErrorRequestUpdate,
        AuthNetworkErrorShowLoginSelection,
        AuthNotInitialized,
        AuthResponseFailCheckMaintenance,
        AuthServerResponseNotSuccessful,
        AuthSkipPermissionView,
        AuthUserCanceled,
        AuthUserInBlacklist,
        AuthUserInBlacklistActionDefault_DoExit,
        AuthUserInBlacklistActionDone,
        AuthUserInBlacklistActionExit_DoExit,
        AuthUserInBlacklistActionOpenURL_DoExit,
        AuthUserInBlacklistTimeover_DoExit,
        AuthV4AgreementFailWithWebviewError_DoExit,
        AuthV4AgreementFail_DoExit,
        AuthV4AllmostMatchGamerId,
        AuthV4AlreadyAuthorized,
        AuthV4AppleCancel,
        AuthV4AppleResponseError,
        AuthV4AuthenticationFailed,
        AuthV4CancelDialog,
        AuthV4ConflictPlayer,
        AuthV4ConflictPlayerHandlingFail,
        AuthV4DisconnectError,
        AuthV4FacebookCancel,
        AuthV4FacebookInvalidResponseData,
        AuthV4FacebookResponseError,
        AuthV4FacebookResponseFailGetFriends,
        AuthV4GoogleLoginCancel,
        AuthV4GoogleLogout,
        AuthV4GoogleNotSupported,
        AuthV4GoogleResponseFailAchievementsIncrement,
        AuthV4GoogleResponseFailAchievementsReveal,
        AuthV4GoogleResponseFailAchievementsUnlock,
        AuthV4GoogleResponseFailLeaderboardsSubmitScore,
        AuthV4GoogleResponseFailLogin,
        AuthV4GoogleResponseFailLogout,
        AuthV4GoogleResponseFailPGSGetPlayerId,
        AuthV4GoogleResponseFailShowAchievements,
        AuthV4GoogleResponseFailShowLeaderboards,
        AuthV4HIVECancel,
        AuthV4HIVEInvalidParam,
        AuthV4HelperImplifiedLoginFail,
        AuthV4HuaweiInProgress,
        AuthV4HuaweiInvalidParam,
        AuthV4HuaweiLoginCancel,
        AuthV4HuaweiNetworkError,
        AuthV4HuaweiNotInitialized,
        AuthV4HuaweiResponseError,
        AuthV4InProgress,
        AuthV4InProgressSignIn,
        AuthV4InvalidCertification,
        AuthV4InvalidConfigurationXml,
        AuthV4InvalidConflictInfo,
        AuthV4InvalidParam,
        AuthV4InvalidParamDid,
        AuthV4InvalidParamPlayerID,
        AuthV4InvalidPlayeridList,
        AuthV4InvalidProviderType,
        AuthV4InvalidResponseData,
        AuthV4InvalidSavedPlayerInfo,
        AuthV4InvalidSession,
        AuthV4InvalidSigninSelection,
        AuthV4JsonException,
        AuthV4LineCancel,
        AuthV4LineInvalidParam,
        AuthV4LineNetworkError,
        AuthV4LineResponseError,
        AuthV4MainDisconnect,
        AuthV4Maintenance,
        AuthV4MaintenanceActionDefault_DoExit,
        AuthV4MaintenanceActionDone,
        AuthV4MaintenanceActionExit_DoExit,
        AuthV4MaintenanceActionOpenURL_DoExit,
        AuthV4MaintenanceTimeover_DoExit,
        AuthV4NeedSignIn,
        AuthV4NetworkError,
        AuthV4NetworkException,
        AuthV4NotExistAuthkey,
        AuthV4NotExistGamerId,
        AuthV4NotInitialized,
        AuthV4NotRegisteredDevice,
        AuthV4NotSupportedProviderType,
        AuthV4OnRunningV1,
        AuthV4PlayerChange,
        AuthV4PlayerResolved,
        AuthV4ProfileFinished,
        AuthV4ProfileResponseFail,
        AuthV4ProviderAlreadyConnected,
        AuthV4ProviderAlreadyDisconnected,
        AuthV4ProviderLoginCancel,
        AuthV4ProviderLoginError,
        AuthV4ProviderMissingKey,
        AuthV4ProviderNotSupportGetFriends,
        AuthV4QQCancel,
        AuthV4QQCancelUploadProfile,
        AuthV4QQInvalidResponseData,
        AuthV4QQNetworkErrorUploadProfile,
        AuthV4QQNotInitialized,
        AuthV4QQResponseFailUploadProfile,
        AuthV4RecapchaError,
        AuthV4ResponseFailCheckProvider,
        AuthV4ResponseFailGetFriendList,
        AuthV4ResponseFailProviderUserID,
        AuthV4ServerResponseError,
        AuthV4ServiceShutdown,
        AuthV4SessionExist,
        AuthV4SessionNotExist,
        AuthV4SignOutNotAllowGuestLogout,
        AuthV4SigninFirst,
        AuthV4SkipPermissionView,
        AuthV4TermsError,
        AuthV4TotalDisconnected,
        AuthV4UnknownAuthKey,
        AuthV4UnknownDataResult,
        AuthV4UserInBlacklist,
        AuthV4WebviewDialogError,
        AuthV4WechatInProgress,
        AuthV4WechatNotSupportedRequest,
        AuthV4WechatResponseError,
        AuthV4WechatResponseFailLogin,
        AuthV4WechatResponseFailUserInfo,
        AuthV4WeverseInProgressLoginLogout,
        AuthV4WeverseLoginCancel,
        AuthV4WeverseNotSupported,
        ChatResponseError,
        CommonHTTPNetworkError,
        CommonLibraryMissing,
        CommonNotSupported,
        CommonUnknown,
        DataStoreDisabled,
        DataStoreGameIsBeingInspected,
        DataStoreInvalidParam,
        DataStoreNeedSignIn,
        DataStoreNotExistColumn,
        DataStoreNotExistKey,
        DataStoreNotExistPublicKey,
        DataStoreNotInitialized,
        DataStoreResponseError,
        IAPAppleReceiptNotConnected,
        IAPBlockedUser,
        IAPCancelPayment,
        IAPEmptyMarketURL,
        IAPEmptyProduct,
        IAPFailMarketInitialize,
        IAPFailPayment,
        IAPFailRestore,
        IAPInProgressMarketSelection,
        IAPInProgressPurchasing,
        IAPInProgressRestoring,
        IAPInvalidParamEmptyMarketPID,
        IAPInvalidParamLocationCode,
        IAPLebiBalanceNetworkError,
        IAPLebiBalanceParamJsonException,
        IAPLebiInitializeJsonException,
        IAPLebiInitializeNetworkError,
        IAPLebiInternalRequestException,
        IAPLebiPostException,
        IAPLebiPurchaseJsonException,
        IAPLebiPurchaseNetworkError,
        IAPLebiRestoreNetworkError,
        IAPLebiVerifyOrderJsonException,
        IAPLebiVerifyOrderNetworkError,
        IAPMarketNotSupportedAPI,
        IAPNeedLogin,
        IAPNeedRestore,
        IAPNeedShopInitialize,
        IAPNetworkError,
        IAPNotInitialize,
        IAPNotSelectedMarket,
        IAPNotSupportedMarket,
        IAPNothingToRestore,
        IAPPlayStorePending,
        IAPPlayStoreQueryInventoryFail,
        IAPPlayStoreSetupFail,
        IAPPromoCodeAlreadyUsed,
        IAPPromoCodeMatchMultiMarketPID,
        IAPPromoCodeNotMatchMarketPID,
        IAPPurchaseParamJsonException,
        IAPServerDefaultError,
        IAPShopInfoParamJsonException,
        IAPV4CancelMarketSelect,
        IAPV4CancelPayment,
        IAPV4EmptyMarketList,
        IAPV4EmptyMarketURL,
        IAPV4EmptyParamMarketPID,
        IAPV4EmptyProductList,
        IAPV4FailMarketConnect,
        IAPV4FailPayment,
        IAPV4FailToRestore,
        IAPV4FinishMarketPidEmpty,
        IAPV4InProgressMarketConnect,
        IAPV4InProgressMarketSelect,
        IAPV4InProgressPurchasing,
        IAPV4InProgressRestoring,
        IAPV4LebiBalanceNetworkError,
        IAPV4LebiBalanceParamJsonException,
        IAPV4LebiCancel,
        IAPV4LebiFinishFail,
        IAPV4LebiInitializeJsonException,
        IAPV4LebiInitializeNetworkError,
        IAPV4LebiInternalRequestException,
        IAPV4LebiPostException,
        IAPV4LebiPurchaseJsonException,
        IAPV4LebiPurchaseNetworkError,
        IAPV4LebiRestoreNetworkError,
        IAPV4LebiVerifyOrderJsonException,
        IAPV4LebiVerifyOrderNetworkError,
        IAPV4MarketNotSupportedAPI,
        IAPV4NeedMarketConnect,
        IAPV4NeedRestore,
        IAPV4NeedSignIn,
        IAPV4NetworkError,
        IAPV4NotInitialize,
        IAPV4NotSupportedMarket,
        IAPV4NothingToRestore,
        IAPV4OneStoreError,
        IAPV4OneStoreFailPayment,
        IAPV4OneStoreFinishFail,
        IAPV4OneStoreInvalidResponseData,
        IAPV4OneStoreNeedSignIn,
        IAPV4OneStoreNetworkError,
        IAPV4OneStoreProductNotExist,
        IAPV4OneStoreResponseError,
        IAPV4PlayStoreFinishFail,
        IAPV4PlayStorePending,
        IAPV4PlayStoreQueryInventoryFail,
        IAPV4PlayStoreSetupFail,
        IAPV4ProductInfoJsonException,
        IAPV4ProductNotExist,
        IAPV4PromoteMarketPidEmpty,
        IAPV4PurchaseParamJsonException,
        IAPV4ResponseError,
        IAPV4ServerResponseError,
        MatchMakingResponseError,
        /**
         * A separate constant whose value is its position in this list, not 0; whether a result
         * built with it is a success still depends only on the error code passed alongside it.
         */
        NO_ERROR,
        PlatformHelperEmptyPermissions,
        PlatformHelperOSVersionNotSupported,
        PromotionAlreadyShowing,
        PromotionInvalidResponseData,
        PromotionNetworkError,
        PromotionNotInitialized,
        PromotionServerResponseError,
        PromotionShareFailed,
        PromotionShowDialogFail,
        PushAgeGateUnder13,
        PushInvalidParamLocalPush,
        PushInvalidParamRemotePush,
        PushNotInitialized,
        RealNameVerification,
        RefundUser,
        SocialCancelConnect,
        SocialCancelGetPictureFromGallery,
        SocialCancelSharePhoto,
        SocialFacebookCancelGetProfile,
        SocialFacebookResponseFailGetProfile,
        SocialGoogleCancelConnect,
        SocialGoogleResponseFailConnect,
        SocialHIVEInvalidParam,
        SocialHIVEInvalidParamGetProfiles,
        SocialHIVEInvalidParamSendInvitationMessage,
        SocialHIVEInvalidParamSendMessage,
        SocialHIVEInvalidSession,
        SocialHIVENetworkErrorDeviceRegistered,
        SocialHIVENetworkErrorFriendsReceiveList,
        SocialHIVENetworkErrorFriendsRejectRequest,
        SocialHIVENetworkErrorFriendsRequest,
        SocialHIVENetworkErrorGetFriends,
        SocialHIVENetworkErrorGuestAuth,
        SocialHIVENetworkErrorGuestGenerate,
        SocialHIVENetworkErrorGuestKey,
        SocialHIVENetworkErrorGuestLogin,
        SocialHIVENetworkErrorGuestStatusSaveData,
        SocialHIVENetworkErrorMessageNotiCount,
        SocialHIVENetworkErrorSaveDataDelete,
        SocialHIVENetworkErrorSaveDataDownload,
        SocialHIVENetworkErrorSaveDataUpload,
        SocialHIVENetworkErrorSendInvitationMessage,
        SocialHIVENetworkErrorSendMessage,
        SocialHIVENetworkErrorUploadImage,
        SocialHIVENetworkErrorUserMeNotification,
        SocialHIVENetworkErrorWallWrite,
        SocialHIVENotInitialized,
        SocialHIVEResponseFail,
        SocialHIVEResponseFailGetBadgeInfo,
        SocialHIVEResponseFailGetFriends,
        SocialHIVEResponseFailGetMyProfile,
        SocialHIVEResponseFailGetPictureFromCamera,
        SocialHIVEResponseFailGetPictureFromChooser,
        SocialHIVEResponseFailGetPictureFromGallery,
        SocialHIVEResponseFailGetProfiles,
        SocialHIVEResponseFailSendMessage,
        SocialHIVEResponseFailSetMyProfile,
        SocialHIVESocialDialogClosed,
        SocialInvalidParam,
        SocialNeedSignIn,
        SocialProviderNotInitialized,
        SocialResponseFailConnect,
        SocialResponseFailDismissDialog,
        SocialResponseFailGetPictureFromGallery,
        SocialResponseFailSharePhoto,
        UserEngagementAlreadySetReady,
        UserEngagementEmptyCouponId,
        UserEngagementEmptyMarketPid,
        UserEngagementListenerNotRegistered,
        UserEngagementNotLogined,
        UserEngagementResponseFail;

        /**
         * Taken from ordinal(), so each value is the constant's zero-based position in declaration
         * order: Success is 0, AuthCanceled 1, AuthHIVESocialLoginCancelled 2. Adding, removing or
         * reordering constants renumbers every later one and so changes what value reports for
         * them.
         */
        public final int value = ordinal();
    }

    /**
     * Fixed at construction and without a setter, so a result cannot switch between success and
     * failure later; isSuccess, isFailure and the JSON form all derive from it.
     */
    private final int errorCode;
    /**
     * Unlike the error code, it can be replaced through setCode, which also changes what needExit,
     * toJson and toString report.
     */
    private Code code;
    /**
     * The constructor turns a null message into an empty string, but setMessage stores whatever it
     * is given, null included.
     */
    private String message;
    /**
     * An optional payload set only through the four-argument constructor; toJson and toString
     * leave it out.
     */
    private final Object data;

    /**
     * A success with Code.Success, an empty message and no data.
     */
    public ResultAPI() {
        this(SUCCESS, Code.Success, null, null);
    }

    /**
     * Leaves the message empty and data null; the error code the caller passes decides success,
     * not the Code.
     */
    public ResultAPI(int errorCode, Code code) {
        this(errorCode, code, null, null);
    }

    public ResultAPI(int errorCode, Code code, String message) {
        this(errorCode, code, message, null);
    }

    /** Without an error code, Success gives SUCCESS and any other code UNDEFINED. */
    public ResultAPI(Code code, String message) {
        this(code == Code.Success ? SUCCESS : UNDEFINED, code, message, null);
    }

    /**
     * Every other constructor ends here. The null check on message is what gives getMessage,
     * toJson and toString a non-null string right after construction; the Code is stored as given.
     */
    public ResultAPI(int errorCode, Code code, String message, Object data) {
        this.errorCode = errorCode;
        this.code = code;
        this.message = message == null ? "" : message;
        this.data = data;
    }

    public int getErrorCode() { return errorCode; }

    public Code getCode() { return code; }

    /**
     * Replaces only the Code; the error code, and so isSuccess, stays as it was.
     */
    public void setCode(Code code) { this.code = code; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    /**
     * Another name for getMessage: both return the same field, so an empty string means no message
     * was given, and a success still returns the message it was built with.
     */
    public String getErrorMessage() { return message; }

    /**
     * Checks only the error code: new ResultAPI(ResultAPI.SUCCESS, Code.NO_ERROR) is a success,
     * while new ResultAPI(ResultAPI.ERROR, Code.Success) is not.
     */
    public boolean isSuccess() { return errorCode == SUCCESS; }

    public boolean isFailure() { return !isSuccess(); }

    /** The results after which the game must close: the codes named ..._DoExit. */
    public boolean needExit() { return code.name().endsWith("_DoExit"); }

    /**
     * Builds a new JSONObject with four keys: isSuccess as a boolean, errorCode as an int, code as
     * the constant's name (for example "IAPFailPayment"), and message. org.json drops a key whose
     * value is null, so a message set to null through setMessage leaves the message key out; data
     * is never included.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("isSuccess", isSuccess()).put("errorCode", errorCode)
                .put("code", code.name()).put("message", message);
    }

    @Override
    public String toString() {
        // Uses the enum's name for code and leaves out data; for example ResultAPI(errorCode=-4,
        // code=AuthV4NetworkError, message=timeout).
        return "ResultAPI(errorCode=" + errorCode + ", code=" + code + ", message=" + message + ")";
    }
}
