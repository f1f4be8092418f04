/*
 * Facebook calls from the social layer go through one shared instance, and two private helpers do
 * most of the work. launch opens a HiveUiActivity whose lifecycle creates a fresh CallbackManager
 * and shows a sign-in, share or game-request screen. When onActivityResult arrives, it hands the
 * result to that manager, which fires the registered FacebookCallback, and then finishes the
 * activity. graph sends a GET only when a live, unexpired token exists and passes the raw JSON or
 * the error to the listener; profiles parses that JSON into ProfileFacebook objects. The
 * permissions list is the only mutable state: setFacebookPermissions replaces it, and each later
 * connect signs in with it.
 */
package com.galvivo.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.galvivo.HiveActivity;
import com.galvivo.ResultAPI;
import com.galvivo.SocialFacebook;
import com.galvivo.ui.HiveUiActivity;
import com.galvivo.ui.OnActivityLifecycle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The Facebook side of the social services, over the Facebook SDK: sign-in with the permissions
 * the game asked for, the user's profile and friends through the Graph API, link sharing and game
 * requests (invitations, messages). Screens run in a HiveUiActivity that hands their results back.
 */
public class SocialFacebookImpl {
    /**
     * Created lazily by getInstance; static helpers such as isLogin go through it too.
     */
    private static SocialFacebookImpl instance;
    /**
     * Read permissions handed to each sign-in; it starts as public_profile alone and is replaced
     * whole, not merged, by setFacebookPermissions.
     */
    private List<String> permissions = new ArrayList<>(Arrays.asList("public_profile"));

    /**
     * synchronized so that two threads calling at once still share one instance.
     */
    public static synchronized SocialFacebookImpl getInstance() {
        if (instance == null) instance = new SocialFacebookImpl();
        return instance;
    }

    public static boolean isLogin() {
        return getInstance().isConnected();
    }

