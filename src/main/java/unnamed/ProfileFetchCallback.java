package unnamed;

import androidx.collection.ArrayMap;

import com.galvivo.ResultAPI;
import com.galvivo.SocialHive;
import com.galvivo.protocol.socialapi.UsersInfo;
import com.galvivo.social.SocialHiveImpl;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;

/**
 * Captures a profile listener, an ArrayMap and a user list, so that a three-argument result
 * callback can pass all six values to SocialHiveImpl.e and return its result.
 */
public final class ProfileFetchCallback implements Function3 {
    public final SocialHive.ProfileListener listener;
    public final ArrayMap cache;
    public final ArrayList users;

    public ProfileFetchCallback(ArrayMap arrayMap, ArrayList arrayList, SocialHive.ProfileListener profileListener) {
        this.listener = profileListener;
        this.cache = arrayMap;
        this.users = arrayList;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // The callback arguments must be a ResultAPI, a UsersInfo and an ArrayList, in that order,
        // or the casts throw ClassCastException.
        return SocialHiveImpl.e(this.listener, this.cache, this.users, (ResultAPI) obj, (UsersInfo) obj2, (ArrayList) obj3);
    }
}
