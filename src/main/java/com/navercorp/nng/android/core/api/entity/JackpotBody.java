/*
 * Bundles one client map and a list of event maps into a single body. Both constructors make sure
 * the first event carries an "extra" map, adding an empty one if it has none. More events can be
 * appended later, and isEmpty tells whether the body is missing either part.
 */
package com.navercorp.nng.android.core.api.entity;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class JackpotBody {

    Map<String, Object> client;
    List<Map<String, Object>> events;

    public JackpotBody(Map<String, Object> client, Map<String, Object> event) {
        this.client = client;
        // A field is still null when the constructor runs, so this branch always creates the list.
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(event);
        init();
    }

    public JackpotBody(Map<String, Object> client, List<Map<String, Object>> events) {
        this.client = client;
        this.events = events;
        init();
    }

    private void init() {
        // Only the first event gets this key. Events added later through addEvents are left as
        // given.
        if (events.size() > 0 && !events.get(0).containsKey("extra")) {
            events.get(0).put("extra", new HashMap<String, Object>());
        }
    }

    public void setClient(Map<String, Object> client) {
        this.client = client;
    }

    public void addEvents(Map<String, Object> event) {
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(event);
    }

    public boolean isEmpty() {
        // True if client is null, if events is null, or if the list has no entries.
        return !(client != null && events != null && events.size() != 0);
    }
}
