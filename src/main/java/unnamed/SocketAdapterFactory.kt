/*
 * Combines several small interfaces in one class. Its file and configuration hooks do nothing, and
 * it checks for and adapts Conscrypt-based SSL sockets. It also acts as a value source whose
 * result is picked by itemType.
 */
package unnamed

import com.google.android.gms.internal.measurement.zzags
import com.google.android.gms.internal.measurement.zzair
import com.google.android.gms.internal.measurement.zzais
import com.google.android.gms.measurement.internal.zzfy
import java.io.File
import javax.net.ssl.SSLSocket

class SocketAdapterFactory(val itemType: Int) : FileProvider, SocketConfigurer, BooleanFlagSource {
    override fun getFile(item: SocketHandle): File? = null
    override fun configure(item: SocketHandle, config: SocketConfig) {}
    override fun create(socket: SSLSocket): av3? {
        var current: Class<*>? = socket.javaClass
        val originalClass = current
        // Walks up the class chain until it finds a class whose simple name is OpenSSLSocketImpl;
        // for example, a socket class two levels below it loops twice. Reaching a class with no
        // superclass logs the socket type and returns null.
        while (current!!.simpleName != "OpenSSLSocketImpl") {
            val superclass = current.superclass
            if (superclass == null) {
                Diagnostics.log("No OpenSSLSocketImpl superclass of socket of type $originalClass")
                return null
            }
            current = superclass
        }
        return OpenSslSocketAdapter(current)
    }

    override fun matchesSocket(socket: SSLSocket): Boolean {
        val name = socket.javaClass.name
        // The trailing dot stops a package that only begins with the same letters from matching.
        return name.startsWith("com.google.android.gms.org.conscrypt" + ".")
    }

    override fun get(): Any = when(itemType) {
        2 -> {
            zzfy.a
            zzags.b.get().Y()
        }
        3 -> {
            zzfy.a
            zzags.b.get().O().toInt()
        }
        else -> {
            zzfy.a
            (zzair.b.a.a as zzais).zzb()
        }
    }

    companion object {
        @JvmField val stringProvider = SocketAdapterFactory(2)
        @JvmField val intProvider = SocketAdapterFactory(3)
        @JvmField val objectProvider = SocketAdapterFactory(4)
    }
}
