package com.ibm.p8.library.dom;

import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.reflection.XAPIObjectCallbacks2;
import com.ibm.phpj.reflection.XAPIPassSemantics;
import com.ibm.phpj.reflection.XAPIVisibility;
import com.ibm.phpj.xapi.DocRefException;
import com.ibm.phpj.xapi.ObjectClassService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIConstructor;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIValue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Backs the PHP DOMDocument class. Each PHP object holds a DocumentWrapper as its native object.
 * Properties and methods not handled here fall through to nodeProxy when one is set.
 */
@XAPIClass(name = DomDocumentProxy.PHP_CLASSNAME, extendsClass = "DOMNode")
public class DomDocumentProxy extends DomAbstractNodeProxy implements XAPIObjectCallbacks2
{
	private Logger logger;
	//The constant holding the clazz canonical name
	private static final String CLASS_NAME = DomDocumentProxy.class.getCanonicalName();
	public static final String PHP_CLASSNAME = "DOMDocument"; //NLS_ENCODING=UNICODE
	
	/**
	 * Property names as seen by PHP scripts, compared exactly in onGetField and onSetField.
	 */
	private static final String ACTUAL_ENCODING_FIELD_NAME = "actualEncoding";
	private static final String CONFIG_FIELD_NAME = "config";
	private static final String DOCTYPE_FIELD_NAME = "doctype";
	private static final String DOC_ELEMENT_FIELD_NAME = "documentElement";
	private static final String DOC_URI_FIELD_NAME = "documentURI";
	private static final String ENCODING_FIELD_NAME = "encoding";
	private static final String FORMAT_OUTPUT_FIELD_NAME = "formatOutput";
	private static final String IMPLEMENTATION_FIELD_NAME = "implementation";
	private static final String PRESERVE_WHITESPACE_FIELD_NAME = "preserveWhiteSpace";
	private static final String RECOVER_FIELD_NAME = "recover";
	private static final String RESOLVE_EXTERNALS_FIELD_NAME = "resolveExternals";
	private static final String STANDALONE_FIELD_NAME = "standalone";
	private static final String STRICT_ERROR_CHECKING_FIELD_NAME = "strictErrorChecking";
	private static final String SUBSTITUTE_ENTITIES_FIELD_NAME = "substituteEntities";
	private static final String VALIDATE_ON_PARSE_FIELD_NAME = "validateOnParse";
	private static final String VERSION_FIELD_NAME = "version";
	private static final String XML_ENCODING_FIELD_NAME = "xmlEncoding";
	private static final String XML_STANDALONE_FIELD_NAME = "xmlStandalone";
	private static final String XML_VERSION_FIELD_NAME = "xmlVersion";
	
	private final ObjectClassService objectClassService;
	/**
	 * A DocumentBuilder is not guaranteed to be thread safe, and this one is reused for every
	 * default-setting parse through this proxy.
	 */
	private DocumentBuilder documentBuilder;
	/**
	 * Converts output and property strings into the document's declared encoding.
	 */
	private DomEncoder domEncoder;
	
	// Document field access.
	public String actualEncoding;
	public Object config;
	public DocumentType doctype;
	public Element documentElement;
	public String documentURI;
	public String encoding;
	public boolean formatOutput;
	public DOMImplementation implementation;
	public boolean preserveWhiteSpace;
	public boolean recover;
	public boolean resolveExternals;
	public boolean standalone;
	public boolean strictErrorChecking;
	public boolean substituteEntities;
	public boolean validateOnParse;
	public String version;
	public String xmlEncoding;
	public boolean xmlStandalone;
	public String xmlVersion;
	
    @XAPIConstructor(XAPIVisibility.Public)
    public DomDocumentProxy(RuntimeServices runtimeServices, DomNodeProxy nodeProxy, DomEncoder domEncoder)
    {
        super(runtimeServices, nodeProxy);
        this.domEncoder = domEncoder;
        this.logger = runtimeServices.getLoggingService().getLogger();
		this.objectClassService = runtimeServices.getObjectClassService();
        
        try
        {
	        // Shared builder settings: non-validating, namespace aware, entity references kept as
	        // nodes rather than expanded. getDocumentBuilder returns this same instance whenever
	        // validateOnParse is off and preserveWhitespace is on.
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
	        factory.setValidating(false); 
	        factory.setNamespaceAware(true); 
	        factory.setExpandEntityReferences(false);
	        documentBuilder = factory.newDocumentBuilder();
	        documentBuilder.setEntityResolver(createEmptyEntityResolver());
        }
        catch (ParserConfigurationException e)
        {
        	// On failure documentBuilder is left null.
        	DomException.throwException(runtimeServices, e);
        }
    }

