/*
 * Applies callbacks from the native side to runtime objects. Each addObjectProperty method decodes
 * the byte-array name into a String through the environment service, adds a new field with
 * createNewProperty, and then stores the value. Scalars are wrapped in a new variable from the
 * variable service and stored with setFieldValue. Arrays, resources and objects are passed
 * directly to setField. initHandler must run first, because every method that reads
 * runtimeServices would otherwise find it null.
 */
package com.ibm.p8.library.standard.xapic;

import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;

public class XAPICObjectHandler implements XAPICCallbackHandler {

	/** Lifetime runtime services */
	private RuntimeServices runtimeServices;
	
	public XAPICObjectHandler() {
		super();	
	}

	/**
	 * Only the services are kept; nativeLibrary is not stored or used.
	 */
	public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary) {
		this.runtimeServices = runtimeServices;	
	}

	
	public void addObjectPropertyLong(XAPIObject obj, byte[] propertyNameBytes, long propertyValue)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		VariableService variableService =runtimeServices.getVariableService();
		// No lookup for an existing field of the same name happens first, so each call adds a
		// field through addField, and addField decides what a repeated name does.
		XAPIField pathField = createNewProperty(obj, propertyNameBytes);
		objectClassService.setFieldValue( pathField, obj, variableService.createValue().setInteger(propertyValue));
	}
	

	public void addObjectPropertyDouble(XAPIObject obj, byte[] propertyNameBytes, double propertyValue)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		VariableService variableService =runtimeServices.getVariableService();
		XAPIField pathField = createNewProperty(obj, propertyNameBytes);
		objectClassService.setFieldValue( pathField, obj, variableService.createValue().setDouble(propertyValue));
	}


	public void addObjectPropertyNull(XAPIObject obj, byte[] propertyNameBytes)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		VariableService variableService =runtimeServices.getVariableService();
		XAPIField pathField = createNewProperty(obj, propertyNameBytes);
		objectClassService.setFieldValue( pathField, obj, variableService.createValue().setNull());
	}	

	public void addObjectPropertyBoolean(XAPIObject obj, byte[] propertyNameBytes, boolean propertyValue)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		VariableService variableService =runtimeServices.getVariableService();
		XAPIField pathField = createNewProperty(obj, propertyNameBytes);
		objectClassService.setFieldValue( pathField, obj, variableService.createValue().setBoolean(propertyValue));
	}


	public void addObjectPropertyString(XAPIObject obj, byte[] propertyNameBytes, byte[] propertyValueBytes)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		VariableService variableService =runtimeServices.getVariableService();		
		// Null value bytes become a null String, which is handed unchanged to setString.
		String propertyValue = (propertyValueBytes !=null) ? runtimeServices.getEnvironmentService().decodeBytes(propertyValueBytes) : null;
		XAPIField pathField = createNewProperty(obj, propertyNameBytes);
		objectClassService.setFieldValue( pathField, obj, variableService.createValue().setString(propertyValue));
	}
	
	
	public void addObjectPropertyArray(XAPIObject obj, byte[] propertyNameBytes, XAPIArray propertyValue)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		XAPIField pathField = createNewProperty(obj, propertyNameBytes);
		// The array is stored as it is, with no wrapping variable, unlike the scalar setters.
		objectClassService.setField( pathField, obj, propertyValue);

	}

	
	public void addObjectPropertyResource(XAPIObject obj, byte[] propertyNameBytes, XAPIResource propertyValue)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		XAPIField pathField = createNewProperty(obj, propertyNameBytes);
		objectClassService.setField( pathField, obj, propertyValue);
	}
	
	
	public void addObjectPropertyObject(XAPIObject obj, byte[] propertyNameBytes, XAPIObject propertyValue)
	{
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		XAPIField pathField = createNewProperty(obj, propertyNameBytes);
		objectClassService.setField( pathField, obj, propertyValue);
	}
	
	

		
	public Object getObjectProperties(XAPIObject obj) {
		// Returns the object's getFieldValues result typed as Object, without copying or
		// converting it here.
		return obj.getFieldValues();
	}



	public boolean isObjectPropertySet(XAPIObject obj, byte[] propertyNameBytes) {
		XAPIField[] property = obj.getFieldsByName (runtimeServices.getEnvironmentService().decodeBytes(propertyNameBytes) );
		// The result is true when at least one field matches the decoded name, so an object with
		// two fields named "a" gives true, and none gives false.
		if(property.length == 0)
			return false;
		else
			return true;
	}



	public boolean readStdObjectProperty(XAPIObject obj, byte[] propertyNameBytes) {
		
		// Always returns false; the object and name are not read.
		return false;
	}




	/**
	 * Create new property named by propertyNameBytes in target object
	 * @param obj  target object
	 * @param propertyNameBytes
	 */
	private XAPIField createNewProperty(XAPIObject obj, byte[] propertyNameBytes) {
		// Null name bytes become a null name rather than being decoded, and the field is still
		// created with that name.
		String propertyName = (propertyNameBytes !=null) ? runtimeServices.getEnvironmentService().decodeBytes(propertyNameBytes) : null;
		FieldInformation pathFieldInfo = obj.createFieldInformation();
		pathFieldInfo.setName( propertyName );
		return obj.addField(pathFieldInfo);
	}	
	

	/**
	 * @see com.ibm.p8.library.standard.xapic.XAPICCallbackHandler#getXAPICObject(com.ibm.phpj.xapi.types.XAPIObject)
	 */
	public long getXAPICObject(XAPIObject obj) {
		// An object with no token maps to 0, so callers on the native side get zero for objects
		// that were never given a proxy.
		Object token = obj.getXAPICToken();
		if (null == token) {
			return 0l;
		}
		// The proxy type is checked only when assertions are enabled; otherwise a token of another
		// type fails at the cast.
		assert XAPICObjectProxy.class.isInstance(token);
		return ((XAPICObjectProxy) token).getXAPICObject();
	}


	public boolean isDerivedFrom(XAPICClass derivedClass, XAPICClass matchingClass) {
		ObjectClassService objectClassService = runtimeServices.getObjectClassService();
		// Both wrappers are unwrapped to their runtime classes and the check is delegated to the
		// object class service.
		return objectClassService.isDerivedFrom(derivedClass.getXAPIClass(), matchingClass.getXAPIClass());
	
	}


}
