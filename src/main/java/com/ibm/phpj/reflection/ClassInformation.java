package com.ibm.phpj.reflection;

/**
 * Class information filled in by an extension before registering the class.
 * 
 * The setters return this object so that calls can be chained.
 */
public interface ClassInformation extends XAPIClass, MemberInformation
{
    /**
     * Create information for a method; it is added with {@link #setMethods} or
     * {@link #setConstructors}.
     */
    MethodInformation createMethodInformation();

    /**
     * Create information for a field or constant; it is added with {@link #setFields} or
     * {@link #setConstants}.
     */
    FieldInformation createFieldInformation();

    ClassInformation setSuperClass(XAPIClass superClass);

    ClassInformation setImplementedInterfaces(XAPIClass[] interfaces);

    ClassInformation setMethods(MethodInformation[] methods);

    ClassInformation setConstructors(MethodInformation[] constructors);

    ClassInformation setFields(FieldInformation[] fields);

    ClassInformation setConstants(FieldInformation[] constants);
}
