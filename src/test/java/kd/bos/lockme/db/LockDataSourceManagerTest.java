/*
 * Tests LockDataSourceManager.getDataSource on its two paths. When the alone-DB config property
 * holds key=value text, it builds a DBCP pool from that text. When the property is absent, it
 * falls back to the platform data source for the thread's request and the lockme route. The static
 * block must run before the manager class loads. clearConfig runs after every test, so each test
 * starts on the platform path.
 */
package kd.bos.lockme.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.After;
import org.junit.Test;

public class LockDataSourceManagerTest {

	/**
	 * Each key is on its own line, and url is last, so the tests can append a query string to the
	 * URL by concatenation.
	 */
	private static final String CONFIG = "dbType=h2\ndriverClassName=org.h2.Driver\nuserName=lock\npassWord=secret\nurl=jdbc:h2:mem:alone";

	static {
		// Read once when LockDataSourceManager loads, so it is set before that.
		System.setProperty(LockDataSourceManager.LOCKME_DBROUTE, "lockroute");
	}

	/**
	 * Without this, a config set by one test would keep a later test on the alone-pool path.
	 */
	@After
	public void clearConfig() {
		System.clearProperty(LockDataSourceManager.LOCKME_ALONEDB_CONFIG);
	}

	@Test
	public void aloneDBPoolFromConfig() throws Exception {
		// Each pair is a suffix appended to the url and the URL the pool is expected to end up
		// with. For "" the result is "jdbc:h2:mem:alone?&allowMultiQueries=true". A query that
		// already carries the flag is left unchanged, so the flag is never doubled.
		String[][] urls = {
				{"", "?&allowMultiQueries=true"},
				{"?a=1", "?a=1&allowMultiQueries=true"},
				{"?a=1&allowMultiQueries=true", "?a=1&allowMultiQueries=true"}};
		for (String[] url : urls) {
			System.setProperty(LockDataSourceManager.LOCKME_ALONEDB_CONFIG, CONFIG + url[0]);
			BasicDataSource ds = (BasicDataSource) LockDataSourceManager.getDataSource();
			assertEquals("jdbc:h2:mem:alone" + url[1], ds.getUrl());
			// CONFIG has no size key, so 50 is the initial size the manager sets on its own.
			assertEquals(50, ds.getInitialSize());
			assertEquals("lock", ds.getUsername());
		}
		// Unlike the loop above, this opens a real H2 connection. H2 reports the user in upper
		// case, hence LOCK.
		System.setProperty(LockDataSourceManager.LOCKME_ALONEDB_CONFIG, CONFIG);
		BasicDataSource ds = (BasicDataSource) LockDataSourceManager.getDataSource();
		try (Connection conn = ds.getConnection()) {
			assertEquals("LOCK", conn.getMetaData().getUserName());
		}
		ds.close();
	}

	@Test
	public void platformDataSourceForRequestAndRoute() throws Exception {
		RequestContext.set(new RequestContext("t1", "a1"));
		try (Connection conn = LockDataSourceManager.getDataSource().getConnection()) {
			// The URL is tenant_route_account, and the route comes from the property set in the
			// static block. The test expects it without the ;DB_CLOSE_DELAY=-1 setting that the
			// stub factory adds.
			assertEquals("jdbc:h2:mem:t1_lockroute_a1", conn.getMetaData().getURL());
		}
	}

	@Test
	public void missingKeyRefused() {
		for (String key : new String[] {"url", "passWord"}) {
			// Renaming the key to other= removes it from the config, so each missing key must
			// raise a KDException that names it.
			System.setProperty(LockDataSourceManager.LOCKME_ALONEDB_CONFIG, CONFIG.replace(key + "=", "other="));
			try {
				LockDataSourceManager.getDataSource();
				fail(key);
			} catch (KDException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(key + " can't be empty"));
			}
		}
	}
}
