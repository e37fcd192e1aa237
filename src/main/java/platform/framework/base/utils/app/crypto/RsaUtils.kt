package platform.framework.base.utils.app.crypto

import android.util.Base64
import java.io.InputStream
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/** RSA with a PEM public key (X.509 "PUBLIC KEY"), PKCS#1 padding. */
object RsaUtils {
    /** Reads the PEM key in [input] (and closes it). */
    @JvmStatic
    fun loadPublicKey(input: InputStream): PublicKey {
        val pem = input.use { it.readBytes().toString(Charsets.UTF_8) }
        val body = pem.lines().filterNot { it.startsWith("-----") }.joinToString("")
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)))
    }

    @JvmStatic
    fun encrypt(data: ByteArray, key: PublicKey): ByteArray =
        Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }.doFinal(data)
}
