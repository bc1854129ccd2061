// Stands in for the platform: its unchecked exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

	public KDException(BosErrorCode code, String message, Throwable cause) {
		super(message, cause);
	}

	public KDException(String message) {
		super(message);
	}
}
