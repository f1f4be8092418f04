/*
 * Registers a JCA provider named "AndroidKeyStore" that offers a key store and an AES key
 * generator, both backed by one process-wide synchronized map from alias to key. The generator
 * must first be given a parameter spec. Its generateKey reads the key size and alias from that
 * spec by reflection, makes a software AES key of that size, and files it under the alias. The
 * store serves lookups, aliases, size and deletes from the same map, so a generated key can be
 * read back through the store at once. No certificate is ever held, and load and store keep
 * nothing.
 */
package com.veldevik

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * The device's Android Keystore, which the host lacks: a provider named "AndroidKeyStore" whose
 * key store holds this process's keys and whose AES key generator makes a software key under the
 * alias of the KeyGenParameterSpec it is given. Start installs it on the start's device.
 */
class AndroidKeyStoreStandIn : Provider("AndroidKeyStore", "1.0", "Android Keystore stand-in") {
    /**
     * The framework creates these classes by name from these entries, which is why they are nested
     * classes with no-argument constructors.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesKeyGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * The date is the moment of asking, not when the key was stored; an unknown alias gives
         * null.
         */
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.let { Date() }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        /**
         * Raw-byte and certificate entries throw, so only Key objects enter the map.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates a copied list of the aliases rather than the live map's key set.
         */
        override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Nothing is persisted: keys last only as long as the companion's map in this process.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesKeyGenerator : KeyGeneratorSpi() {
        /**
         * If generateKey runs before the spec-taking init, reading this throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var spec: AlgorithmParameterSpec

        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params }
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")

        override fun engineGenerateKey(): SecretKey {
            // Reflection lets any spec class with getKeySize and getKeystoreAlias work; a spec
            // lacking them throws NoSuchMethodException.
            val size = spec.javaClass.getMethod("getKeySize").invoke(spec) as Int
            val key = KeyGenerator.getInstance("AES").apply { init(size) }.generateKey()
            // Generating again under the same alias replaces the earlier key.
            keys[spec.javaClass.getMethod("getKeystoreAlias").invoke(spec) as String] = key
            return key
        }
    }

    companion object {
        /**
         * Shared by every Store and generator instance, which is how the two services see the same
         * keys.
         */
        private val keys = Collections.synchronizedMap(mutableMapOf<String, Key>())
    }
}
