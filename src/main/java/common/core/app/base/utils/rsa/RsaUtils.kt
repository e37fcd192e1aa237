package common.core.app.base.utils.rsa

import java.io.InputStream
import java.security.PublicKey
import platform.framework.base.utils.app.crypto.RsaUtils as Rsa

/** RSA with a PEM public key; the names ChargeUtils calls, on the shared RSA helper. */
object RsaUtils {
    fun getPublicKey(input: InputStream): PublicKey = Rsa.loadPublicKey(input)

    fun encrypt(data: ByteArray, key: PublicKey): ByteArray = Rsa.encrypt(data, key)
}
