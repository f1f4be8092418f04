package unnamed;

import android.graphics.SurfaceTexture;

/**
 * The interface of video player.
 */
public interface PlaybackController {
    /**
     * A listener for monitoring player size change.
     */
    public interface SizeListener {
        /**
         * Called when the player size changes.
         * @param width the current width of the player
         * @param height the current height of the player
         */
        void onSizeChanged(int width, int height);
    }

    /**
     * A listener for monitoring player playback progress changes.
     */
    public interface ProgressListener {
        /**
         * Called when the progress is updated.
         */
        void onUpdate();

        /**
         * Called when the player playback progress changes.
         *
         * @param position the current playback position
         * @param duration the total duration
         */
        void onUpdate(long position, long duration);

        /**
         * Called when the player's buffering progress changes.
         *
         * @param position the current playback position
         * @param bufferedPercent the current buffering percentage
         */
        void onUpdate(long position, int bufferedPercent);

        /**
         * Called when the player is complete.
         */
        void onComplete();

        /**
         * Called when the player playback completes.
         *
         * @param duration the total duration
         * @param quality the quality
         */
        void onComplete(long duration, int quality);
    }

    /**
     * The listener for receiving the player states.
     */
    public interface StateListener {
        /**
         * Called when the player playback starts or resumes.
         */
        void onStart();

        /**
         * Called when the player playback pauses.
         */
        void onPause();

        /**
         * Called when the player enters a buffering state.
         */
        void onBuffering();

        /**
         * Called when the player playback ends.
         */
        void onEnd();

        /**
         * Called when the player playback time changes.
         *
         * @param position the current playback position
         * @param duration the total duration
         */
        void onTimeChanged(long position, long duration);
    }

    /**
     * Listening to the player's flag change.
     */
    public interface FlagListener {
        /**
         * Called when a certain key flag changes.
         *
         * @param value the new value of the flag
         */
        void onFlagChanged(boolean value);
    }

    /**
     * Get the player source
     */
    PlayerSource getSource();

    /**
     * Get the player output
     */
    PlayerOutput getOutput();

    /**
     * Returns the current position of the player
     */
    long getPosition();

    /**
     * Returns the total duration of the media.
     */
    long getDuration();

    /**
     * Returns the current buffered percentage.
     */
    int getBufferedPercent();

    /**
     * Returns the quality of the currently playing media.
     */
    int getQuality();

    /**
     * Check if the player is currently playing.
     */
    boolean isPlaying();

    /**
     * Returns the current buffered playback position.
     */
    long getBufferedPosition();

    /**
     * Check if the player is buffering.
     */
    boolean isBuffering();

    /**
     * Check if the player is prepared.
     */
    boolean isPrepared();

    /**
     * Seeks to a specific playback position.
     *
     * @param position the target playback position
     */
    void seekTo(long position);

    /**
     * Starts or resumes playback.
     */
    void start();

    /**
     * Pauses the playback.
     */
    void pause();

    /**
     * Stops the playback.
     */
    void stop();

    /**
     * Resets the player.
     */
    void reset();

    /**
     * Releases the player.
     */
    void close();

    /**
     * Sets the video surface texture.
     *
     * @param surface the {@link SurfaceTexture} to render video frames
     */
    void setSurfaceTexture(SurfaceTexture surface);

    /**
     * Sets the player's volume.
     *
     * @param volume the volume level
     */
    boolean setVolume(float volume);

    /**
     * Sets the player's progress listener.
     *
     * @param listener the {@link ProgressListener} to receive progress updates
     */
    void setProgressListener(ProgressListener listener);

    /**
     * Sets a specific playback track.
     *
     * @param track the target track
     */
    boolean setTrack(MediaTrack track);

    /**
     * Sets a state flag to a specific value.
     *
     * @param value {@code true} if flag is on
     * @param key   the key of the flag
     */
    void setFlag(boolean value, String key);
}
