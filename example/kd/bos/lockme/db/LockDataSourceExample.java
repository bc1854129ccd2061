/*
 * Command-line demo that prints the URL and user name of the lock data source's database. It binds
 * args[0] and args[1] to the current thread before asking for the data source, because that lookup
 * can depend on the thread's request.
 */
package kd.bos.lockme.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

import kd.bos.context.RequestContext;

/**
 * Binds a request for the tenant and account given as arguments, then prints the URL and user of
 * a connection from the lock module's data source.
 */
public class LockDataSourceExample {

	public static void main(String[] args) throws Exception {
		RequestContext.set(new RequestContext(args[0], args[1]));
		// Try-with-resources closes the connection once the metadata has been printed, and also if
		// printing throws.
		try (Connection conn = LockDataSourceManager.getDataSource().getConnection()) {
			DatabaseMetaData meta = conn.getMetaData();
			System.out.println(meta.getURL() + " user=" + meta.getUserName());
		}
	}
}
