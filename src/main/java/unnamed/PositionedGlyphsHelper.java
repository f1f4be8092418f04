/*
 * Static helper that returns the font of the first glyph in a PositionedGlyphs run.
 */
package unnamed;

import android.graphics.fonts.Font;
import android.graphics.text.PositionedGlyphs;

public final class PositionedGlyphsHelper {
    public static Font getFont(PositionedGlyphs positionedGlyphs) {
        return positionedGlyphs.getFont(0);
    }
}
