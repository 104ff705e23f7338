/*
 * Registers the PHP "dom" extension with the runtime and exposes one PHP function. On init it
 * first publishes integer constants for node types, attribute schema types and DOM exception
 * codes. It then registers PHP classes for W3C DOM interfaces, plus a plain DOMException class;
 * each DOM class is backed by a proxy object. Superclass names such as "DOMNode" are resolved by
 * name as each class is registered, so the call order in registerClasses matters. Parent proxies
 * are built first and handed to the child proxies that extend them. Every registration records its
 * Java interface in one shared DomProxyFactory so that Java DOM nodes can be surfaced as PHP
 * objects, which dom_import_simplexml relies on when it returns a DOMElement.
 */
package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.reflection.MethodInformation;
import com.ibm.phpj.reflection.XAPIClass;
import com.ibm.phpj.reflection.XAPIClassCallbacks2;
import com.ibm.phpj.reflection.XAPIObjectCallbackType;
import com.ibm.phpj.reflection.XAPIObjectCallbacks;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.ExtensionManager;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIDependencies;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.util.logging.Logger;

import javax.xml.xpath.XPath;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * PHP DOM extension support
 */
@XAPIExtension(value = "dom")
@XAPIDependencies(dependencies = { "libxml", "Required", "domxml",
		"Conflicts" })
public class DomExtensionLibrary extends ExtensionBaseImpl {

	// Assigned in initExtension from the runtime's logging service; it is null until then, so only
	// methods called after init may use it.
	private Logger logger;

	// Used as the source class name for the FINER entering and exiting trace records.
	private static final String CLASS_NAME = DomExtensionLibrary.class
			.getCanonicalName();

	/**
	 * Initializes the extension and registers its constants, resources and
	 * classes.
	 */
	@Override
	public void initExtension(RuntimeServices runtimeServices) {
		final String METHOD_NAME = "initExtension";

		// Runs before any use of getRuntimeServices() or getExtensionId() in this class, since the
		// logger and every registration below go through those accessors.
		super.initExtension(runtimeServices);

		this.logger = this.getRuntimeServices().getLoggingService()
				.getLogger();

		// The level check skips building the trace record when FINER is off; the same guard wraps
		// the matching exiting call.
		if (this.logger.isLoggable(SAPILevel.FINER)) {
			this.logger
					.entering(DomExtensionLibrary.CLASS_NAME, METHOD_NAME);
		}

		// Register dom constants
		registerConstants();

		// Register PHP resources
		registerResources();

		// Register PHP classes
		registerClasses(runtimeServices);

		if (this.logger.isLoggable(SAPILevel.FINER)) {
			this.logger.exiting(DomExtensionLibrary.CLASS_NAME, METHOD_NAME);
		}
	}

	// // Helper methods

