/*
 * Encodes and decodes logging levels, log records and their parameters as a compact binary
 * sequence over Java object streams. One instance holds an output stream and an input stream:
 * startMarshallOut or startMarshallIn must run before the matching marshallOut or marshallIn
 * calls, which use those streams directly. The format carries only flags, type ids and values,
 * with no field names, so every marshallIn sequence must read in exactly the order its marshallOut
 * counterpart wrote. Arbitrary objects are prefixed by a one-byte type id; Serializable objects
 * are written whole or as a descriptive string depending on the SerializableProperties mode chosen
 * at start.
 */
package com.ibm.p8.utilities.log;

import com.ibm.phpj.logging.SAPIComponent;
import com.ibm.phpj.logging.SAPILevel;
import com.ibm.phpj.logging.SAPIRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * This class is responsible for binary serialization and deserialization of log elements
 * (levels, records and their parameters) over object streams.
 */
public class P8Marshaller
{
    public static final long streamUID = 2L;

    /**
     * Modes for Serializable objects not in marshalledObjects: none, class names starting with
     * "java", names accepted by isP8Class, either of those (java_p8 and p8_java behave
     * identically), or all; anything not accepted is written as an "NS(class)=value" string
     * instead.
     */
    public static enum SerializableProperties {none, java, p8, java_p8, p8_java, all};
    
    /** Classes which are written with their own type id and primitive encoding
     * instead of general object serialization.
     */
    private final static HashMap<Class, Byte> marshalledObjects = new HashMap();

    /**
     * Each id is written as one byte ahead of the value by marshallOutObject and switched on by
     * marshallInObject, so both sides must share this table.
     */
    private final static int TYPE_SERIALIZABLE      = 00;
    private final static int TYPE_STRING            = 01;
    private final static int TYPE_INT               = 02;
    private final static int TYPE_BYTE              = 03;
    private final static int TYPE_BOOL              = 04;
    private final static int TYPE_LONG              = 05;
    /**
     * Both this and TYPE_NULL stay below 128, so the byte cast keeps them positive and the switch
     * on a byte id still matches them.
     */
    private final static int TYPE_NON_SERIALIZABLE  = 127 - 1; // short type, extensible
    private final static int TYPE_NULL              = 127;     // no more room

    /** Empty name used in place of a missing class or file name.
     */
    private final static String DEFAULT_FILE_NAME = "";

    /**
     * Null until startMarshallOut runs; the marshallOut methods dereference it without checking.
     */
    private ObjectOutputStream oos;
    /**
     * Null until startMarshallIn runs; the marshallIn methods read from it without checking.
     */
    private ObjectInputStream  ois;
    private SerializableProperties serializableProps;

    static {
        marshalledObjects.put(String.class , (byte) TYPE_STRING);
        marshalledObjects.put(Integer.class, (byte) TYPE_INT);
        marshalledObjects.put(Byte.class   , (byte) TYPE_BYTE);
        marshalledObjects.put(Boolean.class, (byte) TYPE_BOOL);
        marshalledObjects.put(Long.class   , (byte) TYPE_LONG);
    }

    //////////////////////////////////////////////////////////////////
    // Un-Marshalling
    //////////////////////////////////////////////////////////////////
    public void startMarshallIn(InputStream is) throws IOException {
        // Creating the ObjectInputStream reads the header written by ObjectOutputStream, so this
        // call blocks until that header arrives.
        ois = new ObjectInputStream(is);
    }

