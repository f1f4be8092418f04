/*
 * Wraps another MediaPlayerListener and moves each media event onto the UI thread by posting a
 * MediaPlayerCompletionTask that carries this wrapper, the source and the player.
 */
package unnamed;

import android.media.MediaPlayer;

public final class MediaPlayerListenerDelegate implements MediaPlayerListener {
    public final MediaPlayerListener delegate;

    public MediaPlayerListenerDelegate(MediaPlayerListener mediaPlayerListener) {
        this.delegate = mediaPlayerListener;
    }

    @Override
    public final void onMediaEvent(PlayerEventSource source, MediaPlayer mediaPlayer) {
        UiThread.post(new MediaPlayerCompletionTask(this, source, mediaPlayer));
    }
}
