/*
 * Hashes and checks local user passwords with PBKDF2-HMAC-SHA256. hash() makes a new random salt
 * and stores the iteration count, salt and key in one string. verify() reads those fields back and
 * derives again for the comparison.
 */
package br.com.obnomex.logistica.domain.auth

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Hash de senha dos usuários locais: PBKDF2-HMAC-SHA256 com sal aleatório, guardado como
 * `pbkdf2$<iterações>$<sal>$<hash>` (Base64).
 */
object PasswordHasher {
    private const val PREFIX = "pbkdf2"
    private const val ITERATIONS = 100_000
    private const val SALT_BYTES = 16
    private const val KEY_BITS = 256

    fun hash(password: String): String {
        // A new 16-byte salt on each call means hashing the same password twice gives different
        // strings.
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val key = derive(password, salt, ITERATIONS)
        val b64 = Base64.getEncoder()
        // With KEY_BITS 256, the key part encodes 32 bytes.
        return "$PREFIX\$$ITERATIONS\$${b64.encodeToString(salt)}\$${b64.encodeToString(key)}"
    }

    /** A stored value in any other format (for example an empty hash) never verifies. */
    fun verify(password: String, stored: String): Boolean {
        val parts = stored.split('$')
        if (parts.size != 4 || parts[0] != PREFIX) return false
        // The count is read from the stored string, not ITERATIONS, so hashes made with another
        // count still verify.
        val iterations = parts[1].toIntOrNull()?.takeIf { it > 0 } ?: return false
        val b64 = Base64.getDecoder()
        // Malformed Base64 returns false instead of throwing.
        val salt = runCatching { b64.decode(parts[2]) }.getOrNull() ?: return false
        val expected = runCatching { b64.decode(parts[3]) }.getOrNull() ?: return false
        // isEqual compares in time independent of where the bytes differ, and it returns false on
        // a length mismatch.
        return MessageDigest.isEqual(derive(password, salt, iterations), expected)
    }

    private fun derive(password: String, salt: ByteArray, iterations: Int): ByteArray {
        val spec = PBEKeySpec(password.toCharArray(), salt, iterations, KEY_BITS)
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        } finally {
            // The char copy of the password is wiped even if derivation throws.
            spec.clearPassword()
        }
    }
}
