/*
 * Keeps one login session over a PKCS12 key and signs data with it. auth decodes the key
 * container, builds a Signer and starts the session. createCAdESFromBase64 requires a live session
 * and a matching key usage before signing. isAuthorized reports the status and the time left, and
 * logOut drops the signer. A session lasts sessionDuration minutes from the last successful auth,
 * and an expired session is logged out when isAuthorized or the signing method next checks it.
 */
package kz.garranix.moduleservice;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

import kz.garranix.moduleservice.exception.SampleFailure;
import kz.gov.pki.osgi.layer.annotations.NCALayerClass;
import kz.gov.pki.osgi.layer.annotations.NCALayerMethod;
import kz.gov.pki.osgi.layer.exception.CommonException;

import org.json.JSONObject;

@NCALayerClass
public class SampleNLClass {
    private Signer signer;

    private Boolean isLoggedIn = false;
    private LocalDateTime loggedTime;
    private long sessionDuration = 5;  // in minutes

    @NCALayerMethod
    public String auth(String jsonString) throws Exception{
        JSONObject jsonArgs = new JSONObject(jsonString);

        String storagePath = jsonArgs.optString("storagePath");
        String password = jsonArgs.optString("password");
        try {
            // Bad Base64, a wrong password and a certificate outside its validity period all
            // surface as WRONG_PASSWORD, and the previous signer and session stay unchanged.
            signer = new Signer(Base64.getDecoder().decode(storagePath), password);
        } catch (Exception e) {
            throw new CommonException(SampleFailure.WRONG_PASSWORD);
        }

        isLoggedIn = true;
        loggedTime = LocalDateTime.now();
        return "success";
    }

    @NCALayerMethod
    public String logOut() {
        signer = null;
        isLoggedIn = false;
        return "success";
    }

    @NCALayerMethod
    public JSONObject isAuthorized() {
        if (isSessionExpired()) {
            logOut();
        }

        JSONObject result = new JSONObject();
        result.put("logged_in", isLoggedIn);

        if (isLoggedIn) {
            LocalDateTime nowTime = LocalDateTime.now();
            LocalDateTime expireTime = loggedTime.plusMinutes(sessionDuration);

            long minutes = ChronoUnit.MINUTES.between(nowTime, expireTime);
            // Gets the seconds left after the whole minutes: logged in at 10:00:00 and asked at
            // 10:02:30, expiry is 10:05:00, so minutes is 2 and seconds is 150 - 120 = 30, giving
            // 02:30.
            long seconds = ChronoUnit.SECONDS.between(nowTime, expireTime) - 60*minutes;

            result.put("expire_after", String.format("%02d:%02d", minutes, seconds));
        }

        return result;
    }

    @NCALayerMethod
    public String createCAdESFromBase64(String jsonString) throws Exception {
        if (!isLoggedIn) {
            throw new CommonException(SampleFailure.USER_NOT_LOGGED_IN);
        }

        if (isSessionExpired()) {
            logOut();
            throw new CommonException(SampleFailure.SESSION_EXPIRED);
        }

        JSONObject jsonArgs      = new JSONObject(jsonString);
        String     keyType       = jsonArgs.optString("keyType");

        // hasKeyType throws UNKNOWN_KEY_TYPE for any value other than AUTH and SIGN, including
        // when keyType is absent.
        if (!signer.hasKeyType(keyType)) {
            throw new CommonException(SampleFailure.ILLEGAL_KEY_TYPE);
        }

        String    base64ToSign   = jsonArgs.optString("base64ToSign");
        Boolean   attached       = jsonArgs.optBoolean("attached", false);

        byte[] data;
        try {
            data = Base64.getDecoder().decode(base64ToSign);

            // This failure is caught just below, so decode errors and empty data both end as
            // BAD_PAYLOAD_BASE64.
            if (data.length == 0) {
                throw new CommonException(SampleFailure.BAD_PAYLOAD_BASE64);
            }
        } catch (Exception e) {
            throw new CommonException(SampleFailure.BAD_PAYLOAD_BASE64);
        }

        byte[] signature = signer.sign(keyType, data, attached);

        return Base64.getEncoder().encodeToString(signature);
    }

    private Boolean isSessionExpired() {
        if (loggedTime == null) return true;
        LocalDateTime nowTime  = LocalDateTime.now();
        // MINUTES.between counts whole minutes only, so with a 5 minute duration a session is
        // still live at 4:59 after login and expired at 5:00.
        long minutes = ChronoUnit.MINUTES.between(loggedTime, nowTime);

        return minutes >= sessionDuration;
    }
}
