/*
 * Models the set of PHP types an expression may hold as an interned, immutable value over an enum
 * of type kinds, with TOP as the empty set and BOTTOM as the set of every kind. Each instance
 * comes from valueOf, which caches one object per distinct set, so the lattice tests and includes
 * compare by identity. join and meet combine two values for the analysis, while the set operations
 * build new interned values from clones. getJavaClass and getShape map a value holding exactly one
 * kind to the class used in generated code, falling back to PHPValue otherwise.
 */
package com.ibm.p8.engine.optimisers;

import com.ibm.p8.engine.bytecode.AsmMethodWriter;
import com.ibm.p8.engine.core.types.PHPArray;
import com.ibm.p8.engine.core.types.PHPBoolean;
import com.ibm.p8.engine.core.types.PHPDouble;
import com.ibm.p8.engine.core.types.PHPInteger;
import com.ibm.p8.engine.core.types.PHPNull;
import com.ibm.p8.engine.core.types.PHPObject;
import com.ibm.p8.engine.core.types.PHPResource;
import com.ibm.p8.engine.core.types.PHPString;
import com.ibm.p8.engine.core.types.PHPStringImmutable;
import com.ibm.p8.engine.core.types.PHPStringMutable;
import com.ibm.p8.engine.core.types.PHPValue;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Immutable partial order Lattice implementation representing the set of data 
 * types that the variable / expression holds.
 */
public class LatticeType implements Lattice {

	/**
	 * Each kind carries a six-character display name, the class used when code is specialised, the
	 * boxed PHP class, and any further classes that should map back to the kind.
	 */
	enum Type {
		INT   ("intger", long.class, PHPInteger.class, long.class                                           ),
		STR   ("string", PHPString.class, PHPString.class                                ,PHPStringMutable.class, PHPStringImmutable.class),
		BOOL  ("boolen", boolean.class, PHPBoolean.class),
		NULL  ("null  ", PHPNull.class, PHPNull.class                                       ),
		DOUBLE("double", PHPDouble.class, PHPDouble.class                                     ),
		ARRAY ("array ", PHPArray.class, PHPArray.class                                      ),
		OBJECT("object", PHPObject.class, PHPObject.class                                     ),
		RESOURCE("resrce", PHPResource.class, PHPResource.class),
		UNSET ("unset ", PHPValue.class, PHPValue.class                                      );

		private String name;
		
		/**
		 * For INT and BOOL this is a Java primitive class, so a single-kind value of those kinds
		 * yields long or boolean from getJavaClass.
		 */
		Class specialisedClass;
		Class unspecialisedClass;
		Class[] otherPhpClasses;

		private static EnumMap<Type, Class> TYPE_TO_SPECIALISED_CLASS = new EnumMap<Type, Class>(Type.class);
		private static EnumMap<Type, Class> TYPE_TO_UNSPECIALISED_CLASS = new EnumMap<Type, Class>(Type.class);
		
		/**
		 * Reverse lookup built from unspecialised and extra classes, so long.class,
		 * PHPStringMutable and PHPStringImmutable all resolve to a kind; PHPValue resolves to
		 * UNSET because that is UNSET's unspecialised class.
		 */
		private static Map<Class, LatticeType.Type> PHPCLASS_TO_TYPE = new HashMap<Class, LatticeType.Type>();
		
		static {
			for (LatticeType.Type type : values()) {
				TYPE_TO_SPECIALISED_CLASS.put(type, type.specialisedClass);
				TYPE_TO_UNSPECIALISED_CLASS.put(type, type.unspecialisedClass);
				
				PHPCLASS_TO_TYPE.put(type.unspecialisedClass, type);
				
				for (Class otherPhpClass : type.otherPhpClasses) {
					PHPCLASS_TO_TYPE.put(otherPhpClass, type);
				}
			}
		}

		/**
		 * Intern table keyed by the set itself; a key must never be mutated after insertion, which
		 * is why every set-building method below clones before changing.
		 */
		private static ConcurrentHashMap<EnumSet<Type>, LatticeType> 
						LATTICE_TYPE_COMBINATIONS = new ConcurrentHashMap<EnumSet<Type>, LatticeType>();
		
		public Class getJavaClass(EnumMap<Type, Class> typeToClassMap) {
			return typeToClassMap.get(this);
		}
		
		private Type(String name) {
			throw new AssertionError();
		}		

		private Type(String name, Class specialisedClass, Class unspecialisedClass, Class... otherPhpClasses) {
			this.name = name;
			this.specialisedClass = specialisedClass;
			this.unspecialisedClass = unspecialisedClass;
			this.otherPhpClasses = otherPhpClasses;
		}
		
		public String toString() {
			return this.name;
		}		
	}
	
	protected static final Class BOTTOM_CLASS = PHPValue.class;

