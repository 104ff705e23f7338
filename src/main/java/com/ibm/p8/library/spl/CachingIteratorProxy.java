/*
 * Implements the PHP CachingIterator on top of IteratorIteratorProxy, keeping each instance's
 * state in a CachingIteratorObject that onObjectCreated attaches and getNativeObject retrieves.
 * The wrapper runs one element ahead of the inner iterator. next asks the backing object to fetch
 * an element, records it, may store it in a cache array and a string form, and then advances the
 * inner iterator. valid, __toString and the ArrayAccess and Countable methods read that recorded
 * state and a single flags word, while hasNext asks the inner iterator directly. __construct
 * installs the flags, an empty cache array and the inner iterator; rewind resets the cache and
 * prefetches the first element.
 */
package com.ibm.p8.library.spl;

import com.ibm.phpj.reflection.ClassInformation;
import com.ibm.phpj.reflection.FieldInformation;
import com.ibm.phpj.xapi.ErrorService;
import com.ibm.phpj.xapi.InvocationService;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.RuntimeServices;
import com.ibm.phpj.xapi.VariableService;
import com.ibm.phpj.xapi.XAPIErrorHandlingType;
import com.ibm.phpj.xapi.XAPIErrorType;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIClass;
import com.ibm.phpj.xapi.annotations.XAPIImplements;
import com.ibm.phpj.xapi.annotations.XAPIMethod;
import com.ibm.phpj.xapi.annotations.XAPIStrictChecking;
import com.ibm.phpj.xapi.types.XAPIObject;
import com.ibm.phpj.xapi.types.XAPIString;
import com.ibm.phpj.xapi.types.XAPIValue;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation of the SPL CachingIterator class.
 */
@XAPIClass(name = "CachingIterator", extendsClass = "IteratorIterator")
@XAPIImplements({"ArrayAccess", "Countable"})
public class CachingIteratorProxy extends IteratorIteratorProxy {

