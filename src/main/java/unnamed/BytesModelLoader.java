package unnamed;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * A generic model loader for translating byte array data into a specific data type.
 *
 * @param <Data> The type the model (the byte array) will be decoded to.
 */
public final class BytesModelLoader<Data> implements om2<byte[], Data> {
  public final ByteArrayDecoder<Data> decoder;

  /**
   * An interface for decoding byte array model data into the given type.
   *
   * @param <Data> The type the byte array model data will be decoded to.
   */
  public interface ByteArrayDecoder<Data> {
    /** Returns the class of the decoded data. */
    Class<Data> getDataClass();

    /**
     * Decodes the byte array data.
     *
     * @param bytes The byte array to convert to resource data.
     */
    Data decode(byte[] bytes);
  }

  /**
   * Factory for loading {@link InputStream}s from {@link byte[]}s.
   */
  public static final class InputStreamFactory implements pm2<byte[], InputStream> {
    @NonNull
    @Override
    public om2<byte[], InputStream> c(@NonNull ModelSource unused) {
      return new BytesModelLoader<>(new InputStreamDecoder());
    }
  }

  /**
   * Factory for loading {@link ByteBuffer}s from {@link byte[]}s.
   */
  public static final class ByteBufferLoaderFactory implements pm2<byte[], ByteBuffer> {

    @NonNull
    @Override
    public om2<byte[], ByteBuffer> c(@NonNull ModelSource unused) {
      return new BytesModelLoader<>(new ByteBufferDecoder());
    }
  }

  public BytesModelLoader(ByteArrayDecoder<Data> decoder) {
    this.decoder = decoder;
  }

  @Override
  public om2.a<Data> b(
      @NonNull byte[] model, int width, int height, @NonNull LoadOptions options) {
    return new om2.a<>(new ModelKey(model), new ByteArrayFetcher<>(model, decoder));
  }

  @Override
  public boolean a(@NonNull byte[] model) {
    return true;
  }

  public static final class ByteArrayFetcher<Data> implements FetchTask<Data> {
    public final byte[] bytes;
    public final ByteArrayDecoder<Data> decoder;

    public ByteArrayFetcher(byte[] bytes, ByteArrayDecoder<Data> decoder) {
      this.bytes = bytes;
      this.decoder = decoder;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
      // Do nothing.
    }

    @NonNull
    @Override
    public Class<Data> dataClass() {
      return decoder.getDataClass();
    }

    @Override
    public void loadData(@NonNull FetchPriority priority, @NonNull FetchTask.ResultCallback<? super Data> callback) {
      callback.deliver(decoder.decode(bytes));
    }

    @NonNull
    @Override
    public DataOrigin dataSource() {
      return DataOrigin.LOCAL;
    }
  }
}
