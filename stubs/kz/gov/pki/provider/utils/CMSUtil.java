// Stand-in for the provider's utilities: CAdES on Bouncy Castle. applyCAdEST gives each signer a
// timestamp token over its signature value from a timestamp authority made in process.
package kz.gov.pki.provider.utils;

import java.math.BigInteger;
import java.security.*;
import java.util.*;

import kz.gov.pki.kalkan.jce.provider.cms.CMSSignedData;
import kz.gov.pki.provider.utils.model.SigningEntity;
import kz.gov.pki.provider.utils.model.TSAProfile;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.tsp.*;

public class CMSUtil {
    private static TimeStampTokenGenerator tsa;

    public static CMSSignedData createCAdES(SigningEntity entity, byte[] data, boolean attached,
            Provider provider) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(provider)
            .build("SHA256withRSA", entity.privateKey, entity.certificates.get(0)));
        generator.addCertificates(new JcaCertStore(entity.certificates));
        return new CMSSignedData(generator.generate(new CMSProcessableByteArray(data), attached));
    }

    public static CMSSignedData applyCAdEST(CMSSignedData signed, SigningEntity entity,
            TSAProfile profile, Provider provider) throws Exception {
        List<SignerInformation> signers = new ArrayList<>();
        for (SignerInformation si : signed.getSignerInfos()) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(si.getSignature());
            TimeStampToken token = timestampAuthority().generate(
                new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, digest),
                BigInteger.valueOf(System.nanoTime()), new Date());
            signers.add(SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(new Attribute(
                PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                new DERSet(token.toCMSSignedData().toASN1Structure())))));
        }
        return new CMSSignedData(org.bouncycastle.cms.CMSSignedData.replaceSigners(signed,
            new SignerInformationStore(signers)));
    }

    private static synchronized TimeStampTokenGenerator timestampAuthority() throws Exception {
        if (tsa == null) {
            KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            X500Name name = new X500Name("CN=Stand-in TSA");
            X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), new Date(4102444800000L), name, pair.getPublic())
                .addExtension(Extension.extendedKeyUsage, true,
                    new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()));
            tsa = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                .build("SHA256withRSA", pair.getPrivate(), cert),
                new JcaDigestCalculatorProviderBuilder().build()
                    .get(new DefaultDigestAlgorithmIdentifierFinder().find("SHA-256")),
                new ASN1ObjectIdentifier("1.2.3.4"));
        }
        return tsa;
    }
}
