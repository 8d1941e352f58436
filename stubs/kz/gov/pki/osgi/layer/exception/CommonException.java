// Stand-in for the host program's API: carries a Failure out of a served method.
package kz.gov.pki.osgi.layer.exception;

public class CommonException extends Exception {
    private final Failure failure;

    public CommonException(Failure failure) {
        super(failure.getMessage());
        this.failure = failure;
    }

    public Failure getFailure() {
        return failure;
    }
}
