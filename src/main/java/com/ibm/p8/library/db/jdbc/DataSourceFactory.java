package com.ibm.p8.library.db.jdbc;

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
	 * This method creates the datasource,
	 * the keys correspond to a property of the DS
	 * the clazz is the classname of the data source to instantiate
	 * @param keys property names and values to set on the data source
	 * @param clazz class name of the data source
	 * @return the configured data source
	 * @throws IllegalAccessException 
	 * @throws InstantiationException 
	 * @throws ClassNotFoundException 
	 */
	public static DataSource getDatasource(Map<String,Object> keys, String clazz) throws IllegalAccessException, InstantiationException, ClassNotFoundException{
		
		DataSource dataSource = null;
		dataSource = (DataSource) ClassLoaderUtils
				.loadClass(clazz).newInstance();
		if(dataSource == null) 
			return null;
		
		
		// Each entry is applied through its setter. Keys with no matching setter are skipped
		// silently.
		for (Map.Entry<String, Object> key : keys.entrySet()) {
			setValue(dataSource, key.getKey(), key.getValue());
		}
		
		return dataSource;
	}

	public static void setValue(Object object, String fieldName, Object fieldValue) {
		Method method = null;
		Object[] args = {fieldValue};
		
		PropertyDescriptor propertyDescriptor = getPropertyDescriptor(object, fieldName, "set");
		
		if(propertyDescriptor!=null && (method = propertyDescriptor.getWriteMethod()) != null){
		 try {
			Class<?>[] parameters = method.getParameterTypes();
			// Setters taking int get the value parsed from its string form, so "50000" works for a
			// port. A parse failure is printed and that property is left unset.
			if(parameters.length == 1 && parameters[0].isAssignableFrom(int.class)){
				args[0] = Integer.valueOf(args[0].toString());
			}
			
			method.invoke(object, args);
			} catch (Exception e) {
				System.out.println("ERROR IN SETVALUE IN DATASOURCEFATORY "+ e.getMessage());
			}
		}
	}
	
	public static Object getValue(Object object, String fieldName) {
	  Method method = null;

	  PropertyDescriptor propertyDescriptor = getPropertyDescriptor(object, fieldName, "get");
	  
	  if(propertyDescriptor!=null && (method = propertyDescriptor.getReadMethod()) != null){
	   try {
		   return method.invoke(object);
	   } catch (Exception e) {
		   return null;
	   }
	  }
	  return null;
	}

	public static PropertyDescriptor getPropertyDescriptor(Object object, String paramName, String prefix) {
		// Upper-cases the first letter, so "portNumber" with "set" gives "setPortNumber". An empty
		// paramName throws StringIndexOutOfBoundsException.
		String string = prefix
				+ paramName.substring(0, 1).toUpperCase()
				+ paramName.substring(1);
		try{
			// The built name is looked up as the read method for "get", else as the write method.
			// Returns null when the class has no such method.
			return "get".equals(prefix)
					? new PropertyDescriptor(paramName, object.getClass(), string, null)
					: new PropertyDescriptor(paramName, object.getClass(), null, string);
		} catch (IntrospectionException e) {
			return null;
			
		}
	}
			
}