	/**
	 * Handles new DOMDocument([version [, encoding]]). It always installs a fresh wrapper around a
	 * new empty document, so calling __construct again discards any loaded tree and every setting.
	 * The version goes into the DOM. The encoding is kept only in the wrapper, where it drives the
	 * saved declaration and transformer encoding.
	 */
	public void onInvokeConstructor(XAPIObject phpObject, RuntimeContext context)
	{
		final String ARG_SPEC = "|ss";
		if (!DomUtils.validateConstructorArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
        Document document = documentBuilder.newDocument();
    	DocumentWrapper documentWrapper = new DocumentWrapper(document);

		if (context.countArguments() > 0)
		{
			String version = DomUtils.getStringArg(context.getArgument(0));
			document.setXmlVersion(version);
		}
		
		if (context.countArguments() > 1)
		{
			documentWrapper.encoding = DomUtils.getStringArg(context.getArgument(1));
		}
		
		phpObject.setNativeObject(documentWrapper);
	}
	
	/**
	 * Non-String values pass through untouched; when the document declares no encoding, Strings
	 * are returned as Java Strings.
	 */
	@Override
	public Object onGetField(XAPIObject objectInstance, String fieldName, boolean createPropertiesIfNone, boolean requireWritable)
	{
		DocumentWrapper documentWrapper = getWrappedDocument(objectInstance);

		Document document = documentWrapper.document;
		Object toReturn = getField(objectInstance, fieldName, createPropertiesIfNone, requireWritable, documentWrapper, document);
		
		if (toReturn instanceof String)
		{
			// Encode these String fields to the encoding of the document.
			// Need to use the encoding as declared by the document itself, not the "encoding" field
			// which can be changed manually.
			String enc = domEncoder.getDocumentEncoding(document);
			if (enc != null)
			{
				toReturn = domEncoder.encode(enc, (String)toReturn);
			}
		}

		return toReturn;
	}
	
	/**
	 * Field names are matched case-sensitively. actualEncoding and encoding both read the parsed
	 * input encoding. standalone and xmlStandalone read the same DOM flag, as do version and
	 * xmlVersion. config, recover, resolveExternals and substituteEntities always read as null.
	 */
	private Object getField(XAPIObject objectInstance, String fieldName, boolean createPropertiesIfNone, boolean requireWritable, DocumentWrapper documentWrapper, Document document)
	{ 
		try
		{
			if (document == null)
			{	
				DomException.throwInvalidStateError(runtimeServices);
				return null;
			}
			
			if (ACTUAL_ENCODING_FIELD_NAME.equals(fieldName))
			{
				return document.getInputEncoding();
			}
			else if (CONFIG_FIELD_NAME.equals(fieldName))
			{
				// We don't support this config object
				return null;
			}
			else if (DOCTYPE_FIELD_NAME.equals(fieldName))
			{
				return document.getDoctype();
			}
			else if (DOC_ELEMENT_FIELD_NAME.equals(fieldName))
			{
				return document.getDocumentElement();
			}
			else if (DOC_URI_FIELD_NAME.equals(fieldName))
			{
				return document.getDocumentURI();
			}
			else if (ENCODING_FIELD_NAME.equals(fieldName))
			{
				// Reads the encoding detected on input, not the value assigned through the
				// encoding property, which is stored in the wrapper; after an assignment the two
				// can differ.
				return document.getInputEncoding();
			}
			else if (FORMAT_OUTPUT_FIELD_NAME.equals(fieldName))
			{
				return documentWrapper.formatOutput;
			}
			else if (IMPLEMENTATION_FIELD_NAME.equals(fieldName))
			{
				return document.getImplementation();
			}
			else if (PRESERVE_WHITESPACE_FIELD_NAME.equals(fieldName))
			{
				return documentWrapper.preserveWhitespace;
			}
			else if (RECOVER_FIELD_NAME.equals(fieldName))
			{
				return null;
			}
			else if (RESOLVE_EXTERNALS_FIELD_NAME.equals(fieldName))
			{
				return null;
			}
			else if (STANDALONE_FIELD_NAME.equals(fieldName))
			{
				return document.getXmlStandalone();
			}
			else if (STRICT_ERROR_CHECKING_FIELD_NAME.equals(fieldName))
			{
				return document.getStrictErrorChecking();
			}
			else if (SUBSTITUTE_ENTITIES_FIELD_NAME.equals(fieldName))
			{
				return null;
			}
			else if (VALIDATE_ON_PARSE_FIELD_NAME.equals(fieldName))
			{
				return documentWrapper.validateOnParse;
			}
			else if (VERSION_FIELD_NAME.equals(fieldName))
			{
				return document.getXmlVersion();
			}
			else if (XML_ENCODING_FIELD_NAME.equals(fieldName))
			{
				return document.getXmlEncoding();
			}
			else if (XML_STANDALONE_FIELD_NAME.equals(fieldName))
			{
				return document.getXmlStandalone();
			}			
			else if (XML_VERSION_FIELD_NAME.equals(fieldName))
			{
				return document.getXmlVersion();
			}

			// Nothing of interest for DOMDocument. Try parent proxy if there is one.
			if (nodeProxy == null) return null;
			return nodeProxy.onGetField(objectInstance, fieldName, createPropertiesIfNone, requireWritable);
		}
		catch (Exception e)
		{
			// Any exception from a getter, including one from the parent proxy, is swallowed: the
			// property reads as null and the cause appears only in DEBUG logging.
			if (logger.isLoggable(SAPILevel.DEBUG)) { // 4500 onGetField: {0} [{1}.{2}]
				Object[] inserts = new Object[] { e.getMessage(), CLASS_NAME, "onGetField" }; //$NON-NLS-1$
				logger.log(SAPILevel.DEBUG, "4500", inserts); //$NLS-1$
			}
			return null;
		}
	}

	/**
	 * The value is unwrapped before the casts. A value that does not unwrap to the cast type
	 * raises ClassCastException, which is logged at DEBUG and drops the assignment with no
	 * PHP-visible error. Properties not listed here, including read-only ones such as doctype, go
	 * to the parent proxy with the original wrapped value, or are ignored when there is none.
	 */
	@Override
	public void onSetField(XAPIObject objectInstance, String fieldName, XAPIValue fieldValue)
	{
		Object setFieldValue = fieldValue.get();
    	VariableService variableService = runtimeServices.getVariableService();
    	setFieldValue = variableService.unwrapValue(setFieldValue, true);

		DocumentWrapper documentWrapper = getWrappedDocument(objectInstance);
		Document document = documentWrapper.document;
		try
		{
			if (document == null)
			{
				DomException.throwInvalidStateError(runtimeServices);
			}
			else if (DOC_URI_FIELD_NAME.equals(fieldName))
			{
				document.setDocumentURI((String)setFieldValue);
			}
			else if (ENCODING_FIELD_NAME.equals(fieldName))
			{
				documentWrapper.encoding = (String)setFieldValue;
			}
			else if (FORMAT_OUTPUT_FIELD_NAME.equals(fieldName))
			{
				documentWrapper.formatOutput = (Boolean)setFieldValue;
			}
			else if (PRESERVE_WHITESPACE_FIELD_NAME.equals(fieldName))
			{
				documentWrapper.preserveWhitespace = (Boolean)setFieldValue;
			}
			else if (RECOVER_FIELD_NAME.equals(fieldName))
			{  
				// Ignored
			}
			else if (RESOLVE_EXTERNALS_FIELD_NAME.equals(fieldName))
			{
				// Ignored
			}
			else if (STANDALONE_FIELD_NAME.equals(fieldName))
			{
				document.setXmlStandalone((Boolean)setFieldValue);
			}
			else if (STRICT_ERROR_CHECKING_FIELD_NAME.equals(fieldName))
			{
				document.setStrictErrorChecking((Boolean)setFieldValue);
			}
			else if (SUBSTITUTE_ENTITIES_FIELD_NAME.equals(fieldName))
			{
				// Ignored
			}
			else if (VALIDATE_ON_PARSE_FIELD_NAME.equals(fieldName))
			{
				documentWrapper.validateOnParse = (Boolean)setFieldValue;
			}
			else if (VERSION_FIELD_NAME.equals(fieldName))
			{
				document.setXmlVersion((String)setFieldValue);
			}
			else if (XML_STANDALONE_FIELD_NAME.equals(fieldName))
			{
				document.setXmlStandalone((Boolean)setFieldValue);
			}
			else if (XML_VERSION_FIELD_NAME.equals(fieldName))
			{
				document.setXmlVersion((String)setFieldValue);
			}
			else if (nodeProxy != null)
			{
				// Nothing of interest for DOMDocument. Try parent proxy if there is one.
				nodeProxy.onSetField(objectInstance, fieldName, fieldValue);
			}
		}
		catch (Exception e)
		{
			if (logger.isLoggable(SAPILevel.DEBUG)) { // 4500 onGetField: {0} [{1}.{2}]
				Object[] inserts = new Object[] { e.getMessage(), CLASS_NAME, "onSetField" }; //$NON-NLS-1$
				logger.log(SAPILevel.DEBUG, "4500", inserts); //$NLS-1$
			}
		}
	}
	
	/**
	 * __construct is dispatched before the wrapper lookup because the constructor is what installs
	 * the wrapper. Every other method needs a non-null document and otherwise raises the
	 * invalid-state error. Loaders and savers receive the wrapper because they replace the
	 * document or read its output settings.
	 */
	public void onInvokeMethod(XAPIObject objectInstance, String methodName, RuntimeContext runtimeContext)
	{
		if (methodName.equals("__construct"))
		{
			onInvokeConstructor(objectInstance, runtimeContext);
			return;
		}
		
		DocumentWrapper documentWrapper = getWrappedDocument(objectInstance);
		Document document = documentWrapper.document;

		if (document == null)
		{
			DomException.throwInvalidStateError(runtimeServices);
		}
		else if (methodName.equals("createAttribute"))
		{
			createAttribute(runtimeContext, document);
		}
		else if (methodName.equals("createAttributeNS"))
		{
			createAttributeNS(runtimeContext, document);
		}
		else if (methodName.equals("createCDATASection"))
		{
			createCDATASection(runtimeContext, document);
		}
		else if (methodName.equals("createComment"))
		{
			createComment(runtimeContext, document);
		}
		else if (methodName.equals("createDocumentFragment"))
		{
			createDocumentFragment(runtimeContext, document);
		}
		else if (methodName.equals("createElement"))
		{
			createElement(runtimeContext, document);
		}
		else if (methodName.equals("createElementNS"))
		{
			createElementNS(runtimeContext, document);
		}
		else if (methodName.equals("createEntityReference"))
		{
			createEntityReference(runtimeContext, document);
		}
		else if (methodName.equals("createProcessingInstruction"))
		{
			createProcessingInstruction(runtimeContext, document);
		}
		else if (methodName.equals("createTextNode"))
		{
			createTextNode(runtimeContext, document);
		}
		else if (methodName.equals("getElementById"))
		{
			getElementById(runtimeContext, document);
		}
		else if (methodName.equals("getElementsByTagName"))
		{
			getElementsByTagName(runtimeContext, document);
		}
		else if (methodName.equals("getElementsByTagNameNS"))
		{
			getElementsByTagNameNS(runtimeContext, document);
		}
		else if (methodName.equals("importNode"))
		{
			importNode(runtimeContext, document);
		}
		else if (methodName.equals("load"))
		{
			load(runtimeContext, documentWrapper);
		}
		else if (methodName.equals("loadHTML"))
		{
			loadHTML(runtimeContext, documentWrapper);
		}
		else if (methodName.equals("loadHTMLFile"))
		{
			loadHTMLFile(runtimeContext, documentWrapper);
		}
		else if (methodName.equals("loadXML"))
		{
			loadXML(runtimeContext, documentWrapper);
		}
		else if (methodName.equals("normalizeDocument"))
		{
			normalizeDocument(runtimeContext, document);
		}
		else if (methodName.equals("registerNodeClass"))
		{
			registerNodeClass(runtimeContext, document);
		}
		else if (methodName.equals("relaxNGValidate"))
		{
			relaxNGValidate(runtimeContext, document);
		}
		else if (methodName.equals("relaxNGValidateSource"))
		{
			relaxNGValidateSource(runtimeContext, document);
		}
		else if (methodName.equals("save"))
		{
			save(runtimeContext, documentWrapper);
		}
		else if (methodName.equals("saveHTML"))
		{
			saveHTML(runtimeContext, documentWrapper);
		}
		else if (methodName.equals("saveHTMLFile"))
		{
			saveHTMLFile(runtimeContext, documentWrapper);
		}
		else if (methodName.equals("saveXML"))
		{
			saveXML(runtimeContext, documentWrapper);
		}
		else if (methodName.equals("schemaValidate"))
		{
			schemaValidate(runtimeContext, document);
		}
		else if (methodName.equals("schemaValidateSource"))
		{
			schemaValidateSource(runtimeContext, document);
		}
		else if (methodName.equals("validate"))
		{
			validate(runtimeContext, document);
		}
		else if (methodName.equals("xinclude"))
		{
			xinclude(runtimeContext, document);
		}
		else if (nodeProxy != null)
		{
			// Not one of ours. Try superclass.
			nodeProxy.onInvokeMethod(objectInstance, methodName, runtimeContext);
		}
	}
	
	/**
	 * Sets the return value of the PHP function to a new DOMAttr object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createAttribute")
	@XAPIArguments(ArgumentNames = "name", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createAttribute(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int NAME_ARG 			= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }

		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
		
		XAPIValue result = context.createValue();
		
		try
		{
			Attr attr = document.createAttribute(name);
			XAPIObject attrObj = DomUtils.createDomObject(objectClassService, attr, "DOMAttr");
			result.setObject(attrObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			// The DOMException is reported first; if reporting returns normally, the call yields
			// false. The finally block sets the return value on every path, including success. The
			// other create and get methods follow the same pattern.
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMAttr object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createAttributeNS")
	@XAPIArguments(ArgumentNames = { "namespaceURI", "qualifiedName" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createAttributeNS(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "ss";
		final int NAMESPACE_URI_ARG	= 0;
		final int QUALIFIED_NAME_ARG= 1;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String qualifiedName = DomUtils.getStringArg(context.getArgument(QUALIFIED_NAME_ARG));
		
		XAPIValue result = context.createValue();
		
        // Requires a document element even though the attribute is not attached to it. On an empty
        // document the DocRefException warning propagates before any return value is set. Unlike
        // createElementNS, an empty namespaceURI is passed to the DOM as is.
        Element root = document.getDocumentElement();
		if (root == null)
		{
			throw new DocRefException(XAPIErrorType.Warning, "DOM.MissingRootElement", new Object[0]); //$NON-NLS-1$
		}
		
		try
		{
			Attr attr = document.createAttributeNS(namespaceURI, qualifiedName);
			XAPIObject attrObj = DomUtils.createDomObject(objectClassService, attr, "DOMAttr");
			result.setObject(attrObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMCdataSection object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createCDATASection")
	@XAPIArguments(ArgumentNames = "data", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createCDATASection(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int DATA_ARG 			= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String data = DomUtils.getStringArg(context.getArgument(DATA_ARG));
		
		XAPIValue result = context.createValue();
		
		try
		{
			CDATASection cdataSection = document.createCDATASection(data);
			XAPIObject cdataObj = DomUtils.createDomObject(objectClassService, cdataSection, "DOMCdataSection");
			result.setObject(cdataObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMComment object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createComment")
	@XAPIArguments(ArgumentNames = "data", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createComment(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int DATA_ARG 			= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String data = DomUtils.getStringArg(context.getArgument(DATA_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			Comment comment = document.createComment(data);
			XAPIObject commentObj = DomUtils.createDomObject(objectClassService, comment, "DOMComment");
			result.setObject(commentObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMDocumentFragment object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createDocumentFragment")
	@XAPIArguments(PassSemantics = {})
    public void createDocumentFragment(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "";
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		XAPIValue result = context.createValue();

		try
		{
			DocumentFragment docFragment = document.createDocumentFragment();
			XAPIObject docFragmentObj = DomUtils.createDomObject(objectClassService, docFragment, "DOMDocumentFragment");
			result.setObject(docFragmentObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMElement object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createElement")
	@XAPIArguments(ArgumentNames = { "tagName", "value" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createElement(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s|s";
		final int NAME_ARG 			= 0;
		final int VALUE_ARG			= 1;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
		
		String value = null;
		if (context.countArguments() > 1)
		{
			value = DomUtils.getStringArg(context.getArgument(VALUE_ARG));
		}
		
		XAPIValue result = context.createValue();

		try
		{
			// An element in no namespace has a local name, which getElementsByTagName matches;
			// a prefixed or empty name has none to give.
			Element element = (name.length() == 0 || name.indexOf(':') >= 0) ? document.createElement(name) : document.createElementNS(null, name);
			
			// An omitted or empty value adds no text node.
			if (value != null && value.length() > 0)
			{
				Text text = document.createTextNode(value);
				element.appendChild(text);
			}

			XAPIObject elementObj = DomUtils.createDomObject(objectClassService, element, "DOMElement");
			result.setObject(elementObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMElement object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createElementNS")
	@XAPIArguments(ArgumentNames = { "namespaceURI", "qualifiedName", "value" }, MandatoryArguments = 2, MaximumArguments = 3, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createElementNS(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "ss|s";
		final int NAMESPACE_URI_ARG	= 0;
		final int QUALIFIED_NAME_ARG= 1;
		final int VALUE_ARG			= 2;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String qualifiedName = DomUtils.getStringArg(context.getArgument(QUALIFIED_NAME_ARG));
		
		String value = null;
		if (context.countArguments() > 2)
		{
			value = DomUtils.getStringArg(context.getArgument(VALUE_ARG));
		}
		
		
		XAPIValue result = context.createValue();

		try
		{
			// Checks for nullness. NULL & zero length strings are treated the same
			// for the namespaceURI.
			if (namespaceURI.length() == 0) namespaceURI = null;
			
			Element element = document.createElementNS(namespaceURI, qualifiedName);

			if (value != null)
			{
				Text text = document.createTextNode(value);
				element.appendChild(text);
			}

			XAPIObject elementObj = DomUtils.createDomObject(objectClassService, element, "DOMElement");
			result.setObject(elementObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMEntityReference object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createEntityReference")
	@XAPIArguments(ArgumentNames = "name", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createEntityReference(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int NAME_ARG 			= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			EntityReference entityRef = document.createEntityReference(name);
			XAPIObject entityRefObj = DomUtils.createDomObject(objectClassService, entityRef, "DOMEntityReference");
			result.setObject(entityRefObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Sets the return value of the PHP function to a new DOMProcessingInstruction object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createProcessingInstruction")
	@XAPIArguments(ArgumentNames = { "target", "data" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createProcessingInstruction(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s|s";
		final int TARGET_ARG 		= 0;
		final int DATA_ARG			= 1;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String target = DomUtils.getStringArg(context.getArgument(TARGET_ARG));
		
		// data defaults to an empty string when omitted.
		String data = "";
		if (context.countArguments() > 1)
		{
			data = DomUtils.getStringArg(context.getArgument(DATA_ARG));
		}
		
		XAPIValue result = context.createValue();

		try
		{
			ProcessingInstruction instruction = document.createProcessingInstruction(target, data);
			XAPIObject instructionObj = DomUtils.createDomObject(objectClassService, instruction, "DOMProcessingInstruction");
			result.setObject(instructionObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Sets the return value of the PHP function to a new DOMText object created by the DOM.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="createTextNode")
	@XAPIArguments(ArgumentNames = "data", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void createTextNode(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int CONTENT_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String content = DomUtils.getStringArg(context.getArgument(CONTENT_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			Text text = document.createTextNode(content);
			XAPIObject textObj = DomUtils.createDomObject(objectClassService, text, "DOMText");
			result.setObject(textObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Sets the return value of the PHP function to a new DOMElement object created by the DOM,
	 * with the supplied id.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to add the new object to.
	 */
	@XAPIMethod(name="getElementById")
	@XAPIArguments(ArgumentNames = "elementId", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getElementById(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int ELEMENT_ID_ARG 	= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String elementId = DomUtils.getStringArg(context.getArgument(ELEMENT_ID_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			// DOM getElementById only matches attributes typed as ID, for example by a DTD or
			// setIdAttribute; with no match it returns null.
			Element element = document.getElementById(elementId);
			XAPIObject elementObj = DomUtils.createDomObject(objectClassService, element, "DOMElement");
			result.setObject(elementObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMNodeList object
	 * containing the elements with the supplied name.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to get the element nodes from.
	 */
	@XAPIMethod(name="getElementsByTagName")
	@XAPIArguments(ArgumentNames = "tagName", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getElementsByTagName(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int NAME_ARG 			= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String name = DomUtils.getStringArg(context.getArgument(NAME_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			// The "*" namespace matches the local name in every namespace, so "item" finds both
			// <item> and <x:item>. A prefixed name is matched against the qualified name.
			NodeList nodeList = name.indexOf(':') >= 0 ? document.getElementsByTagName(name) : document.getElementsByTagNameNS("*", name);
			XAPIObject nodeListObj = DomUtils.createDomObject(objectClassService, nodeList, "DOMNodeList");
			result.setObject(nodeListObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Sets the return value of the PHP function to a new DOMNodeList object
	 * containing the elements with the supplied name.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to get the element nodes from.
	 */
	@XAPIMethod(name="getElementsByTagNameNS")
	@XAPIArguments(ArgumentNames = { "namespaceURI", "localName" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void getElementsByTagNameNS(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "ss";
		final int NAMESPACE_URI_ARG	= 0;
		final int LOCAL_NAME_ARG	= 1;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String namespaceURI = DomUtils.getStringArg(context.getArgument(NAMESPACE_URI_ARG));
		String localName = DomUtils.getStringArg(context.getArgument(LOCAL_NAME_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			NodeList nodeList = document.getElementsByTagNameNS(namespaceURI, localName);
			XAPIObject nodeListObj = DomUtils.createDomObject(objectClassService, nodeList, "DOMNodeList");
			result.setObject(nodeListObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Imports a node (and (optionally) its sub-tree) into the current DOM
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to import the node into.
	 */
	@XAPIMethod(name="importNode")
	@XAPIArguments(ArgumentNames = { "importedNode", "deep" }, HintClassNames = { "DOMNode", "" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void importNode(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 			= "o|b";
		final int IMPORTED_NODE_ARG 	= 0;
		final int DEEP_ARG				= 1;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		
		XAPIObject importedNodeObj = context.getObjectArgument(IMPORTED_NODE_ARG);
		Node importedNode = (Node) DomUtils.getDomObject(document, importedNodeObj);

		// deep defaults to false, so by default only the node itself is copied, without children.
		boolean deep = false;
		if (context.countArguments() > 1)
		{
			deep = context.getBooleanArgument(DEEP_ARG);
		}
		
		XAPIValue result = context.createValue();

		try
		{
			// importNode returns a copy owned by this document with no parent; the source node and
			// its document are left unchanged.
			Node node = document.importNode(importedNode, deep);
			XAPIObject nodeObj = DomUtils.createDomObject(objectClassService, node);
			result.setObject(nodeObj);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Reads the XML contained in the specified file into the specified document object. 
	 * @param context			The context for the PHP method that was called.
	 * @param documentWrapper	The XML document to load the XML into.
	 */
	@XAPIMethod(name="load")
	@XAPIArguments(ArgumentNames = { "source", "options" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void load(RuntimeContext context, DocumentWrapper documentWrapper)
	{
		final String ARG_SPEC 		= "s|l";
		final int FILENAME_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String filename = DomUtils.getStringArg(context.getArgument(FILENAME_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			DocumentBuilder builder = getDocumentBuilder(documentWrapper);
			// parse(String) treats the argument as a URI, whereas loadHTMLFile wraps its argument
			// in a File. The wrapper's document is replaced only after parse returns, so a failed
			// load keeps the previous tree.
			documentWrapper.document = builder.parse(filename); 
			// Lets the saved declaration fall back to the encoding declared in the loaded input.
			documentWrapper.isLoadedXml = true;
			result.setBoolean(true);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (Exception e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Reads the HTML contained in the specified string into the specified document object. 
	 * @param context			The context for the PHP method that was called.
	 * @param documentWrapper	The XML document to load the XML into.
	 */
	@XAPIMethod(name="loadHTML")
	@XAPIArguments(ArgumentNames = "source", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void loadHTML(RuntimeContext context, DocumentWrapper documentWrapper)
	{
		final String ARG_SPEC 		= "s";
		final int SOURCE_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String source = DomUtils.getStringArg(context.getArgument(SOURCE_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			// The string is encoded with the platform default charset and parsed by the XML
			// builder, so the input must be well-formed XML.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(source.getBytes()); 
			DocumentBuilder builder = getDocumentBuilder(documentWrapper);
			documentWrapper.document = builder.parse(inputStream); 
			documentWrapper.isLoadedXml = true;
			result.setBoolean(true);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (Exception e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Reads the HTML contained in the specified file into the specified document object. 
	 * @param context			The context for the PHP method that was called.
	 * @param documentWrapper	The XML document to load the XML into.
	 */
	@XAPIMethod(name="loadHTMLFile")
	@XAPIArguments(ArgumentNames = "source", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void loadHTMLFile(RuntimeContext context, DocumentWrapper documentWrapper)
	{
		final String ARG_SPEC 		= "s";
		final int FILENAME_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String filename = DomUtils.getStringArg(context.getArgument(FILENAME_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			DocumentBuilder builder = getDocumentBuilder(documentWrapper);
			// Parsed as XML, so the file must be well-formed; the argument is a local path, not a
			// URI.
			documentWrapper.document = builder.parse(new File(filename)); 
			documentWrapper.isLoadedXml = true;
			result.setBoolean(true);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (Exception e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Reads the XML contained in the specified string into the specified document object. 
	 * @param context			The context for the PHP method that was called.
	 * @param documentWrapper	The XML document to load the XML into.
	 */
	@XAPIMethod(name="loadXML")
	@XAPIArguments(ArgumentNames = { "source", "options" }, MandatoryArguments = 1, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void loadXML(RuntimeContext context, DocumentWrapper documentWrapper)
	{
		final String ARG_SPEC 		= "s|l";
		final int SOURCE_ARG		= 0;
		final int OPTIONS_ARG		= 1;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		// The source is passed as raw bytes, so the parser works out the encoding from a byte
		// order mark or the XML declaration.
		byte[] source = DomUtils.getBAArg(context.getArgument(SOURCE_ARG));
		int options = 0;
		if (context.countArguments() > 1)
		{
			options = context.getIntegerArgument(OPTIONS_ARG);
		}
		
		XAPIValue result = context.createValue();

		try
		{
			DocumentBuilder builder = getDocumentBuilder(documentWrapper);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(source); 
			documentWrapper.document = builder.parse(inputStream);
			documentWrapper.isLoadedXml = true;
			// documentURI becomes the JVM working directory after each successful loadXML,
			// replacing any value assigned earlier.
			documentWrapper.document.setDocumentURI(System.getProperty("user.dir"));
			
			// Whitespace-only text is stripped here because the builder flag has no effect without
			// DTD validation. Only nodes under the document element are visited; whitespace
			// outside it is untouched.
			if (!documentWrapper.preserveWhitespace)
			{
				removeEmptyTextNodes(documentWrapper.document.getDocumentElement());
			}
			
			result.setBoolean(true);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (Exception e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}

	/**
	 * Remove empty text nodes from a node tree.
	 * 
	 * @param node	The root of the tree to clean up.
	 */
	private void removeEmptyTextNodes(Node node)
	{
		// Removes, depth first, every Text child whose value is empty or whitespace-only after
		// trim(), which strips every character up to U+0020 (spaces, tabs, CR, LF). CDATASection
		// is a subtype of Text, so whitespace-only CDATA sections are removed too. Other nodes are
		// kept and their children visited.
		NodeList nodes = node.getChildNodes();
		// Length is read again on every pass because removals shrink the live list. Example:
		// children [text "\n  ", <a/>, text "\n"]. The first text is removed and index 0 is
		// visited again, <a/> is kept, then the last text is removed, leaving only <a/>.
		for(int i = 0; i < nodes.getLength(); i++)
		{
			Node current = nodes.item(i);
			if (current instanceof Text && ((Text)current).getNodeValue().trim().length() == 0)
			{
				current.getParentNode().removeChild(current);
				// The live list has shifted down; revisit this index.
				i--;
			}
			else if (current.hasChildNodes())
			{
				removeEmptyTextNodes(current);
			}
		}
	}
	
	/**
	 * Normalizes the document.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to normalize.
	 */
	@XAPIMethod(name="normalizeDocument")
	@XAPIArguments(PassSemantics = {})
    public void normalizeDocument(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "";
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		try
		{
			// Node.normalize merges adjacent Text nodes and removes empty ones across the whole
			// tree.
			document.normalize();
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			context.setReturnValue(false);
		}
	}
	
	/**
	 * TODO: Implement
	 * No-op method for registration of node classes
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document.
	 */
	@XAPIMethod(name="registerNodeClass")
	@XAPIArguments(ArgumentNames = { "baseClass", "extendedClass" }, MandatoryArguments = 2, MaximumArguments = 2, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void registerNodeClass(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "ss";
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		XAPIValue result = context.createValue();
		
		context.setReturnValue(result);
	}
	
	/**
	 * Perform relax-ng validation of the XML in the document against a given relax-ng schema file.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to validate.
	 */
	@XAPIMethod(name="relaxNGValidate")
	@XAPIArguments(ArgumentNames = { "filename" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void relaxNGValidate(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int FILENAME_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String fileName = DomUtils.getStringArg(context.getArgument(FILENAME_ARG));
		
		XAPIValue result = context.createValue();
		
		try
		{
			// Needs a JAXP SchemaFactory registered for the RELAX NG namespace; without one
			// newInstance throws IllegalArgumentException, which is reported and yields false.
			SchemaFactory factory = SchemaFactory.newInstance("http://relaxng.org/ns/structure/1.0");
			Schema schema = factory.newSchema(new File(fileName));
			Validator validator = schema.newValidator();
			Source source = new DOMSource(document);
			validator.validate(source);
			
			result.setBoolean(true);
		}
		catch (IllegalArgumentException e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (SAXException e)
		{
			result.setBoolean(false);
		}
		catch (IOException e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Perform relax-ng validation of the XML in the document against a given relax-ng schema string.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to validate.
	 */
	@XAPIMethod(name="relaxNGValidateSource")
	@XAPIArguments(ArgumentNames = { "source" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void relaxNGValidateSource(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int SOURCE_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String source = DomUtils.getStringArg(context.getArgument(SOURCE_ARG));
		
		XAPIValue result = context.createValue();
		
		try
		{
			SchemaFactory factory = SchemaFactory.newInstance("http://relaxng.org/ns/structure/1.0");
			Schema schema = factory.newSchema(new StreamSource(new StringReader(source)));
			Validator validator = schema.newValidator();
			Source out = new DOMSource(document);
			validator.validate(out);
			
			result.setBoolean(true);
		}
		catch (IllegalArgumentException e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (SAXException e)
		{
			result.setBoolean(false);
		}
		catch (IOException e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Writes the internal XML tree back into a file
	 * @param context			The context for the PHP method that was called.
	 * @param documentWrapper	The XML document to save.
	 */
	@XAPIMethod(name="save")
	@XAPIArguments(ArgumentNames = { "file" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void save(RuntimeContext context, DocumentWrapper documentWrapper)
	{
		final String ARG_SPEC 		= "s|l";
		final int FILENAME_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String fileName = DomUtils.getStringArg(context.getArgument(FILENAME_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			Document document = documentWrapper.document;
			StringWriter writer = new StringWriter();

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// true because the whole document is saved: the declaration and doctype identifiers
			// are always written.
			String xmlHeader = getXmlHeaderAndSetTransformerProperties(transformer, documentWrapper, true);
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			String xmlString = xmlHeader + writer.getBuffer().toString() + '\n';
			
			// Work out what we're going to encode the data in.
			String encoding = documentWrapper.encoding != null ? documentWrapper.encoding : domEncoder.getDocumentEncoding(document);
			// The bytes use the wrapper encoding written in the header when one is set, otherwise
			// the document's declared encoding as reported by domEncoder.
			byte[] data = domEncoder.encode(encoding, xmlString);

			FileOutputStream fos = new FileOutputStream(fileName);  
			fos.write(data);  
			fos.close();
			
			// The return value is the byte count written, e.g. a 38-character ASCII document saved
			// as UTF-8 returns 38.
			result.setInteger(data.length);
		}
		catch (TransformerException e)
		{
			DomException.throwException(runtimeServices, e, (short) 4);
			result.setBoolean(false);
		}
		catch (Exception e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Writes the internal XML as HTML string
	 * 
	 * @param context			The context for the PHP method that was called.
	 * @param documentWrapper	The XML document to save.
	 */
	@XAPIMethod(name="saveHTML")
	@XAPIArguments(PassSemantics = {})
    public void saveHTML(RuntimeContext context, DocumentWrapper documentWrapper)
	{
		final String ARG_SPEC = "";
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		XAPIValue result = context.createValue();

		try
		{
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "html");

			// The header is discarded, so saveHTML output has no XML declaration. The call still
			// applies the wrapper encoding, doctype identifiers and indenting. The result is
			// returned as a Java String without re-encoding.
			getXmlHeaderAndSetTransformerProperties(transformer, documentWrapper, true);

			transformer.transform(new DOMSource(documentWrapper.document), new StreamResult(writer));

			String xmlResponse = writer.toString();
			result.setString(xmlResponse);
		}
		catch (TransformerException e)
		{
			DomException.throwException(runtimeServices, e, (short) 4);
			result.setBoolean(false);
		}
		catch (Exception e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Writes the internal XML as HTML to a file
	 * 
	 * @param context			The context for the PHP method that was called.
	 * @param documentWrapper	The XML document to save.
	 */
	@XAPIMethod(name="saveHTMLFile")
	@XAPIArguments(ArgumentNames = "file", MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
	public void saveHTMLFile(RuntimeContext context, DocumentWrapper documentWrapper)
	{
		final String ARG_SPEC 		= "s";
		final int FILENAME_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String fileName = DomUtils.getStringArg(context.getArgument(FILENAME_ARG));
		
		XAPIValue result = context.createValue();

		try
		{
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "html");

			// Unlike save, this path skips the header helper, so no doctype identifiers are set.
			// Because the transformer writes to a StringWriter, ENCODING only changes the charset
			// the output declares; the bytes come from getBytes() with the platform default
			// charset.
			if (documentWrapper.encoding != null)
			{
				transformer.setOutputProperty(OutputKeys.ENCODING, documentWrapper.encoding);
			}
			transformer.setOutputProperty(OutputKeys.INDENT, documentWrapper.formatOutput ? "yes" : "no");
			transformer.transform(new DOMSource(documentWrapper.document), new StreamResult(writer));

			String xmlString = writer.getBuffer().toString();
			byte[] data = xmlString.getBytes();
						
			FileOutputStream fos = new FileOutputStream(fileName);  
			fos.write(data);  
			fos.close();
			result.setInteger(data.length);
		}
		catch (TransformerException e)
		{
			DomException.throwException(runtimeServices, e, (short) 4);
			result.setBoolean(false);
		}
		catch (Exception e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Dumps the internal XML tree back into a string
	 * @param context			The context for the PHP method that was called.
	 * @param documentWrapper	The XML document to save.
	 */
	@XAPIMethod(name="saveXML")
	@XAPIArguments(ArgumentNames = { "node" }, HintClassNames = { "DOMNode" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.Hints_Only, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void saveXML(RuntimeContext context, DocumentWrapper documentWrapper)
	{
		final String ARG_SPEC 	= "|ol";
		final int NODE_ARG		= 0;
		
		Document document = documentWrapper.document;
		Node node = document;
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		// With a node argument only that node's markup is written: no declaration and no doctype
		// identifiers. A '\n' is appended only to the whole document.
		if (context.countArguments() > 0)
		{
			XAPIObject arg = context.getObjectArgument(NODE_ARG);
			node = (Node)DomUtils.getDomObject(document, arg);
		}
		
		XAPIValue result = context.createValue();

		try
		{
			StringWriter writer = new StringWriter();
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			String xmlHeader = getXmlHeaderAndSetTransformerProperties(transformer, documentWrapper, node == document);
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			String xmlString = xmlHeader + writer.getBuffer().toString() + (node == document ? "\n" : "");
			
			String encoding = node == document && documentWrapper.encoding != null ? documentWrapper.encoding : domEncoder.getDocumentEncoding(document);
			// Without a declared encoding the result is a Java String; otherwise it is the byte
			// string in that encoding: for the whole document the wrapper encoding written in the
			// header when one is set.
			if (encoding == null)
			{
				result.setString(xmlString);
			}
			else
			{
				byte[] bytes = domEncoder.encode(encoding, xmlString);
				result.setString(bytes);
			}
		}
		catch (TransformerException e)
		{
			DomException.throwException(runtimeServices, e, (short) 4);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Perform XmlSchema validation of the XML in the document against a given XmlSchema schema file.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to validate.
	 */
	@XAPIMethod(name="schemaValidate")
	@XAPIArguments(ArgumentNames = { "filename" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void schemaValidate(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int FILENAME_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String fileName = DomUtils.getStringArg(context.getArgument(FILENAME_ARG));
		
		XAPIValue result = context.createValue();
		
		try
		{
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			Schema schema = factory.newSchema(new File(fileName));
			Validator validator = schema.newValidator();
			Source source = new DOMSource(document);
			validator.validate(source);
			
			result.setBoolean(true);
		}
		catch (SAXException e)
		{
			result.setBoolean(false);
		}
		catch (IOException e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Perform XmlSchema validation of the XML in the document against a given XmlSchema schema string.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to validate.
	 */
	@XAPIMethod(name="schemaValidateSource")
	@XAPIArguments(ArgumentNames = { "source" }, MandatoryArguments = 1, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void schemaValidateSource(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "s";
		final int SOURCE_ARG		= 0;
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		String source = DomUtils.getStringArg(context.getArgument(SOURCE_ARG));
		
		XAPIValue result = context.createValue();
		
		try
		{
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			Schema schema = factory.newSchema(new StreamSource(new StringReader(source)));
			Validator validator = schema.newValidator();
			Source out = new DOMSource(document);
			validator.validate(out);
			
			result.setBoolean(true);
		}
		catch (SAXException e)
		{
			result.setBoolean(false);
		}
		catch (IOException e)
		{
			DomException.throwException(runtimeServices, e);
			result.setBoolean(false);
		}
		catch (DOMException e)
		{
			DomException.throwDOMException(runtimeServices, e);
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Checks validity with DOCTYPE.
	 * @param context	The context for the PHP method that was called.
	 * @param document	The XML document to validate.
	 */
	@XAPIMethod(name="validate")
	@XAPIArguments(PassSemantics = {})
    public void validate(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 		= "";
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		XAPIValue result = context.createValue();
		
		try
		{
	        // Serialises the current tree and parses the text again with a fresh validating
	        // builder. External DTDs resolve to empty input here as well, so validity errors count
	        // only when no external DTD is named. Any exception, including a configuration or
	        // transform failure, returns false without a warning.
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
	        factory.setValidating(true); 
	        factory.setNamespaceAware(true); 
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        builder.setEntityResolver(createEmptyEntityResolver());
	        final boolean externalDtd = document.getDoctype() != null && document.getDoctype().getSystemId() != null;

	        StringWriter writer = new StringWriter();

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			writer.write(getXmlHeaderAndSetTransformerProperties(transformer, new DocumentWrapper(document), true));
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			builder.setErrorHandler(new ErrorHandler(){
				public void warning(SAXParseException e) {}
				public void error(SAXParseException e) throws SAXException { if (!externalDtd) { throw e; } }
				public void fatalError(SAXParseException e) throws SAXException { throw e; }
			});
			
			ByteArrayInputStream bais = new ByteArrayInputStream(writer.toString().getBytes()); 
	        builder.parse(bais); 

	        result.setBoolean(true);
		}
		catch (Exception e)
		{
			result.setBoolean(false);
		}
		finally
		{
			context.setReturnValue(result);
		}
	}
	
	/**
	 * Do nothing method to handle XInclude
	 * @param context		The context for the PHP method that was called.
	 * @param document		The XML document.
	 */
	@XAPIMethod(name="xinclude")
	@XAPIArguments(ArgumentNames = { "options" }, MandatoryArguments = 0, MaximumArguments = 1, StrictChecking = XAPIStrictChecking.NONE, DefaultPassSemantics = XAPIPassSemantics.ByValue)
    public void xinclude(RuntimeContext context, Document document)
	{
		final String ARG_SPEC 	= "|l";
		
		if (!DomUtils.validateArguments(ARG_SPEC, context, runtimeServices)) { return; }
		
		XAPIValue result = context.createValue();
		context.setReturnValue(result);
	}
	
	// Output an XML header, based on the document
	private String getXmlHeaderAndSetTransformerProperties (Transformer transformer, DocumentWrapper documentWrapper, boolean saveDocument) 
	{
		// Builds the XML declaration by hand and switches the transformer's own declaration off,
		// so only this header is written. It also sets the encoding, doctype identifier and indent
		// properties on the transformer even when saveDocument is false; the returned header is
		// then empty. Example: version "1.0", wrapper encoding "UTF-8", standalone set, doctype
		// "root" with internal subset "<!ENTITY a 'b'>" gives <?xml version="1.0" encoding="UTF-8"
		// standalone="yes"?>, a newline, "<!DOCTYPE root [", a newline, the subset, " ]>" and a
		// newline.
		Document document = documentWrapper.document;
		String xmlHeader = "";
		if (documentWrapper.encoding != null)
		{
			transformer.setOutputProperty(OutputKeys.ENCODING, documentWrapper.encoding);
		}
		
		DocumentType docType = document.getDoctype();
		String docTypeString = null;
		
		if (docType != null)
		{
			String publicId = docType.getPublicId();
			String systemId = docType.getSystemId();
			
			String name = docType.getName();
			String internalSubset = docType.getInternalSubset();
			// The DOCTYPE text is built only when the doctype has both a name and an internal
			// subset, and then carries the identifiers; otherwise they are passed to the transformer.
			if (name != null && internalSubset != null)
			{
				String externalId = systemId == null ? "" : (publicId != null ? " PUBLIC \"" + publicId + "\" \"" : " SYSTEM \"") + systemId + "\"";
				docTypeString = "<!DOCTYPE " + docType.getName() + externalId + " [\n" + docType.getInternalSubset() + " ]>\n";
			}
			// The doctype identifiers are only output when saving the whole document
			if (saveDocument && docTypeString == null && publicId != null)
			{
				transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, publicId);
			}
			if (saveDocument && docTypeString == null && systemId != null)
			{
				transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, systemId);
			}
		}

		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		if (saveDocument)
		{
			xmlHeader = "<?xml version=\"" + document.getXmlVersion() + "\"";	
			// Encoding precedence: the wrapper's encoding (from the constructor or the encoding
			// property) wins. Otherwise the encoding declared in parsed input is used, but only
			// after a load method succeeded. Otherwise no encoding attribute is written.
			if ( documentWrapper.encoding != null ){
				xmlHeader += " encoding=\"" + documentWrapper.encoding + "\"";
			} else if ( documentWrapper.isLoadedXml && document.getXmlEncoding() != null ){
				xmlHeader += " encoding=\"" + document.getXmlEncoding() + "\"";
			}	
			
			boolean standalone = document.getXmlStandalone();
			// Only a true flag is written; false leaves the attribute out rather than writing
			// standalone="no".
			if ( standalone ){	
				xmlHeader += " standalone=\"yes\"";
			}
			xmlHeader += "?>\n";
			
			if (docTypeString != null)
			{
				xmlHeader += docTypeString;
			}
		}
		transformer.setOutputProperty(OutputKeys.INDENT, documentWrapper.formatOutput ? "yes" : "no");
		return xmlHeader;
	}
	
	/**
	 * Hands out the shared builder only for the default settings: no validation, whitespace kept.
	 * Any other combination gets a new builder per call, configured like the shared one plus the
	 * two flags. The JAXP whitespace-ignoring flag only takes effect while validating against a
	 * DTD. With validateOnParse off, whitespace-only text therefore survives the parse: loadXML
	 * removes it afterwards, load and the HTML loaders do not.
	 */
	private DocumentBuilder getDocumentBuilder(DocumentWrapper documentWrapper) throws Exception
	{
		// Short circuit, just return the shared document builder. 
		if (!documentWrapper.validateOnParse && documentWrapper.preserveWhitespace)
		{
			return documentBuilder;			
		}
		
		// Construct a new builder for this specific situation.
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setValidating(documentWrapper.validateOnParse); 
        domFactory.setIgnoringElementContentWhitespace(!documentWrapper.preserveWhitespace);
        domFactory.setNamespaceAware(true); 
        domFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        builder.setEntityResolver(createEmptyEntityResolver());
        return builder;
	}

	/**
	 * Every external entity, including an external DTD subset, resolves to empty input, so parsing
	 * never reads a referenced DTD or entity file or URL. Entities declared only in such external
	 * files stay undeclared.
	 */
	private static EntityResolver createEmptyEntityResolver()
	{
		return new EntityResolver(){
			// By overriding this method, external entities are ignored.
			public InputSource resolveEntity(String publicId, String systemId)
					throws SAXException, IOException{
				return new InputSource(new StringReader(""));
			}};
	}
	
    /**
     * A bare Document native object is wrapped once and the wrapper stored back, so settings such
     * as formatOutput persist across calls. A null native object yields a wrapper with a null
     * document, which callers report as an invalid-state error. Any other type fails the cast.
     */
    private DocumentWrapper getWrappedDocument(XAPIObject xapiObjectInstance)
    {
       	Object nativeObject =  xapiObjectInstance.getNativeObject();

       	// Get the Document from the native object. 
       	DocumentWrapper toReturn;
		if (nativeObject instanceof DocumentWrapper)
		{
			toReturn = (DocumentWrapper) nativeObject;
		} 
		else 
		{
			// If this is our first access we need to wrap the (probably) recently constructed DOMDocument
			toReturn = new DocumentWrapper((Document)nativeObject);
			xapiObjectInstance.setNativeObject(toReturn);
		}
    	
		return toReturn;
    }
	
	/**
	 * Per-object state for a PHP DOMDocument: the current tree plus settings the DOM does not
	 * hold. preserveWhitespace starts true, the other flags false and encoding null. Load methods
	 * replace document in place, so the same wrapper stays attached to the PHP object. isLoadedXml
	 * becomes true after a successful load, loadHTML, loadHTMLFile or loadXML and is never reset
	 * on this wrapper.
	 */
	private static class DocumentWrapper implements DomObjectWrapper{
		private Document document;
		private String encoding;
		private boolean formatOutput;
		private boolean validateOnParse;
		private boolean isLoadedXml;
		private boolean preserveWhitespace = true;
		
		DocumentWrapper(Document d){
			this.document = d;
		}

		/**
		 * Returns the current tree; after a load this is the new document, not the one the wrapper
		 * was created with.
		 */
		public Object getDomObject() {
			return this.document;
		}
	}
}
