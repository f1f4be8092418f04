/*
 * Wraps a PlayerCallback. Instead of calling the delegate in place, it bundles this listener, the
 * handle and the player into a ForwardedPlayerEvent and hands that to TaskRunner.execute.
 */
package unnamed;

import android.media.MediaPlayer;

public final class ForwardingPlayerListener implements PlayerCallback {
    public final PlayerCallback delegate;

    public ForwardingPlayerListener(PlayerCallback playerCallback) {
        this.delegate = playerCallback;
    }

    @Override
    public final void handle(PlayerHandle playerHandle, MediaPlayer mediaPlayer) {
        TaskRunner.execute(new ForwardedPlayerEvent(this, playerHandle, mediaPlayer));
    }
}
