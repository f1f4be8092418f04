package unnamed

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/**
 * Trusted certificates indexed by subject, used to find the one that signed a given certificate.
 */
class CertificateChain(vararg certificates: X509Certificate) : TrustAnchorFinder {

    /**
     * Several certificates may share a subject. The set drops duplicates and keeps insertion
     * order, which is the order lookups try them.
     */
    private val bySubject = LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>()

    init {
        for (cert in certificates) {
            val subject = cert.subjectX500Principal
            bySubject.getOrPut(subject) { LinkedHashSet() }.add(cert)
        }
    }

    /**
     * Map and set equality ignore order, so the same certificates given in any order compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return other === this || other is CertificateChain && other.bySubject == bySubject
    }

    override fun hashCode(): Int {
        return bySubject.hashCode()
    }

    /**
     * Returns the first certificate whose subject matches the issuer and whose public key verifies
     * the signature, or null if none does.
     */
    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        val anchors = bySubject[issuer] ?: return null
        for (anchor in anchors) {
            try {
                cert.verify(anchor.publicKey)
                return anchor
            } catch (e: Exception) {
                // Not signed by this certificate; try the next one.
            }
        }
        return null
    }
}
