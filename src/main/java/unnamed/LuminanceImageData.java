package unnamed;

import android.graphics.Rect;

public final class LuminanceImageData {
    public final ImageBuffer source;
    public final int height;
    public final int width;
    public boolean rotated;
    public Rect cropRect;

    /**
     * @param data image data bytes
     * @param dataWidth width of the image data byte array
     * @param dataHeight height of the image data byte array
     * @param targetWidth value stored in {@link #width}
     * @param targetHeight value stored in {@link #height}
     */
    public LuminanceImageData(byte[] data, int dataWidth, int dataHeight, int targetWidth, int targetHeight) {
        this.source = new ImageBuffer(data, dataWidth, dataHeight);
        this.height = targetHeight;
        this.width = targetWidth;
        if (dataWidth * dataHeight > data.length) {
            // The buffer is smaller than the stated resolution.
            StringBuilder builder = StringBuilderHelper.create(
                    "Image data does not match the resolution. ", dataWidth, "", dataHeight, " > ");
            ExceptionHelper.appendAndThrow(data.length, builder);
            throw null;
        }
    }
}
