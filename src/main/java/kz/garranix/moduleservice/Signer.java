/*
 * Wraps one private key and its certificate loaded from PKCS12 bytes and produces timestamped
 * CAdES signatures with them. The constructor loads the store through the KALKANCRYPT provider,
 * picks an entry and rejects a certificate outside its validity period. hasKeyType checks the
 * certificate's key usage bits, and sign builds the CMS structure and then adds a timestamp
 * through CMSUtil.
 */
package kz.garranix.moduleservice;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import kz.garranix.moduleservice.common.BundleProvider;
import kz.garranix.moduleservice.exception.SampleFailure;
import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedData;
import kz.gov.pki.osgi.layer.exception.CommonException;
import kz.gov.pki.provider.utils.CMSUtil;
import kz.gov.pki.provider.utils.model.SigningEntity;
import kz.gov.pki.provider.utils.model.TSAProfile;

class Signer {
    private KeyStore keyStore;
    private PrivateKey privateKey;
    private X509Certificate cert;

    public Signer(byte[] p12Bytes, String password) throws Exception {
        keyStore = loadKey(p12Bytes, password);

        String alias = "";
        Enumeration<String> aliases = keyStore.aliases();
        // Only the last alias the enumeration yields is kept, so a store with several entries
        // signs with that one.
        while (aliases.hasMoreElements()) {
            alias = aliases.nextElement();
        }

        privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
        cert = (X509Certificate) keyStore.getCertificate(alias);

        // Throws for an expired or not yet valid certificate, so no Signer is built around one.
        cert.checkValidity();
    }

    public byte[] sign(String keyType, byte[] data, Boolean isAttached) throws Exception {
        Provider provider = BundleProvider.KALKANCRYPT.getProvider();

        SigningEntity signEntity = new SigningEntity(
            privateKey,
            Arrays.asList(cert)
        );

        CMSSignedData signed = CMSUtil.createCAdES(signEntity, data, isAttached, provider);
        TSAProfile tsaProfile = new TSAProfile();  // apply timestamp
        // The timestamp step receives both the first signature and the signing entity, and callers
        // get the encoded result of this second step.
        CMSSignedData signedWithTSA = CMSUtil.applyCAdEST(signed, signEntity, tsaProfile, provider);

        return signedWithTSA.getEncoded();
    }

    private KeyStore loadKey(byte[] p12, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", BundleProvider.KALKANCRYPT.getProvider());
        ByteArrayInputStream bs = new ByteArrayInputStream(p12);
        store.load(bs, password.toCharArray());
        bs.close();
        return store;
    }

    public Boolean hasKeyType(String keyType) throws Exception {
        boolean usages[] = cert.getKeyUsage();

        switch (keyType) {
            case "AUTH":
                // getKeyUsage indexes follow X.509: 0 is digitalSignature, 1 is nonRepudiation and
                // 2 is keyEncipherment. A certificate without the extension returns null and fails
                // both checks.
                return usages != null && usages[0] && usages[2];
            case "SIGN":
                return usages != null && usages[0] && usages[1];
            default:
                throw new CommonException(SampleFailure.UNKNOWN_KEY_TYPE);
        }
    }
}