	/**
	 * Construction.
	 *
	 * @param inRuntimeServices
	 */
	public CachingIteratorProxy( RuntimeServices inRuntimeServices ) {

		super(inRuntimeServices);

		// Kept in this class's own private field, which every method here uses to reach the
		// variable, invocation and error services.
		runtimeServices = inRuntimeServices;

		// Inherited field, set to this class's PHP name after the parent constructor has run, so
		// this value is the one left in place.
		iteratorClassName = "CachingIterator";

	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.library.spl.IteratorIteratorProxy#valid(com.ibm.phpj.xapi.RuntimeContext, com.ibm.phpj.xapi.types.XAPIObject)
	 */
	@Override
	@XAPIMethod(name = "valid")
	public void valid( RuntimeContext runtimeContext, XAPIObject instanceObject ) {

		// Answers from the CIT_VALID bit that next sets or clears, not from the inner iterator.
		// After the last element has been fetched, this stays true until another next finds
		// nothing.
		runtimeContext.setReturnValue( ( ( ( CIT_VALID & this.getNativeObject(instanceObject).getFlags() ) != 0 ? true : false ) ) );

	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.library.spl.IteratorIteratorProxy#rewind(com.ibm.phpj.xapi.RuntimeContext, com.ibm.phpj.xapi.types.XAPIObject)
	 */
	@Override
	@XAPIMethod(name = "rewind")
	public void rewind( RuntimeContext runtimeContext, XAPIObject instanceObject ) {

		// Rewinds through the backing object first, so the fetch in next starts again from the
		// first inner element.
		this.getNativeObject(instanceObject).rewind();

		// Drops every cached entry by swapping in a new empty array; otherwise a full cache would
		// keep entries from the previous pass.
		this.getNativeObject(instanceObject).setCacheArray(this.runtimeServices.getVariableService().createArray());

		// Prefetches the first element so the valid bit and the cached string are ready at once,
		// setting up the one-element-ahead state that every later next keeps.
		this.next(runtimeContext, instanceObject);

	}

	/* (non-Javadoc)
	 * @see com.ibm.p8.library.spl.IteratorIteratorProxy#next(com.ibm.phpj.xapi.RuntimeContext, com.ibm.phpj.xapi.types.XAPIObject)
	 */
	@Override
	@XAPIMethod(name = "next")
	public void next( RuntimeContext runtimeContext, XAPIObject instanceObject ) {

		// fetch(true) reports whether the backing object could take an element; when it fails,
		// only the valid bit changes, and the cache and the cached string keep their last values.
		if ( this.getNativeObject(instanceObject).fetch(true) ) {

			// Sets the state bit read by valid; it lies above the CIT_PUBLIC range, so user flag
			// values below 0x10000 never contain it.
			this.getNativeObject(instanceObject).setFlags( this.getNativeObject(instanceObject).getFlags() | CIT_VALID );

			if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_FULL_CACHE ) != 0 ) {

				// With FULL_CACHE the fetched value is stored in the cache array under its key,
				// which is what getCache, count and the offset methods later read.
				this.getNativeObject(instanceObject).getCacheArray().put(this.getNativeObject(instanceObject).getKey(),
						this.getNativeObject(instanceObject).getCurrent(), false);

			}

			// A string form is prepared only for CALL_TOSTRING or TOSTRING_USE_INNER. For USE_KEY
			// and USE_CURRENT, __toString converts the recorded key or current value itself, so
			// nothing is cached here.
			if ( ( this.getNativeObject(instanceObject).getFlags() & ( CIT_TOSTRING_USE_INNER | CIT_CALL_TOSTRING ) ) != 0 ) {

				if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_TOSTRING_USE_INNER ) != 0 ) {

					// TOSTRING_USE_INNER takes priority: the inner iterator object itself is
					// converted, not the current element.
					this.getNativeObject(instanceObject).setCachedValue( this.getNativeObject(instanceObject).toStringInner(
							this.getNativeObject(instanceObject).getInnerIterator()) );

				} else {

					// whatever is current might have __toString
					if ( this.getNativeObject(instanceObject).getCurrent() instanceof XAPIObject ) {

						this.getNativeObject(instanceObject).setCachedValue( this.getNativeObject(instanceObject).toStringInner(
								( XAPIObject ) this.getNativeObject(instanceObject).getCurrent()) );


					} else {

						// Non-object current values are kept as they are; __toString unwraps and
						// converts them when asked.
						this.getNativeObject(instanceObject).setCachedValue( this.getNativeObject(instanceObject).getCurrent() );

					}

				}

			}

