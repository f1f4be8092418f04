/*
 * Channel handler that treats the first list element as a VideoAd and returns its media file.
 */
package unnamed;

import com.yandex.mobile.ads.video.playback.model.VideoAd;

import java.util.ArrayList;

public final class MediaFileHandler implements ChannelHandler {
    @Override
    public Object handle(ArrayList arrayList, AdLaunchHelper adLaunchHelper) {
        return ((VideoAd) arrayList.get(0)).getMediaFile();
    }
}