	private void registerConstants() {
		// Each constant is set in Constant scope and tagged with this extension's id, so its
		// ownership is recorded against the dom extension.
		VariableService varSrv = this.getRuntimeServices()
				.getVariableService();

		// NODE_TYPE values
		varSrv.set(VariableScope.Constant, "XML_ELEMENT_NODE", 1, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_NODE", 2, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_TEXT_NODE", 3, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_CDATA_SECTION_NODE", 4,
				this.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ENTITY_REF_NODE", 5, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ENTITY_NODE", 6, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_PI_NODE", 7, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_COMMENT_NODE", 8, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_DOCUMENT_NODE", 9, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_DOCUMENT_TYPE_NODE", 10,
				this.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_DOCUMENT_FRAG_NODE", 11,
				this.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_NOTATION_NODE", 12, this
				.getExtensionId());
		// From 13 upward these values have no counterpart among org.w3c.dom.Node's type codes,
		// which stop at 12, so they exist only as PHP constants.
		varSrv.set(VariableScope.Constant, "XML_HTML_DOCUMENT_NODE", 13, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_DTD_NODE", 14, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ELEMENT_DECL_NODE", 15, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_DECL_NODE", 16, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ENTITY_DECL_NODE", 17, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_NAMESPACE_DECL_NODE", 18, this
				.getExtensionId());

		// SCHEMATYPE values
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_CDATA", 1, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_ID", 2, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_IDREF", 3, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_IDREFS", 4, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_ENTITY", 5, this
				.getExtensionId());
		// no 6
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_NMTOKEN", 7, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_NMTOKENS", 8, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_ENUMERATION", 9,
				this.getExtensionId());
		varSrv.set(VariableScope.Constant, "XML_ATTRIBUTE_NOTATION", 10, this
				.getExtensionId());

		// DOMEXCEPTION values
		varSrv.set(VariableScope.Constant, "DOM_PHP_ERR", 0, this
				.getExtensionId());
		// The exception codes run without gaps from 0 to 16; DOM_PHP_ERR takes 0 and the other
		// codes start at 1.
		varSrv.set(VariableScope.Constant, "DOM_INDEX_SIZE_ERR", 1, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOMSTRING_SIZE_ERR", 2, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_HIERARCHY_REQUEST_ERR", 3,
				this.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_WRONG_DOCUMENT_ERR", 4, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_INVALID_CHARACTER_ERR", 5,
				this.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_NO_DATA_ALLOWED_ERR", 6, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_NO_MODIFICATION_ALLOWED_ERR", 7, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_NOT_FOUND_ERR", 8, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_NOT_SUPPORTED_ERR", 9, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_INUSE_ATTRIBUTE_ERR", 10, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_INVALID_STATE_ERR", 11, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_SYNTAX_ERR", 12, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_INVALID_MODIFICATION_ERR", 13, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_NAMESPACE_ERR", 14, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_INVALID_ACCESS_ERR", 15, this
				.getExtensionId());
		varSrv.set(VariableScope.Constant, "DOM_VALIDATION_ERR", 16, this
				.getExtensionId());
	}

	// Register custom resources
	private void registerResources() {
		// Nothing to do now
	}

	/**
	 * Register PHP classes in this extension
	 */
	private void registerClasses(RuntimeServices runtimeServices) {
		// Common pieces for PHP classes registration
		DomEncoder encoder = new DomEncoder();
		// One factory and one encoder are shared by every registration below; the factory
		// accumulates the Java-interface-to-PHP-class mapping used when wrapping DOM nodes.
		DomProxyFactory proxyFactory = new DomProxyFactory(runtimeServices);

		// Node is the parent class of all DOM classes
		final DomNodeProxy nodeProxy = new DomNodeProxy(runtimeServices, encoder);
		// The node proxy gets no superclass and no PHP constructor, and its instance is passed to
		// most later proxies, so it must be created before them.
		this.registerProxy(runtimeServices, proxyFactory, nodeProxy, Node.class,
				null, false, XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Attr extends Node
		this.registerProxy(runtimeServices, proxyFactory, new DomAttrProxy(
				runtimeServices, nodeProxy, encoder), Attr.class, "DOMNode",
				true, XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// CharacterData extends Node
		final DomCharacterDataProxy characterDataProxy = new DomCharacterDataProxy(
				runtimeServices, nodeProxy, encoder);
		// Kept in a local because both the Comment and Text proxies are built on it.
		this.registerProxy(runtimeServices, proxyFactory,
				characterDataProxy, CharacterData.class, "DOMNode", false,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Comment extends CharacterData
		this.registerProxy(runtimeServices, proxyFactory,
				new DomCommentProxy(runtimeServices, characterDataProxy),
				Comment.class, "DOMCharacterData", true,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// DocumentFragment extends Node
		this.registerProxy(runtimeServices, proxyFactory,
				new DomDocumentFragmentProxy(runtimeServices, nodeProxy),
				DocumentFragment.class, "DOMNode", true,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Document extends Node
		this.registerProxy(runtimeServices, proxyFactory,
				new DomDocumentProxy(runtimeServices, nodeProxy, encoder),
				Document.class, "DOMNode", true,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// DocumentType extends Node
		this.registerProxy(runtimeServices, proxyFactory,
				new DomDocumentTypeProxy(runtimeServices, nodeProxy, encoder),
				DocumentType.class, "DOMNode", false,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Element extends Node
		this.registerProxy(runtimeServices, proxyFactory,
				new DomElementProxy(runtimeServices, nodeProxy, encoder),
				Element.class, "DOMNode", true, XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Entity extends Node
		this.registerProxy(runtimeServices, proxyFactory,
				new DomEntityProxy(runtimeServices, nodeProxy, encoder),
				Entity.class, "DOMNode", false, XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// EntityReference extends Node
		this.registerProxy(runtimeServices, proxyFactory,
				new DomEntityReferenceProxy(runtimeServices, nodeProxy),
				EntityReference.class, "DOMNode", true, XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Implementation has nothing in common with others
		this.registerProxy(runtimeServices, proxyFactory,
				new DomImplementationProxy(runtimeServices),
				DOMImplementation.class, null, true,
				XAPIObjectCallbackType.CloneObject);

		// NamedNodeMap has nothing in common with other proxies
		this.registerProxy(runtimeServices, proxyFactory,
				new DomNamedNodeMapProxy(runtimeServices), NamedNodeMap.class,
				null, false, XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// NodeList has nothing in common with other proxies
		this.registerProxy(runtimeServices, proxyFactory,
				new DomNodeListProxy(runtimeServices), NodeList.class, null,
				false, XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Notation extends Node
		this.registerProxy(runtimeServices, proxyFactory,
				new DomNotationProxy(runtimeServices, nodeProxy),
				Notation.class, "DOMNode", false,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// ProcessingInstruction extends Node
		this.registerProxy(runtimeServices, proxyFactory,
				new DomProcessingInstructionProxy(runtimeServices, nodeProxy),
				ProcessingInstruction.class, "DOMNode", true,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Text extends CharacterData
		final DomTextProxy textProxy = new DomTextProxy(runtimeServices,
				characterDataProxy, encoder);
		// Kept in a local because the CDATASection proxy, registered after Text, is built on it
		// and names "DOMText" as its parent.
		this.registerProxy(runtimeServices, proxyFactory, textProxy,
				Text.class, "DOMCharacterData", true, XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// XPath (DOMXPath in PHP) doesn't need to extend anything
		this.registerProxy(runtimeServices, proxyFactory, new DomXPathProxy(
				runtimeServices), XPath.class, null, true,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// CDATASection extends Text
		this.registerProxy(runtimeServices, proxyFactory,
				new DomCDATASectionProxy(runtimeServices, textProxy),
				CDATASection.class, "DOMText", true,
				XAPIObjectCallbackType.GetField,
				XAPIObjectCallbackType.SetField,
				XAPIObjectCallbackType.IsFieldSet,
				XAPIObjectCallbackType.CloneObject);

		// Register the exception class
		this.registerExceptionProxy(runtimeServices);
	}

	// Builds class details from the proxy's Java class, then adds an optional superclass looked up
	// by name and an optional __construct. It registers the class with the given object callback
	// types, maps javaClass to the new PHP class in the factory, and registers the factory as the
	// proxy object factory for javaClass. The result is the registered PHP class.
	private XAPIClass registerProxy(
			RuntimeServices runtimeServices, DomProxyFactory proxyFactory,
			XAPIObjectCallbacks proxyInstance, Class<?> javaClass,
			String superClassName, boolean hasConstructor,
			XAPIObjectCallbackType... callbackTypes) {
		ObjectClassService objClassSrv = runtimeServices
				.getObjectClassService();
		int extensionId = this.getExtensionId();
		XAPIClass phpSuperClass;
		XAPIClass phpClass;
		ExtensionManager extManager = runtimeServices.getExtensionManager();
		
		// Create the class details
		ClassInformation classInfo = objClassSrv.createClassInformation(proxyInstance.getClass());

		
		// Set the superclass if required
		if (superClassName != null) {
			// Looked up by name at this moment, so a class naming a parent must be registered
			// after that parent; this is why registerClasses lists its calls parent first.
			phpSuperClass = extManager.getXAPIClass(superClassName);
			classInfo.setSuperClass(phpSuperClass);
		}

		// Clean up the callback types so we can depend on it not being null
		if (callbackTypes == null) {
			// Varargs arrive as an empty array when none are given, but an explicit null argument
			// would arrive as null; this normalizes both to an empty array before registerClass
			// sees them.
			callbackTypes  = new XAPIObjectCallbackType[0];
		}
		
		// Create the PHP constructor
		if (hasConstructor) {
			// The constructor entry carries only a name. It is installed as the sole constructor,
			// so a PHP "new" on the class is accepted only when hasConstructor was true.
			MethodInformation constructor = classInfo.createMethodInformation();
			constructor.setName("__construct");
			classInfo.setConstructors(new MethodInformation[] {constructor});
		}
	
		
		XAPIClassCallbacks2 callbacksInstance = null;
		// Class-level callbacks are optional. A proxy that does not implement XAPIClassCallbacks2
		// is registered with null here, but it still receives the object callbacks listed in
		// callbackTypes.
		if (proxyInstance instanceof XAPIClassCallbacks2) {
			callbacksInstance = (XAPIClassCallbacks2)proxyInstance;
		}
		
		// Register the class
		phpClass = objClassSrv.registerClass(classInfo,
				callbacksInstance, proxyInstance, callbackTypes,
				extensionId);
		// Records javaClass against the new PHP class in the shared factory, before the factory
		// itself is registered for that Java class on the next statement.
		proxyFactory.registerRuntimeClass(javaClass, phpClass);

		// Register the proxy object factory
		objClassSrv.registerProxyObjectFactory(javaClass, proxyFactory, true);

		return phpClass;
	}

	// Registers DOMException as an ordinary PHP class. It has no proxy instance, no class
	// callbacks and an empty callback-type array, it extends the runtime's "Exception" class, and
	// it declares a single field named code.
	private XAPIClass registerExceptionProxy(RuntimeServices runtimeServices) {
		ObjectClassService objClassSrv = runtimeServices
				.getObjectClassService();
		int extensionId = this.getExtensionId();
		XAPIClass phpClass;
		// Exception extends PHP's Exception
		XAPIObjectCallbackType[] callbackTypes = { };

		ExtensionManager extManager = runtimeServices.getExtensionManager();
		// Resolved by name from the extension manager, like the DOM superclasses, so the base
		// "Exception" class has to be known to the runtime by the time initExtension runs.
		XAPIClass phpRuntimeException = extManager.getXAPIClass("Exception");

		// Create the class details
		ClassInformation classInfo = objClassSrv.createClassInformation();

		// Set the superclass
		classInfo.setSuperClass(phpRuntimeException);
		
		// Set the name and fields
		classInfo.setName("DOMException");
		// The field carries only a name; its value is whatever the exception-raising code stores
		// in it.
		FieldInformation errorInfoField = classInfo.createFieldInformation();
		errorInfoField.setName("code");
		FieldInformation[] fields = new FieldInformation[] {errorInfoField};
		classInfo.setFields(fields);
		// Passing null for both callback arguments registers DOMException as a plain class, unlike
		// the proxy-backed DOM classes above.
		phpClass = objClassSrv.registerClass(classInfo,
				null, null, callbackTypes,
				extensionId);

		return phpClass;
	}

	// //// //// PHP functions

	@XAPIFunction(value = "dom_import_simplexml")
	@XAPIArguments(ArgumentNames = "node", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking=XAPIStrictChecking.NONE, DefaultPassSemantics=XAPIPassSemantics.ByValue)
	public void dom_import_simplexml(RuntimeContext context) {
		// The one-character spec is checked by DomUtils.validateArguments against the call's
		// arguments, and XMLNODE_ARG indexes the single argument it describes.
		final String ARG_SPEC = "o";
		final int XMLNODE_ARG = 0;

		RuntimeServices runtimeServices = context.getRuntimeServices();

		// On failed validation the method returns without setting a return value, leaving whatever
		// result validateArguments produced.
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) {
			return;
		}

		try {
			// Reads the sole mandatory argument, the SimpleXML object whose node is to be
			// imported.
			XAPIObject xmlNodeObj = context.getObjectArgument(XMLNODE_ARG);

			// Converts the SimpleXML object to a Java DOM Element; a null result is not an error
			// and is handled below.
			Element element = DomImporter.importSimpleXml(runtimeServices, xmlNodeObj);
			XAPIValue result = context.createValue();
			
			// A non-null element is wrapped as a "DOMElement" PHP object whose proxy delegates to
			// this Java Element; a null element makes the function return PHP null.
			if (element != null) {
				// Get a PHP object that is proxied by the Java Element
				XAPIObject elementObj = DomUtils.createDomObject(runtimeServices.getObjectClassService(), element, "DOMElement");
				result.setObject(elementObj);
			} else {
				result.setNull();
			}
			context.setReturnValue(result);
		} catch (Exception e) {
			// Any exception from argument access, import or wrapping is passed to
			// DomException.throwException, and the function then returns false.
			DomException.throwException(runtimeServices, e);
			context.setReturnValue(false);
		}
	}

}
