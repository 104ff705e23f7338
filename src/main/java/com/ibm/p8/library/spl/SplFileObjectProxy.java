/*
 * Exposes a PHP SplFileObject class to the runtime. Its iteration and file methods work by calling
 * the runtime's own PHP file functions (fopen, fgets, feof, fseek and others) through the
 * invocation service, on the handle kept in the instance's backing SplFileObjectObject.
 * onObjectCreated attaches that backing object to each new instance, and __construct opens the
 * file and stores the handle in it. The iterator methods share the backing object's cached current
 * line, line counter and flags: rewind resets them, current reads a line lazily and caches it, and
 * next clears the cache and advances the counter. Most other methods pass their result straight
 * back from the matching PHP function.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.XAPIIterator;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.annotations.XAPIAliases;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIResource;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Proxy class for the PHP SplFileObject class.
 * Flag support is incomplete.
 */
@XAPIClass(name = "SplFileObject")
@XAPIImplements({ "RecursiveIterator", "SeekableIterator" })
public class SplFileObjectProxy extends SplFileInfoProxy
{
   /*
    * Class constants exposed to PHP by registerConstants().
    */
   public abstract static class Constants {
      /**
       * Flag bits tested with a bitwise AND against getFlags(); of the four, only READ_AHEAD is
       * checked in this class, and since 6 & 2 = 2, setting SKIP_EMPTY also sets the READ_AHEAD
       * bit.
       */
      public static final int DROP_NEW_LINE = 1;
      public static final int READ_AHEAD = 2;
      public static final int SKIP_EMPTY = 6;
      public static final int READ_CSV = 8;
   }

   // The services passed here reach the parent class and are what every later getRuntimeServices()
   // call returns.
   public SplFileObjectProxy(RuntimeServices inRuntimeServices)
   {
      super(inRuntimeServices);
   }

   @Override
   @XAPIMethod(name = "__construct")
   @XAPIArguments(
         ArgumentNames = { "file_name", "open_mode", "use_include_path", "context" }, 
         MandatoryArguments = 1, 
         MaximumArguments = 4, 
         StrictChecking = XAPIStrictChecking.Hints_Only, 
         DefaultPassSemantics = XAPIPassSemantics.ByValue)
   public void construct(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      // Throw mode is set before the arguments are parsed, so errors raised while parsing are
      // handled in that mode with RuntimeException as the named class.
      getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Throw, "RuntimeException"); //$NON-NLS-1$
      
      Object ret;

      //parse php input arguments
      boolean bUseIncPath = false;
      String sOpenMode = "r"; //$NON-NLS-1$
      XAPIResource pResContext = null;
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      // The format asks for one required string (file name), then an optional string (mode),
      // boolean (include path) and resource (context); each later value is read only when the
      // array is long enough, so unread values keep the defaults "r", false and null.
      Object[] args = pInvService.parseArguments(runtimeContext, runtimeContext.countArguments(), "s|sbr", false); //$NON-NLS-1$
      String sFileName = ((XAPIString)args[0]).getString();
      if (args.length>1) {
         sOpenMode = ((XAPIString)args[1]).getString();
         if (args.length>2) {
            bUseIncPath = ((XAPIValue)args[2]).getBoolean();
            if (args.length>3) {
               pResContext = ((XAPIValue)args[3]).getResource();
            }
         }
      }

