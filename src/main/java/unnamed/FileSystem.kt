/*
 * Abstract file API whose operations subclasses implement, with exists derived from metadataOrNull
 * and a null result meaning nothing is there. The companion picks the process-wide SYSTEM instance
 * when it is first initialized.
 */
package unnamed

import java.io.IOException

import kotlin.jvm.JvmField

/**
 * Access the host's filesystem.
 */
abstract class FileSystem {
  /** Returns true if there's a file or directory at `path`. */
  @Throws(IOException::class)
  fun exists(path: Path): Boolean = metadataOrNull(path) != null

  @Throws(IOException::class)
  abstract fun atomicMove(source: Path, target: Path)

  @Throws(IOException::class)
  abstract fun delete(path: Path)

  @Throws(IOException::class)
  abstract fun createDirectory(dir: Path)

  @Throws(IOException::class)
  abstract fun metadataOrNull(path: Path): FileMetadata?

  @Throws(IOException::class)
  abstract fun source(file: Path): FileHandle

  @Throws(IOException::class)
  abstract fun sink(file: Path): FileHandle

  @Throws(IOException::class)
  abstract fun appendingSink(file: Path): Sink

  companion object {
    @JvmField
    val SYSTEM: BaseFileSystem = selectSystem()

    init {
      val temporaryDirectory: String = System.getProperty("java.io.tmpdir")
      Path.fromString(temporaryDirectory, false)
      ClassLoaderFileSystem(ClassLoaderFileSystem::class.java.classLoader!!)
    }

    /**
     * Loading java.nio.file.Files by name picks the implementation: success returns NioFileSystem,
     * and ClassNotFoundException falls back to BaseFileSystem, while other errors propagate.
     */
    private fun selectSystem(): BaseFileSystem {
      // Prefer the NIO implementation when java.nio.file is available.
      try {
        Class.forName("java.nio.file.Files")
        return NioFileSystem()
      } catch (e: ClassNotFoundException) {
      }

      return BaseFileSystem()
    }
  }
}