	public static final LatticeType 
		INT = valueOf(Type.INT),
		STR = valueOf(Type.STR),
		BOOL = valueOf(Type.BOOL),
		NULL = valueOf(Type.NULL),
		DOUBLE = valueOf(Type.DOUBLE),
		ARRAY = valueOf(Type.ARRAY),
		OBJECT = valueOf(Type.OBJECT),
		RESOURCE = valueOf(Type.RESOURCE),
		UNSET = valueOf(Type.UNSET);
	
	/**
	 * The empty set serves as TOP, so isTop, join and includes all rely on this exact instance.
	 */
	static final LatticeType TOP = valueOf(EnumSet.noneOf(Type.class));
	private static final LatticeType EMPTY = LatticeType.TOP;
	/**
	 * The set of all kinds serves as BOTTOM, meaning the value could hold anything.
	 */
	static final LatticeType BOTTOM = valueOf(EnumSet.allOf(Type.class));
	private static final LatticeType UNIVERSAL = LatticeType.BOTTOM;
		
	private EnumSet<Type> possibleTypes;
	
	private LatticeType(EnumSet<Type> possibleTypes) {
		this.possibleTypes = possibleTypes;
	}

	/**
	 * Looks up the canonical instance, and on a miss uses putIfAbsent so that two threads racing
	 * on the same set both end up returning the one instance that won the insert.
	 */
	public static LatticeType valueOf(EnumSet<Type> possibleTypes) {
		LatticeType value = Type.LATTICE_TYPE_COMBINATIONS.get(possibleTypes); 
		if (value == null) {
			LatticeType newValue = new LatticeType(possibleTypes);
			value = Type.LATTICE_TYPE_COMBINATIONS.putIfAbsent(possibleTypes, newValue);
			if (value == null) {
				value = newValue;				
			}
		}
		return value;
	}

	public static LatticeType valueOf(Type type) {
		return valueOf(EnumSet.of(type));
	}

	/**
	 * Classes absent from the reverse map give BOTTOM, so an unknown class is treated as possibly
	 * any type.
	 */
	public static LatticeType getLatticeTypeForPHPClass(Class phpTypeClass) {
		Type type = getType(Type.PHPCLASS_TO_TYPE, phpTypeClass);
		if (type != null) {
			return LatticeType.valueOf(type);
		}
		return BOTTOM;
	}
	
	private static Type getType(Map<Class, Type> mapping, Class clazz) {
		Type type;
		type = mapping.get(clazz);
		return type;
	}

	/**
	 * TOP absorbs everything, BOTTOM is the identity, and two different non-extreme sets give TOP
	 * rather than their union; for example {INT} joined with {STR} is TOP.
	 */
	public LatticeType join(Lattice arg) {
		if (arg.isTop()) {
			return TOP;
		} else if (isTop()) {
			return TOP;
		} else if (arg.isBottom()) {
			return this;
		} else if (isBottom()) {
			return (LatticeType) arg;
		} else if (this.equals(arg)) {
			return this;
		} else {
			return TOP; //differing type sets are not unioned; assume top lattice
		}
	}

	/**
	 * Mirror of join: BOTTOM absorbs, TOP is the identity, and two different non-extreme sets give
	 * BOTTOM; for example {INT} met with {STR} is BOTTOM.
	 */
	public LatticeType meet(Lattice arg) {
		if (arg.isBottom()) {
			return BOTTOM;
		} else if (isBottom()) {
			return BOTTOM;
		} else if (arg.isTop()) {
			return this;
		} else if (isTop()) {
			return (LatticeType) arg;
		} else if (this.equals(arg)) {
			return this;
		} else {
			return BOTTOM; //differing type sets are not unioned; assume bottom lattice
		}
	}

	public Class getJavaClass() {
		return getJavaClass(Type.TYPE_TO_SPECIALISED_CLASS);
	}
	
	public Class getJavaClassUnspecialised() {
		return getJavaClass(Type.TYPE_TO_UNSPECIALISED_CLASS);
	}

	/**
	 * Only a set of exactly one kind has a specific class; TOP (empty) and a set such as {ARRAY,
	 * BOOL} both fall back to PHPValue.
	 */
	private Class getJavaClass(EnumMap<Type, Class> typeToClassMap) {
		if (possibleTypes.size() == 1) {
			Iterator<Type> typeIterator = this.possibleTypes.iterator();
			if (typeIterator.hasNext()) {
				Type type = typeIterator.next();
				return type.getJavaClass(typeToClassMap);
			}
		}		
		return BOTTOM_CLASS;
	}	

	public int getShape() {
		return getShape(Type.TYPE_TO_SPECIALISED_CLASS);
	}
	
	public int getShapeUnspecialised() {
		return getShape(Type.TYPE_TO_UNSPECIALISED_CLASS);
	}
	
	/**
	 * Passes the class chosen above to AsmMethodWriter.computationalTypeWidth.
	 */
	public int getShape(EnumMap<Type, Class> typeToClassMap) {
		return AsmMethodWriter.computationalTypeWidth(getJavaClass(typeToClassMap));
	}

