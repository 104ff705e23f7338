/*
 * Names each handler operation, matching the ObjectHandlers methods one for one apart from the
 * hasGetHandler and hasCastHandler queries.
 */
package com.ibm.p8.engine.core.object;

public enum ObjectHandlerType {
	AddRef,
	DelRef,
	CloneObj,
	ReadProperty,
	WriteProperty,
	WritePropertyReference,
	GetPropertyPtrPtr,
	ReadDimension,
	WriteDimension,
	Get,
	Set,
	HasProperty,
	HasDimension,
	UnsetProperty,
	UnsetDimension,
	GetProperties,
	GetMethod,
	CallMethod,
	GetConstructor,
	GetClassEntry,
	GetClassName,
	CompareObjects,
	CastObject,
	CountElements
}