    /**
     * available() counts only bytes readable without blocking, so this can return false while more
     * data is still to come; any IOException also yields false.
     */
    public boolean isMore() {
        try {
            return ois.available() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public void endMarshallIn() throws IOException {
        if (ois != null) {
            ois.close();
        }
    }

    //////////////////////////////////////////////////////////////////
    // Marshalling
    //////////////////////////////////////////////////////////////////

    public void startMarshallOut(OutputStream os) throws IOException {
        // Writes the object stream header at once and resets the mode to all, so every
        // Serializable object is written whole unless the overload below replaces it.
        oos = new ObjectOutputStream(os);
        serializableProps = SerializableProperties.all;
    }
    
    public void startMarshallOut(OutputStream os, SerializableProperties marshallParamType) throws IOException {
        startMarshallOut(os);
        // Set after the delegate call, which would otherwise leave the mode at all.
        serializableProps = marshallParamType;
    }
    
    public void flushOut() throws IOException {
        if (oos != null) {
            oos.flush();
        }
    }

    public void endMarshallOut() throws IOException {
        if (oos != null) {
            // Flushes before closing so buffered block data reaches the underlying stream.
            oos.flush();
            oos.close();
        }
    }

    public void marshallOutByte(byte aByte) throws IOException {
        oos.writeByte(aByte);
    }

    public byte marshallInByte() throws IOException {
        byte res = 0;
        res = ois.readByte();
        return res;
    }

    public void marshallOutBool(boolean aBool) throws IOException {
        oos.writeBoolean(aBool);
    }

    public boolean marshallInBool() throws IOException {
        boolean res = false;
        res = ois.readBoolean();
        return res;
    }

    public void marshallOutInt(int anInt) throws IOException {
        oos.writeInt(anInt);
    }

    public int marshallInInt() throws IOException {
        int res = 0;
        res = ois.readInt();
        return res;
    }

    public void marshallOutString(String aString) throws IOException {
        // The assert only runs with assertions enabled; otherwise a null fails at length() below.
        assert aString != null;
        
        // A leading flag picks the encoding: true for writeUTF, false for a serialized String
        // object. writeUTF limits the encoded form to 65535 bytes, and modified UTF-8 uses up to
        // three bytes per char, so even under this limit 30000 chars needing three bytes each give
        // 90000 bytes and fail.
        if (aString.length() <= Short.MAX_VALUE) {
            marshallOutBool(true);
            try {
                oos.writeUTF(aString);
            } 
            catch (UTFDataFormatException dfe) {
                // The true flag is already written, so the reader still takes the readUTF path and
                // gets only the first 0x3E8 chars.
                oos.writeUTF(aString.substring(0, 0x3E8));
            }
        } 
        else {
            marshallOutBool(false);
            oos.writeUnshared(aString);
        }
    }

    public String marshallInString() throws IOException, ClassNotFoundException {
        String res = null;
        // Mirrors marshallOutString: the flag says whether readUTF or readObject holds the text.
        if (marshallInBool()) {
            res = ois.readUTF();
        } 
        else {
            res = (String) ois.readObject();
        }
        return res;
    }

    public void marshallOutLong(long along) throws IOException {
        oos.writeLong(along);
    }

    public long marshallInLong() throws IOException {
        long res = 0;
        res = ois.readLong();
        return res;
    }

    public void marshallOutObject(Object obj) throws IOException {
        // Starts as the string fallback, so objects that are not Serializable, and Serializable
        // ones the mode rejects, end up as "NS(...)" text.
        byte id = (byte) TYPE_NON_SERIALIZABLE;
        if (obj != null) {
            // Lookup is by exact class; the keyed types are final, so no subclass can miss the
            // table.
            if (marshalledObjects.containsKey(obj.getClass())) {
                id = marshalledObjects.get(obj.getClass());
            } 
            else if (obj instanceof Serializable) {
                String clzzName = obj.getClass().getName();
                if (clzzName == null) {
                    clzzName = DEFAULT_FILE_NAME; // empty string
                }
                // For example, in mode p8 a java.util.Date is Serializable but its name starts
                // with "java" and not a P8 prefix, so its id stays TYPE_NON_SERIALIZABLE and it is
                // written as "NS(java.util.Date)=" followed by its toString.
                switch (serializableProps) {
                    case none: {
                        id = TYPE_NON_SERIALIZABLE;
                        break;
                    }
                    case java: {
                        if (clzzName.startsWith("java")) {
                            id = (byte) TYPE_SERIALIZABLE;
                        }
                    }
                    break;
                    case p8: {
                        if (isP8Class(clzzName)) {
                            id = (byte) TYPE_SERIALIZABLE;
                        }
                    }
                    break;
                    case java_p8: 
                    case p8_java: {
                        if (clzzName.startsWith("java") || isP8Class(clzzName)) {
                            id = (byte) TYPE_SERIALIZABLE;
                        }
                    }
                    break;
                    case all: {
                        id = (byte) TYPE_SERIALIZABLE;
                    }
                    break;
                }
            }
        } else {
            id = TYPE_NULL;
        }

        // The id byte always precedes the payload; TYPE_NULL has no payload.
        marshallOutByte(id);
        switch(id) {
            case TYPE_STRING: {
                marshallOutString((String) obj);
                break;
            }
            case TYPE_INT: {
                marshallOutInt((Integer) obj);
                break;
            }
            case TYPE_BYTE: {
                marshallOutByte((Byte) obj);
                break;
            }
            case TYPE_BOOL: {
                marshallOutBool((Boolean) obj);
                break;
            }
            case TYPE_LONG: {
                marshallOutLong((Long) obj);
                break;
            }
            case TYPE_SERIALIZABLE: {
                try {
                    oos.writeObject(obj);
                } 
                catch (ClassCastException e) {
                    oos.writeObject(e);
                    throw e;
                } catch (NotSerializableException nse) {
                    IOException myexc;
                    myexc = new IOException("NotSerializableException on class:" + obj.getClass());
                    myexc.initCause(nse);
                    oos.writeObject(myexc);
                    throw myexc;
                }
                break;
            }
            // obj cannot be null here, because null was given TYPE_NULL above.
            case TYPE_NON_SERIALIZABLE: {
                StringBuilder sb = new StringBuilder("NS(");
                sb.append(obj.getClass().getName());
                sb.append(")=");
                sb.append(obj.toString());
                marshallOutString(sb.toString());
                break;
            }
            case TYPE_NULL: {
                break;
            }
            default: {
                assert false;
            }
        }
    }

    private boolean isP8Class(String clzzName) {
        return clzzName.startsWith("com.ibm.p8.") || clzzName.startsWith("com.ibm.phpj");
    }

    public Object marshallInObject() throws IOException, ClassNotFoundException {
        Object res = null;
        byte type = marshallInByte();

        // Each case reads exactly what the matching marshallOutObject case wrote; primitive ids
        // come back as their boxed wrapper types.
        switch(type) {
            case TYPE_STRING: {
                res = marshallInString();
                break;
            }
            case TYPE_INT: {
                res = marshallInInt();
                break;
            }
            case TYPE_BYTE: {
                res = marshallInByte();
                break;
            }
            case TYPE_BOOL: {
                res = marshallInBool();
                break;
            }
            case TYPE_LONG: {
                res = marshallInLong();
                break;
            }
            case TYPE_SERIALIZABLE: {
                res = ois.readObject();
                break;
            }
            case TYPE_NON_SERIALIZABLE: {
                // written as the "NS(class)=value" string
                res = marshallInString();
                break;
            }
            case TYPE_NULL: {
                res = null;
                break;
            }
            // An unknown id leaves res null when assertions are disabled.
            default: {
                assert(false);
            }
        }
        return res;
    }

    public void marshallOutObjectArray(Object[] objs) throws IOException {
        if (objs == null) {
            // A null array is written as count 0, so marshallInObjectArray returns an empty array,
            // not null.
            marshallOutByte((byte)0);
            return;
        }
        // The length is written as a single byte, and each element follows with its own type id.
        marshallOutByte((byte) objs.length);
        for (Object object : objs) {
            marshallOutObject(object);
        }
    }

    public Object[] marshallInObjectArray() throws IOException, ClassNotFoundException {
        Object[] res = null;
        // The count is read as a signed byte and sizes the result array.
        int count = marshallInByte();
        res = new Object[count];
        for (int i =  0; i< count; i++) {
            res[i] = marshallInObject();
        }
        return res;
    }
    
    public void marshallOutLevel(Level level) throws IOException {
        assert level != null;
        // The flag tells the reader which parser maps the int back to a Level.
        if (level instanceof SAPILevel) {
            marshallOutBool(true);
        }
        else {
            marshallOutBool(false);
        }
        marshallOutInt(level.intValue());
    }
    
    public Level marshallInLevel() throws IOException {
        Level def = Level.ALL;
        boolean isP8Level = marshallInBool();
        int val = marshallInInt();
        if (isP8Level) {
            // For example, Level.INFO is written as false then 800, and comes back through
            // Level.parse("800") as INFO.
            def = SAPILevel.parse(val);
        }
        else {
            def = Level.parse(Integer.toString(val));
        }
        return def;
    }
    
    /**
     * Writes in order: SAPIRecord flag with component, file name and line number when set; level;
     * message key; parameters; sequence number; millis; thread id; thrown flag and object.
     */
    public void marshallOutLogRecord(LogRecord record) throws IOException {
        assert record != null;
        if (record != null) {
            if (record instanceof SAPIRecord) {
                SAPIRecord sapiRecord = (SAPIRecord)record;
                marshallOutBool(true);
                final SAPIComponent comp = sapiRecord.getComponent();
                // Only the ordinal is written and the reader indexes SAPIComponent.values(), so
                // the enum order must match on both sides.
                marshallOutInt(comp.ordinal());
                String fileName = sapiRecord.getFileName();
                if (fileName == null) {
                    // A null file name is written as empty, and marshallInLogRecord turns an empty
                    // name back into null.
                    fileName = DEFAULT_FILE_NAME;
                }
                marshallOutString(fileName);
                marshallOutInt(sapiRecord.getLineNumber());
            }
            else {
                marshallOutBool(false);
            }
            marshallOutLevel(record.getLevel());
            String keyStr = record.getMessage();
            // A missing message becomes a placeholder listing each parameter index; two parameters
            // give "[ {0} {1} ]".
            if (keyStr == null) {
                StringBuilder sb = new StringBuilder("[ ");
                Object[] inserts = record.getParameters();
                if (inserts != null) {
                    for(int i=0; i < inserts.length; i++) {
                        sb.append('{');
                        sb.append(i);
                        sb.append('}');
                        sb.append(' ');
                    }
                }
                sb.append(']');
                keyStr = sb.toString();
            }
            // Assume it is a constant message key if we can parse it as an integer (i.e. the key string contains only
            // decimal digits)
            if (keyStr != null) {
                try {
                    // A key that parses as an int is sent as a flag plus an int; the reader
                    // rebuilds it with Integer.toString, so "007" comes back as "7". Only string
                    // keys carry the resource bundle name.
                    int key = Integer.parseInt(keyStr);
                    marshallOutBool(true);
                    marshallOutInt(key);
                }
                catch (NumberFormatException nfe) {
                    marshallOutBool(false);
                    marshallOutString(keyStr);
                    String bundleName = record.getResourceBundleName();
                    if (bundleName != null) {
                        marshallOutBool(true);
                        marshallOutString(bundleName);
                    }
                    else {
                        marshallOutBool(false);
                    }
                }
            }
            else {
                marshallOutBool(false);
                marshallOutString("");
            }
            marshallOutObjectArray(record.getParameters());
            marshallOutLong(record.getSequenceNumber());
            marshallOutLong(record.getMillis());
            marshallOutInt(record.getThreadID());
            Throwable throwable = record.getThrown();
            if (throwable != null) {
                marshallOutBool(true);
                // The thrown value goes through marshallOutObject, so the mode decides whether it
                // is serialized whole or sent as an "NS(...)" string.
                marshallOutObject(throwable);
            }
            else {
                marshallOutBool(false);
            }
        }    
    }
    
    public LogRecord marshallInLogRecord() throws IOException, ClassNotFoundException {
        LogRecord rec = null;
        
        SAPIComponent comp = null;
        String fileName = null;
        int lineNumber = 0;
        // Reads fields in the same order marshallOutLogRecord wrote them; any change to one method
        // must be made to the other.
        boolean isP8Record = marshallInBool();
        if (isP8Record) {
            final int ordinal = marshallInInt();
            final SAPIComponent[] comps = SAPIComponent.values();
            comp = comps[ordinal];
            fileName = marshallInString();
            // Restores the null that marshallOutLogRecord wrote as an empty string.
            if (fileName.length() == 0) {
                fileName = null;
            }
            lineNumber = marshallInInt();
        }
        Level level = marshallInLevel();
        boolean keyIsInt = marshallInBool();
        String key = null;
        String bundleName = null;
        if (keyIsInt) {
            key = Integer.toString(marshallInInt());
        }
        else {
            key = marshallInString();
            if (marshallInBool()) {
                bundleName = marshallInString();
            }
        }
        Object[] params = marshallInObjectArray();
        long seqNum = marshallInLong();
        long millis = marshallInLong();
        int thdId = marshallInInt();
        Throwable thrown = null;
        boolean throwableInfo = marshallInBool();
        if (throwableInfo) {
            Object thrownObj = marshallInObject();
            // A thrown value that arrives as an "NS(...)" string or any other non-Throwable is
            // wrapped in a new Throwable whose message is that text.
            thrown = (thrownObj instanceof Throwable) ? (Throwable) thrownObj : new Throwable(String.valueOf(thrownObj));
        }
        if (isP8Record) {
            // The SAPIRecord constructor receives the parameters directly, while a plain LogRecord
            // gets them through setParameters.
            rec = new SAPIRecord(comp, level, key, params, fileName, lineNumber);
        }
        else {
            rec = new LogRecord(level, key);
            rec.setParameters(params);
        }
        rec.setSequenceNumber(seqNum);
        // Stays null for integer keys, since no bundle name is written for them.
        rec.setResourceBundleName(bundleName);
        rec.setThreadID(thdId);
        rec.setMillis(millis);
        rec.setThrown(thrown);
        return rec;
    }
}