      // suppress errors while opening the file
      getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Suppress, null);

      // call the fopen() API
      if (pResContext != null) { //call fopen API with resource context
         // With a context, fopen gets four arguments; without one, only three are passed, so fopen
         // never receives a null context.
         ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fopen"),
                                          new Object[] { sFileName, sOpenMode, Boolean.valueOf(bUseIncPath), pResContext }); //$NON-NLS-1$
      } else { // call fopen API without resource context
         ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fopen"),
                                    new Object[] { sFileName, sOpenMode, Boolean.valueOf(bUseIncPath) }); //$NON-NLS-1$
      }

      // if fopen() fail, run splInfoException() and throw an helper exception
      if ((ret instanceof Boolean) && (((Boolean)ret).equals(false))) { 
         // A false result from fopen means the open failed; the message embeds the file name and
         // uses code 0, and the exception class is RuntimeException.
         splInfoException(new Object[] {"SplFileObject::__construct(" + sFileName + "): failed to open stream: No such file or directory", 0}, //$NON-NLS-1$ //$NON-NLS-2$
               pInvService, getRuntimeServices(), "RuntimeException"); //$NON-NLS-1$ 
      }
      
      // Hand the file handle to the backing object
      SplFileObjectObject fileObj = (SplFileObjectObject)instanceObject.getNativeObject();
      // Whatever fopen returned becomes the handle that every other method reads back with
      // getFile(), so this must run before any file or iteration method.
      fileObj.construct(ret);
      
      // set the default mode of handling errors 
      getRuntimeServices().getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);
      // Error handling was put back to Normal on the line above, so the Suppress mode used around
      // fopen does not leak into later calls.
      return;
   }

   // Always reporting false means a recursive traversal never asks for children; getChildren below
   // returns null.
   @XAPIMethod(name = "hasChildren")
   public void hasChildren(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      runtimeContext.setReturnValue(false);
   }

   @XAPIMethod(name = "getChildren")
   public void getChildren(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      runtimeContext.setReturnValue(null);         
   }

   // Rewinds the underlying stream, then resets the iteration state kept in the backing object so
   // the next current() reads the first line again.
   @XAPIMethod(name = "rewind")
   public void rewind(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();  
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      //call the rewind() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("rewind"),  //$NON-NLS-1$
                                         new Object[] { fileHandle });                                     
      //If rewind fails then throw helper exception RuntimeException
      if ((ret instanceof Boolean) && (((Boolean)ret).equals(false))) {
         // The message is "Cannot rewind file" joined directly to the file name, with no
         // separator, and uses code 0.
         String fileName = ((SplFileObjectObject)instanceObject.getNativeObject()).getFileName();
         splInfoException(new Object[] { "Cannot rewind file" + fileName, 0 }, pInvService, getRuntimeServices(), "RuntimeException"); //$NON-NLS-1$ //$NON-NLS-2$
      } else {
         //If rewind() return successful then set the line number to 0
         // and reset the current line to NULL        
         ((SplFileObjectObject)instanceObject.getNativeObject()).setLineNumber(0); 
         ((SplFileObjectObject)instanceObject.getNativeObject()).setLine(null);
      }
      
      //If READ_AHEAD flag is set then call splFileSystemReadLine()
      if((((SplFileObjectObject)instanceObject.getNativeObject()).getFlags() & Constants.READ_AHEAD) != 0) {
         splFileSystemReadLine();
      }
   }

   /* 
    * Helper function for READ_AHEAD flag
    */
   private void splFileSystemReadLine(){
   }
   
   @XAPIMethod(name = "seek")
   public void seek(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
   }

   // The answer depends on the flags: with READ_AHEAD it reflects the cached line, otherwise it
   // asks feof about the handle.
   @XAPIMethod(name = "valid")
   public void valid(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      
      //If READ_AHEAD flag is set then check for next current line and
      // and set the return value to true if getLine()is not NULL
      //otherwise return to false
      if((((SplFileObjectObject)instanceObject.getNativeObject()).getFlags() & Constants.READ_AHEAD) != 0) {
         // With READ_AHEAD set, a non-null cached line means valid and null means not valid; no
         // file read happens on this path.
         String currentLine = ((SplFileObjectObject)instanceObject.getNativeObject()).getLine(); 
         Boolean returnVal;
         if (currentLine != null){
            returnVal = true;
         } else {
            returnVal = false;
         }
         // Java autoboxing turns the boolean literals into Boolean, which is then handed back to
         // PHP as the result.
         runtimeContext.setReturnValue(returnVal);
      } else {
         //Call to the feof() API                                                             
         Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("feof"), //$NON-NLS-1$
                                         new Object[] { fileHandle }); 
         //valid while not at end of file
         runtimeContext.setReturnValue(!((Boolean)ret));
         return ;
      }
      return;
   }

   // The key is the line counter that rewind sets to 0, next increments and fgetc bumps on a
   // newline; it is not computed from the stream position.
   @XAPIMethod(name = "key")
   public void key(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {     
      //calls the getLineNumber() method and set the return value to the result
      runtimeContext.setReturnValue(((SplFileObjectObject)instanceObject.getNativeObject()).getLineNumber());
   }

   // Also registered as __toString, so string conversion of the object yields the same line that
   // current() would return.
   @XAPIMethod(name = "current")
   @XAPIAliases("__toString")
   public void current(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      //If no line is cached, current() will call the fgets() API
      Object ret = null;
      
      // A cached line is returned without touching the file, so repeated current() calls between
      // two next() calls give the same line.
      String currentLine = ((SplFileObjectObject)instanceObject.getNativeObject()).getLine();
      // Only a null cache triggers a read, which happens after construction, after rewind and
      // after each next.
      if (currentLine == null) { 
         InvocationService pInvService = getRuntimeServices().getInvocationService();
         Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
         
         //Call to the fgets() API
         //If fgets() return Boolean false then the return value is set to false
         //otherwise getLine() is set to result 
         ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fgets"), //$NON-NLS-1$
                                      new Object[] { fileHandle });      
         // When fgets returns false, false is returned and the cache stays null, so a later
         // current() will try to read again.
         if ((ret instanceof Boolean) && (((Boolean)ret).equals(false))) {
            runtimeContext.setReturnValue(false);
            return;
         } else {
            // Any non-false fgets result is treated as a string and cached until next() or
            // rewind() clears it.
            currentLine = ((XAPIString)ret).getString();
            ((SplFileObjectObject)instanceObject.getNativeObject()).setLine(currentLine);
         }         
      }
      // Reached both when a line was already cached and when one was just read.
      runtimeContext.setReturnValue(currentLine);
   }

   // Reading is deferred: next only clears the cache and counts, and the following current()
   // performs the fgets.
   @XAPIMethod(name = "next")
   public void next(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      //If READ_AHEAD flag is set the call splFileSystemReadLine()
      if((((SplFileObjectObject)instanceObject.getNativeObject()).getFlags() & Constants.READ_AHEAD) != 0) {
         splFileSystemReadLine();
      }
      
      //set the current line to NULL
      ((SplFileObjectObject)instanceObject.getNativeObject()).setLine(null);
      
      //increment the current linenumber
      int lineNumber = ((SplFileObjectObject)instanceObject.getNativeObject()).getLineNumber();
      ((SplFileObjectObject)instanceObject.getNativeObject()).setLineNumber(++lineNumber);           
   }
   
   // Returns feof's result as is, without consulting the cached line or the flags.
   @XAPIMethod(name = "eof")
   public void eof(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile(); 

      //call the feof() API                                                                    
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("feof"), //$NON-NLS-1$
                                      new Object[] { fileHandle }); 
      
      runtimeContext.setReturnValue(ret);     
   }
   
   // Reads directly from the handle without using or updating the cached line or the line counter,
   // so key() does not advance.
   @XAPIMethod(name = "fgets")
   public void fgets(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      // call the fgets() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fgets"), //$NON-NLS-1$
                                      new Object[] { fileHandle }); 
      runtimeContext.setReturnValue(ret);     
   }

   // Pass-through to fflush on the stored handle; its result is returned unchanged.
   @XAPIMethod(name = "fflush")
   public void fflush(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();

      // call the fflush() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fflush"), //$NON-NLS-1$
                                      new Object[] { fileHandle }); 
      runtimeContext.setReturnValue(ret);     
   }

   // Reads one character from the handle; unlike fgets, this method keeps the line counter in
   // step.
   @XAPIMethod(name = "fgetc")
   public void fgetc(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();

      //Call the fgetc() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fgetc"), //$NON-NLS-1$
                                      new Object[] { fileHandle }); 
  
      // if the value is a newLine character then increment the total
      // number of line by 1
      if ( (ret instanceof XAPIString) && ((XAPIString)ret).getString().equals("\n")) {
         // Only a returned single "\n" counts; for example reading "a\nb" one character at a time
         // raises the key from 0 to 1 on the second call.
         int lineNumber = ((SplFileObjectObject)instanceObject.getNativeObject()).getLineNumber();
         ((SplFileObjectObject)instanceObject.getNativeObject()).setLineNumber(++lineNumber);            
      } 
      runtimeContext.setReturnValue(ret);     
   }

   @XAPIMethod(name = "fgetss")
   public void fgetss(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      // The optional string is the allowed-tags argument; when it is absent, removeNull drops it
      // so fgetss is called with the handle alone.
      Object[] args = pInvService.parseArguments(runtimeContext, runtimeContext.countArguments(), "|s", false);   //$NON-NLS-1$
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      //call to the fgetss() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fgetss"), //$NON-NLS-1$
                                      removeNull(new Object[] { fileHandle, args[0] })); 
      runtimeContext.setReturnValue(ret);     
   }
   
   /* 
    *  Helper function that drops missing optional arguments so the
    *  correct number of arguments is passed to the invoked API function
    */
   private Object[] removeNull(Object[] input) {
      // Keeps the non-null entries in their original order, e.g. {handle, 5, null} becomes
      // {handle, 5}; because nulls are dropped wherever they appear, only trailing arguments can
      // safely be absent.
      ArrayList<Object> list = new ArrayList<Object>();
      for (int i = 0; i < input.length; i++) {
          if (input[i] != null) {
              list.add(input[i]);
          }
      }
      return list.toArray();
  }
   
   @XAPIMethod(name = "flock")
   public void flock(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      // One required integer (operation) and one optional integer; the missing optional value is
      // removed before calling flock.
      Object[] args = pInvService.parseArguments(runtimeContext, runtimeContext.countArguments(), "l|l", false);   //$NON-NLS-1$
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      
      //call to  flock() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("flock"), //$NON-NLS-1$
                                      removeNull(new Object[] { fileHandle, args[0], args[1] })); 
      runtimeContext.setReturnValue(ret);     
   }

   @XAPIMethod(name = "fpassthru")
   public void fpassthru(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      
      //call the fpassthru() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fpassthru"), //$NON-NLS-1$
                                      new Object[] { fileHandle }); 
      // fpassthru writes the rest of the stream to output; its return value is passed back
      // unchanged.
      runtimeContext.setReturnValue(ret);     
   }

   @XAPIMethod(name = "fseek")
   public void fseek(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      // Offset is required and whence is optional; when whence is missing, fseek gets two
      // arguments instead of three.
      Object[] args = pInvService.parseArguments(runtimeContext, runtimeContext.countArguments(), "l|l", false); //$NON-NLS-1$
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      
      //call the fseek() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fseek"), //$NON-NLS-1$
                                      removeNull(new Object[] { fileHandle, args[0], args[1] })); 
      // fseek moves the stream but leaves the cached line and line counter as they were.
      runtimeContext.setReturnValue(ret);     
   }
   
   @XAPIMethod(name = "fscanf")
   public void fscanf(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      // Exactly one string, the format, is parsed and forwarded after the handle.
      Object[] args = pInvService.parseArguments(runtimeContext, runtimeContext.countArguments(), "s", false); //$NON-NLS-1$
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      
      //call the fscanf() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fscanf"), //$NON-NLS-1$
                                      new Object[] { fileHandle, args[0] }); 
      runtimeContext.setReturnValue(ret);     
   }

   @XAPIMethod(name = "fstat")
   public void fstat(RuntimeContext runtimeContext, XAPIObject instanceObject) 
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      // Pass-through to fstat on the stored handle, returning its result unchanged.
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      //call the fstat() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("fstat"), //$NON-NLS-1$
                                      new Object[] { fileHandle }); 
      runtimeContext.setReturnValue(ret);    
   }

   @XAPIMethod(name = "ftell")
   public void ftell(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
      //call the ftell() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("ftell"), //$NON-NLS-1$
                                      new Object[] { fileHandle }); 
      // Returns the byte position reported by ftell, which is separate from the line counter given
      // by key().
      runtimeContext.setReturnValue(ret);     
   }

   @XAPIMethod(name = "ftruncate")
   public void ftruncate(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      // The single required integer is the new size, forwarded as the second argument to
      // ftruncate.
      Object[] args = pInvService.parseArguments(runtimeContext, runtimeContext.countArguments(), "l", false); //$NON-NLS-1$
      Object fileHandle = ((SplFileObjectObject)instanceObject.getNativeObject()).getFile();
     
      //call the ftruncate() API
      Object ret = pInvService.invokeFunction(getRuntimeServices().getVariableService().createString("ftruncate"), //$NON-NLS-1$
                                      new Object[] { fileHandle, args[0] }); 
      runtimeContext.setReturnValue(ret);     
   }
   
   
   @XAPIMethod(name = "getFlags")
   public void getFlags(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      // Returns the flag set stored in the backing object, which setFlags replaced last.
      Object ret = ((SplFileObjectObject)instanceObject.getNativeObject()).getFlags();
      runtimeContext.setReturnValue(ret);
   }

   @XAPIMethod(name = "setFlags")
   public void setFlags(RuntimeContext runtimeContext, XAPIObject instanceObject)
   {
      InvocationService pInvService = getRuntimeServices().getInvocationService();
      // The parsed value is cast to Integer and replaces the whole flag set rather than being
      // combined with the old flags.
      Object[] args = pInvService.parseArguments(runtimeContext, runtimeContext.countArguments(), "l", false); //$NON-NLS-1$
      ((SplFileObjectObject)instanceObject.getNativeObject()).setFlags( (Integer) args[0]);
   }
   

   // Runs when an instance is created and installs the backing object that every method here casts
   // getNativeObject() to.
   @Override
   public void onObjectCreated(XAPIObject instantiatedObject)
   {
      SplFileObjectObject backingObject = new SplFileObjectObject(getRuntimeServices());
      instantiatedObject.setNativeObject(backingObject);

   }

   @Override
   public XAPIIterator onIteratorRequested(XAPIObject objectInstance)
   {
      // A new iterator is built for each request from the given instance and the runtime services.
      return new XAPIDefaultIterator(objectInstance, getRuntimeServices());        
   }

   
   /*
    * Called by runtime to see if this class provides an iterator.
    */
   @Override
   public boolean providesIterator(com.ibm.phpj.reflection.XAPIClass runtimeClass) {
      // Always true, so the runtime asks onIteratorRequested for the iterator of every instance.
      return true;
   }
   
   /*
    * Registers the public static final fields of Constants as class constants.
    */
   public static void registerConstants(ClassInformation classInformation, RuntimeServices runtimeServices) {
      
      // getDeclaredFields lists only fields declared in Constants itself, and Java does not
      // guarantee any order for them.
      Field[] fields = Constants.class.getDeclaredFields();
      List<FieldInformation> constantsList  = new LinkedList<FieldInformation>();
      VariableService variableService = runtimeServices.getVariableService();
      for(Field field: fields){
         final int modifiers = field.getModifiers(); 
         // Only public static final fields pass the check, so all four flag constants are
         // registered.
         if(Modifier.isStatic(modifiers) && 
               Modifier.isFinal(modifiers) && 
               Modifier.isPublic(modifiers)){
            XAPIValue value = variableService.createValue();
            try {
               // Passing null as the target works because the fields are static; the primitive int
               // value is boxed before set() stores it.
               value.set(field.get(null));
            } catch (IllegalAccessException e) {
               // IllegalAccessException is checked, so it is wrapped as the cause of an unchecked
               // RuntimeException to leave the method signature unchanged.
               RuntimeException  runtimeException = new RuntimeException();
               runtimeException.initCause(e);
               throw  runtimeException;
            }
            FieldInformation constant = classInformation.createFieldInformation();
            constant.setName(field.getName());
            constant.setDefaultValue(value);
            constantsList.add(constant);
         }
      }
      
      FieldInformation[] constants = constantsList.toArray(new FieldInformation[constantsList.size()]);
      // The collected array replaces the class's constants in a single call once all fields have
      // been converted.
      classInformation.setConstants(constants);
      
   }
   

}
