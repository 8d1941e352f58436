// Stand-in for the host program's API: a failure reported to the caller by code and message.
package kz.gov.pki.osgi.layer.exception;

public interface Failure {
    String getCode();

    String getMessage();
}
