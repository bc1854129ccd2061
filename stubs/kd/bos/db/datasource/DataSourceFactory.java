// Stands in for the platform: one H2 in-memory database per tenant, route and account.
package kd.bos.db.datasource;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

public class DataSourceFactory {

	private final DataSource dataSource;

	private DataSourceFactory(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public static DataSourceFactory getDataSource(String tenantId, String routeKey, String accountId, boolean ignored) {
		BasicDataSource ds = new BasicDataSource();
		ds.setUrl("jdbc:h2:mem:" + tenantId + "_" + routeKey + "_" + accountId + ";DB_CLOSE_DELAY=-1");
		return new DataSourceFactory(ds);
	}

	public DataSource getDataSource() {
		return dataSource;
	}
}
