/*
 * Adapters that unpack arguments from an ArrayList by position, casting each through castAt to the
 * expected type. They forward the arguments to JsonUtils copy or merge, or store a copied object
 * on a JsonHolder.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;

import org.json.JSONObject;

public final class JsonMethods extends AdUtils {
    static {
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
        StringFog.decrypt("", "");
    }

    public static JSONObject copyJson(final ArrayList arrayList) {
        final JSONObject jsonObject = (JSONObject) castAt(arrayList, 0, JSONObject.class);
        // The flag is true when there is no second element. With two or more elements it is read
        // from index 1.
        final boolean b = arrayList.size() <= 1 || ((Boolean) castAt(arrayList, 1, Boolean.class)).booleanValue();
        return JsonUtils.copy(jsonObject, b);
    }

    public static void mergeJson(final ArrayList arrayList) {
        final JSONObject jsonObject = (JSONObject) castAt(arrayList, 0, JSONObject.class);
        final JSONObject jsonObject2 = (JSONObject) castAt(arrayList, 1, JSONObject.class);
        final int size = arrayList.size();
        boolean b = true;
        // The merge flag stays true unless a third element is present at index 2.
        if (size > 2) {
            b = ((Boolean) castAt(arrayList, 2, Boolean.class)).booleanValue();
        }
        JsonUtils.merge(jsonObject, jsonObject2, b);
    }

    public static void setJsonField(final JsonHolder holder, final ArrayList arrayList) {
        final JSONObject jsonObject = (JSONObject) castAt(arrayList, 0, JSONObject.class);
        // The getClass call throws a NullPointerException for a null holder before any copy is
        // made.
        holder.getClass();
        // Always passes true, unlike copyJson, where the flag is optional.
        holder.json = JsonUtils.copy(jsonObject, true);
    }
}
