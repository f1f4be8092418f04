/*
 * Subclass of zza that only keeps a reference to a GamesResultHolder.
 */
package unnamed;

import com.google.android.gms.games.internal.zza;

public class GamesStateHolder extends zza {

    public final GamesResultHolder holder;

    public GamesStateHolder(GamesResultHolder holder) {
        this.holder = holder;
    }
}
