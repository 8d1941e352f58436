// Stand-in for the provider's utilities: a private key and its certificate chain.
package kz.gov.pki.provider.utils.model;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

public class SigningEntity {
    public final PrivateKey privateKey;
    public final List<X509Certificate> certificates;

    public SigningEntity(PrivateKey privateKey, List<X509Certificate> certificates) {
        this.privateKey = privateKey;
        this.certificates = certificates;
    }
}
