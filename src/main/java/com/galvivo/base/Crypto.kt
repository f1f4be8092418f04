/*
 * Wraps the core crypto routines with string helpers: hashes become hex, AES keys are derived from
 * a hash, AES ciphertext travels as Base64, and RSA encryption takes a PEM public key. The String
 * overloads convert text to bytes and delegate to the ByteArray overloads, which derive the key
 * and call the core cipher. AES failures are logged and return null, which the String overloads
 * turn into an empty string, while RSA errors are thrown to the caller.
 */
package com.galvivo.base

import android.util.Base64
import com.galvivo.core.Logger
import com.galvivo.core.StringUtil
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

object Crypto {
	/**
	 * Returns an empty string when the core hash yields null, which then makes the 16-character
	 * key substring in the AES methods throw.
	 */
	fun createHash(cryptoHashType: com.galvivo.core.Crypto.HashType, data: ByteArray): String = com.galvivo.core.Crypto.createHash(cryptoHashType.value, data)?.let { StringUtil.toHexString(it) } ?: ""

	fun decryptAES(cryptoHashType: com.galvivo.core.Crypto.HashType, cryptoKey: String, cipherText: String): String = decryptAES(cryptoHashType, cryptoKey, cipherText.toByteArray())?.toString(Charsets.UTF_8) ?: ""

	fun encryptAES(cryptoHashType: com.galvivo.core.Crypto.HashType, cryptoKey: String, plainText: String): String = encryptAES(cryptoHashType, cryptoKey, plainText.toByteArray(), Base64.CRLF)?.toString(Charsets.UTF_8) ?: ""

	@Throws(
		InvalidKeyException::class,
		NoSuchAlgorithmException::class,
		InvalidKeySpecException::class,
		BadPaddingException::class,
		IllegalBlockSizeException::class,
		NoSuchPaddingException::class
	)
	fun encryptRSA(data: String, key: String): String {
		val publicKey = key.toRsaPublicKey()
		return Cipher.getInstance("RSA/None/PKCS1Padding")
			.run {
				init(Cipher.ENCRYPT_MODE, publicKey)
				// Output is Base64 with no line breaks, so the result stays on one line.
				Base64.encodeToString(doFinal(data.toByteArray()), Base64.NO_WRAP)
			}
	}

	/**
	 * Strips the PEM header, the footer and the newlines, leaving only the Base64 body.
	 */
	fun getOnlyKey(key: String): String {
		val pattern = "-----BEGIN PUBLIC KEY-----"
		val pattern2 = "-----END PUBLIC KEY-----"
		return key
			.replace(pattern.toRegex(), "")
			.replace(pattern2.toRegex(), "")
			.replace("\n", "")
			.trim()
	}

	@Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
	fun String.toRsaPublicKey(): PublicKey {
		// The decoded bytes must form an X.509 SubjectPublicKeyInfo structure, or generatePublic
		// throws InvalidKeySpecException.
		val keyBytes = Base64.decode(getOnlyKey(this), Base64.DEFAULT)
		val spec = X509EncodedKeySpec(keyBytes)
		return KeyFactory.getInstance("RSA")
			.generatePublic(spec)
	}

	fun decryptAES(cryptoHashType: com.galvivo.core.Crypto.HashType, cryptoKey: String, cipherText: ByteArray): ByteArray? = decryptAES(cryptoHashType, cryptoKey.toByteArray(), cipherText)

	fun encryptAES(cryptoHashType: com.galvivo.core.Crypto.HashType, cryptoKey: String, plainText: ByteArray, base64Flag: Int): ByteArray? = encryptAES(cryptoHashType, cryptoKey.toByteArray(), plainText, base64Flag)

	fun decryptAES(cryptoHashType: com.galvivo.core.Crypto.HashType, cryptoKey: ByteArray, cipherText: ByteArray): ByteArray? {
		return try {
			// The key is the first 16 hex characters of the hash, used as 16 ASCII bytes for
			// AES-128; for example, a 64-character hex hash keeps only its first 16 characters.
			val aes128KeyString = createHash(cryptoHashType, cryptoKey).substring(0, 16)
			// The ciphertext is Base64-decoded with the CRLF flag before decryption.
			com.galvivo.core.Crypto.decrypt(
					com.galvivo.core.Crypto.CryptoType.AES128,
					aes128KeyString.toByteArray(),
					StringUtil.toBase64Decode(cipherText, Base64.CRLF)
			)
		} catch (e: Exception) {
			Logger.e("[Crypto] decryptAES()\ne: ${e.message}")
			null
		}
	}

	fun encryptAES(cryptoHashType: com.galvivo.core.Crypto.HashType, cryptoKey: ByteArray, plainText: ByteArray, base64Flag: Int): ByteArray? {
		return try {
			val aes128KeyString = createHash(cryptoHashType, cryptoKey).substring(0, 16)
			// The encrypted bytes come back Base64-encoded with the caller's flag, and a null
			// cipher result passes through as null.
			com.galvivo.core.Crypto.encrypt(com.galvivo.core.Crypto.CryptoType.AES128, aes128KeyString.toByteArray(), plainText)?.let {
				StringUtil.toBase64Encode(it, base64Flag)
			}
		} catch (e: Exception) {
			Logger.e("[Crypto] encryptAES()\ne: ${e.message}")
			null
		}
	}
}
