/*
 * Raw Comparator over Formats whose ordering comes wholly from BaseTrackSelection.a. Elements that
 * are not Formats fail with a ClassCastException when compared.
 */
package unnamed;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.trackselection.BaseTrackSelection;

import java.util.Comparator;

// Compares two Formats through BaseTrackSelection.
public final class TrackFormatComparator implements Comparator {
    @Override
    public final int compare(final Object o1, final Object o2) {
        final Format format = (Format) o1;
        final Format format2 = (Format) o2;
        return BaseTrackSelection.a(format, format2);
    }
}
