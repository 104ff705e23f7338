package com.ibm.p8.library.standard.xapic;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.XAPIException;
import com.ibm.phpj.xapi.XAPIExceptionCode;
import com.ibm.phpj.xapi.types.XAPIObject;

import java.util.logging.Logger;

/**
 * The class that represents a native PHP object.
 */
public class XAPICObjectProxy
{
    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.XAPI);
    
    /* handler bit mask for each handler in the xapic_object_handlers structure */
    private static final int XAPIC_OBJ_HANDLER_HAS_PROPERTY     = 0x00000020;
    /**
     * These masks must match the bits the native library sets in its handler word. Each handler
     * owns exactly one bit.
     */
    private static final int XAPIC_OBJ_HANDLER_READ_PROPERTY    = 0x00000040;
    private static final int XAPIC_OBJ_HANDLER_WRITE_PROPERTY   = 0x00000080;
    private static final int XAPIC_OBJ_HANDLER_UNSET_PROPERTY   = 0x00000100;
    private static final int XAPIC_OBJ_HANDLER_GET_PROPERTIES   = 0x00000400;
    private static final int XAPIC_OBJ_HANDLER_HAS_DIMENSION    = 0x00000800;
    private static final int XAPIC_OBJ_HANDLER_READ_DIMENSION   = 0x00001000;
    private static final int XAPIC_OBJ_HANDLER_WRITE_DIMENSION  = 0x00002000;
    private static final int XAPIC_OBJ_HANDLER_UNSET_DIMENSION  = 0x00004000;
    private static final int XAPIC_OBJ_HANDLER_CLONE_OBJECT     = 0x00020000;
    private static final int XAPIC_OBJ_HANDLER_COMPARE_OBJECTS  = 0x00040000;
    private static final int XAPIC_OBJ_HANDLER_CAST_OBJECT      = 0x00080000;
    private static final int XAPIC_OBJ_HANDLER_COUNT_ELEMENTS   = 0x00100000;

    /**
     * The sign bit is shared with no handler mask and marks a handler word that has not been
     * fetched yet.
     */
    private static final int XAPIC_OBJ_HANDLERS_UNINITIALIZED   = 0x80000000;

    private XAPICLibrary nativeLibrary;
    private long xapicObject;
    private int xapicObjectHandlers;
    
    /**
     * Constructor for known handler setting (uninitialized or table).
     * @param runtimeServices implementation entry points
     * @param nativeLibrary library to interact with
     * @param xapicObject pointer to XAPICObject instance
     * @param xapicObjectHandlers bit set of handlers indicating which handlers are implemented
     */
    public XAPICObjectProxy(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary, long xapicObject, int xapicObjectHandlers)
    {
        // runtimeServices is accepted but not stored by either constructor.
        this.nativeLibrary = nativeLibrary;
        this.xapicObject = xapicObject;
        this.xapicObjectHandlers = xapicObjectHandlers;
    }
    
    /**
     * Constructor for unknown handler settings.
     * @param runtimeServices implementation entry points
     * @param nativeLibrary library to interact with
     * @param xapicObject pointer to XAPICObject instance
     */
    public XAPICObjectProxy(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary, long xapicObject)
    {
        this.nativeLibrary = nativeLibrary;
        this.xapicObject = xapicObject;
        // The handler word is fetched lazily, on the first isCallbackRequired call.
        this.xapicObjectHandlers = XAPIC_OBJ_HANDLERS_UNINITIALIZED;
    }
    
    /**
     * @return XAPICObject pointer
     */
    public long getXAPICObject()
    {
        return xapicObject;
    }

    /**
     * @return bit set of implemented callbacks
     */
    public int getXAPICObjectHandlers()
    {
        return xapicObjectHandlers;
    }

    /**
     * @param handlers bit set of implemented callbacks
     */
    public void setXAPICObjectHandlers(int handlers)
    {
        // Setting XAPIC_OBJ_HANDLERS_UNINITIALIZED here makes the next isCallbackRequired call
        // query native code again.
        this.xapicObjectHandlers = handlers;
    }
    
    /**
     * Execute library callback cleaning up the Java-only wrapper for the native PHP object.
     */
    public void objectDestroy()
    {
        // A disposed library cannot run the native destroy. The call is logged and rejected, and
        // the native object is left unfreed.
        if (nativeLibrary.isDisposed())
        {
            if (LOGGER.isLoggable(SAPILevel.SEVERE))
            {
                Object[] inserts = new Object[] { this, nativeLibrary };
                LOGGER.log(SAPILevel.SEVERE, "3520", inserts);
            }
            
            throw new XAPIException(XAPIExceptionCode.ResourceDestructionFailed,
                    "Unable to destroy resource, XAPICLibrary was disposed.");
        }
        
        nativeLibrary.objectDestroy(xapicObject);
    }
    
    /**
     * Determine, once and for all, if a given object callback will be intercepted.
     * @param objectInstance object the callback is for; unused
     * @param callbackType type of object callback
     * @return boolean if the type of callback is implemented in the PHP library
     */
    public boolean isCallbackRequired(XAPIObject objectInstance, XAPIObjectCallbackType callbackType)
    {
        boolean result= false;
        
        // When the value is unknown, try to retrieve it ONE time.
        if (xapicObjectHandlers == XAPIC_OBJ_HANDLERS_UNINITIALIZED)
        {
            // The fetched word is cached, so later calls need no native round trip. If native code
            // itself returns the uninitialized marker, every call queries again.
            xapicObjectHandlers= nativeLibrary.getXAPICObjectHandlers(xapicObject);
        }

        // Each case tests one bit. For example, a handler word of 0x00000060 makes IsFieldSet and
        // GetField true and every other type false.
        switch (callbackType)
        {
            case CastToType: // XAPIC_OBJ_HANDLER_CAST_OBJECT
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_CAST_OBJECT) != 0;
                break;
                
            case CloneObject: // XAPIC_OBJ_HANDLER_CLONE_OBJECT
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_CLONE_OBJECT) != 0;
                break;
                
            case CompareObjects: // XAPIC_OBJ_HANDLER_COMPARE_OBJECTS
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_COMPARE_OBJECTS) != 0;
                break;
                
            case CountElements: // XAPIC_OBJ_HANDLER_COUNT_ELEMENTS
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_COUNT_ELEMENTS) != 0;
                break;
                
            case IsFieldSet: // XAPIC_OBJ_HANDLER_HAS_PROPERTY
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_HAS_PROPERTY) != 0;
                break;
                
            case GetField: // XAPIC_OBJ_HANDLER_READ_PROPERTY
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_READ_PROPERTY) != 0;
                break;
                
            case GetFields: // XAPIC_OBJ_HANDLER_GET_PROPERTIES
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_GET_PROPERTIES) != 0;
                break;
                
            case SetField: // XAPIC_OBJ_HANDLER_WRITE_PROPERTY
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_WRITE_PROPERTY) != 0;
                break;
                
            case UnsetField: // XAPIC_OBJ_HANDLER_UNSET_PROPERTY
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_UNSET_PROPERTY) != 0;
                break;
                
            case IsDimensionSet: // XAPIC_OBJ_HANDLER_HAS_DIMENSION
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_HAS_DIMENSION) != 0;
                break;
                
            case ReadDimension: // XAPIC_OBJ_HANDLER_READ_DIMENSION
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_READ_DIMENSION) != 0;
                break;
                
            case WriteDimension: // XAPIC_OBJ_HANDLER_WRITE_DIMENSION
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_WRITE_DIMENSION) != 0;
                break;
                
            case UnsetDimension: // XAPIC_OBJ_HANDLER_UNSET_DIMENSION
                result= (xapicObjectHandlers & XAPIC_OBJ_HANDLER_UNSET_DIMENSION) != 0;
                break;
                
            // Callback types with no matching handler bit are never intercepted.
            default:
                result= false;
        }
        
        return result;
    }
}
