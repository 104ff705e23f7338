package com.ibm.p8.utilities.util;

import com.ibm.phpj.xapi.ConfigurationProperty;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.RuntimeServices;

import java.util.Map;

/**
 * Class to hold phpinfo utility functions.
 * 
 */
public class InfoUtils {
  /**
   * Platform dependent, so text output uses "\r\n" on Windows and "\n" elsewhere.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
  private static final String NO_VALUE = "no value";
  
  /**
   * Constructor
   * 
   */
  private InfoUtils() {
    super();
  }
  
  /**
   * Return whether we want HTML phpinfo output or not.
   * 
   * @param runtimeServices Runtime services object.
   * 
   * @return True if there is to be HTML output, false if not.
   */
  public static boolean isHtmlOutput(RuntimeServices runtimeServices) {
    return runtimeServices.getConfigurationService().getConfigurationSettings().isHtmlOutput();
  }
  
  /**
   * Start a table.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   */
  public static void php_info_print_table_start(final RuntimeServices runtimeServices, StringBuffer buffer) {
    if (isHtmlOutput(runtimeServices)) {
      buffer.append("<table border=\"0\" cellpadding=\"3\" width=\"600\">");
    }
    // Appended in both modes, so a text-mode table starts with an empty line even though nothing
    // else is written.
    buffer.append(LINE_SEPARATOR);
  }
  
  /**
   * End a table.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   */
  public static void php_info_print_table_end(final RuntimeServices runtimeServices, StringBuffer buffer) {
    // Text mode writes nothing at table end; rows in text mode already end with their own line
    // separator.
    if (isHtmlOutput(runtimeServices)) {
      buffer.append("</table><br/>");
      buffer.append(LINE_SEPARATOR);
    }
  }
  
  /**
   * Start a box.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   * @param wantHeading Whether we want a heading or not.
   */
  public static void php_info_print_box_start(final RuntimeServices runtimeServices, StringBuffer buffer, boolean wantHeading) {
    php_info_print_table_start(runtimeServices, buffer);
     
    // A heading box opens an "h" cell and leaves the heading text to the caller; without a heading
    // a "v" cell is opened, and text mode still gets a line separator.
    if (wantHeading) {
      if (isHtmlOutput(runtimeServices)) {
        buffer.append("<tr class=\"h\"><td>");
        buffer.append(LINE_SEPARATOR);
      }
    } else {
      if (isHtmlOutput(runtimeServices)) {
        buffer.append("<tr class=\"v\"><td>");
      }
      buffer.append(LINE_SEPARATOR);
    }
  }
  
  /**
   * End a box.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   */
  public static void php_info_print_box_end(final RuntimeServices runtimeServices, StringBuffer buffer) {
    if (isHtmlOutput(runtimeServices)) {
      buffer.append("</td></tr>");
      buffer.append(LINE_SEPARATOR);
    }
    php_info_print_table_end(runtimeServices, buffer);
  }
  
  /**
   * Print a horizontal line.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   */
  public static void php_info_print_hr(final RuntimeServices runtimeServices, StringBuffer buffer) {
    if (isHtmlOutput(runtimeServices)) {
      buffer.append("<hr />");
      buffer.append(LINE_SEPARATOR);
    } else {
      // Text mode draws the rule with a blank line on each side.
      buffer.append(LINE_SEPARATOR);
      buffer.append(LINE_SEPARATOR);
      buffer.append(" _______________________________________________________________________");
      buffer.append(LINE_SEPARATOR);
      buffer.append(LINE_SEPARATOR);
    }
  }
  
  /**
   * Print a section heading.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   * @param name The section name.
   */
  public static void php_info_print_section(final RuntimeServices runtimeServices, StringBuffer buffer, String name) {
    if (InfoUtils.isHtmlOutput(runtimeServices)) {
      buffer.append("<h2>"+name+"</h2>");
      buffer.append(LINE_SEPARATOR);
    } else {
      // Text mode has no heading markup, so the name is printed as a one-column header row, that
      // is the name followed by a line separator.
      php_info_print_table_start(runtimeServices, buffer);
      php_info_print_table_header(runtimeServices, buffer, new String[] { name });
      php_info_print_table_end(runtimeServices, buffer);
    }
  }
  
  /**
   * Print a table heading.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   * @param headers The table headings.
   */
  public static void php_info_print_table_header(final RuntimeServices runtimeServices, StringBuffer buffer, final String[] headers) {
    if (isHtmlOutput(runtimeServices)) {
      buffer.append("<tr class=\"h\">");
      buffer.append(LINE_SEPARATOR);
    }
    
    // In text mode the cells are joined by " => " and only the last one ends the line, e.g.
    // {"Directive", "Local Value", "Master Value"} gives "Directive => Local Value => Master
    // Value".
    for (int i=0; i<headers.length; i++) {
      if (isHtmlOutput(runtimeServices)) {
        buffer.append("<th>");
        buffer.append(headers[i]);
        buffer.append("</th>");
      } else {
        buffer.append( headers[i] );
        if (i < headers.length-1) {
          buffer.append( " => ");
        } else {
          buffer.append(LINE_SEPARATOR);
        }
      }
    }
    
    if (isHtmlOutput(runtimeServices)) {
      buffer.append("</tr>");
      buffer.append(LINE_SEPARATOR);
    }
  }
  
