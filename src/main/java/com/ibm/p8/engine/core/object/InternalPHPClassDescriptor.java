/*
 * Builds the XAPI view of an internal PHP class or interface described by a concrete subclass,
 * choosing which to create from annotations on that subclass's Java class, and stops with a
 * FatalError when neither annotation is present.
 */
package com.ibm.p8.engine.core.object;

import com.ibm.p8.engine.core.FatalError;
import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIInterface;

import java.util.logging.Logger;

public abstract class InternalPHPClassDescriptor extends PHPClassEventHandlerBaseImpl {

   private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.Runtime);

   public XAPIClass createXAPIClass(RuntimeInterpreter runtime) {
      PHPClass newClass;
      // The class annotation is checked first, so a subclass carrying both annotations becomes a
      // class, not an interface.
      if (this.getClass().isAnnotationPresent(com.ibm.phpj.xapi.annotations.XAPIClass.class)) {
         newClass = PHPClass.createInternalClass(runtime, this);
      } else if (this.getClass().isAnnotationPresent(XAPIInterface.class)) {
         newClass = PHPClass.createInternalInterface(runtime, this);
      } else {
         // The level check avoids building the inserts array when SEVERE logging is off.
         if (LOGGER.isLoggable(SAPILevel.SEVERE)){
            Object[] inserts = {this.getClass().getName()};
            LOGGER.log(SAPILevel.SEVERE, "3080", inserts);
         }
         throw new FatalError("Tried to create an internal PHP class from a Java class with invalid annotations: " + this.getClass().getName());
      }
      return newClass.getXAPIClass(runtime);
   }

}
