/*
 * On refresh, looks up a KeyFilter in the current configuration snapshot under a decrypted key. If
 * that filter accepts this refresher's key, it enables the owner's settings store.
 */
package unnamed;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class ConfigRefresher implements RefreshCallback {
    public final DataSource owner;
    public final String key;

    public ConfigRefresher(DataSource dataSource, String str) {
        this.owner = dataSource;
        this.key = str;
    }

    @Override
    public final void onRefresh() {
        KeyFilter keyFilter;
        ConfigSnapshot snapshot = ConfigRegistry.current();
        String decrypt = StringFog.decrypt("", "");
        // A null decrypted key means no lookup takes place and nothing changes.
        if (decrypt != null) {
            keyFilter = (KeyFilter) snapshot.entries().get(decrypt);
        } else {
            keyFilter = null;
        }
        // A missing entry or a non-matching key leaves the settings untouched; this path never
        // disables them.
        if (keyFilter != null && keyFilter.matches(this.key)) {
            SettingsStore settings = this.owner.settings;
            String str = SettingsStore.NAME;
            settings.setEnabled(true);
        }
    }
}
