package com.ibm.p8.library.pdo;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.resources.ResourceService;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIVersion;

/**
 * The "PDO" extension is a built-in PHP extension. This class represents
 * the implementation of this library as a "native" (Java) extension.
 * 
 */
@XAPIExtension( "PDO")
@XAPIVersion( "1.0.4dev")
public class PdoLibrary
extends ExtensionBaseImpl
{
    /**
     * Register classes for the standard PHP "PDO" extension.
     * 
     * @param runtimeServices the runtime services object
     */
    @Override
    public void initExtension(RuntimeServices runtimeServices)
    {
        // Perform standard initialization.
        super.initExtension( runtimeServices);
         
        // Get the Object/Class Services interface to be used to register classes.
        ObjectClassService objectClassService;
        // Every class below is registered through this service under this extension's id.
        objectClassService = runtimeServices.getObjectClassService();
        
        // Register the PDO classes.
        int extensionId = getExtensionId();
        // Order matters: the statement and row classes must exist before registerPdoProxy, which
        // receives them. PDOException must exist before ErrorHandler.throwPdoException looks it up
        // by name.
        XAPIClass pdoStatementClass = registerPdoStatementProxy( runtimeServices, objectClassService, extensionId);
        registerPdoExceptionProxy( runtimeServices, objectClassService, extensionId);
        XAPIClass pdoRowClass = registerPdoRowProxy( runtimeServices, objectClassService, extensionId);
        // PDO is registered last because its proxy needs the already registered PDOStatement
        // class.
        registerPdoProxy( runtimeServices, objectClassService, pdoStatementClass, pdoRowClass, extensionId);

        // Register the PDO resource types.
        ResourceService resourceService = runtimeServices.getResourceService();
        // Resource types are registered after the classes, under these fixed names.
        resourceService.registerResourceType("PDOStatement");
        resourceService.registerResourceType("PDO_NATIVE_OBJECT");
    }

    /**
     * Register the "PDOStatement" PHP proxy class.
     * 
     * This class implements "built-in" functionality.
     * 
     * @param runtimeServices the runtime services object
     * @param objectClassService the Object/Class Services interface to be used to register classes.
     * @param extensionId the id of this extension
     * 
     * @return the registered XAPIClass object
     */
    private XAPIClass registerPdoStatementProxy( RuntimeServices runtimeServices
                                               , ObjectClassService objectClassService
                                               , int extensionId)
    {
        // No callbacks are needed.
        XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[0];
        
        // Create class information
        XAPIObjectCallbacks proxyInstance = new PdoStatementProxy( runtimeServices);
        // Class information is derived from the proxy's Java class.
        ClassInformation classInformation = objectClassService.createClassInformation( proxyInstance.getClass());

        // The one proxy serves as both class and object callbacks; the cast throws
        // ClassCastException at initialization unless PdoStatementProxy implements
        // XAPIClassCallbacks.
        return objectClassService.registerClass
        ( classInformation
        , (XAPIClassCallbacks)proxyInstance
        , proxyInstance
        , callbackTypes
        , extensionId
        );
    } // registerPdoStatementProxy
    
    /**
     * Register the "PDOException" PHP extension class.
     * 
     * This class implements "built-in" functionality.
     * 
     * @param runtimeServices the runtime services object
     * @param objectClassService the Object/Class Services interface to be used to register classes.
     * @param extensionId the id of this extension
     * 
     * @return the registered XAPIClass object
     */
    private XAPIClass registerPdoExceptionProxy
    ( RuntimeServices runtimeServices
    , ObjectClassService objectClassService
    , int extensionId
    )
    {
        // No callbacks are needed.
        XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[0];

        // Find the RuntimeException builtin class
        ExtensionManager extensionManager = runtimeServices.getExtensionManager();
        // RuntimeException must already be registered by the runtime, since PDOException extends
        // it.
        XAPIClass phpRuntimeException = extensionManager.getXAPIClass("RuntimeException");

        // Create a new class from its declaration
        ClassInformation classInformation = objectClassService.createClassInformation();
        // As a subclass of RuntimeException, PDOException can be caught in PHP as a
        // RuntimeException.
        classInformation.setSuperClass(phpRuntimeException);
        classInformation.setName( ErrorHandler.PDO_EXCEPTION_CLASS_NAME);

        // Create the errorInfo property
        FieldInformation errorInfoField = classInformation.createFieldInformation();
        // Must stay equal to the name throwPdoException uses to fill in the stack trace text.
        errorInfoField.setName(ErrorHandler.PDO_EXCEPTION_INFO_FIELD_NAME);
        FieldInformation[] fields = { errorInfoField };
        // errorInfo is the only declared property.
        classInformation.setFields(fields);

        // Register the class (no dispatcher needed)
        return objectClassService.registerClass(classInformation, null, null, callbackTypes, extensionId);
        
    } // registerPdoExceptionProxy
    
    /**
     * Register the "PDORow" PHP extension class.
     * 
     * This class implements "built-in" functionality.
     * 
     * @param runtimeServices the runtime services object
     * @param objectClassService the Object/Class Services interface to be used to register classes.
     * @param extensionId the id of this extension
     * 
     * @return the registered XAPIClass object
     */
    private XAPIClass registerPdoRowProxy( RuntimeServices runtimeServices
                                         , ObjectClassService objectClassService
                                         , int extensionId)
    {
        // Callbacks for field and dimension access on rows.
        XAPIObjectCallbackType[] callbackTypes = {
                                                  XAPIObjectCallbackType.GetField,
                                                  XAPIObjectCallbackType.ReadDimension,
                                                  XAPIObjectCallbackType.GetFields,
                                                  XAPIObjectCallbackType.WriteDimension,
                                                  XAPIObjectCallbackType.UnsetDimension,
                                                  XAPIObjectCallbackType.SetField,
                                                  XAPIObjectCallbackType.UnsetField,
                                                  XAPIObjectCallbackType.IsDimensionSet,
                                                  XAPIObjectCallbackType.IsFieldSet,
                                                 };

        // Create class information
        XAPIObjectCallbacks proxyInstance = new PdoRowProxy( runtimeServices);
        // Row class information is derived from PdoRowProxy's Java class.
        ClassInformation classInformation = objectClassService.createClassInformation( proxyInstance.getClass());

        // The class is final
        classInformation.setFinal(true);
        
        // Rows get no class callbacks, only the object callbacks listed above.
        return objectClassService.registerClass
        ( classInformation
        , null
        , proxyInstance
        , callbackTypes
        , extensionId
        );
    } // registerPdoRowProxy

    /**
     * Register the "PDO" PHP proxy class.
     * 
     * This class implements "built-in" functionality.
     * 
     * @param runtimeServices the runtime services object
     * @param objectClassService the Object/Class Services interface to be used to register classes.
     * @param pdoStatementClass the registered PDOStatement class
     * @param pdoRowClass the registered PDORow class
     * @param extensionId the id of this extension
     * 
     * @return the registered XAPIClass object
     */
    private XAPIClass registerPdoProxy
    ( RuntimeServices runtimeServices
    , ObjectClassService objectClassService
    , XAPIClass pdoStatementClass
    , XAPIClass pdoRowClass
    , int extensionId
    )
    {
        // No callbacks are needed.
        XAPIObjectCallbackType[] callbackTypes = new XAPIObjectCallbackType[0];
        
        // Create class information
        PdoProxy proxyInstance = new PdoProxy( runtimeServices, pdoStatementClass);
        // Constants are added to this class information before it is registered.
        ClassInformation classInformation = objectClassService.createClassInformation( proxyInstance.getClass());

        // Register class constants
        PdoProxy.registerConstants( classInformation, runtimeServices);
        
        // Add a constructor named after the class
        MethodInformation constructor = classInformation.createMethodInformation();
        // The constructor takes the class's own name, so PHP code can construct instances with
        // new.
        constructor.setName( classInformation.getName());
        MethodInformation[] constructors = { constructor };
        classInformation.setConstructors( constructors);

        // Class callbacks are wrapped in PdoProxyClassCallbacks instead of reusing the proxy
        // through a cast.
        return objectClassService.registerClass
        ( classInformation
        , new PdoProxyClassCallbacks( proxyInstance)
        , proxyInstance
        , callbackTypes
        , extensionId
        );
    } // registerPdoProxy
}