    /**
     * Returns an empty string, not null, when there is no current token; an expired token is still
     * returned as it is, since expiry is not checked here.
     */
    public String getAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? "" : token.getToken();
    }

    /**
     * Empty until the Facebook SDK is initialized, because the application id is read only after
     * that check.
     */
    public String getApplicationId() {
        return FacebookSdk.isInitialized() ? FacebookSdk.getApplicationId() : "";
    }

    /**
     * Connected means a current token that has not expired; sessionResult, graph and getMyProfile
     * all rest on this test.
     */
    public boolean isConnected() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    /**
     * Signs out locally through LoginManager; logout wraps this and reports success without
     * waiting for anything.
     */
    public void disconnect() {
        LoginManager.getInstance().logOut();
    }

    /** Runs a Facebook screen in a HiveUiActivity; the activity ends with the screen's result. */
    private interface Screen {
        void show(Activity activity, CallbackManager callbackManager);
    }

    /**
     * Screens start from the most recent game activity, and the screen's show runs only once the
     * hosting activity is created.
     */
    private void launch(final Screen screen) {
        HiveUiActivity.Companion.launch(HiveActivity.INSTANCE.getRecentActivity(), new OnActivityLifecycle() {
            // Made once per launch and shared by show and onActivityResult, which is how a
            // screen's FacebookCallback gets its answer.
            final CallbackManager callbackManager = CallbackManager.Factory.create();

            @Override
            public void onCreate(Activity activity, Bundle savedInstanceState) {
                super.onCreate(activity, savedInstanceState);
                screen.show(activity, callbackManager);
            }

            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                super.onActivityResult(activity, requestCode, resultCode, data);
                // Routing the result into the manager makes the Facebook SDK call the callback
                // registered in show; without this step no listener would hear back.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                // The hosting activity closes after the first result it receives.
                activity.finish();
            }
        });
    }

    /**
     * The callback is registered before the login starts, so the result coming back through
     * onActivityResult has a receiver; the permissions field is read when the screen opens, so the
     * latest setFacebookPermissions applies.
     */
    public void connect(final FacebookCallback<LoginResult> callback) {
        launch((activity, callbackManager) -> {
            LoginManager.getInstance().registerCallback(callbackManager, callback);
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        });
    }

    /**
     * Success passes the new token string, while cancel and error pass an empty string. The 0
     * returned only means the screen was launched; the outcome comes later through the listener.
     */
    public int requestConnect(final SocialFacebook.SocialRequestListener listener) {
        connect(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                listener.onComplete(new ResultAPI(), result.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                listener.onComplete(new ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelConnect), "");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onComplete(new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, error.getMessage()), "");
            }
        });
        return 0;
    }

    /**
     * Shared by the status calls and graph: a plain success when connected, otherwise
     * INVALID_SESSION with a fixed message.
     */
    private ResultAPI sessionResult() {
        return isConnected() ? new ResultAPI()
                : new ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.SocialResponseFailConnect, "Facebook is not connected");
    }

    /**
     * Answers at once from the current token without any network call; the token is empty when
     * none exists.
     */
    public int isAuthorized(SocialFacebook.SocialRequestListener listener) {
        listener.onComplete(sessionResult(), getAccessToken());
        return 0;
    }

    /**
     * Gives the same answer as isAuthorized; no token refresh is requested.
     */
    public int requestUserTokenWithResponseCallback(SocialFacebook.SocialRequestListener listener) {
        listener.onComplete(sessionResult(), getAccessToken());
        return 0;
    }

    /**
     * Reports success right after signing out; there is no failure path.
     */
    public int logout(SocialFacebook.SocialRequestListener listener) {
        disconnect();
        listener.onComplete(new ResultAPI(), "");
        return 0;
    }

    /** The game's read permissions ({"permissions":[...]}) for the next sign-in. */
    public int setFacebookPermissions(JSONObject json, SocialFacebook.SocialRequestListener listener) {
        // A null json, or a permissions entry that is missing or not an array, counts as invalid
        // and leaves the current permissions untouched.
        JSONArray array = json == null ? null : json.optJSONArray("permissions");
        if (array == null) {
            listener.onComplete(new ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.SocialInvalidParam), "");
            return -1;
        }
        List<String> list = new ArrayList<>();
        // optString turns each entry into text; for example ["email","user_friends"] gives those
        // two names, and a non-string element is kept as its string form.
        for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
        // Used from the next connect on; a session that is already open is not changed here.
        permissions = list;
        listener.onComplete(new ResultAPI(), "");
        return 0;
    }

    /** Asks the Graph API for path with params (strings) and answers the raw JSON. */
    private void graph(String path, JSONObject params, final SocialFacebook.SocialRequestListener listener) {
        // Without a live session, the listener gets the INVALID_SESSION result and an empty
        // string, and no request is made.
        if (!isConnected()) {
            listener.onComplete(sessionResult(), "");
            return;
        }
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each value is sent as a string. The path key is skipped because queryWithParams
                // uses it to pick the endpoint, not as a query parameter; for example
                // {"path":"/me","fields":"id"} sends only fields=id.
                if (!"path".equals(key)) bundle.putString(key, params.optString(key));
            }
        }
        // Runs asynchronously as a GET; the callback passes either the error message with an empty
        // string or a success with the raw response text.
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, bundle, HttpMethod.GET, response -> {
            if (response.getError() != null) {
                listener.onComplete(new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, response.getError().getErrorMessage()), "");
            } else {
                listener.onComplete(new ResultAPI(), response.getRawResponse());
            }
        }).executeAsync();
    }

    public int requestUserProfileImage(JSONObject params, SocialFacebook.SocialRequestListener listener) {
        // The target defaults to me when params is null or has no id; other keys in params are not
        // forwarded.
        String id = params == null ? "me" : params.optString("id", "me");
        JSONObject query = new JSONObject();
        try {
            // redirect=false asks the Graph API for JSON that describes the picture, instead of a
            // redirect to the image itself.
            query.put("redirect", "false");
        } catch (Exception ignored) {
        }
        graph("/" + id + "/picture", query, listener);
        return 0;
    }

    public int requestReceivedInvite(JSONObject params, SocialFacebook.SocialRequestListener listener) {
        // Every key in params is forwarded as a query string.
        graph("/me/apprequests", params, listener);
        return 0;
    }

    public void requestInvitationList(SocialFacebook.SocialRequestListener listener) {
        graph("/me/invitable_friends", null, listener);
    }

    public void queryWithParams(JSONObject params, SocialFacebook.SocialRequestListener listener) {
        // The path key picks the endpoint and defaults to /me; the remaining keys become the
        // query.
        graph(params == null ? "/me" : params.optString("path", "/me"), params, listener);
    }

    public void sendBusinessModel(SocialFacebook.SocialRequestListener listener) {
        graph("/me/ids_for_business", null, listener);
    }

    /**
     * Missing fields come back as empty strings from optString; profileImageUrl is set only when
     * picture.data exists.
     */
    private static SocialFacebook.ProfileFacebook profile(JSONObject json) {
        SocialFacebook.ProfileFacebook profile = new SocialFacebook.ProfileFacebook();
        profile.uid = json.optString("id");
        profile.username = json.optString("name");
        profile.email = json.optString("email");
        JSONObject picture = json.optJSONObject("picture");
        JSONObject data = picture == null ? null : picture.optJSONObject("data");
        if (data != null) profile.profileImageUrl = data.optString("url");
        return profile;
    }

    /**
     * With single set, the body is parsed as one profile object; otherwise profiles are read from
     * its data array.
     */
    private void profiles(String path, final boolean single, final SocialFacebook.ProfileListener listener) {
        JSONObject fields = new JSONObject();
        try {
            // Asks for exactly the fields that profile() reads.
            fields.put("fields", "id,name,email,picture");
        } catch (Exception ignored) {
        }
        graph(path, fields, (result, raw) -> {
            List<SocialFacebook.ProfileFacebook> list = new ArrayList<>();
            if (result.isSuccess()) {
                try {
                    JSONObject json = new JSONObject(raw);
                    if (single) {
                        list.add(profile(json));
                    } else {
                        JSONArray array = json.optJSONArray("data");
                        // A missing data array yields an empty list, not an error.
                        for (int i = 0; array != null && i < array.length(); i++) list.add(profile(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    // A body that fails to parse turns the result into RESPONSE_FAIL, and the
                    // listener still gets any profiles collected before the failure.
                    result = new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, e.toString());
                }
            }
            // Reached on every path, so each call reports once; a failed graph result passes
            // through unchanged with an empty list.
            listener.onProfile(result, list);
        });
    }

    /** The user's profile; signs in first when no one is connected (the provider's login rests on it). */
    public void getMyProfile(final SocialFacebook.ProfileListener listener) {
        if (isConnected()) {
            profiles("/me", true, listener);
            return;
        }
        // When no one is connected, a sign-in screen opens first, and only a successful login goes
        // on to read /me; cancel and error report an empty list.
        connect(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                profiles("/me", true, listener);
            }

            @Override
            public void onCancel() {
                listener.onProfile(new ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialFacebookCancelGetProfile), new ArrayList<>());
            }

            @Override
            public void onError(FacebookException error) {
                listener.onProfile(new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialFacebookResponseFailGetProfile, error.getMessage()), new ArrayList<>());
            }
        });
    }

    public void getFriends(SocialFacebook.ProfileListener listener) {
        // Reads the data array of /me/friends without trying to sign in, so with no session the
        // listener gets INVALID_SESSION and an empty list.
        profiles("/me/friends", false, listener);
    }

    /**
     * contentURL goes through Uri.parse as given; the share result arrives through the hosting
     * activity's onActivityResult.
     */
    public void postFacebook(final String contentURL, final SocialFacebook.PostFacebookListener listener) {
        launch((activity, callbackManager) -> {
            ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onPostFacebook(new ResultAPI());
                }

                @Override
                public void onCancel() {
                    listener.onPostFacebook(new ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelSharePhoto));
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onPostFacebook(new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailSharePhoto, error.getMessage()));
                }
            });
            dialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(contentURL)).build());
        });
    }

    /** A game request to the message's recipients (or to friends the user picks). */
    private void gameRequest(SocialFacebook.SocialFacebookMessage message, final FacebookCallback<GameRequestDialog.Result> callback) {
        launch((activity, callbackManager) -> {
            GameRequestDialog dialog = new GameRequestDialog(activity);
            dialog.registerCallback(callbackManager, callback);
            GameRequestContent.Builder content = new GameRequestContent.Builder()
                    .setTitle(message.dialogTitle).setMessage(message.message).setData(message.data);
            // recipients is an array wrapped as a list; when it is null, the content is built
            // without recipients.
            if (message.recipients != null) content.setRecipients(Arrays.asList(message.recipients));
            dialog.show(content.build());
        });
    }

    public void sendMessageFacebook(SocialFacebook.SocialFacebookMessage message, final SocialFacebook.SendMessageFacebookListener listener) {
        // Only success or failure is passed on here; the recipient ids in the result are not used.
        gameRequest(message, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                listener.onSendMessageFacebook(new ResultAPI());
            }

            @Override
            public void onCancel() {
                listener.onSendMessageFacebook(new ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelConnect));
            }

            @Override
            public void onError(FacebookException error) {
                listener.onSendMessageFacebook(new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, error.getMessage()));
            }
        });
    }

    public void showInvitationDialog(SocialFacebook.SocialFacebookMessage message, final SocialFacebook.ShowInvitationDialogListener listener) {
        gameRequest(message, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // Unlike sendMessageFacebook, success passes on the ids the request went to;
                // cancel and error pass an empty list.
                listener.onShowInvitationDialog(new ResultAPI(), result.getRequestRecipients());
            }

            @Override
            public void onCancel() {
                listener.onShowInvitationDialog(new ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelConnect), new ArrayList<>());
            }

            @Override
            public void onError(FacebookException error) {
                listener.onShowInvitationDialog(new ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, error.getMessage()), new ArrayList<>());
            }
        });
    }
}
