package com.ibm.p8.library.standard.xapic;

import com.ibm.p8.utilities.util.InfoUtils;
import com.ibm.phpj.xapi.RuntimeServices;

/**
 * The phpinfo table callbacks of native XAPIC extensions. The buffer is the StringBuffer handed to
 * the extension's info function; the tables are written into it as InfoUtils writes them for Java
 * extensions.
 */
public class XAPICInfoHandler implements XAPICCallbackHandler
{
    private RuntimeServices runtimeServices;

    @Override
    public void initHandler(RuntimeServices runtimeServices, XAPICLibrary nativeLibrary)
    {
        this.runtimeServices = runtimeServices;
    }

    public void infoPrintTableStart(Object buffer)
    {
        InfoUtils.php_info_print_table_start(runtimeServices, (StringBuffer) buffer);
    }

    public void infoPrintTableEnd(Object buffer)
    {
        InfoUtils.php_info_print_table_end(runtimeServices, (StringBuffer) buffer);
    }

    public void infoPrintTableHeader(Object buffer, int numHeaders, Object[] headers)
    {
        InfoUtils.php_info_print_table_header(runtimeServices, (StringBuffer) buffer, toStrings(numHeaders, headers));
    }

    /**
     * Cell values are HTML-escaped in HTML mode, as PHP does for the rows of a C extension.
     */
    public void infoPrintTableRow(Object buffer, int numCols, Object[] cols)
    {
        InfoUtils.php_info_print_table_row(runtimeServices, (StringBuffer) buffer, toStrings(numCols, cols), true);
    }

    public void infoPrintConfigurationProperties(Object buffer, int extensionId)
    {
        InfoUtils.php_info_print_configuration_properties(runtimeServices, (StringBuffer) buffer, extensionId);
    }

    /**
     * The first count cells. Native code passes each cell as bytes in the runtime encoding; a null
     * cell stays null.
     */
    private String[] toStrings(int count, Object[] cells)
    {
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            Object cell = cells[i];
            if (cell instanceof byte[]) {
                strings[i] = runtimeServices.getEnvironmentService().decodeBytes((byte[]) cell);
            } else if (cell != null) {
                strings[i] = cell.toString();
            }
        }
        return strings;
    }
}
