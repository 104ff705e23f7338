/*
 * Enumerates the conditions an XAPIException can carry, so callers can branch on getExceptionCode.
 */
package com.ibm.phpj.xapi;

/**
 * Exception code returned if an XAPIException is thrown.
 */
 public enum XAPIExceptionCode {

    InvalidVariableName,
    /**
     * ExtensionBaseImpl's onStartRequest and onEndRequest throw this when initExtension has not
     * stored runtime services, or has stored null.
     */
    NoRuntimeServices,
    /**
     * This is the code of an XAPIException built with the no-argument constructor.
     */
    Error,
    InvalidArgumentCount,
    NotFound,
    InvalidArgument,
    NotImplemented,
    AlreadyRegistered,
    /**
     * Set by the XAPIException constructors that take a cause but no code; the wrapped Throwable
     * is available from getCause.
     */
    ChainedException,
    AnnotationsMissing,
    MethodNotPublic,
    InvalidExtension,
    UnknownArgumentType,
    ArgumentsNotListed,
    NotEnoughArguments,
    TooManyArguments,
    InvalidState,
    UnknownVariableScope,
    ConstantsReadOnly,
    UnknownErrorType,
    AlreadyDisposed,
    ResourceAlreadyRegistered,
    InvalidReference,
    CaseInsensitiveNotSupported,
    OnlyScalarAndNullTypesAllowed,
    NotPassByReference,
    InvalidCallingThread,
    RuntimeNotSwitched,
    ReflectionInvalidField,
    ReflectionInvalidClass,
    ReflectionInvalidMethod,
    ConfigurationPropertyUndefined,
    ConfigurationUpdateDenied,
    ExtensionNotRegistered,
    NoSuitableConstructorToInvoke,
    NoSuitableMethodToInvoke,
    NoSuitableField,
    TooManyConstructors,
    StaticConstructorsNotSupported,
    ConstructorsMustNotBeAbstract,
    ConstructorMustMatchClassName,
    FieldAlreadyExists,
    MethodAlreadyExists,
    NoNativeObjectAvailable,
    StreamTypeNotFound,
    StreamNotFoundInResource,
    StreamContextNotFoundInResource,
    RemoteFileAccessNotSupported,
    FieldOrMethodMustBeStatic,
    NativeLibraryNotAvailable,
    NativeCallFailed,
    StreamFeatureNotSupported,
    BaseDirectoryCheckFailed,
    CannotAllocateNativeEnvironment,
    NotInvokable,
    InvalidCallbackIntoRuntime,
    SerializationFailed,
    ResourceDestructionFailed,
    FieldsCannotBeChanged,
    MethodsCannotBeChanged,
    NoSuchFileOrDir,
    PermissionDenied,
    IsADirectory,
    UnsupportedEncoding,
    LocalVariablesCannotBeCallbacks,
    ValuesCannotBeCallbacks,
    ReturnValuesCannotBeCallbacks,
    SharedFunctionsCannotBeUnregistered,
    ReflectionMethodNotSet,
    InstanceMethodOnStaticExtensionClass,
    ResourceTypeAlreadyRegistered,
    /**
     * Ordinals follow declaration order, so inserting a constant shifts the ordinal of every
     * constant after it; add new codes at the end.
     */
    UnknownInvocationMagic,
    
}
