package com.ibm.p8.library.iterator.example;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;

/**
 * This example illustrates how to extend an internal interface
 * 
 * For testing as PHP:
 * 
 * $obj = new TraversableClass();
 * foreach($obj as $elem) {
 *     var_dump($elem);
 * }
 * 
 */
@XAPIExtension("IteratorExampleExtension")
public class IteratorExampleExtension extends ExtensionBaseImpl{
	
	@Override
	public void initExtension(RuntimeServices runtimeServices){
		
		super.initExtension(runtimeServices);
		
		TraversableClassProxy traversableClassProxy = new TraversableClassProxy();
		
		// Get handle to ObjectClassService
		ObjectClassService objectService = runtimeServices.getObjectClassService();
		
		// Register the traversable class, so it appears in the class list
		ClassInformation classInfo = objectService.createClassInformation(traversableClassProxy.getClass());
		
		// Set a default constructor
		MethodInformation constructor = classInfo.createMethodInformation();
		// The constructor is given the class's own name.
		constructor.setName(classInfo.getName());
		classInfo.setConstructors(new MethodInformation[] {constructor});
		
		// The proxy serves as both the class callbacks and the object callbacks. The empty array
		// requests no callback types.
		objectService.registerClass(classInfo, traversableClassProxy, traversableClassProxy, new XAPIObjectCallbackType[]{});
		
	}
	
}
