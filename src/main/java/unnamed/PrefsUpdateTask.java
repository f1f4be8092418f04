/*
 * Task that finds the JSON params for one ad entry in the owner's entries map, keyed by the
 * entry's info id, and sets two boolean flags on that object, one to false and one to true.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PrefsUpdateTask extends BaseTask {
    public final AdQualityState owner;
    public final AdEntry entry;

    public PrefsUpdateTask(AdQualityState state, AdEntry adEntry) {
        this.owner = state;
        this.entry = adEntry;
    }

    @Override
    public final void run() throws JSONException {
        AdQualityState owner = this.owner;

        String entityTag = AdQualityState.tag;
        HashMap entries;
        synchronized (owner) {
            entries = owner.entries;
        }
        JSONObject tempParams = (JSONObject) entries.get(this.entry.info.id);
        tempParams.put(StringFog.decrypt("", ""), false);
        tempParams.put(StringFog.decrypt("", ""), true);
    }
}
