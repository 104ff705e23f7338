/*
 * Bridges a PHP user-defined filter object into the stream filter chain. create instantiates the
 * PHP class and returns a UserFilterImpl wrapping it, or null when a plain class lacks a filter
 * method. Each filter call hands the chunk to the object's filter method as a one-bucket input
 * brigade plus an empty output brigade, then takes its output from the last bucket the PHP code
 * appended. onCreate and onClose call the object's hooks of those names when present.
 */
package com.ibm.p8.library.standard.streams.filters;

import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIField;
import com.ibm.phpj.reflection.XAPIMethod;
import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.StreamBucket;
import com.ibm.phpj.streams.StreamFilter;
import com.ibm.phpj.streams.StreamFilterBaseImpl;
import com.ibm.phpj.streams.StreamFilterStatus;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.OutputService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class UserFilterImpl extends StreamFilterBaseImpl {

	private static final String FILTER_FILTER = "filter";
	private static final String FILTER_CREATE = "onCreate";
	private static final String FILTER_CLOSE  = "onClose";

	private XAPIObject instance;
	private RuntimeServices runtimeServices;

	public UserFilterImpl(XAPIObject inInstance, RuntimeServices inRuntimeServices) {
		instance = inInstance;
		runtimeServices = inRuntimeServices;
	}

	public static StreamFilter create(XAPIClass xapiClass, RuntimeServices runtimeServices, Resource resource) {
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		VariableService variableService = runtimeServices.getVariableService();

		XAPIObject instance = null;

		// Classes not directly extending php_user_filter must declare filter and get no
		// constructor call here; subclasses get their constructor run and their stream field set
		// to the resource.
		if (xapiClass.getSuperClass() == null || !xapiClass.getSuperClass().getName().equals("php_user_filter")) {

			instance = ocs.createObject(xapiClass);

			XAPIMethod returnMethod = findMethodByName(instance, FILTER_FILTER);
			if (returnMethod == null) {
				Object[] inserts = {xapiClass.getName(), FILTER_FILTER};
				runtimeServices.raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Stream.FilterNotFound", inserts);
				return null;
			}
		}
		else
		{

			instance = ocs.createObject(xapiClass);

			XAPIMethod ctors[] = xapiClass.getConstructors();
			if (ctors.length > 0)
			{
				assert ctors.length == 1 : "PHP objects must have at most 1 constructor.";
				ocs.invokeVoidMethod(ctors[0], instance);
			}

			

			XAPIField[] streamField = instance.getFieldsByName("stream");
			if(streamField.length>0)
				ocs.setFieldValue(streamField[0], instance, variableService.createValue().setResource(resource));

		}
		return new UserFilterImpl(instance, runtimeServices);
	}

	XAPIObject getInstance() {
		return instance;
	}

	@Override
	public int filter(byte[] in, int consumed, boolean closing, int length) {		
		// Reset so a result from an earlier call is not returned when this call produces nothing.
		out = null;
		byte[] outByte = new byte[length];
		System.arraycopy(in, 0, outByte, 0, length);
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		VariableService vs = runtimeServices.getVariableService();
		OutputService outputService = runtimeServices.getOutputService();
		
		XAPIMethod returnMethod = findMethodByName(instance, FILTER_FILTER);

		if (returnMethod != null)
		{
			List<StreamBucket> inBrigade = new ArrayList<StreamBucket>();
			StreamBucket bucket = new StreamBucket();
			bucket.setBuffer(outByte);
			inBrigade.add(bucket);
						
			// The PHP method sees the copied bytes, not in itself, through this resource.
			Resource inResource = runtimeServices.getResourceService().createStreamBucketBrigade(inBrigade);
			
			List<StreamBucket> outBrigade = new ArrayList<StreamBucket>();
			Resource outResource = runtimeServices.getResourceService().createStreamBucketBrigade(outBrigade);

			// Passed as the third argument and made write-enabled so the PHP method can assign to
			// it by reference.
			XAPIValue consumedRef = vs.createValue();
			consumedRef.convertToInteger();
			consumedRef.makeWriteEnabled();
			
			Object[] args = {inResource, outResource, consumedRef, Boolean.valueOf(closing)};
			Object returnValue = ocs.invokeMethod(returnMethod, instance, args);

			if (!(returnValue instanceof Integer))
			{
				return 0;
			}
			else
			{
				// Status codes are compared with enum ordinals, so a PHP return equal to the
				// ordinal of PSFS_ERR_FATAL or PSFS_FEED_ME produces no output.
				if (returnValue instanceof Integer && ((Integer)returnValue == StreamFilterStatus.PSFS_ERR_FATAL.ordinal() || (Integer)returnValue == StreamFilterStatus.PSFS_FEED_ME.ordinal()))
				{
					return 0;
				}
				
				if (outResource.getImplementation() instanceof List<?>)
				{

					@SuppressWarnings("unchecked")
					List<StreamBucket> brigade = (List<StreamBucket>)outResource.getImplementation();

					if (brigade.size() > 0) {
						// Only the last bucket is used; earlier buckets the PHP code appended are
						// ignored.
						StreamBucket streamBucket = brigade.get(brigade.size() - 1);
						if(streamBucket.getBuffer().length>0 && !closing){
							out = new byte[streamBucket.getBuffer().length];
							System.arraycopy(streamBucket.getBuffer(), 0, in , 0, Math.min(streamBucket.getBuffer().length, in.length));
							out = streamBucket.getBuffer();
						}
						
						// On the closing call output is printed straight to the output stream
						// rather than returned, so out stays null and filter returns 0.
						if(closing && streamBucket.getBuffer().length>0){
							PrintStream printStream = outputService.getPrintStream();
							printStream.print(vs.createString(streamBucket.getBuffer()).getString());
						}
					}
				}
			}
		}
		// nothing has been produced yet
		if (out == null) {
			return 0;
		}
		return out.length;
	}

	public boolean onCreate() 
	{
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		XAPIMethod returnMethod =  findMethodByName(instance, FILTER_CREATE);

		if (returnMethod != null)
		{
			Object returnValue = ocs.invokeMethod(returnMethod, instance);

			// A missing onCreate counts as success; otherwise anything but Boolean true fails
			// creation.
			if (!(returnValue instanceof Boolean) || !((Boolean) returnValue).booleanValue())
				return false;
		}

		return true;
	}

	public boolean onClose()
	{
		ObjectClassService ocs = runtimeServices.getObjectClassService();
		XAPIMethod returnMethod =  findMethodByName(instance, FILTER_CLOSE);

		if (returnMethod != null)
		{
			Object returnValue = ocs.invokeMethod(returnMethod, instance);

			// Any Boolean, false included, is success; only a non-Boolean return gives false, and
			// a missing onClose gives true.
			if (!(returnValue instanceof Boolean))
				return false;
		}

		return true;
	}

	private static XAPIMethod findMethodByName(XAPIObject instance, String methodName)
	{
		// Exact, case-sensitive name match; the first method with that name in getMethods order
		// wins, null if none.
		for (XAPIMethod method : instance.getMethods())
		{
			if (method.getName().equals(methodName))
			{
				return method;
			}
		}

		return null;
	}

	private byte[] out;
	@Override
	public byte[] getOut() {
		return this.out;
	}
}
