/*
 * Declares the callbacks that tie an ad described by a JSONObject to Android views: binding and
 * unbinding a container, binding web, native and template views with listeners, forwarding clicks
 * on native and web views, and refreshing a bound view.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

public interface AdViewBinder {

  void bindView(JSONObject adView, View container, Object objects);

  void unbindView(JSONObject adView, View container, Object objects);

  void bindWebView(JSONObject adView, WebView webView, JsonListener listener, Object object);
  void bindNativeView(JSONObject adView, View nativeView, JsonListener listener, Object object);

  void bindTemplateView(JSONObject adView, View templateView, ViewListener listener, Object object);

  void clickView(JSONObject adView, View nativeView, Object object);

  void clickWebView(JSONObject adView, WebView nativeView, Object object);

  void updateView(JSONObject adView, View nativeView, Object object);

}
