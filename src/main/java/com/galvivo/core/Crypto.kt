/*
 * Wraps the JCA Cipher, MessageDigest and KeyFactory APIs behind helpers that return null instead
 * of throwing. encrypt and decrypt both go through crypt, which checks the inputs and builds the
 * transformation string from the three enums. For AES it makes a SecretKeySpec, adding IV or GCM
 * parameters for non-ECB blocks; for RSA it parses the key bytes as a PEM or Base64 public key
 * through toRsaPublicKey and getOnlyKey. The hash helpers all funnel into createHash by algorithm
 * name, and generateCodeChallenge hashes a verifier with sha256. Failures are logged and turned
 * into null or fixed fallback strings, except in gzip, ungzip and toRsaPublicKey, which throw.
 */
package com.galvivo.core

import android.util.Base64
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import unnamed.ErrorFormatter

object Crypto {

    /**
     * ## CryptoType
     *
     * AES, RSA 등의 암호화 방법
     *
     */
    enum class CryptoType(val value: String) {
        /**
         * AES128 and AES256 share the JCA name AES; they differ only in the key length crypt
         * demands, 16 and 32 bytes respectively.
         */
        AES128      ("AES"),
        AES256      ("AES"),
        RSA         ("RSA")
    }

    /**
     * ## BlockType
     *
     * AES, RSA 등의 암호화 방법에 대한 블록 방법
     *
     */
    enum class BlockType(val value: String) {
        /**
         * The value becomes the middle segment of the transformation, as in AES/CBC/PKCS7Padding;
         * for AES, crypt passes no parameter for ECB, a GCMParameterSpec for GCM and an
         * IvParameterSpec otherwise, while RSA uses it only in the string.
         */
        CBC         ("CBC"),
        ECB         ("ECB"),
        GCM         ("GCM"),
        None        ("None")
    }

    /**
     * ## PaddingType
     *
     * 암호화 / 복호화에 사용할 패딩 방법
     *
     */
    enum class PaddingType(val value: String) {
        /**
         * Forms the last segment of the transformation; an unsupported combination makes
         * Cipher.getInstance throw, which crypt logs and turns into null.
         */
        PKCS7Padding    ("PKCS7Padding"),
        PKCS5Padding    ("PKCS5Padding"),
        PKCS1Padding    ("PKCS1Padding"),
        NoPadding       ("NoPadding")
    }

    /**
     * Holds MessageDigest algorithm names, so SHA1 maps to the hyphenated SHA-1 that getInstance
     * expects.
     */
    enum class HashType(val value: String) {
        MD5     ("MD5"),
        SHA1    ("SHA-1"),
        SHA256  ("SHA-256"),
        SHA384  ("SHA-384"),
        SHA512  ("SHA-512")
    }

    /**
     * Builds the 16-byte parameter for non-ECB AES modes; for GCM the same bytes serve as the
     * nonce with a 128-bit authentication tag length.
     */
    private fun createAlgorithmParameter(blockType: BlockType = BlockType.CBC): AlgorithmParameterSpec {
        //16byte(128bit) 만큼 채움
        val iv = ByteArray(16)
        val random = SecureRandom()
        random.nextBytes(iv)

        // 모든 바이트를 0으로 초기화
        for ((idx, _) in iv.withIndex()) {
            iv[idx] = 0x00
        }

        return when(blockType) {
            BlockType.GCM -> GCMParameterSpec(128, iv)
            else -> IvParameterSpec(iv)
        }
    }

