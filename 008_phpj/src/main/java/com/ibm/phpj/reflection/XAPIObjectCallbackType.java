/*
 * Names the object operations a callback can handle; registerClass and createObject take arrays of
 * them as capabilities.
 */
package com.ibm.phpj.reflection;

public enum XAPIObjectCallbackType {

    UndefinedConstructorInvoked,
    GetField,
    SetField,
    IsFieldSet,
    UnsetField,
    UndefinedMethodInvoked,
    CloneObject,
    ReadDimension,
    WriteDimension,
    IsDimensionSet,
    UnsetDimension,
    GetFields,
    CastToType;

}