	/**
	 * Identity is enough here because valueOf never creates a second instance for the empty set.
	 */
	public boolean isTop() {
		return this == TOP;
	}

	public boolean isBottom() {
		return this == BOTTOM;
	}

	/**
	 * A set of several kinds prints in enum declaration order with each padded name, e.g. {ARRAY,
	 * BOOL} prints as "{boolen,array }".
	 */
	@Override
	public String toString() {
		if (isTop()) {
			return "unasgn";
		} else if (isBottom()) {
			return "multpl";
		} else if (possibleTypes.size() == 1) {
			Iterator<Type> typeIterator = this.possibleTypes.iterator();
			if (typeIterator.hasNext()) {
				Type type = typeIterator.next();
				return type.toString();
			}
			return "";
		} else {
			StringBuilder sb = new StringBuilder();
			boolean isFirst = true;
			for (Type type : possibleTypes) {
				sb.append(isFirst ? "{" : ",").append(type);
				isFirst = false;				
			}
			sb.append("}");
			return sb.toString();
		}
	}

	private boolean containsAll(Collection<?> c) {
		return possibleTypes.containsAll(c);
	}

	/**
	 * Each builder clones the backing set first so the interned key of this instance is left
	 * unchanged, then interns the result.
	 */
	private LatticeType addAll(Collection<? extends Type> c) {
		EnumSet<Type> union = possibleTypes.clone();
		union.addAll(c);
		return valueOf(union);
	}

	private LatticeType removeAll(Collection<?> c) {
		EnumSet<Type> asymDiff = possibleTypes.clone();
		asymDiff.removeAll(c);
		return valueOf(asymDiff);
	}

	private LatticeType retainAll(Collection<?> c) {
		EnumSet<Type> intersection = possibleTypes.clone();
		intersection.retainAll(c);
		return valueOf(intersection);
	}
	
	public LatticeType addAll(LatticeType c){
		return addAll(c.possibleTypes);
	}
	
	public LatticeType retainAll(LatticeType c) {
		return retainAll(c.possibleTypes);
	}

	public LatticeType removeAll(LatticeType c) {
		return removeAll(c.possibleTypes);
	}

	public boolean containsAll(LatticeType c) {
		return containsAll(c.possibleTypes);
	}

	public boolean contains(Type type) {
		return possibleTypes.contains(type);
	}

	/**
	 * True when the two sets share at least one kind; an empty intersection interns to the TOP
	 * instance, so it can be detected by identity.
	 */
	public boolean includes(LatticeType c) {
		return this.retainAll(c) != EMPTY;
	}
	
	public boolean includes(EnumSet<Type> types) {
		return retainAll(types) != EMPTY;
	}

	public boolean isEmpty() {
		return possibleTypes.isEmpty();
	}

	public Iterator<Type> iterator() {
		return possibleTypes.iterator();
	}

	public int size() {
		return possibleTypes.size();
	}

	public LatticeType add(Type type) {
		EnumSet<Type> union = possibleTypes.clone();
		union.add(type);
		return valueOf(union);
	}

	public LatticeType remove(Type type) {
		EnumSet<Type> asymDiff = possibleTypes.clone();
		asymDiff.remove(type);
		return valueOf(asymDiff);
	}
        
	/**
	 * Prints a demonstration of the lattice rules: for {INT}, meet with TOP gives "intger", meet
	 * with BOTTOM gives "multpl", join with TOP gives "unasgn" and join with BOTTOM gives "intger"
	 * again.
	 */
	public static void main(String[] args) {
        
		LatticeType a = valueOf(Type.INT);
		LatticeType a_meet_T = a.meet(TOP);
		LatticeType a_meet_B = a.meet(BOTTOM);
		LatticeType a_join_T = a.join(TOP);
		LatticeType a_join_B = a.join(BOTTOM);
		System.out.println(a);
		System.out.println(a_meet_T);
		System.out.println(a_meet_B);
		System.out.println(a_join_T);
		System.out.println(a_join_B);
		
		// Both values are built from equal sets, so b and c are the same interned instance.
		LatticeType b = valueOf(EnumSet.of(Type.ARRAY, Type.BOOL));
		LatticeType c = valueOf(EnumSet.of(Type.ARRAY, Type.BOOL));
		LatticeType b_meet_T = b.meet(TOP);
		LatticeType b_meet_B = b.meet(BOTTOM);
		LatticeType b_join_T = b.join(TOP);
		LatticeType b_join_B = b.join(BOTTOM);
		System.out.println(b);
		System.out.println(c);
		System.out.println(b_meet_T);
		System.out.println(b_meet_B);
		System.out.println(b_join_T);
		System.out.println(b_join_B);
    
		
		// The union prints as "{intger,boolen,array }", while the intersection is empty, so it is
		// TOP and prints "unasgn".
		LatticeType a_u_b = a.addAll(b);
		LatticeType a_n_b = a.retainAll(b);
		System.out.println(a_u_b);
		System.out.println(a_n_b);		
	}
}
