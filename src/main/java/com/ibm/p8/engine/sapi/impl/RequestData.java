package com.ibm.p8.engine.sapi.impl;

import com.ibm.p8.engine.core.RuntimeInterpreter;
import com.ibm.p8.engine.core.ThreadLocalRuntime;
import com.ibm.p8.engine.core.string.ByteString;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPReference;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPValue;
import com.ibm.p8.utilities.log.P8LogManager;
import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.sapi.HttpRequestData;
import com.ibm.phpj.sapi.RuntimeManager;
import com.ibm.phpj.sapi.SAPICallbacks;
import com.ibm.phpj.sapi.UploadedFile;
import com.ibm.phpj.xapi.ConfigurationService;
import com.ibm.phpj.xapi.LifeCycleListenerBaseImpl;
import com.ibm.phpj.xapi.ScriptVariables;
import com.ibm.phpj.xapi.VariableScope;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.array.XAPIArray;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueCallback;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This implements the HttpRequestData and XAPIValueCallback interfaces.
 *
 */
public final class RequestData extends LifeCycleListenerBaseImpl
implements HttpRequestData, XAPIValueCallback {

    /**
     * Holds the uploads of the current request in arrival order. onEndRequest clears it, and
     * getUploadedFiles hands out this same list rather than a copy.
     */
    private ArrayList<UploadedFile> uploadedFileList = new ArrayList<UploadedFile>();
    private RuntimeManager _runtimeManager;

    private static final Logger LOGGER = P8LogManager._instance.getLogger(SAPIComponent.SAPI);

    /**
     * Each list is fetched from the SAPI callbacks at most once per request. The matching resolved
     * flag separates "not fetched yet" from "fetched and null".
     */
    private List<String[]> getData = null;
    private List<String[]> postData = null;
    private List<String[]> cookieData = null;
    private boolean postDataResolved = false;
    private boolean getDataResolved = false;
    private boolean cookieDataResolved = false;
    private static final int UNINITIALIZED = -1;
    /**
     * Read from configuration on first parse in each request, and reset to UNINITIALIZED at
     * request end.
     */
    private long nestingLevelLimit = UNINITIALIZED;
    private static final String NESTING_LEVEL_PROPERTY = "max_input_nesting_level";

    /**
     * Constructor for the RequestData.  Stores inputted runtime manager as a
     * member variable.
     *
     * @param inRuntimeManager The runtime manager associated with the request
     */
    public RequestData(RuntimeManager inRuntimeManager) {
        this._runtimeManager = inRuntimeManager;
    }

    /**
     * This method is called by XAPI at the start of every new request. It
     * defines the superglobal arrays.
     */
    public void onStartRequest() {
        VariableService variableService = _runtimeManager.getRuntimeServices().getVariableService();
        ScriptVariables superGlobals = variableService.getVariables(VariableScope.SuperGlobal);
        if (!superGlobals.isVariable("_FILES")) {
            // This object is registered as the value callback, so each superglobal is computed by
            // resolveValue only when first referenced. Names that already exist are left
            // untouched.
            superGlobals.set("_FILES", this, 0);
        }
        if (!superGlobals.isVariable("_ENV")) {
            superGlobals.set("_ENV", this, 0);
        }
        if (!superGlobals.isVariable("_GET")) {
            superGlobals.set("_GET", this, 0);
        }
        if (!superGlobals.isVariable("_POST")) {
            superGlobals.set("_POST", this, 0);
        }
        if (!superGlobals.isVariable("_COOKIE")) {
            superGlobals.set("_COOKIE", this, 0);
        }
        if (!superGlobals.isVariable("_REQUEST")) {
            superGlobals.set("_REQUEST", this, 0);
        }
    }

    /**
     * If the $_FILES array is referenced in a script, this method is called to
     * compute it.
     *
     * @return an XAPIArray containing details about the uploaded files
     */
    public XAPIArray getUploadedFilesArray() {
        VariableService variableService = _runtimeManager.getRuntimeServices().getVariableService();
        // create the xapi $_FILES array
        XAPIArray containerArray = variableService.createArray();
        // iterate over each file uploaded, and add information about it to the
        // array
        for (UploadedFile file : uploadedFileList) {
            // get value from formElementName
            String fullFormElementName = file.getFormElementName();
            if (fullFormElementName == null) {
                fullFormElementName = "";
            }
            // stop if the array syntax is invalid, i.e. the numbers of open
            // and close brackets differ
            if (containsUnmatchedParentheses(fullFormElementName)) {
                // This break ends the whole loop, so this file and every file after it are left
                // out of $_FILES.
                break;
            }
            String formElementName;
            ArrayList<String> keys;
            // see if the form element name is an array access
            Pattern arraySyntax = Pattern.compile("([^\\[]*)(\\[.*\\])");
            Matcher arraySyntaxMatcher = arraySyntax.matcher(fullFormElementName);
            if (arraySyntaxMatcher.matches()) {
                formElementName = arraySyntaxMatcher.group(1);
                String arrayKeysString = arraySyntaxMatcher.group(2);
                // For example, "[a][]" gives ["a", ""]. An empty key means "append at the next
                // index".
                keys = getArrayKeysFromString(arrayKeysString);
            } else {
                formElementName = fullFormElementName;
                keys = null; // null signifies formElementName is not an array
            }

            // The lookup and the put both use the escaped, sanitised name. That way several
            // uploads under one field name merge into a single entry.
            String escapedFormElementName = doMagicQuotes(formElementName); // escape
            String safeFormElementName = replaceIllegalChars(escapedFormElementName);

            // see if the formElementName has been used yet
            XAPIArray entry;
            if (containerArray.containsKey(safeFormElementName)) {
                // get the formElementName and cast it to an array, since if
                // the switch directly above was true, then the entry must
                // be an xapi array because of this array syntax
                entry = (XAPIArray) containerArray.get(safeFormElementName, true, XAPIValueType.Array);
            } else {
                // create an empty array
                entry = variableService.createArray();
            }

            // add fileData to arrayEntry
            addFileDataToArrayEntry(entry, file, keys);

            // An entry whose name before '[' is empty is appended under the next integer index
            // instead of being stored under "".
            if (formElementName.equals("")) {
                containerArray.putAtTail(entry);
            } else {
                containerArray.put(safeFormElementName, entry);
            }
        }
        return containerArray;
    }

    /**
     * Parse a string and extract the keys in array access syntax and return
     * them in an ArrayList. Each key ends at the first "]" after its "[".
     *
     * @param keyString a string containing php array syntax
     * @return an ArrayList containing all of the array keys
     */
    private ArrayList<String> getArrayKeysFromString(String keyString) {
        ArrayList<String> keys = new ArrayList<String>();
        // Each key runs from '[' to the next ']'. For example, "[a[b]]" yields only "a[b", and the
        // trailing "]" is ignored.
        Pattern keyPattern = Pattern.compile("\\[([^\\]]*)\\]");
        Matcher keyMatcher = keyPattern.matcher(keyString);
        while (keyMatcher.find()) {
            keys.add(keyMatcher.group(1));
        }
        return keys;
    }

    /**
     * Returns the temporary pathnames of the uploaded files.
     *
     * @return a list of pathnames as Strings.
     */
    public ArrayList<String> getUploadedFileList() {
        ArrayList<String> returnList = new ArrayList<String>();
        for (UploadedFile file : uploadedFileList) {
            returnList.add(file.getTempPathname());
        }
        return returnList;
    }

    /** {@inheritDoc} */
    @Override
    public void onEndRequest() {
        // Resets all per-request state, so a reused instance asks the callbacks again and rereads
        // max_input_nesting_level.
        uploadedFileList.clear();
        getData = null;
        postData = null;
        cookieData = null;
        postDataResolved = false;
        getDataResolved = false;
        cookieDataResolved = false;
        nestingLevelLimit = UNINITIALIZED;
    }

    /**
     * This implements the HttpRequestData interface method. It is called once
     * per uploaded file.
     *
     * @param uploadedFile an object encapsulating all the details about the
     *        uploaded file provided by the caller
     */
    public void setUploadedFile(UploadedFile uploadedFile) {
        // Null names are logged as the text "null", so the log inserts are never null.
        if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
            String tempPathname = uploadedFile.getTempPathname();
            if (null == tempPathname) {
                tempPathname = "null";
            }
            String originalName = uploadedFile.getOriginalName();
            if (null == originalName) {
                originalName = "null";
            }
            Object[] inserts = new Object[] { tempPathname, originalName };
            // The test of postDataResolved and the two writes below are not synchronised, so one
            // instance is meant to be used by a single request thread at a time.
            LOGGER.log(SAPILevel.DEBUG, "2559", inserts);
        }
        uploadedFileList.add(uploadedFile);
    }

    /**
     * Fetches the HTTP POST data from the SAPI callbacks on first use.
     *
     * @return an unmodifiable List<String[]> of the POST data, or null if
     *         there is none.
     */
    public List<String[]> getHttpPostData() {
        if (!postDataResolved) {
            postDataResolved = true;
            SAPICallbacks callbacks = _runtimeManager.getSAPICallbacks();
            if (callbacks != null) {
                postData = callbacks.getHttpPostData();
            }
        }
        if (postData != null) {
            // Callers get a read-only view of the cached list.
            return Collections.unmodifiableList(postData);
        }
        return null;
    }

    /**
     * Fetches the HTTP GET data from the SAPI callbacks on first use.
     *
     * @return an unmodifiable List<String[]> of the GET data, or null if
     *         there is none.
     */
    public List<String[]> getHttpGetData() {
        if (!getDataResolved) {
            getDataResolved = true;
            SAPICallbacks callbacks = _runtimeManager.getSAPICallbacks();
            if (callbacks != null) {
                getData = callbacks.getHttpGetData();
            }
        }
        if (getData != null) {
            return Collections.unmodifiableList(getData);
        }
        return null;
    }

    /**
     * Fetches the HTTP cookie data from the SAPI callbacks on first use.
     *
     * @return an unmodifiable List<String[]> of the cookie data, or null if
     *         there is none.
     */
    public List<String[]> getHttpCookieData() {
        if (!cookieDataResolved) {
            cookieDataResolved = true;
            SAPICallbacks callbacks = _runtimeManager.getSAPICallbacks();
            if (callbacks != null) {
                cookieData = callbacks.getHttpCookieData();
            }
        }
        if (cookieData != null) {
            return Collections.unmodifiableList(cookieData);
        }
        return null;
    }

    /**
     * Return the list of UploadedFile objects.
     *
     * @return the list of uploaded files
     */
    public List<UploadedFile> getUploadedFiles() {
        // This returns the live internal list, so changes made through it show up in later $_FILES
        // computation.
        return this.uploadedFileList;
    }

    /**
     * Adds file data to the given XAPI array, this method should be called once
     * for each name array key.
     *
     * @param filesArrayEntry the array cell for the entry with this name.
     * @param file the UploadedFile containing the file's details.
     * @param keys Optional keys to grow the $_FILES array
     */
    private void addFileDataToArrayEntry(XAPIArray filesArrayEntry, UploadedFile file, ArrayList<String> keys) {
        // put name into the entry
        String originalName = file.getOriginalName();
        // Fields are written in the order name, type, tmp_name, error, size. With keys ["a"], the
        // name lands at entry["name"]["a"], the same layout PHP gives $_FILES.
        if (originalName == null) {
            originalName = "";
        }
        String basename = getBasename(originalName);
        String escapedBasename = doMagicQuotes(basename);
        insertFieldIntoFileArray(filesArrayEntry, "name", escapedBasename, keys);
        // put type into the entry
        String contentType = file.getContentType();
        if (contentType == null) {
            // A missing content type defaults to text/plain.
            contentType = "text/plain";
        }
        String escapedContentType = doMagicQuotes(contentType);
        insertFieldIntoFileArray(filesArrayEntry, "type", escapedContentType, keys);
        // put tmp_name into the entry
        String tempPathname = file.getTempPathname();
        if (tempPathname == null) {
            if (LOGGER.isLoggable(SAPILevel.DEBUG)) {
                LOGGER.log(SAPILevel.DEBUG, "2561");
            }
            tempPathname = "";
        }
        insertFieldIntoFileArray(filesArrayEntry, "tmp_name", tempPathname, keys);
        // put error into the entry; always 0 (no upload error)
        insertFieldIntoFileArray(filesArrayEntry, "error", 0, keys);
        File fileInstance = new File(tempPathname);
        // java.io.File.length() returns 0 for a missing file or an empty path. The long is
        // narrowed to int, so lengths of 2^31 bytes or more do not keep their value.
        insertFieldIntoFileArray(filesArrayEntry, "size", (int) fileInstance.length(), keys);
    }

    /**
     * Insert the given name and value into the XAPI $_FILES array.
     *
     * @param filesArrayEntry the $_FILES array to add to
     * @param fieldname the name of the field to add
     * @param value the value of the field to add
     * @param additionalKeys the additional keys to descend into before adding
     *        the value
     */
    private void insertFieldIntoFileArray(XAPIArray filesArrayEntry, String fieldname, Object value, ArrayList<String> additionalKeys) {
        // With no sub-keys the field goes straight into the entry, as entry["name"] = value.
        if (additionalKeys == null || additionalKeys.size() == 0) {
            filesArrayEntry.put(fieldname, value);
        } else {
            VariableService variableService = this._runtimeManager.getRuntimeServices().getVariableService();
            ArrayList<String> allKeys = new ArrayList<String>();
            allKeys.add(fieldname);
            // The field name becomes the first key. For example, "tmp_name" with keys ["a", ""]
            // stores the value at entry["tmp_name"]["a"][].
            allKeys.addAll(additionalKeys);

            // descend into the arrays
            XAPIArray currentArray = filesArrayEntry;
            // Every key except the last names a level to descend into. The last key receives the
            // value.
            for (int keyNum = 0; keyNum < allKeys.size() - 1; keyNum++) {
                String key = allKeys.get(keyNum);
                if (currentArray.containsKey(key)) {
                    // traverse
                    Object currentEntry = currentArray.get(key, true, XAPIValueType.Mixed);

                    // if this array value has been replaced by a non-array
                    // entry then overwrite it with a new array and make this
                    // the currentArray
                    if (!(currentEntry instanceof XAPIArray)) {
                        // A scalar already stored at this key is discarded and replaced by a new
                        // array.
                        XAPIArray newArray = variableService.createArray();
                        currentArray.put(key, newArray);
                        currentArray = newArray;
                    } else {
                        currentArray = (XAPIArray) currentEntry;
                    }
                } else {
                    // create an array, add it to currentArray, and change
                    // currentArray to be that new array
                    XAPIArray newArray = variableService.createArray();
                    if (key.equals("")) {
                        // An empty intermediate key always appends a fresh array, so it never
                        // reuses an earlier one.
                        currentArray.putAtTail(newArray);
                    } else {
                        currentArray.put(key, newArray);
                    }
                    currentArray = newArray;
                }
            }

            // add value
            String lastKey = allKeys.get(allKeys.size() - 1);
            if (lastKey.equals("")) {
                currentArray.putAtTail(value);
            } else {
                currentArray.put(lastKey, value);
            }
        }
    }

    /**
     * Computes the value of the named superglobal array on demand.
     *
     * @param variableName the name of the superglobal array
     * @return the Object containing the value of the superglobal
     */
    public Object resolveValue(String variableName) {
        if (variableName.equals("_ENV")) {
            // $_ENV is the process environment map. Names not handled here resolve to null.
            return System.getenv();
        } else if (variableName.equals("_FILES")) {
            if (!uploadedFileList.isEmpty()) {
                return this.getUploadedFilesArray();
            } else {
                return this._runtimeManager.getRuntimeServices().getVariableService().createArray();
            }
        } else if (variableName.equals("_GET")) {
            List<String[]> getData = getHttpGetData();
            if (getData != null) {
                return parseDataPrivate(getData, true);
            } else {
                return this._runtimeManager.getRuntimeServices().getVariableService().createArray();
            }
        } else if (variableName.equals("_POST")) {
            List<String[]> postData = getHttpPostData();
            if (postData != null) {
                return parseDataPrivate(postData, true);
            } else {
                return this._runtimeManager.getRuntimeServices().getVariableService().createArray();
            }
        } else if (variableName.equals("_COOKIE")) {
            List<String[]> cookieData = getHttpCookieData();
            if (cookieData != null) {
                // Cookies are parsed with overwrite off, so the first cookie with a given name
                // wins. For GET and POST the last one wins.
                return parseDataPrivate(cookieData, false);
            } else {
                return this._runtimeManager.getRuntimeServices().getVariableService().createArray();
            }
        } else if (variableName.equals("_REQUEST")) {
            // Entries are merged into one array in the order GET, then POST, then cookies. Each
            // list is fetched at most once per request, shared with $_GET, $_POST and $_COOKIE.
            return createRequestVariable(getHttpGetData(), getHttpPostData(), getHttpCookieData());
        }

        return null;
    }

    /**
     * Utility method to parse the given list of strings into runtime values and
     * return them as a map of keys to XAPIValues.
     *
     * @param data The data to parse
     * @param variableService the variable service to use to create the values
     * @return The map of parsed keys to their values as XAPIValues.
     */
    public Map<Object, XAPIValue> parseRequestData(List<String[]> data, VariableService variableService) {
        // parseStringsToValues yields PHPValues; wrap each one in an XAPIValue

        Map<Object, PHPValue> parsedVariables = parseStringsToValues(data, true, false);
        // The LinkedHashMap keeps the input order of the top-level keys.
        Map<Object, XAPIValue> returnVariables = new LinkedHashMap<Object, XAPIValue>();
        for (Map.Entry<Object, PHPValue> entry : parsedVariables.entrySet()) {
            XAPIValue xVal = variableService.createValue();
            xVal.set(entry.getValue());
            returnVariables.put(entry.getKey(), xVal);
        }
        return returnVariables;
    }

    /**
     * Common private method which is used to parse the $_GET, $_POST or
     * $_COOKIE data.
     *
     * This parses and returns a PHPValue of type PHPArray representing the
     * given list of key value pairs
     *
     * @param inputVariables The data to parse
     * @param overwrite Allow overwriting of existing keys
     * @return The encoded PHPArray value
     */
    private PHPValue parseDataPrivate(List<String[]> inputVariables, boolean overwrite) {
        Map<Object, PHPValue> values = parseStringsToValues(inputVariables, false, overwrite);
        PHPArray returnArray = new PHPArray();

        for (Map.Entry<Object, PHPValue> entry : values.entrySet()) {
            returnArray.putValue(entry.getKey(), entry.getValue());
        }
        return returnArray;
    }

    /**
     * Create a value to represent the REQUEST
     *
     * @param inputVariablesGet The data from the URL query parameters items,
     *        parsed as GET
     * @param inputVariablesPost The data from the entity submitted to the
     *        server
     * @param inputVariablesCookie The Cookies data sent by the client browser
     * @return PHPValue of type PHPArray
     */
    private PHPValue createRequestVariable(List<String[]> inputVariablesGet, List<String[]> inputVariablesPost, List<String[]> inputVariablesCookie) {
        PHPArray returnArray = new PHPArray();

        if (inputVariablesGet != null) {
            Map<Object, PHPValue> getValues = parseStringsToValues(inputVariablesGet, false, true);
            for (Map.Entry<Object, PHPValue> entry : getValues.entrySet()) {
                returnArray.putValue(entry.getKey(), entry.getValue());
            }
        }
        if (inputVariablesPost != null) {
            Map<Object, PHPValue> postValues = parseStringsToValues(inputVariablesPost, false, true);
            for (Map.Entry<Object, PHPValue> entry : postValues.entrySet()) {
                returnArray.putValue(entry.getKey(), entry.getValue());
            }
        }
        if (inputVariablesCookie != null) {
            Map<Object, PHPValue> cookieValues = parseStringsToValues(inputVariablesCookie, false, false);
            for (Map.Entry<Object, PHPValue> entry : cookieValues.entrySet()) {
                returnArray.putValue(entry.getKey(), entry.getValue());
            }
        }
        return returnArray;
    }

    /**
     * Parse raw String data representing a set of key and value data into a
     * parsed form.
     *
     * @param inputVariables The data to parse
     * @param quiet Suppress depth warning message in php
     * @param overwrite Allow overwriting of existing keys
     * @return A map of the parsed top-level keys to their values, in input
     *         order.
     */
    private Map<Object, PHPValue> parseStringsToValues(List<String[]> inputVariables, boolean quiet, boolean overwrite) {
        // Each input entry is a pair: element 0 is the name and element 1 is the raw value.
        final char SPACE_CHAR = ' ';
        final char DOT_CHAR = '.';
        final char UNDERSCORE_CHAR = '_';
        Map<Object, PHPValue> values = new LinkedHashMap<Object, PHPValue>();

        if (nestingLevelLimit == UNINITIALIZED) {
            // The limit is read from configuration once and cached for the rest of the request.
            nestingLevelLimit = this._runtimeManager.getRuntimeServices().getConfigurationService().getIntegerProperty(null, NESTING_LEVEL_PROPERTY).intValue();
        }
        RuntimeInterpreter runtime = ThreadLocalRuntime.getRuntimeInterpreter();

        for (String[] currentVariable : inputVariables) {
            String label = currentVariable[0]; // Label/name for this var
            String value = currentVariable[1]; // Value for this var
            int index = 0;
            // Remove leading and trailing whitespace
            label = label.trim();
            boolean isArray = false;
            Object name = null;

            for (index = 0; index < label.length(); ++index) {
                char currentChar = label.charAt(index);
                if (currentChar == SPACE_CHAR || currentChar == DOT_CHAR) {
                    // Spaces and dots are replaced only before the first valid '['. For example,
                    // "a.b c[x.y]" becomes "a_b_c[x.y]".
                    label = label.substring(0, index) + UNDERSCORE_CHAR + label.substring(index + 1, label.length());
                }
                // Take the bit up to the first [ character to be the name string
                if (currentChar == '[') {
                    // If we find an error, we switch the square bracket for an underscore
                    if (label.indexOf(']') == -1) {
                        // A '[' with no ']' anywhere in the label becomes '_', and scanning
                        // continues. For example, "a[b" becomes name "a_b".
                        label = label.substring(0, index) + UNDERSCORE_CHAR + label.substring(index + 1, label.length());
                    } else {
                        isArray = true;
                        break;
                    }
                }
            }

            // An index of 0 means the label is empty or starts with '[', and such an entry is
            // skipped entirely.
            if (index != 0 && !"GLOBALS".equals(name)) {
                String nameString = label.substring(0, index);
                // Check that the name string is a valid long
                if (Character.isDigit(nameString.charAt(0))) {
                    try {
                        name = Long.parseLong(nameString);
                    } catch (NumberFormatException e) {
                        name = ByteString.createRuntimeEncoded(runtime, nameString);
                    }
                } else {
                    name = ByteString.createRuntimeEncoded(runtime, nameString);
                }

                PHPValue topLevelValue = values.get(name);
                if (topLevelValue == null) {
                    topLevelValue = PHPNull.NULL.newReference();
                    topLevelValue.incReferences();
                } else if (!overwrite && !isArray) {
                    continue; // Assume that variables with the same name gets
                              // the value of the first var with the same name
                }

                PHPReference currentValue = topLevelValue.castToReference();

                if (isArray) {
                    int nestLevel = 0;
                    do {

                        // The check runs before each level, so a limit of 2 accepts "a[1][2][3]".
                        // Stopping at a deeper level drops the value, but arrays already built
                        // under an existing name remain.
                        if (nestLevel > nestingLevelLimit) {
                            if (!quiet) {
                                boolean displayErrors = this._runtimeManager.getRuntimeServices().getConfigurationService().getBooleanProperty(null, "display_errors");
                                // Only raise the warning when display_errors
                                // is off.
                                if (!displayErrors) {
                                    this._runtimeManager.getRuntimeServices().raiseDocRefError(null, null, null, XAPIErrorType.Warning, null, "Request.MaxNestingLevel", new Object[] { nestingLevelLimit });
                                }
                            }
                            value = null;
                            break;
                        }
                        // Steps past the '[' that opened this level.
                        index++;
                        // Read name up to the ]
                        Object arrayKey = null;
                        int arrayKeyEnd = label.indexOf(']', index);
                        // For example, "a[b][c" stores the value at a["b"].
                        if (arrayKeyEnd == -1) {
                            // No closing bracket for this level; stop descending
                            break;
                        }
                        // Leading whitespace in a key is skipped but trailing whitespace is kept,
                        // so "[ x ]" gives the key "x ".
                        while (index < arrayKeyEnd && Character.isWhitespace(label.charAt(index))) {
                            index++;
                        }
                        // An empty or all-whitespace key leaves arrayKey null, which appends at
                        // the next index.
                        if (arrayKeyEnd != index) {
                            String arrayKeyString = label.substring(index, arrayKeyEnd);

                            // Check that the array key string is a valid long
                            if (Character.isDigit(arrayKeyString.charAt(0))) {
                                try {
                                    arrayKey = Long.parseLong(arrayKeyString);
                                } catch (NumberFormatException e) {
                                    arrayKey = ByteString.createRuntimeEncoded(runtime, arrayKeyString);
                                }
                            } else {
                                arrayKey = ByteString.createRuntimeEncoded(runtime, arrayKeyString);
                            }
                        }

                        PHPArray currentArray = null;
                        if (currentValue.getType() == PHPValue.Types.PHPTYPE_ARRAY) {
                            currentArray = currentValue.toArray();
                        } else {
                            // A scalar from an earlier entry is replaced by an array at this
                            // level.
                            currentArray = new PHPArray();
                            currentValue.set(currentArray);
                        }

                        PHPReference nextValue;
                        if (arrayKey != null) {
                            PHPValue nextValueTemp = currentArray.get(arrayKey, false, true);
                            if (nextValueTemp == null) {
                                nextValue = PHPNull.NULL.newReference();
                                currentArray.putReference(arrayKey, nextValue);
                            } else {
                                nextValue = nextValueTemp.castToReference();
                            }
                        } else {
                            // Key was null
                            nextValue = PHPNull.NULL.newReference();
                            currentArray.putAtTail(nextValue, true);
                        }
                        assert (currentValue.getReferences() < 2);
                        currentValue = nextValue;
                        nestLevel++;
                        index = arrayKeyEnd + 1;
                        // Move to next.
                    } while (index < label.length() && label.charAt(index) == '[');
                }
                // value is null here only after the nesting limit was hit, and then nothing new is
                // stored.
                if (value != null) {
                    currentValue.set(PHPString.create(value));
                    // Putting an existing key again keeps its original position in the
                    // LinkedHashMap.
                    values.put(name, topLevelValue);
                }
            }
        }

        return values;
    }

    /**
     * Add magic quotes to the given string if magic_quotes_gpc is on.
     *
     * @param value the string value to perform this on
     * @return a version of value which has required quotes added
     */
    private String doMagicQuotes(String value) {
        ConfigurationService configService = this._runtimeManager.getRuntimeServices().getConfigurationService();
        Boolean magicQuotesOn = configService.getBooleanProperty(null, "magic_quotes_gpc");
        if (magicQuotesOn != null && magicQuotesOn) {
            // Quotes and backslashes are escaped before NUL is turned into "\0". In the other
            // order the backslash just added would be escaped a second time.
            value = value.replaceAll("['\"\\\\]", "\\\\$0");
            value = value.replaceAll("\000", "\\\\0");
        }
        return value;
    }

    /**
     * Get the basename of the given path.
     *
     * @param path the path to take the basename of
     * @return the final name component of the path
     */
    private String getBasename(String path) {
        // Get base name using Java
        String basename = new java.io.File(path).getName();

        // On Windows with magic quotes on, drop everything up to the last
        // single quote
        String osName = System.getProperty("os.name").toLowerCase();
        // java.io.File.getName splits on the separator of the host platform.
        if (osName.startsWith("windows")) {

            ConfigurationService configService = this._runtimeManager.getRuntimeServices().getConfigurationService();
            Boolean magicQuotesOn = configService.getBooleanProperty(null, "magic_quotes_gpc");
            if (magicQuotesOn != null && magicQuotesOn) {

                // get the substring after the last single quote
                int lastQuoteIndex = basename.lastIndexOf('\'');
                if (lastQuoteIndex > -1 && lastQuoteIndex < basename.length()) {
                    basename = basename.substring(lastQuoteIndex + 1);
                }
            }
        }
        return basename;
    }

    /**
     * Check if the input string has different numbers of opening and closing
     * array brackets.
     *
     * @param value the string to check
     * @return true if the bracket counts differ, false otherwise
     */
    private boolean containsUnmatchedParentheses(String value) {
        int numLeft = 0;
        int numRight = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == '[') {
                numLeft++;
            } else if (value.charAt(i) == ']') {
                numRight++;
            }
        }
        // the input is treated as valid if there are the same number of left
        // and right brackets
        if (numLeft != numRight) {
            // Only the counts are compared, not their order, so "][" counts as balanced.
            return true;
        }
        return false;
    }

    /**
     * Replace any illegal chars in file upload field names so it is consistent
     * with how PHP handles white spaces and decimals in $_POST / $_GET
     *
     * @param value the field name
     * @return string with illegal chars replaced
     */
    private String replaceIllegalChars(String value) {
        // Replaces every whitespace character, not only spaces, and every dot in the name.
        return value.replaceAll("[\\s.]", "_");
    }
}