  /**
   * Print a table row.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   * @param cols The column values.
   * @param escapeHtml Whether to escape the strings so they are HTML safe.
   */
  public static void php_info_print_table_row(final RuntimeServices runtimeServices, final StringBuffer buffer, final String[] cols, boolean escapeHtml) {
    php_info_print_table_row_internal(runtimeServices, buffer, cols, "v", escapeHtml);
  }
  
  /**
   * Print a table row.
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   * @param cols The column values.
   * @param valueCss The CSS class to apply to the value columns.
   * @param escapeHtml Whether to escape the strings so they are HTML safe.
   */
  public static void php_info_print_table_row_internal(final RuntimeServices runtimeServices, StringBuffer buffer, final String[] cols, final String valueCss, boolean escapeHtml) {
    if (isHtmlOutput(runtimeServices)) {
      buffer.append("<tr>");
      buffer.append(LINE_SEPARATOR);
    }
    
    for (int i=0; i<cols.length; i++) {
      if (isHtmlOutput(runtimeServices)) {
        // The first column is the key and always gets class "e"; the others get valueCss, which is
        // "v" when called through php_info_print_table_row.
        buffer.append("<td class=\"").append((i==0)?"e":valueCss).append("\">");
        // In HTML, a null or empty value is shown as an italic placeholder and is never passed to
        // the escaper.
        if (null == cols[i] || cols[i].length() == 0) {
          buffer.append( (isHtmlOutput(runtimeServices)?"<i>"+NO_VALUE+"</i>":NO_VALUE) );
        } else {
          if (escapeHtml) {
            buffer.append(php_info_html_esc(runtimeServices, cols[i]));
          } else {
            buffer.append(cols[i]);
          }
        }
        buffer.append(" </td>");
      } else {
        buffer.append(cols[i]);
        if (i < cols.length-1) {
          buffer.append( " => ");
        } else {
          buffer.append(LINE_SEPARATOR);
        }
      }
    }
    
    if (isHtmlOutput(runtimeServices)) {
      buffer.append("</tr>");
      buffer.append(LINE_SEPARATOR);
    }
  }
  
  /**
   * Print PHP configuration properties (from php.ini).
   * 
   * @param runtimeServices Runtime services object.
   * @param buffer The output buffer.
   * @param extensionId The extension for which to print the properties.
   */
  public static void php_info_print_configuration_properties(final RuntimeServices runtimeServices, final StringBuffer buffer, final int extensionId) {
    ConfigurationService configService = runtimeServices.getConfigurationService();
    String sectionName = configService.getDefaultSectionName();
    
    // Rows follow the iteration order of the returned map.
    Map<String,ConfigurationProperty> configurationPropertyMap = configService.getPropertiesForExtension(sectionName, extensionId);
   
    php_info_print_table_start(runtimeServices, buffer);
    php_info_print_table_header(runtimeServices, buffer, new String[]{"Directive", "Local Value", "Master Value"});
    
    String localPropertyValue;
    String masterPropertyValue;
    
    for (String propertyName : configurationPropertyMap.keySet()) {
      // If a callback function exists then use that to get the property value, else just use
      // the property value. 
      if (configService.hasDisplayCallback(sectionName, propertyName)) {
        // Callback values are printed as returned: no placeholder for empty values and no HTML
        // escaping.
        localPropertyValue = configService.getStringPropertyForDisplay(sectionName, propertyName);
        masterPropertyValue = configService.getOriginalStringPropertyForDisplay(sectionName, propertyName);
        php_info_print_table_row(runtimeServices, buffer, new String[]{propertyName, localPropertyValue, masterPropertyValue}, false);
      } else {
        localPropertyValue = configService.getStringProperty(sectionName, propertyName);
        masterPropertyValue = configService.getOriginalStringProperty(sectionName, propertyName);
        // The placeholder is set here, before the row is built, so it also appears in text output
        // and is printed in HTML as plain escaped text, not italic.
        if ((null == localPropertyValue)||(localPropertyValue.length() == 0)) {
          localPropertyValue = NO_VALUE;
        }
        if ((null == masterPropertyValue)||(masterPropertyValue.length() == 0)) {
          masterPropertyValue = NO_VALUE;
        }
        php_info_print_table_row(runtimeServices, buffer, new String[]{propertyName, localPropertyValue, masterPropertyValue}, true);
      }
    }
    
    php_info_print_table_end(runtimeServices, buffer);
  }
  
  /**
   * This function takes a string and HTML-escapes the content of the string so 
   * that it will not interfere with the content of a page.
   * 
   * @param runtimeServices The runtime services object
   * @param element The string to escape
   */
  public static String php_info_html_esc(final RuntimeServices runtimeServices, final String element) {
    String ret = null;
    // The charset given to the escaper is the runtime encoding, the same one the string is encoded
    // to and decoded from.
    String charSet = runtimeServices.getEnvironmentService().getRuntimeEncoding();
    byte[] elementBytes = runtimeServices.getEnvironmentService().encodeString(element);
    
    byte[] encoded = HTMLUtils.html_entities(elementBytes, 3, charSet, 0);
    
    // Returns null when the escaper returns null.
    if (null != encoded) {
      ret = runtimeServices.getEnvironmentService().decodeBytes(encoded);
    }
    
    return ret;
  }
}
