/*
 * Runs the bundle compiled into target/classes inside a fresh Host for each test and drives the
 * SampleBundle module through JSON requests. The requests cover login with PKCS#12 files from
 * src/test/resources, session checks and CAdES signing. The signed output is then parsed and
 * checked with Bouncy Castle.
 */
package kz.garranix.moduleservice;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.Base64;

import host.Host;

import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TimeStampToken;
import org.json.JSONObject;
import org.junit.*;
import org.osgi.framework.BundleException;

public class SampleBundleTest {
    /**
     * The reference: prefix makes Felix use the classes directory in place, so target/classes must
     * already hold the compiled bundle.
     */
    private static final String BUNDLE = "reference:" + new File("target/classes").toURI();
    private static final String MODULE = "kz.garranix.moduleservice.SampleBundle";
    /**
     * A valid Base64 payload, used as the content to sign in each signing check.
     */
    private static final String DATA = "aGVsbG8=";

    private Host host;

    @Before
    public void startHost() throws Exception {
        host = new Host(new BouncyCastleProvider());
        host.start(BUNDLE);
    }

    @After
    public void stopHost() throws Exception {
        host.stop();
    }

    /** The result, or the failure code. */
    private String call(String method, JSONObject args) throws Exception {
        // Builds a request of the form {"module","method","args"}. Passing null args makes
        // org.json drop the key, so isAuthorized and logOut are sent without args.
        JSONObject answer = new JSONObject(host.process(new JSONObject().put("module", MODULE)
            .put("method", method).put("args", args).toString()));
        // A JSON object result comes back as its JSON text, which loggedIn parses again. On
        // failure getString throws if the answer carries no code.
        return answer.getBoolean("status") ? answer.get("result").toString() : answer.getString("code");
    }

    private String auth(String key, String password) throws Exception {
        // The key file's bytes are sent Base64-encoded in storagePath rather than as a file path.
        byte[] p12 = Files.readAllBytes(Paths.get("src/test/resources", key));
        return call("auth", new JSONObject().put("password", password)
            .put("storagePath", Base64.getEncoder().encodeToString(p12)));
    }

    private String sign(String keyType, String base64ToSign) throws Exception {
        return call("createCAdESFromBase64", new JSONObject().put("keyType", keyType)
            .put("base64ToSign", base64ToSign).put("attached", true));
    }

    private boolean loggedIn() throws Exception {
        return new JSONObject(call("isAuthorized", null)).getBoolean("logged_in");
    }

    @Test
    public void startIsRefusedWithoutProvider() throws Exception {
        Host bare = new Host(null);
        // Without a registered Provider the bundle refuses to start, and the framework's
        // BundleException must wrap a cause with exactly this message.
        BundleException e = assertThrows(BundleException.class, () -> bare.start(BUNDLE));
        assertEquals("Can not start bundle SampleBundle!", e.getCause().getMessage());
        // This host is not the field that @After stops, so it is stopped here.
        bare.stop();
    }

    @Test
    public void authOpensSessionUntilLogOut() throws Exception {
        // A wrong password, an expired certificate and storage that is not Base64 all report
        // WRONG_PASSWORD and leave no session open.
        assertEquals("WRONG_PASSWORD", auth("sign.p12", "wrong"));
        assertEquals("WRONG_PASSWORD", auth("expired.p12", "secret"));
        assertEquals("WRONG_PASSWORD", call("auth", new JSONObject().put("storagePath", "!")));
        assertFalse(loggedIn());

        assertEquals("success", auth("sign.p12", "secret"));
        // The remaining session time is given as mm:ss, and just after login it is expected to
        // read 04:59.
        assertEquals("04:59", new JSONObject(call("isAuthorized", null)).getString("expire_after"));
        assertEquals("success", call("logOut", null));
        assertFalse(loggedIn());
        assertEquals("USER_NOT_LOGGED_IN", sign("SIGN", DATA));
    }

    @Test
    public void signsWithTimestamp() throws Exception {
        auth("sign.p12", "secret");
        // The key in sign.p12 is refused for AUTH and accepted for SIGN. An empty key type is
        // unknown. An empty payload is rejected like an invalid one, even though it would decode
        // to zero bytes.
        assertEquals("ILLEGAL_KEY_TYPE", sign("AUTH", DATA));
        assertEquals("UNKNOWN_KEY_TYPE", sign("", DATA));
        assertEquals("BAD_PAYLOAD_BASE64", sign("SIGN", ""));
        assertEquals("BAD_PAYLOAD_BASE64", sign("SIGN", "not base64!"));

        // Because attached is true, the embedded content must equal the decoded DATA bytes.
        CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(sign("SIGN", DATA)));
        assertArrayEquals(Base64.getDecoder().decode(DATA), (byte[]) cms.getSignedContent().getContent());
        // Takes the first signer and the embedded certificate that matches its signer ID, then
        // checks the signature against that certificate.
        SignerInformation signer = cms.getSignerInfos().iterator().next();
        X509CertificateHolder cert =
            (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

        // The signature timestamp sits in the signer's unsigned attributes, and its message
        // imprint must be the SHA-256 of the signature value.
        TimeStampToken token = new TimeStampToken(ContentInfo.getInstance(signer.getUnsignedAttributes()
            .get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getAttrValues().getObjectAt(0)));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signer.getSignature()),
            token.getTimeStampInfo().getMessageImprintDigest());

        // Without attached, the signature comes back detached, with no embedded content.
        String detached = call("createCAdESFromBase64",
            new JSONObject().put("keyType", "SIGN").put("base64ToSign", DATA));
        assertNull(new CMSSignedData(Base64.getDecoder().decode(detached)).getSignedContent());

        // Logging in again without logOut switches the key, and these auth results are not
        // checked. auth.p12 yields one signer for AUTH, while plain.p12 is refused for SIGN.
        auth("auth.p12", "secret");
        assertEquals(1, new CMSSignedData(Base64.getDecoder().decode(sign("AUTH", DATA))).getSignerInfos().size());
        auth("plain.p12", "secret");
        assertEquals("ILLEGAL_KEY_TYPE", sign("SIGN", DATA));
    }
}
