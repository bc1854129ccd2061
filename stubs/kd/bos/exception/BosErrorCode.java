// Stands in for the platform: its error codes.
package kd.bos.exception;

public enum BosErrorCode {
	bOS
}
