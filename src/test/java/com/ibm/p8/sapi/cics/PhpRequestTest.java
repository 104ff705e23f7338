/*
 * Builds `PhpRequest` objects straight from an `HttpRequest` made of a method, a URI, a UTF-8 body
 * and "Name: value" headers. No host process is involved. Each test first calls `configure` with a
 * `php_handler` XML string. It then checks the script path chosen for the request, the values
 * `zget` and `zlist` read from the query, form and headers, or the exception for a bad
 * configuration. The last test checks the response status line and content type without any
 * configuration.
 */
package com.ibm.p8.sapi.cics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cics.server.HttpRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/**
 * PhpRequest: the script a php_handler configuration selects for a request path, the request
 * values zget and zlist read, and the response status line.
 */
public class PhpRequestTest
{
    /**
     * Each header string becomes a name/value pair.
     */
    private static PhpRequest request(String method, String uri, String body, String... headers)
    {
        List<String[]> headerList = new ArrayList<String[]>();
        for (String header : headers) {
            // A limit of 2 splits only at the first ": ", so a value may itself contain ": ".
            headerList.add(header.split(": ", 2));
        }
        HttpRequest httpRequest = new HttpRequest(method, uri, headerList, body.getBytes(StandardCharsets.UTF_8));
        return new PhpRequest(new HttpRequestWrapper(httpRequest));
    }

    @Test
    public void scriptIsThePathUnderThePrefixInBasedir() throws Exception
    {
        PhpRequest request = request("GET", "/php/app/a.php?x=1", "");
        request.configure("<php_handler prefix=\"/php/\" basedir=\"/srv/www\"/>");
        // The query string is dropped from the script name. The part after the prefix
        // ("app/a.php") is resolved under the basedir.
        assertEquals("/php/app/a.php", request.getScriptName());
        // `File` builds the expected path, so the separator matches the platform.
        assertEquals(new File("/srv/www", "app/a.php").getPath(), request.getFullScriptName());
        assertNull(request.getResourceName());
    }

    @Test
    public void configuredScriptServesEveryPathUnderThePrefix() throws Exception
    {
        PhpRequest request = request("GET", "/php/any/thing", "");
        // With `php_script` and a `script` attribute, every path under the prefix runs that one
        // script. Its name is the prefix joined with the script.
        request.configure("<php_handler type=\"php_script\" prefix=\"/php\" basedir=\"www\" script=\"index.php\"/>");
        assertEquals("/php/index.php", request.getScriptName());
        assertEquals(new File("www", "index.php").getPath(), request.getFullScriptName());
    }

    @Test
    public void restPathNamesTheResourceClassAndItsScript() throws Exception
    {
        PhpRequest request = request("PUT", "/rest/Greeting/42", "");
        request.configure("<php_handler type=\"php_rest\" prefix=\"/rest\" basedir=\"www\"/>");
        assertEquals("Greeting", request.getResourceName());
        assertEquals(new File("www", "Greeting.php").getPath(), request.getFullScriptName());
        // The event name is the HTTP method, and the path info is what follows the resource name.
        assertEquals("PUT", request.zget("/event/_name"));
        assertEquals("/42", request.zget("/request/pathInfo"));
    }

    @Test
    public void pathOutsideThePrefixIsABadPrefix()
    {
        PhpRequest request = request("GET", "/phpx/a.php", "");
        // "/phpx/a.php" begins with the characters "/php" but is still rejected. The prefix must
        // match a whole path segment.
        BadPrefixException e = assertThrows(BadPrefixException.class,
                () -> request.configure("<php_handler prefix=\"/php\" basedir=\"www\"/>"));
        assertTrue(e.getMessage().contains("/phpx/a.php"), e.getMessage());
        // The message names both the request path and the configured prefix, with the prefix
        // between spaces.
        assertTrue(e.getMessage().contains(" /php "), e.getMessage());
    }

    @Test
    public void unknownTypeIsAConfigurationError()
    {
        PhpRequest request = request("GET", "/php/a.php", "");
        // An unknown handler type fails while the XML is read, as a `SAXException`.
        assertThrows(SAXException.class, () -> request.configure("<php_handler type=\"cgi\" prefix=\"/php\"/>"));
    }

    @Test
    public void zgetAndZlistReadQueryFormFieldsAndHeaders() throws Exception
    {
        PhpRequest request = request("POST", "/php/f.php?q=1&a=first", "name=Ann+B&a=second",
                "Content-Type: application/x-www-form-urlencoded", "X-Test: yes");
        request.configure("<php_handler prefix=\"/php\" basedir=\"www\"/>");
        // Query and form fields are both parameters. For the repeated name `a`, the query value
        // "first" wins over the body's "second".
        assertEquals("1", request.zget("/request/params/q"));
        assertEquals("Ann B", request.zget("/request/params/name"));
        assertEquals("first", request.zget("/request/params/a"));
        assertEquals("yes", request.zget("/request/headers/in/X-Test"));
        // A missing parameter gives null, not an empty string.
        assertNull(request.zget("/request/params/none"));
        // With `false`, the names come back in order: query names first, then form names, and the
        // repeated `a` only once. With `true`, full paths are returned. A trailing slash on the
        // asked path is accepted.
        assertEquals(Arrays.asList("q", "a", "name"), request.zlist("/request/params", false));
        assertEquals(Arrays.asList("/request/headers/in/Content-Type", "/request/headers/in/X-Test"),
                request.zlist("/request/headers/in/", true));
    }

    @Test
    public void formBodyIsNoParameterOfAGet() throws Exception
    {
        PhpRequest request = request("GET", "/php/f.php?q=1", "name=Ann",
                "Content-Type: application/x-www-form-urlencoded");
        request.configure("<php_handler prefix=\"/php\" basedir=\"www\"/>");
        // A GET takes parameters only from the query. The form body is ignored even with a form
        // content type.
        assertEquals(Arrays.asList("q"), request.zlist("/request/params", false));
    }

    @Test
    public void statusLineAndTextResponse()
    {
        PhpRequest request = request("GET", "/php/a.php", "");
        // The status starts at 200. Known codes get a reason phrase; 299 has none and is shown as
        // the bare number.
        assertEquals("HTTP/1.1 200 OK", request.getResponseStatusFull());
        request.setResponseStatus(404);
        assertEquals("HTTP/1.1 404 Not Found", request.getResponseStatusFull());
        request.setResponseStatus(299);
        assertEquals("HTTP/1.1 299", request.getResponseStatusFull());
        // The default content type counts as text, and `application/json` does not.
        assertTrue(request.isResponseTextData());
        request.setResponseContentType("application/json");
        assertFalse(request.isResponseTextData());
    }
}
