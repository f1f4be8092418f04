/*
 * Optional callback for named app events; its default only rejects a null name.
 */
package unnamed;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public interface AppEventListener {
    default void onAppEvent(String name, String data) {
		name.getClass();
    }
}
