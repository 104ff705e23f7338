package com.ibm.p8.library.db;

import com.ibm.p8.utilities.util.ClassLoaderUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;

import javax.sql.DataSource;

public class DataSourceFactory {

	private DataSourceFactory() {

	}

	/**
	 * Create a new Datasource object
	 * 
	 * @param keys property names and values to set on the data source
	 * @param clazz name of the data source class to instantiate
	 * @return the configured data source
	 */
	public static DataSource getDatasource(Map<String, Object> keys,
			String clazz) throws IllegalAccessException, InstantiationException,
			ClassNotFoundException {
		DataSource dataSource = null;
		// Instantiate the named class as a DataSource
		dataSource = (DataSource) ClassLoaderUtils.loadClass(clazz)
				.newInstance();

		if (dataSource == null) {
			return null;
		}

		// Each entry is applied as a bean property. Names with no matching setter are skipped
		// silently.
		for (Map.Entry<String, Object> key : keys.entrySet()) {
			setValue(dataSource, key.getKey(), key.getValue());
		}

		return dataSource;
	}

	/**
	 * Sets a value into a given object.
	 * 
	 * @param object
	 * @param fieldName
	 * @param fieldValue
	 */
	public static void setValue(Object object, String fieldName,
			Object fieldValue) {
		Method method = null;
		Object[] args = { fieldValue };

		PropertyDescriptor propertyDescriptor = getPropertyDescriptor(object,
				fieldName, "set");
		if (propertyDescriptor != null
				&& (method = propertyDescriptor.getWriteMethod()) != null) {
			try {
				Class<?>[] parameters = method.getParameterTypes();
				// A setter taking int gets the value converted through its string form, so "10"
				// becomes 10. A non-numeric or null value makes this throw, and the error is only
				// printed.
				if (parameters.length == 1
						&& parameters[0].isAssignableFrom(int.class)) {
					args[0] = Integer.valueOf(args[0].toString());
				}
				method.invoke(object, args);
			} catch (Exception e) {
				System.out.println("ERROR IN SETVALUE IN DATASOURCEFATORY " + e.getMessage());
			}
		}
	}

	/**
	 * To get the Value of given variable from a given object
	 * 
	 * @param object
	 * @param fieldName
	 * @return the value, or null if it cannot be read
	 */
	public static Object getValue(Object object, String fieldName) {
		Method method = null;

		PropertyDescriptor propertyDescriptor = getPropertyDescriptor(object,
				fieldName, "get");
		if (propertyDescriptor != null
				&& (method = propertyDescriptor.getReadMethod()) != null) {
			try {
				return method.invoke(object);
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	/**
	 * To get The Property descriptor of a given object
	 * 
	 * @param object
	 * @param paramName
	 * @param prefix "get" or "set"
	 * @return the descriptor, or null if there is no such accessor
	 */
	public static PropertyDescriptor getPropertyDescriptor(Object object,
			String paramName, String prefix) {
		// Builds the accessor name, so user with set gives setUser. An empty name throws.
		String method = prefix + paramName.substring(0, 1).toUpperCase()
				+ paramName.substring(1);
		boolean isGetter = "get".equals(prefix);
		try {
			// Only the accessor for the requested direction is looked up and the other is null, so
			// a read-only or write-only property still resolves.
			return new PropertyDescriptor(paramName, object.getClass(),
					isGetter ? method : null, isGetter ? null : method);
		} catch (IntrospectionException e) {
			return null;
		}
	}

}
