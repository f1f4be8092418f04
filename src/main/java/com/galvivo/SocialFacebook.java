/*
 * Exposes Facebook social features (friend and own profiles, login state, posting a content URL,
 * sending messages and invitation dialogs) as static calls over the Facebook instance of the
 * provider adapter. Each call logs its arguments and fetches the adapter for the FACEBOOK provider
 * type. It then hands the adapter a listener that relays the adapter's result to the caller's
 * listener. Profile results are copied field by field from the adapter's profile type into
 * ProfileFacebook. The return log is written as soon as the adapter call hands back control, so it
 * does not mark when the caller's listener fires.
 */
package com.galvivo;

import androidx.annotation.NonNull;

import com.galvivo.base.DataModel;
import com.galvivo.logger.LoggerImpl;
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter;

import java.util.ArrayList;
import java.util.List;

public class SocialFacebook {
    public final static String  TAG = "SocialFacebook";


    public interface SocialRequestListener {
        void onComplete(ResultAPI result, String msg );
    }

    /**
     * Message input for sendMessageFacebook and showInvitationDialog, whose fields are passed to
     * the adapter's message type in the order recipients, dialogTitle, message, data.
     */
    public static class SocialFacebookMessage extends DataModel {
        public String[] recipients;
        public String dialogTitle;
        public String message;
        public String data;
    }

    public static class ProfileFacebook extends DataModel {
        public String uid;
        public String email;
        public String username;
        public String profileImageUrl;
        /**
         * Every field starts as an empty string; the profile conversions then overwrite all four
         * with whatever the adapter's getters return.
         */
        public ProfileFacebook(){
            uid           = "";
            email         = "";
            username      = "";
            profileImageUrl = "";
        }
    }

    /**
     * Requests friend profiles from the adapter and delivers them to the listener as
     * ProfileFacebook objects, paired with the adapter's ResultAPI.
     */
    public static void getFriends(final ProfileListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        SocialV4ProviderAdapter socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        socialV4Provider.getFacebookFriends(new SocialV4ProviderAdapter.SocialV4FacebookProfileListener() {
            @Override
            public void onProfile(@NonNull ResultAPI result, @NonNull ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile> facebookSocialV4Profiles) {
                List<ProfileFacebook> profiles = new ArrayList<>();
                ProfileFacebook profile;
                // Copies each adapter profile in index order, so two adapter entries yield a
                // two-element list in the same order; an empty adapter list yields an empty list,
                // never null.
                for (int i = 0; i < facebookSocialV4Profiles.size(); i++) {
                    profile = new ProfileFacebook();
                    profile.uid = facebookSocialV4Profiles.get(i).getUid();
                    profile.profileImageUrl = facebookSocialV4Profiles.get(i).getProfileImageUrl();
                    profile.email = facebookSocialV4Profiles.get(i).getEmail();
                    profile.username = facebookSocialV4Profiles.get(i).getUsername();
                    profiles.add(profile);
                }
                // Forwards the adapter's result unchanged alongside the converted list, once per
                // adapter callback.
                listener.onProfile(result, profiles);
            }
        });
        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }

    /**
     * Uses the same conversion as getFriends but for the signed-in user's profile, which still
     * reaches the listener as a list.
     */
    public static void getMyProfile(final ProfileListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        SocialV4ProviderAdapter socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        socialV4Provider.getMyFacebookProfile(new SocialV4ProviderAdapter.SocialV4FacebookProfileListener() {
            @Override
            public void onProfile(@NonNull ResultAPI result, @NonNull ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile> facebookSocialV4Profiles) {
                List<ProfileFacebook> profiles = new ArrayList<>();
                ProfileFacebook profile;
                for (int i = 0; i < facebookSocialV4Profiles.size(); i++) {
                    profile = new ProfileFacebook();
                    profile.uid = facebookSocialV4Profiles.get(i).getUid();
                    profile.profileImageUrl = facebookSocialV4Profiles.get(i).getProfileImageUrl();
                    profile.email = facebookSocialV4Profiles.get(i).getEmail();
                    profile.username = facebookSocialV4Profiles.get(i).getUsername();
                    profiles.add(profile);
                }
                listener.onProfile(result, profiles);
            }
        });
        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }

    /**
     * Returns a boolean directly instead of through a listener, and treats a missing adapter
     * instance as logged out.
     */
    public static boolean isLogin() {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, "");
        SocialV4ProviderAdapter socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        // The null test short-circuits, so isLogin on the adapter is only called when an instance
        // exists.
        boolean isLogin = socialV4Provider != null && socialV4Provider.isLogin();
        LoggerImpl.INSTANCE.apiReturnLog(TAG, isLogin + "");
        return isLogin;
    }

    /**
     * Posts the given content URL through the adapter; the caller's listener receives only the
     * ResultAPI.
     */
    public static void postFacebookWithContentURL(String contentURL, final PostFacebookListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        SocialV4ProviderAdapter socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        socialV4Provider.postFacebookWithContentURL(contentURL, new SocialV4ProviderAdapter.PostFacebookListener() {
            @Override
            public void onPostFacebook(@NonNull ResultAPI result) {
                listener.onPostFacebook(result);
            }
        });
        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }

    public static void sendMessageFacebook(SocialFacebookMessage socialFacebookMessage, final SendMessageFacebookListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        // The fields of socialFacebookMessage are read directly, so the argument itself must be
        // non-null before any adapter work starts.
        SocialV4ProviderAdapter.SocialV4FacebookMessage facebookSocialV4Message = new SocialV4ProviderAdapter.SocialV4FacebookMessage(socialFacebookMessage.recipients, socialFacebookMessage.dialogTitle, socialFacebookMessage.message, socialFacebookMessage.data);
        SocialV4ProviderAdapter socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        socialV4Provider.sendMessageFacebook(facebookSocialV4Message, new SocialV4ProviderAdapter.SendMessageFacebookListener() {
            @Override
            public void onSendMessageFacebook(@NonNull ResultAPI result) {
                listener.onSendMessageFacebook(result);
            }
        });
        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }

    /**
     * Opens the adapter's invitation dialog with the converted message and relays both the result
     * and the adapter's invitable friend list unchanged.
     */
    public static void showInvitationDialog(SocialFacebookMessage socialFacebookMessage, final ShowInvitationDialogListener listener) {
        LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener));
        SocialV4ProviderAdapter.SocialV4FacebookMessage facebookSocialV4Message = new SocialV4ProviderAdapter.SocialV4FacebookMessage(socialFacebookMessage.recipients, socialFacebookMessage.dialogTitle, socialFacebookMessage.message, socialFacebookMessage.data);
        SocialV4ProviderAdapter socialV4Provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
        socialV4Provider.showInvitationDialog(facebookSocialV4Message, new SocialV4ProviderAdapter.ShowInvitationDialogListener() {
            @Override
            public void onShowInvitationDialog(@NonNull ResultAPI result, @NonNull List<String> invitableFriends) {
                listener.onShowInvitationDialog(result, invitableFriends);
            }
        });
        LoggerImpl.INSTANCE.apiReturnLog(TAG, "");
    }

    /**
     * Shared callback type for getFriends and getMyProfile, both of which always supply a non-null
     * list.
     */
    public interface ProfileListener {
        void onProfile(ResultAPI result, List<ProfileFacebook> profiles);
    }

    public interface PostFacebookListener {
        void onPostFacebook(ResultAPI result);
    }

    public interface SendMessageFacebookListener {
        void onSendMessageFacebook(ResultAPI result);
    }

    public interface ShowInvitationDialogListener {
        void onShowInvitationDialog(ResultAPI result, List<String> invitableFriends);
    }
}
