/*
 * Task that, when executed, hands the stored listener and media player to the owner's delegate
 * through onMediaEvent.
 */
package unnamed;

import android.media.MediaPlayer;

public final class MediaPlayerCompletionTask extends BaseTask {

  public final PlayerHost owner;
  public final PlaybackListener listener;
  public final MediaPlayer player;

  public MediaPlayerCompletionTask(PlayerHost h, PlaybackListener k, MediaPlayer mediaPlayer) {
    super();
    this.owner = h;
    this.listener = k;
    this.player = mediaPlayer;
  }

  @Override
  public final void execute() {
    // The delegate is read when execute runs, not at construction.
    owner.delegate.onMediaEvent(listener, player);
  }
}