    /**
     * Shared body of encrypt and decrypt, with cryptMode being Cipher.ENCRYPT_MODE or
     * DECRYPT_MODE; missing inputs, a bad key length or any exception from getInstance, init or
     * doFinal all yield null.
     */
    private fun crypt(cryptMode: Int, type: CryptoType?, keyData: ByteArray?, data:ByteArray?, blockType: BlockType = BlockType.CBC, paddingType: PaddingType = PaddingType.PKCS7Padding):ByteArray? {
        if (type == null || keyData == null || data == null) {
            "Crypt failed. keyData=${keyData}, data=${data}, ${type}/${blockType}/${paddingType}".let {
                Logger.coreLog(it, Logger.LogType.Error)
            }
            return null
        }

        // && binds tighter than ||, so this reads: empty, or AES128 without 16 bytes, or AES256
        // without 32 bytes; a 24-byte key fails for both AES types, while RSA accepts any
        // non-empty key here.
        if (keyData.isEmpty() || type == CryptoType.AES128 && keyData.size != 16 || type == CryptoType.AES256 && keyData.size != 32) {
            "Crypt ${type} failed. key data is invalid".let {
                Logger.coreLog(it, Logger.LogType.Error)
            }
            return null
        }

        try {
            // For example AES256 with GCM and NoPadding gives AES/GCM/NoPadding.
            val c = Cipher.getInstance("${type.value}/${blockType.value}/${paddingType.value}")
            val ret = when(type) {
                CryptoType.AES128,
                CryptoType.AES256 -> {
                    if (blockType == BlockType.ECB) c.init(cryptMode, SecretKeySpec(keyData, "AES"))
                    else c.init(cryptMode, SecretKeySpec(keyData, "AES"), createAlgorithmParameter(blockType))
                    return c.doFinal(data)
                }

                CryptoType.RSA -> {
                    // For RSA, keyData is the text of a public key, not raw key bytes, so both
                    // encrypt and decrypt here init the cipher with that public key.
                    c.init(cryptMode, keyData.toRsaPublicKey())
                    return c.doFinal(data)
                }
            }

            return ret
        }
        catch (e:Exception) {
            // Reached by any failure, including an unsupported transformation, bad padding or a
            // failed GCM tag check, after which the method returns null.
            ErrorFormatter.describe(e, StringBuilder("[Crypto] crypt e: ")).let {
                Logger.coreLog(it, Logger.LogType.Error)
            }
        }

        return null
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun ByteArray.toRsaPublicKey():PublicKey {
        // Turns the bytes into a String with the default charset, strips the PEM markers and line
        // breaks, then Base64-decodes the rest as an X.509 public key; any exception propagates to
        // the caller.
        val pubKey = X509EncodedKeySpec(Base64.decode(getOnlyKey(String(this)), Base64.DEFAULT))
        return KeyFactory.getInstance("RSA").generatePublic(pubKey)
    }


    /**
     * 32 random bytes encode to 43 URL-safe Base64 characters without padding or line breaks; if
     * that throws, a fixed fallback string is returned instead.
     */
    fun generateCodeVerifier():String {
        val codeVerifier = runCatching {
            val sr = SecureRandom()
            val code = ByteArray(32)
            sr.nextBytes(code)
            Base64.encodeToString(code, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }.onFailure {
            Logger.coreLog("[Crypto] Generate code_verifier failed. now use default code. : $it", Logger.LogType.Warning)
        }.getOrDefault("dHA-DQrkedUfoHLX0LuLbKLbHUXA77qIGSdzPsAoVTA")

        Logger.coreLog("[Crypto] Generate code_verifier", Logger.LogType.Warning)
        return codeVerifier
    }

    /**
     * Hashes the verifier's UTF-8 bytes with SHA-256 and encodes the 32-byte digest the same way,
     * giving 43 characters; any failure falls back to the fixed string.
     */
    fun generateCodeChallenge(codeVerifier: String):String {
        val codeChallenge = runCatching {
            val bytes = codeVerifier.toByteArray()
            val md = sha256(bytes)
            Base64.encodeToString(md, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }.onFailure {
            Logger.coreLog("[Crypto] Generate code_challenge failed. now use default code. : $it", Logger.LogType.Warning)
        }.getOrDefault("_uu6STPxJtrh3FL5foj3g5DK3hXeW2cjLCJ7dE-3bFE")
        Logger.coreLog("[Crypto] Generate code_challenge: $codeChallenge", Logger.LogType.Warning)
        return codeChallenge
    }

    /**
     * Leaves only the Base64 body by removing the BEGIN and END PUBLIC KEY lines and every CR and
     * LF; a string without the markers passes through except for trimming.
     */
    fun getOnlyKey (key: String):String {
        return key.replace(Regex("-----BEGIN PUBLIC KEY-----"), "").replace(Regex("-----END PUBLIC KEY-----"), "").replace("\r", "").replace("\n", "").trim()
    }

    /**
     * Kotlin's bufferedWriter encodes as UTF-8, and closing it in use finishes the GZIP trailer,
     * which must happen before bos is read or the output is truncated.
     */
    @Throws(IOException::class)
    fun gzip(content: String): ByteArray {
        val bos = ByteArrayOutputStream()
        GZIPOutputStream(bos).bufferedWriter().use { it.write(content) }
        return bos.toByteArray()
    }

    /**
     * Inverse of gzip: it decompresses the whole array and decodes it as UTF-8, and corrupt or
     * non-GZIP input throws instead of returning null.
     */
    @Throws(ZipException::class, IOException::class)
    fun ungzip(content: ByteArray): String =
        GZIPInputStream(content.inputStream()).bufferedReader().use { it.readText() }

    /**
     * Looks the digest up by its JCA name, so any name the provider supports works, not only
     * HashType values; null data, an unknown name or any other exception all yield null.
     */
    fun createHash(hashType:String, data:ByteArray?):ByteArray? {
        return try {
            if (data == null) {
                return null
            }

            val digest = MessageDigest.getInstance(hashType)
            digest.update(data)
            digest.digest()
        }
        catch (e:NoSuchAlgorithmException) {
            "[Crypto] createHash() e: ${e.message}".let {
                Logger.coreLog(it, Logger.LogType.Error)
            }
            null
        }
        catch (e:Exception) {
            ErrorFormatter.describe(e, StringBuilder("[Crypto] createHash() e: ")).let {
                Logger.coreLog(it, Logger.LogType.Error)
            }
            null
        }
    }

    fun createHash(hashType:HashType, data:ByteArray?):ByteArray? = createHash(hashType.value, data)

    /**
     * MD5 gives 16 bytes and SHA-1 gives 20; the SHA-2 variants below give 32, 48 and 64.
     */
    fun md5(data:ByteArray?):ByteArray? = createHash(HashType.MD5, data)
    
    fun sha1(data:ByteArray?):ByteArray? = createHash(HashType.SHA1, data)

    fun sha256(data:ByteArray?):ByteArray? = createHash(HashType.SHA256, data)

    fun sha384(data:ByteArray?):ByteArray? = createHash(HashType.SHA384, data)

    fun sha512(data:ByteArray?):ByteArray? = createHash(HashType.SHA512, data)

    /**
     * With defaults the transformation is type/CBC/PKCS7Padding whatever the type, so only AES
     * callers can safely omit the last two arguments.
     */
    fun decrypt(type: CryptoType?, keyData: ByteArray?, data:ByteArray?, blockType: BlockType = BlockType.CBC, paddingType: PaddingType = PaddingType.PKCS7Padding):ByteArray? = crypt(Cipher.DECRYPT_MODE, type, keyData, data, blockType, paddingType)

    fun encrypt(type: CryptoType?, keyData: ByteArray?, data:ByteArray?, blockType: BlockType = BlockType.CBC, paddingType: PaddingType = PaddingType.PKCS7Padding):ByteArray? = crypt(Cipher.ENCRYPT_MODE, type, keyData, data, blockType, paddingType)
}
