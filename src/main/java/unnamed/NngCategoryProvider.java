/*
 * Fetches the writable categories of the configured lounge. It chooses between a logged-in request
 * and a plain one based on the tokens held in TokenStore. The LoungeConfig read at construction
 * supplies the lounge for every request.
 */
package unnamed;

import android.app.Activity;

import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService;

public final class NngCategoryProvider {
  public final LoungeConfig settings;

  public NngCategoryProvider() {
    // The LoungeConfig is captured once here, and later calls use that same instance.
    LoungeConfig loungeConfig = AppState.loungeConfig;

    this.settings = loungeConfig;
  }

  public final ApiCaller fetchCategory(Activity activity) {
    ApiClient.serviceCache.clear();
    NNGCommunityService.ApiService apiService =
        (NNGCommunityService.ApiService) ApiClient.createRetrofitService(NNGCommunityService.INSTANCE);

    String clientId = TokenStore.getClientId();

    LoginState loginState = LoginState.NEED_INIT;

    // Without both a client ID and a client secret, the state stays NEED_INIT. With them, an
    // access token gives OK, otherwise a refresh token gives NEED_REFRESH_TOKEN, otherwise
    // NEED_LOGIN.
    if (clientId != null && clientId.length() != 0) {
      String clientSecret = TokenStore.getClientSecret();
      if (clientSecret != null && clientSecret.length() != 0) {
        String accessToken = TokenStore.getAccessToken();
        String refreshToken = TokenStore.getRefreshToken();

        loginState =
            (accessToken != null && accessToken.length() != 0)
                ? LoginState.OK
            : (refreshToken != null && refreshToken.length() != 0)
                ? LoginState.NEED_REFRESH_TOKEN
            : LoginState.NEED_LOGIN;
      }
    }

    // Only OK uses the login endpoint. For example, with the client ID and secret set, an empty
    // access token and a refresh token present, the state is NEED_REFRESH_TOKEN, so the plain
    // request is made.
    boolean isLoggedIn = LoginState.OK == loginState;
    LoungeConfig loungeConfig = this.settings;

    if (isLoggedIn) {
      return apiService.getWritableCategoryWithLogin(loungeConfig.requireSetting().getLounge());
    }

    return apiService.getWritableCategory(loungeConfig.requireSetting().getLounge());
  }
}
