/*
 * Lists the error cases the module reports. Each gives its constant name as the code, for example
 * WRONG_PASSWORD, and its fixed English text as the message.
 */
package kz.garranix.moduleservice.exception;

import kz.gov.pki.osgi.layer.exception.Failure;

public enum SampleFailure implements Failure {
	USER_NOT_LOGGED_IN("user is not logged in"),
	SESSION_EXPIRED("session expired"),
	UNKNOWN_SIGNATURE_ALGORITHM("unknown signature algorithm"),
	ILLEGAL_KEY_TYPE("illegal key type"),
	BAD_PAYLOAD_BASE64("invalid payload for base64"),
	WRONG_PASSWORD("wrong password"),
	UNKNOWN_KEY_TYPE("unknown key type");



	private String message;

	private SampleFailure(String message) {
		this.message = message;
	}

	@Override
	public String getCode() {
		return this.name();
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
