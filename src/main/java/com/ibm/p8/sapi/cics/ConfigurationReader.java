/*
 * Parses a php_handler XML string into a ConfigurationData holder and caches the result per
 * distinct input string. read checks the shared cache first; on a miss it builds a fresh
 * ConfigurationData and runs a SAX parse with this object as content handler, so startElement
 * fills that holder, which is then cached and returned.
 */
package com.ibm.p8.sapi.cics;

import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Parse php_handler XML
 * Read PHP handler configuration into configurationData
 * Cache configurationData for each unique XML configuration string input
 */
public class ConfigurationReader extends DefaultHandler {
	private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);
	private static final String CONFIG_ELEMENT_NAME = "php_handler";
	private static final int CACHE_SIZE = 200;
	/**
	 * Shared by every instance and keyed by the raw configuration string, including null, which
	 * HashMap accepts as a key. Every access synchronizes on the map itself.
	 */
	private static Map<String, ConfigurationData> configurationDataCache = new HashMap<String, ConfigurationData>(100);
	/**
	 * Per-instance target that startElement writes into during a parse; read returns it.
	 */
	private ConfigurationData configurationData;

	public ConfigurationData read(String phpHandlerConfig) throws SAXException {
		
		// Look for configuration info in cache
		synchronized (configurationDataCache) {
			// Only the lookup is locked, and parsing runs outside the lock. Two threads that miss
			// on the same string both parse it, and the later put replaces the earlier entry.
			configurationData = configurationDataCache.get(phpHandlerConfig);
		}
		if (configurationData == null) {
			// Construct a ConfigurationData object for this unique configuration string
			configurationData = new ConfigurationData();
			XMLReader xmlReader;
			try {
				xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			} catch (ParserConfigurationException e) {
				CicsHandler.cicsAbend(e, "P8HK");
				return null;
			} 
			// Do not resolve external entities
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Registering this object means the parse's startElement calls populate the
			// ConfigurationData created just above.
			xmlReader.setContentHandler(this);
			
			// Read config
			if (phpHandlerConfig != null && phpHandlerConfig.length() > 0) {
				try {
					xmlReader.parse(new InputSource(new StringReader(phpHandlerConfig)));
				} catch (IOException e) {
					CicsHandler.cicsAbend(e, "P8HL");
					return null;
				}
			}

			synchronized (configurationDataCache) {
				// If cache is full, clear it
				if (configurationDataCache.size() == CACHE_SIZE) {
					if (LOGGER.isLoggable(SAPILevel.INFO)) {
						Object[] inserts = new Object[0]; 
						LOGGER.log(SAPILevel.INFO, "3166", inserts);
					}
					configurationDataCache.clear();
				}
				
				// Save unique config data in cache for future reference
				configurationDataCache.put(phpHandlerConfig, configurationData);
			}
		} else {
			if (LOGGER.isLoggable(SAPILevel.INFO)) {
				LOGGER.log(SAPILevel.INFO, "3167", new Object[0]);
			}
		}
		return configurationData;
	}
		
	
	// The following methods are from the SAX DefaultHandler interface used to handle XML callbacks.
	
	public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		
		// Matches on the qualified name; other elements are ignored. If php_handler appears more
		// than once, the last one's attributes win.
		if (!CONFIG_ELEMENT_NAME.equals(name)) {
			return;
		}

		String invocationType = atts.getValue("type");
		// Allow absence of 'type' attribute as for example type="php_script"
		if ((invocationType == null) || (invocationType.equals("php_script"))) {
			configurationData.setType(PhpRequest.InvocationType.PHP_SCRIPT);
		} else if (invocationType.equals("php_rest")) {
			configurationData.setType(PhpRequest.InvocationType.PHP_REST);
		} else {
			throw new SAXException("In element 'php_handler', 'type' attribute must have value 'php_script' (default) or 'php_rest'.");
		}

		// A missing attribute stores null.
		configurationData.setPrefix(atts.getValue("prefix"));
		configurationData.setBaseDir(atts.getValue("basedir"));
		configurationData.setScript(atts.getValue("script"));
	}
	
	
	public static class ConfigurationData {
		private String prefix;
		private String baseDir;
		private String script;
		private PhpRequest.InvocationType type = PhpRequest.InvocationType.PHP_SCRIPT; // default		
		public void setPrefix(String prefix) {
			this.prefix = prefix;
		}
		public void setBaseDir(String baseDir) {
			this.baseDir = baseDir;
		}
		public void setScript(String script) {
			this.script = script;	
		}
		public void setType(PhpRequest.InvocationType type) {
			this.type = type;
		}
		public String getPrefix() {
			return prefix;
		}
		public String getBaseDir() {
			return baseDir;
		}
		public String getScript() {
			return script;
		}
		public PhpRequest.InvocationType getType() {
			return type;
		}		
	}
}
