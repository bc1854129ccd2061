// Stands in for the platform: the request bound to the current thread.
package kd.bos.context;

public class RequestContext {

	private static final ThreadLocal<RequestContext> current = new ThreadLocal<>();
	private final String tenantId;
	private final String accountId;

	public RequestContext(String tenantId, String accountId) {
		this.tenantId = tenantId;
		this.accountId = accountId;
	}

	public static RequestContext get() {
		return current.get();
	}

	public static void set(RequestContext rc) {
		current.set(rc);
	}

	public String getTenantId() {
		return tenantId;
	}

	public String getAccountId() {
		return accountId;
	}
}
