/*
 * Error callback that receives the player wrapper, the MediaPlayer, and its what and extra codes.
 */
package unnamed;

import android.media.MediaPlayer;

public interface MediaPlayerErrorListener {
   boolean onError(PlayerWrapper player, MediaPlayer mediaPlayer, int what, int extra);
}