			// The inner iterator advances only after the element has been recorded, which leaves
			// it one step ahead and lets hasNext query it directly.
			this.getNativeObject(instanceObject).next();

		} else {

			// Clearing only the valid bit keeps every user flag, so a later rewind resumes with
			// the same modes.
			this.getNativeObject(instanceObject).setFlags( this.getNativeObject(instanceObject).getFlags() & ~CIT_VALID );

		}

	}

	/**
	 * Construct the iterator.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@Override
	@XAPIMethod(name = "__construct")
	@XAPIArguments(
			ArgumentNames = { "iterator", "flags" },
			HintClassNames = { ITERATOR, "" },
			MandatoryArguments = 1,
			MaximumArguments = 2,
			StrictChecking = XAPIStrictChecking.Hints_Only )
	public void construct( RuntimeContext context, XAPIObject instanceObject ) {

	/*
	 * Handles explicit custom errors.
	 */
		this.runtimeServices.getErrorService().setErrorHandlingMode(
				XAPIErrorHandlingType.Throw,
				"InvalidArgumentException" );

		InvocationService invocation = this.runtimeServices.getInvocationService();

		ErrorService errorService;

		// The o|l format asks for one object and an optional integer; args.length below tells
		// whether flags were passed.
		Object[] args = this.runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "o|l", false);

		int defaultFlag = CIT_CALL_TOSTRING;

		// Applies the default through the CIT_PUBLIC mask: 1 & 0xFFFF = 1, so a call without flags
		// leaves CALL_TOSTRING set.
		this.getNativeObject(instanceObject).setFlags( this.getNativeObject(instanceObject).getFlags() | ( defaultFlag & CIT_PUBLIC ) );

		// An empty cache is installed here so the cache methods find an array even before the
		// first rewind.
		this.getNativeObject(instanceObject).setCacheArray(this.runtimeServices.getVariableService().createArray());

		boolean implIterator = false;

		com.ibm.phpj.reflection.XAPIClass firstArgClass = ( ( XAPIObject ) args[0] ).getXAPIClass();

		com.ibm.phpj.reflection.XAPIClass[] impIterfaces = firstArgClass.getImplementedInterfaces();

		// Compares each listed interface by name with "Iterator"; one match is enough, and later
		// entries make no difference.
		for(int i=0; i<impIterfaces.length; i++){

			if(impIterfaces[i].getName().equals(ITERATOR)){

				implIterator = true;

			}

		}

		if(!implIterator){

			// Switches from the Throw mode set at the start to Normal handling, so the error below
			// is raised under Normal handling.
			this.runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, null);

			errorService = this.runtimeServices.getErrorService();

			errorService.raiseError(XAPIErrorType.RecoverableError, null, "SPL.MustBeIterator", new Object[]{CACHING_ITERATOR_CONSTRUCT,firstArgClass.getName()});

		}

		if ( args.length == 2 ) {

			// The cast relies on the l format having produced an Integer.
			int passedFlags = ( Integer ) args[1];

			// For example, flags 3 (CALL_TOSTRING and TOSTRING_USE_KEY) count two string modes and
			// are rejected, while 257 (CALL_TOSTRING and FULL_CACHE) passes.
			if ( !this.checkFlags(instanceObject, passedFlags) ) {

				iterator_exception( new Object[] {
					"Flags must contain only one of CALL_TOSTRING, TOSTRING_USE_KEY, TOSTRING_USE_CURRENT, TOSTRING_USE_INNER", 0 },
					invocation,
					this.runtimeServices,
					"InvalidArgumentException" );

			}

			// Passed flags replace the whole word, including the default set above. Flags 256
			// leave FULL_CACHE alone with no string mode, so __toString then takes its
			// BadMethodCallException path.
			this.getNativeObject(instanceObject).setFlags( passedFlags );

		}

		// The inner iterator is attached last, after every argument check has run.
		this.getNativeObject(instanceObject).setIterator( ( ( XAPIObject ) args[0] ) );

	}

	/**
	 * Checks that at most one of the string conversion flags is set.
	 *
	 * @return
	 */
	private Boolean checkFlags( XAPIObject instanceObject, int flag ) {

		// Counts how many of the four string-conversion bits are present; other bits such as
		// FULL_CACHE or CATCH_GET_CHILD are not counted.
		int cnt = 0;

		if ( ( flag & CIT_CALL_TOSTRING ) != 0 ) {

			cnt++;

		}

		if ( ( flag & CIT_TOSTRING_USE_KEY ) != 0 ) {

			cnt++;

		}

		if ( ( flag & CIT_TOSTRING_USE_CURRENT ) != 0 ) {

			cnt++;

		}

		if ( ( flag & CIT_TOSTRING_USE_INNER ) != 0 ) {

			cnt++;

		}

		// Zero modes is allowed, so a flag word of 0 passes.
		return cnt <= 1;

	}

	/**
	 * Retrieve the flags.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "getFlags")
	public void getFlags( RuntimeContext context, XAPIObject instanceObject ) {

		// Returns the raw word, including the internal CIT_VALID bit while an element is held. For
		// example, default flags after a successful rewind give 0x10001 = 65537.
		context.setReturnValue( this.getNativeObject(instanceObject).getFlags() );

	}

	/**
	 * Sets the flags.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "setFlags")
	@XAPIArguments(
			ArgumentNames = { "flags" },
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE )
	public void setFlags( RuntimeContext context, XAPIObject instanceObject ) {

		InvocationService invocation = this.runtimeServices.getInvocationService();

		// Errors from here on use Normal mode, unlike __construct, which starts in Throw mode.
		this.runtimeServices.getErrorService().setErrorHandlingMode(
			XAPIErrorHandlingType.Normal,
			"InvalidArgumentException" );

		Object[] args = this.runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "l", false);

		// If parsing yields null, the method returns with the flags untouched.
		if ( args == null ) {

			return;

		}

		// Same one-string-mode rule that __construct enforces.
		if ( !this.checkFlags(instanceObject, ( Integer ) args[0]) ) {

			iterator_exception( new Object[] {
				"Flags must contain only one of CALL_TOSTRING, TOSTRING_USE_KEY, TOSTRING_USE_CURRENT, TOSTRING_USE_INNER", 0 },
				invocation,
				this.runtimeServices,
				"InvalidArgumentException" );

		}

		// Once CALL_TOSTRING is set, every new value must keep it: with current flags 1, a new
		// value of 256 is rejected and 257 passes.
		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_CALL_TOSTRING ) != 0 && ( ( ( Integer ) args[0] ).intValue() & CIT_CALL_TOSTRING ) == 0 ) {

			iterator_exception( new Object[] {
				"Unsetting flag CALL_TO_STRING is not possible", 0 },
				invocation,
				this.runtimeServices,
				"InvalidArgumentException" );

		}

		// TOSTRING_USE_INNER is held the same way; USE_KEY and USE_CURRENT are not checked by any
		// such rule.
		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_TOSTRING_USE_INNER ) != 0
				&& ( ( ( Integer ) args[0] ).intValue() & CIT_TOSTRING_USE_INNER ) == 0 ) {

			iterator_exception( new Object[] {
				"Unsetting flag TOSTRING_USE_INNER is not possible", 0 },
				invocation,
				this.runtimeServices,
				"InvalidArgumentException" );

		}

		// The new value replaces every flag bit except the internal valid bit.
		this.getNativeObject(instanceObject).setFlags( ( this.getNativeObject(instanceObject).getFlags() & CIT_VALID ) | ( ( Integer ) args[0] ).intValue() );

	}

	/**
	 * Retrieve the complete cache.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "getCache")
	public void getCache( RuntimeContext context, XAPIObject instanceObject ) {

		this.runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, "InvalidArgumentException");

		InvocationService invocation = this.runtimeServices.getInvocationService();

		// The cache methods all require FULL_CACHE, because without it next never fills the array
		// and it stays as left by construction or rewind.
		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_FULL_CACHE ) == 0 ) {

			iterator_exception( new Object[] {
				instanceObject.getXAPIClass().getName() + " does not use a full cache (see CachingIterator::__construct)", 0 },
				invocation,
				this.runtimeServices,
				"BadMethodCallException" );

		}

		context.setReturnValue(this.getNativeObject(instanceObject).getCacheArray());

	}

	/**
	 * Retrieves the cache size.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "count")
	public void count( RuntimeContext context, XAPIObject instanceObject ) {

		this.runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, "InvalidArgumentException");

		InvocationService invocation = this.runtimeServices.getInvocationService();

		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_FULL_CACHE ) == 0 ) {

			iterator_exception( new Object[] {
				instanceObject.getXAPIClass().getName() + " does not use a full cache (see CachingIterator::__construct)", 0 },
				invocation,
				this.runtimeServices,
				"BadMethodCallException" );

		}

		// Counts the cached entries, so the result is 0 until a FULL_CACHE fetch or offsetSet has
		// stored something.
		context.setReturnValue(this.getNativeObject(instanceObject).getCacheArray().count(false));

	}

	/**
	 * Returns the current value as a string.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "__toString")
	public void toString( RuntimeContext context, XAPIObject instanceObject ) {

		InvocationService invocation = this.runtimeServices.getInvocationService();

		// At least one string mode must be set; CATCH_GET_CHILD or FULL_CACHE alone do not count.
		if ( ( this.getNativeObject(instanceObject).getFlags() & ( CIT_CALL_TOSTRING | CIT_TOSTRING_USE_KEY
																			 | CIT_TOSTRING_USE_CURRENT | CIT_TOSTRING_USE_INNER ) ) == 0 ) {

			iterator_exception( new Object[] {
				instanceObject.getXAPIClass().getName() + " does not fetch string value (see CachingIterator::__construct)", 0 },
				invocation,
				this.runtimeServices,
				"BadMethodCallException" );

		}

		// __construct and setFlags allow only one string mode, so at most one of these branches
		// applies; CALL_TOSTRING and TOSTRING_USE_INNER fall through to the cached value.
		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_TOSTRING_USE_KEY ) != 0 ) {

			Object unwrapped = context.unwrapValue(this.getNativeObject(instanceObject).getKey(), true);

			assert unwrapped != null : "Error checking failed to spot null value in toString";

			context.setReturnValue(unwrapped.toString());

			return;

		} else if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_TOSTRING_USE_CURRENT ) != 0 ) {

			Object unwrapped = context.unwrapValue(this.getNativeObject(instanceObject).getCurrent(), true);

			assert unwrapped != null : "Error checking failed to spot null value in toString";

			// Booleans follow PHP string conversion: true becomes "1" and false the empty string,
			// instead of Java's "true" or "false".
			if ( unwrapped instanceof Boolean ) {

				if ( ( ( Boolean ) unwrapped ).booleanValue() ) {

					context.setReturnValue("1");

				} else {

					context.setReturnValue("");

				}

			} else {

				context.setReturnValue(unwrapped.toString());

			}

			return;

		} else if ( this.getNativeObject(instanceObject).getCachedValue() != null ) {

			// Serves CALL_TOSTRING and TOSTRING_USE_INNER, whose value was prepared in next.
			Object unwrapped = context.unwrapValue(this.getNativeObject(instanceObject).getCachedValue(), true);

			assert unwrapped != null : "Error checking failed to spot null value in toString";

			context.setReturnValue(unwrapped.toString());

			return;

		} else {

			// Reached when a string mode is set but next has not stored a cached value yet, for
			// example CALL_TOSTRING right after __construct with no rewind.
			context.setReturnValue(null);

		}

	}

	/**
	 * Does the offset exist in the cache.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "offsetExists")
	@XAPIArguments(
			ArgumentNames = { "index" },
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE )
	public void offSetExists( RuntimeContext context, XAPIObject instanceObject ) {

		this.runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, "InvalidArgumentException");

		InvocationService invocation = this.runtimeServices.getInvocationService();

		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_FULL_CACHE ) == 0 ) {

			iterator_exception( new Object[] {instanceObject.getXAPIClass().getName() + " does not use a full cache (see CachingIterator::__construct)", 0 },
					invocation, this.runtimeServices, "BadMethodCallException" );

		}

		// The s format parses the index as a string.
		Object[] args = this.runtimeServices.getInvocationService().parseArguments(context, context.countArguments(),
				"s", false);

		if ( args == null ) {

			// When parsing fails the result is null rather than a boolean.
			context.setReturnValue( null );

		} else {

			context.setReturnValue( this.getNativeObject(instanceObject).getCacheArray().containsKey( args[0] ) );

		}

	}

	/**
	 * Retrieves the value from cache with the given key.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "offsetGet")
	@XAPIArguments(
			ArgumentNames = { "index" },
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE )
	public void offSetGet( RuntimeContext context, XAPIObject instanceObject ) {

		this.runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, "InvalidArgumentException");

		ErrorService errorService;

		InvocationService invocation = this.runtimeServices.getInvocationService();

		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_FULL_CACHE ) == 0 ) {

			iterator_exception( new Object[] {
				instanceObject.getXAPIClass().getName() + " does not use a full cache (see CachingIterator::__construct)", 0 },
				invocation,
				this.runtimeServices,
				"BadMethodCallException" );

		}

		Object[] args = this.runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "s", false);

		if ( args == null ) {

			context.setReturnValue(null);

		} else {

			// get2 gives null for a missing key. The result is set first and the notice follows,
			// so the caller still receives null.
			Object returnValue = this.getNativeObject(instanceObject).getCacheArray().get2( args[0], false, XAPIValueType.Mixed );

			context.setReturnValue(returnValue);

			if ( returnValue == null ) {

				errorService = this.runtimeServices.getErrorService();

				// args[0] is an XAPIString because the s format produced it; its text names the
				// missing index in the notice.
				errorService.raiseError(XAPIErrorType.Notice, null, "Array.UndefinedIndex", new Object[]{ (( XAPIString ) args[0] ).getString() });

			}

		}

	}

	/**
	 * Set the value for the given key in the cache.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "offsetSet")
	@XAPIArguments(
			ArgumentNames = { "index", "newval" },
			MandatoryArguments = 2,
			MaximumArguments = 2,
			StrictChecking = XAPIStrictChecking.NONE )
	public void offSetSet( RuntimeContext context, XAPIObject instanceObject ) {

		this.runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, "InvalidArgumentException");

		InvocationService invocation = this.runtimeServices.getInvocationService();

		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_FULL_CACHE ) == 0 ) {

			iterator_exception( new Object[] {
				instanceObject.getXAPIClass().getName() + " does not use a full cache (see CachingIterator::__construct)", 0 },
				invocation,
				this.runtimeServices,
				"BadMethodCallException" );

		}

		// The sz format takes a string index and a value of any type; put stores it directly, so
		// entries can exist that no fetch produced.
		Object[] args = this.runtimeServices.getInvocationService().parseArguments(context, context.countArguments(),"sz", false);

		if ( args == null ) {

			context.setReturnValue(null);

		} else {

			this.getNativeObject(instanceObject).getCacheArray().put(args[0], args[1]);

		}

	}

	/**
	 * Remove the record with the given key from the cache.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "offsetUnset")
	@XAPIArguments(
			ArgumentNames = { "index" },
			MandatoryArguments = 1,
			MaximumArguments = 1,
			StrictChecking = XAPIStrictChecking.NONE )
	public void offSetUnset( RuntimeContext context, XAPIObject instanceObject ) {

		this.runtimeServices.getErrorService().setErrorHandlingMode(XAPIErrorHandlingType.Normal, "InvalidArgumentException");

		InvocationService invocation = this.runtimeServices.getInvocationService();

		if ( ( this.getNativeObject(instanceObject).getFlags() & CIT_FULL_CACHE ) == 0 ) {

			iterator_exception( new Object[] {
				instanceObject.getXAPIClass().getName() + " does not use a full cache (see CachingIterator::__construct)", 0 },
				invocation,
				this.runtimeServices,
				"BadMethodCallException" );

		}

		Object[] args = this.runtimeServices.getInvocationService().parseArguments(context, context.countArguments(), "s", false);

		if ( args == null ) {

			context.setReturnValue( null );

		} else {

			// Removes the entry from the cache only; the inner iterator is not touched.
			this.getNativeObject(instanceObject).getCacheArray().remove(args[0], XAPIValueType.Mixed);

		}

	}

	/**
	 * Has next.
	 *
	 * @param context
	 * @param instanceObject
	 */
	@XAPIMethod(name = "hasNext")
	public void hasNext( RuntimeContext context, XAPIObject instanceObject ) {

		// Calls valid on the inner iterator, which next has already moved past the element being
		// served, so true means one more element follows.
		context.setReturnValue( this.getNativeObject(instanceObject).call("valid", this.getNativeObject(instanceObject).getInnerIterator(), null) );

	}

	/**
	 * Constants registered on the CachingIterator class.
	 */
	public static abstract class Constants {

		/**
		 * Exposed to PHP through registerConstants; the matching values also appear as private
		 * CIT_ masks, for example FULL_CACHE 256 equals CIT_FULL_CACHE 0x100.
		 */
		public static final int CALL_TOSTRING = 1;
		public static final int CATCH_GET_CHILD = 16;
		public static final int TOSTRING_USE_KEY = 2;
		public static final int TOSTRING_USE_CURRENT = 4;
		public static final int TOSTRING_USE_INNER = 8;
		public static final int FULL_CACHE = 256;

	}

	/**
	 * Method required to register constants.
	 *
	 * @param classInformation
	 * @param runtimeServices
	 */
	public static void registerConstants( ClassInformation classInformation, RuntimeServices runtimeServices ) {

		// getDeclaredFields returns fields in no guaranteed order, so the constants may be
		// registered in any order.
		Field[] fields = Constants.class.getDeclaredFields();

		List<FieldInformation> constantsList = new LinkedList<FieldInformation>();

		VariableService variableService = runtimeServices.getVariableService();

		// Enumerate the fields and create constants accordingly.
		for ( Field field : fields ) {
			int modifiers = field.getModifiers();
			// Only public static final fields are registered; each of the six declared in
			// Constants qualifies.
			if ( Modifier.isStatic( modifiers ) && Modifier.isFinal( modifiers )
					&& Modifier.isPublic( modifiers ) ) {
				XAPIValue value = variableService.createValue();
				try {
					// field.get(null) works because the field is static, and the int comes back
					// boxed as an Integer.
					value.set( field.get( null ) );
				} catch ( IllegalAccessException e ) {
					// Wrapping keeps the original IllegalAccessException as the cause while the
					// method declares no checked exception.
					RuntimeException runtimeException = new RuntimeException();
					runtimeException.initCause( e );
					throw runtimeException;
				}
				FieldInformation constant = classInformation.createFieldInformation();
				constant.setName( field.getName() );
				constant.setDefaultValue( value );
				constantsList.add( constant );
			}
		}

		// The array is sized exactly, so toArray fills and returns this one.
		FieldInformation[] constants = constantsList.toArray( new FieldInformation[ constantsList.size() ] );

		classInformation.setConstants( constants );

	}

	/**
	 * Attaches a new backing object to the created instance.
	 */
	@Override
	public void onObjectCreated( XAPIObject instanceObject ) {

		// Each PHP instance gets its own backing object, so flags, cache and cached value are
		// never shared between instances.
		CachingIteratorObject backingObject = new CachingIteratorObject( this.runtimeServices );

		instanceObject.setNativeObject( backingObject );

	}

	/**
	 * Returns the backing object of the instance.
	 *
	 * @param instanceObject
	 * @return
	 */
	private CachingIteratorObject getNativeObject( XAPIObject instanceObject ) {

		// The cast assumes onObjectCreated attached the backing object; any other native object
		// would raise ClassCastException.
		return ( CachingIteratorObject ) instanceObject.getNativeObject();

	}

	private RuntimeServices runtimeServices;

	// Function name passed as the first argument of the SPL.MustBeIterator message.
	private static final String CACHING_ITERATOR_CONSTRUCT = "CachingIterator::__construct()";

	// Used both as the constructor's class hint and as the interface name searched for.
	private static final String ITERATOR = "Iterator";

  // Internal state bit set and cleared by next and read by valid; setFlags carries it over from
  // the current word.
  private int CIT_VALID = 0x00010000;

  private int CIT_FULL_CACHE = 0x00000100;

  private int CIT_CALL_TOSTRING = 0x00000001;

  private int CIT_TOSTRING_USE_KEY = 0x00000002;

  private int CIT_TOSTRING_USE_CURRENT = 0x00000004;

  private int CIT_TOSTRING_USE_INNER = 0x00000008;

  // Masks the low 16 bits, so only user-level bits of the default reach the flag word: 0x00010001
  // & 0x0000FFFF = 1.
  private int CIT_PUBLIC = 0x0000FFFF;

}
