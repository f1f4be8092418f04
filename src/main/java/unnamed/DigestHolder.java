/*
 * Creates one shared MessageDigest when the class first loads and tags its logs with KeyHasher's
 * simple name.
 */
package unnamed;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DigestHolder {
    public static final String TAG = KeyHasher.class.getSimpleName();
    public static final MessageDigest messageDigest;

    static {
        MessageDigest messageDigest2;
        try {
            messageDigest2 = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            String str = TAG;
            if (Log.isLoggable(str, 3)) {
                Log.d(str, "Error while instantiating messageDigest", e);
            }
            messageDigest2 = null;
        }
        messageDigest = messageDigest2;
    }
}
