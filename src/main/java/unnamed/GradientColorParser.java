package unnamed;

import android.graphics.Color;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parses a flat number list into a GradientColor. A colorPoints of -1 means the stop count is
 * taken from the list itself.
 */
public final class GradientColorParser implements ValueParser {
    public int colorPoints;

    @Override public final Object parse(JsonReader2 reader, float scale) throws IOException {
        ArrayList<Float> array = new ArrayList<>();

        // The values may be wrapped in an array or sit loose in the current container. The closing
        // call is made only for an array opened here.
        final boolean inArray = reader.peek() == JsonReader2.Token.BEGIN_ARRAY;
        if (inArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            array.add((float) reader.nextDouble());
        }
        if (inArray) {
            reader.endArray();
        }

        // The array holds [stop, r, g, b] groups, optionally followed by [position, alpha] pairs.
        if (colorPoints == -1) {
            // Integer division drops leftover values from the count. For example, 10 values give 2
            // color stops, and values 8 and 9 become one alpha pair.
            colorPoints = array.size() / 4;
        }
        float[] positions = new float[colorPoints];
        int[] colors = new int[colorPoints];
        int r = 0, g = 0, b = 0;
        for (int i = 0; i < colorPoints * 4; i++) {
            int colorIndex = i / 4;
            double value = array.get(i);
            switch (i % 4) {
                case 0:
                    positions[colorIndex] = (float) value;
                    break;
                case 1:
                    // Channels arrive in 0..1 and are scaled to 0..255 with truncation, so 0.5
                    // gives 127.
                    r = (int) (value * 255);
                    break;
                case 2:
                    g = (int) (value * 255);
                    break;
                case 3:
                    b = (int) (value * 255);
                    // The color is written only when blue arrives, so r and g carry over within
                    // the same group of four.
                    colors[colorIndex] = Color.argb(255, r, g, b);
                    break;
            }
        }
        GradientColor gradientColor = new GradientColor(positions, colors);
        // Values past the color stops are alpha stops; apply them to each color.
        if (array.size() > colorPoints * 4) {
            int startIndex = colorPoints * 4;
            // Assume alphaPoints are [position, alpha] pairs.
            int pointCount = (array.size() - startIndex) / 2;
            double[] alphaPositions = new double[pointCount];
            double[] alphas = new double[pointCount];
            int j = 0;
            for (int i = startIndex; i < array.size(); i++) {
                // Parity is taken from i itself. This works because startIndex is a multiple of 4,
                // so even indexes are positions and odd ones are alphas.
                if (i % 2 == 0) {
                    alphaPositions[j] = array.get(i);
                } else {
                    alphas[j] = array.get(i);
                    j++;
                }
            }
            for (int i = 0; i < colorPoints; i++) {
                int color = colors[i];
                double position = gradientColor.positions[i];
                // Interpolate between the first pair of alpha stops that reaches the position.
                // If no alpha stop is at or past the position, the last alpha is used.
                double alpha = alphas[pointCount - 1] * 255;
                for (int k = 1; k < pointCount; k++) {
                    double lastPosition = alphaPositions[k - 1];
                    double thisPosition = alphaPositions[k];
                    if (thisPosition >= position) {
                        double lastAlpha = alphas[k - 1];
                        double thisAlpha = alphas[k];
                        // OpacityStops are linear so we need to interpolate between the two closest.
                        double t = Math.max(0d, Math.min(1d,
                                (position - lastPosition) / (thisPosition - lastPosition)));
                        // For example, stops at 0.2 and 0.6 with alphas 0 and 1 at position 0.4
                        // give t = 0.5, so alpha is 127.5, truncated to 127 below.
                        alpha = (lastAlpha + t * (thisAlpha - lastAlpha)) * 255d;
                        break;
                    }
                }
                // Only alpha is replaced; the red, green and blue channels come from the color
                // built above.
                colors[i] = Color.argb((int) alpha, Color.red(color),
                        Color.green(color), Color.blue(color));
            }
        }
        return gradientColor;
    }
}
