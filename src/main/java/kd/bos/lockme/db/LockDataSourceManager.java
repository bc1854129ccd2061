/*
 * Supplies the JDBC DataSource that the lock code uses. If the system property
 * lockme.alonedb.config holds any text, a dbcp2 pool is built from the settings in that text.
 * Otherwise it returns the datasource that DataSourceFactory gives for the current request's
 * tenant and account on dbRoute. dbRoute is read once from lockme.dbroute and falls back to
 * basedata.
 */
package kd.bos.lockme.db;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.db.datasource.DataSourceFactory;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.StringUtils;
import kd.bos.util.resource.Resources;

import org.apache.commons.dbcp2.BasicDataSource;

public class LockDataSourceManager {

	private static final String BOS_LOCKME = "bos-lockme";
	static DBRoute dbRoute = null;
	static final String LOCKME_DBROUTE = "lockme.dbroute";
	static final String LOCKME_ALONEDB_CONFIG = "lockme.alonedb.config";
	static final String  DB_TYPE="dbType";
	static final String DRIVER_CLASS_NAME="driverClassName";
	static final String URL="url";
	static final String USER_NAME="userName";
	static final String PASS="passWord";

	static {
		// This runs once at class load, so a later change to lockme.dbroute has no effect on
		// dbRoute.
		String dbRouteKey = System.getProperty(LOCKME_DBROUTE);
		dbRoute = DBRoute.basedata;
		if (dbRouteKey != null && dbRouteKey.length() > 0) {
			dbRoute = DBRoute.of(dbRouteKey);
		}
	}

	static DataSource getDataSource() {
		if (isAloneDB()) {
			return aloneDBDataSource();
		} else {
			return defaultDataSource();
		}
	}

	/**
	 * Any non-empty value counts, even a malformed one; parse and missing-key errors only surface
	 * later, when getAloneDBConfig runs.
	 */
	static boolean isAloneDB() {
		String lockmeSingledbConfigStr = System.getProperty(LOCKME_ALONEDB_CONFIG);
		return lockmeSingledbConfigStr != null && lockmeSingledbConfigStr.length() > 0;
	}

	private static DataSource aloneDBDataSource() {
		BasicDataSource ds = new BasicDataSource();
		Map<String,String> configMap = getAloneDBConfig();
		ds.setDriverClassName(configMap.get(DRIVER_CLASS_NAME));
		String url = configMap.get(URL);
		if (url.contains("?")){
			if (!url.contains("&allowMultiQueries=true")){
				url +="&allowMultiQueries=true";
			}
		}else{
			url+="?&allowMultiQueries=true";
		}
		ds.setUrl(url);
		ds.setUsername(configMap.get(USER_NAME));
		ds.setPassword(configMap.get(PASS));
		// The pool opens with 50 connections.
		ds.setInitialSize(50);
		return ds;
	}

	private static DataSource defaultDataSource() {
		// This needs a RequestContext bound to the current thread, since the tenant and account
		// pick the datasource.
		RequestContext rc = RequestContext.get();
		String tenantId = rc.getTenantId();
		String routeKey = dbRoute.getRouteKey();
		String accountId = rc.getAccountId();
		return DataSourceFactory.getDataSource(tenantId, routeKey, accountId, false).getDataSource();
	}

	/**
	 * LOCKME_ALONEDB_CONFIG格式如下：
	 * dbType=oracle
	 * driverClassName=oracle.jdbc.driver.OracleDriver
	 * url=jdbc:oracle:thin:@<host>:1521:orcl
	 * userName=lockme
	 * passWord=<password>
	 */
	static Map<String, String> getAloneDBConfig() {
		// The property text is parsed as java.util.Properties lines. Keys are checked in the order
		// driverClassName, url, userName, passWord, dbType, and the first empty one throws a
		// KDException naming it. An IOException from parsing is wrapped in a KDException.
		String value = System.getProperty(LOCKME_ALONEDB_CONFIG);
		Map<String ,String> result = new HashMap<>();
		Properties prop = new Properties();
		StringReader reader = new StringReader(value);
		try {
			prop.load(reader);
		} catch (IOException e) {
			throw new KDException(BosErrorCode.bOS, Resources.getString("配置解析错误，请查看配置是否正确key=", "LockDataSourceManager_0", BOS_LOCKME, new Object[0]) + LOCKME_ALONEDB_CONFIG, e);
		}
		String driverClassName = prop.getProperty(DRIVER_CLASS_NAME);
		if (StringUtils.isEmpty(driverClassName)) {
			throw new KDException(LOCKME_ALONEDB_CONFIG + Resources.getString("配置错误，driverClassName can't be empty.", "LockDataSourceManager_1", BOS_LOCKME, new Object[0]));
		}
		result.put(DRIVER_CLASS_NAME,driverClassName);

		String url = prop.getProperty(URL);
		if (StringUtils.isEmpty(url)) {
			throw new KDException(LOCKME_ALONEDB_CONFIG + Resources.getString("配置错误，url can't be empty.", "LockDataSourceManager_2", BOS_LOCKME, new Object[0]));
		}
		result.put(URL,url);
		String userName = prop.getProperty(USER_NAME);
		if (StringUtils.isEmpty(userName)) {
			throw new KDException(LOCKME_ALONEDB_CONFIG + Resources.getString("配置错误，userName can't be empty.", "LockDataSourceManager_3", BOS_LOCKME, new Object[0]));
		}
		result.put(USER_NAME,userName);
		String passWord = prop.getProperty(PASS);
		if (StringUtils.isEmpty(passWord)) {
			throw new KDException(LOCKME_ALONEDB_CONFIG + Resources.getString("配置错误，passWord can't be empty.", "LockDataSourceManager_4", BOS_LOCKME, new Object[0]));
		}
		result.put(PASS,passWord);
		String dbType = prop.getProperty(DB_TYPE);
		if (StringUtils.isEmpty(dbType)) {
			throw new KDException(LOCKME_ALONEDB_CONFIG + Resources.getString("配置错误，dbType can't be empty.", "LockDataSourceManager_5", BOS_LOCKME, new Object[0]));
		}
		result.put(DB_TYPE,dbType);

		return result;
	}
}
