package com.ibm.jzos.recordgen.cobol;

import com.ibm.jzos.fields.CobolDatatypeFactory;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.recordgen.ADataRecord;
import com.ibm.jzos.recordgen.ADataRecordReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the tree of StorageSpecs of one COBOL record (a level-01 group) from the symbol records
 * of an ADATA file.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class RecordSpecTreeBuilder {

	private String selectedSymbolName;
	private int fillerCount = 0;
	private CobolDatatypeFactory factory = new CobolDatatypeFactory();

	/**
	 * Name of the level-01 record to build; by default the first level-01 group is taken.
	 */
	public void setSelectedSymbolName(String name) {
		this.selectedSymbolName = name;
	}

	/**
	 * Read the ADATA file and return the tree of the selected record.
	 */
	public StorageSpec process(String adatafile) throws IOException {
		ADataRecordReader reader = new ADataRecordReader(adatafile);
		Map specs = new HashMap();          // symbol id -> ElementSpec of the selected record
		List storage = new ArrayList();     // StorageSpecs in declaration order
		StorageSpec root = null;
		ADataRecord rec;
		while ((rec = reader.readRecord()) != null) {
			if (rec.getRECTYPE() != ADataSymbolRecord.ADATA_RECSYM) {
				continue;
			}
			ADataSymbolRecord sym = new ADataSymbolRecord(rec.getBytes());
			if (sym.getSymbolType() != ADataSymbolRecord.SYMT_DATA_NAME) {
				continue;
			}
			Integer id = Integer.valueOf(sym.getSymbolId());
			ElementSpec parent = (ElementSpec) specs.get(Integer.valueOf(sym.getParentId()));
			if (root == null) {
				// the record starts at its level-01 item, the named one or else the first group
				boolean selected = (selectedSymbolName == null)
					? sym.isGroup() : selectedSymbolName.equalsIgnoreCase(sym.getSymbolName());
				if (sym.getLevel() != 1 || !selected) {
					continue;
				}
			} else if (parent == null) {
				continue;   // not part of the selected record
			}
			ElementSpec spec = makeSpec(sym, specs);
			if (spec == null) {
				continue;
			}
			specs.put(id, spec);
			if (root == null) {
				root = (StorageSpec) spec;
			} else {
				spec.setParent(parent);
				((StorageSpec) parent).addChild(spec);
			}
			if (spec instanceof StorageSpec) {
				storage.add(spec);
			}
		}
		if (root == null) {
			throw new IllegalArgumentException(selectedSymbolName == null
				? "No level 01 group found in ADATA file " + adatafile
				: "Symbol '" + selectedSymbolName + "' not found as level 01 item in ADATA file " + adatafile);
		}
		setVariableOffsets(storage);
		return root;
	}

	/**
	 * Make the spec of one symbol record, or null for items that take no part in the layout
	 * (index names, files, RENAMES).
	 */
	protected ElementSpec makeSpec(ADataSymbolRecord sym, Map specs) {
		ElementSpec spec;
		String name = sym.getSymbolName();
		if (sym.isCondition()) {
			ConditionSpec cond = new ConditionSpec();
			cond.setValueClause(sym.getValueClause());
			spec = cond;
		} else if (sym.isGroup()) {
			GroupSpec group = new GroupSpec();
			group.setSize(sym.getSize());
			// a group overlaid by a REDEFINES can also be read as one string
			group.setGenerateStringField((sym.getFlags1() & ADataSymbolRecord.FLG1_REDEFINED) != 0);
			spec = group;
		} else if (sym.isField() && sym.getLevel() != 66) {
			FieldSpec fieldSpec = new FieldSpec();
			fieldSpec.setField(makeField(sym));
			fieldSpec.setPrecision(sym.getPrecision());
			fieldSpec.setValueClause(sym.getValueClause());
			spec = fieldSpec;
		} else {
			return null;
		}
		if ((sym.getFlags1() & ADataSymbolRecord.FLG1_FILLER) != 0 || name.length() == 0
			|| name.equalsIgnoreCase("FILLER")) {
			name = "FILLER-" + (++fillerCount);
		}
		spec.setSymbol(name);
		spec.setLevel(sym.getLevel());
		spec.setSymbolUnique(sym.getQualInd() == ADataSymbolRecord.QUAL_UNIQUE);
		spec.setOffset(new Offset(sym.getStructOffset()));

		if (spec instanceof StorageSpec) {
			StorageSpec storageSpec = (StorageSpec) spec;
			if (sym.isOccursDependingOnClause()) {
				Object odoObject = specs.get(Integer.valueOf(sym.getOdoSymbolId()));
				if (!(odoObject instanceof FieldSpec)) {
					throw new IllegalArgumentException("OCCURS DEPENDING ON object of " + name + " is not a field of the record");
				}
				((FieldSpec) odoObject).setContainsOdoObject(true);
				storageSpec.setOccurs(new OccursDependingOn(sym.getOccursMinimum(), sym.getOccursMaximum(), (StorageSpec) odoObject));
			} else if (sym.isOccursClause()) {
				storageSpec.setOccurs(new Occurs(sym.getOccursMinimum(), sym.getOccursMaximum()));
			}
			if (sym.isRedefinesClause()) {
				StorageSpec redefined = (StorageSpec) specs.get(Integer.valueOf(sym.getRedefinedId()));
				if (redefined == null) {
					throw new IllegalArgumentException("Item redefined by " + name + " is not in the record");
				}
				storageSpec.setRedefines(redefined);
				// overlaid values would go stale in a cache
				redefined.setGenerateCachedAccessors(false);
				storageSpec.setGenerateCachedAccessors(false);
			}
		}
		spec.getSourceLines().add(getSourceLine(sym, spec));
		return spec;
	}

	/**
	 * The field for an elementary item, from its USAGE, PICTURE digits and scale.
	 */
	protected Field makeField(ADataSymbolRecord sym) {
		factory.setOffset(sym.getStructOffset());
		int size = sym.getSize();
		int p = sym.getPrecision();
		int s = sym.getScale();
		boolean signed = sym.isSigned();
		Field field;
		if (!sym.isNumeric() || sym.isNumericEdited()) {
			if (sym.isUsageNationalOrDBCS() || sym.getSymbolAttr() == ADataSymbolRecord.SYMA_POINTER) {
				field = factory.getByteArrayField(size);  // not in the single-byte charset
			} else {
				field = factory.getStringField(size);
			}
		} else if (sym.isExternalFloatingPoint()) {
			field = factory.getExternalFloatField(p, s, sym.isShowMantissaPlusSign(),
				sym.isShowExponentPlusSign(), sym.isImpliedDecimal());
		} else if (sym.isBinary()) {
			field = (s != 0) ? (Field) factory.getBinaryAsBigDecimalField(p, s, signed)
				: p <= 9 ? (Field) factory.getBinaryAsIntField(p, signed)
				: p <= 18 ? (Field) factory.getBinaryAsLongField(p, signed)
				: factory.getBinaryAsBigIntegerField(p, s, signed);
		} else if (sym.isPackedDecimal()) {
			field = (s != 0) ? (Field) factory.getPackedDecimalAsBigDecimalField(p, s, signed)
				: p <= 9 ? (Field) factory.getPackedDecimalAsIntField(p, signed)
				: p <= 18 ? (Field) factory.getPackedDecimalAsLongField(p, signed)
				: factory.getPackedDecimalAsBigIntegerField(p, s, signed);
		} else if (sym.isExternalDecimal()) {
			int sign = sym.getSignClause();
			boolean trailing = signed && sign != ADataSymbolRecord.SIGN_LEADING && sign != ADataSymbolRecord.SIGN_LEADING_SEP;
			boolean separate = sym.isSignSeparate();
			boolean bwz = sym.isBlankWhenZero();
			field = (s != 0) ? (Field) factory.getExternalDecimalAsBigDecimalField(p, s, signed, trailing, separate, bwz)
				: p <= 9 ? (Field) factory.getExternalDecimalAsIntField(p, signed, trailing, separate, bwz)
				: p <= 18 ? (Field) factory.getExternalDecimalAsLongField(p, signed, trailing, separate, bwz)
				: factory.getExternalDecimalAsBigIntegerField(p, s, signed, trailing, separate, bwz);
		} else {
			field = factory.getByteArrayField(size);  // COMP-1, COMP-2 and other usages: raw bytes
		}
		if (field.getByteLength() != size) {
			throw new IllegalArgumentException("Item " + sym.getSymbolName() + " has size " + size
				+ " but its PICTURE and USAGE give " + field.getByteLength() + " bytes");
		}
		return field;
	}

	/**
	 * Items after an OCCURS DEPENDING ON table (laid out for its maximum) are placed relative to
	 * the table's end, which is known at run time only.
	 */
	protected void setVariableOffsets(List storage) {
		StorageSpec odo = null;
		int odoEnd = 0;
		Iterator i = storage.iterator();
		while (i.hasNext()) {
			StorageSpec spec = (StorageSpec) i.next();
			int offset = spec.getOffset().getOffset();
			if (odo != null && offset >= odoEnd) {
				spec.setOffset(new VariableOffset(offset - odoEnd, odo));
				spec.setVarLoc(true);
			}
			if (spec.isOdo()) {
				int elementLength = (spec instanceof GroupSpec)
					? ((GroupSpec) spec).getSize() : ((FieldSpec) spec).getField().getByteLength();
				odo = spec;
				odoEnd = offset + spec.getOccurs().getMax() * elementLength;
			}
		}
	}

	/**
	 * A declaration line rebuilt from the symbol record, e.g. "05 AMOUNT PIC S9(5)V99 COMP-3."
	 */
	protected String getSourceLine(ADataSymbolRecord sym, ElementSpec spec) {
		StringBuffer sb = new StringBuffer();
		int level = sym.getLevel();
		sb.append(level < 10 ? "0" : "").append(level).append(' ').append(sym.getSymbolName());
		if (spec instanceof StorageSpec) {
			StorageSpec storageSpec = (StorageSpec) spec;
			if (storageSpec.isRedefines()) {
				sb.append(" REDEFINES ").append(storageSpec.getRedefines().getSymbol());
			}
			if (sym.getPictureData().length() > 0) {
				sb.append(" PIC ").append(sym.getPictureData());
			}
			int usage = sym.getUsageClause();
			if (sym.isField() && usage == ADataSymbolRecord.USAGE_BINARY) {
				sb.append(sym.isComp5() ? " COMP-5" : " COMP");
			} else if (sym.isField() && usage == ADataSymbolRecord.USAGE_PACKED) {
				sb.append(" COMP-3");
			}
			Occurs occurs = storageSpec.getOccurs();
			if (occurs instanceof OccursDependingOn) {
				sb.append(" OCCURS ").append(occurs.getMin()).append(" TO ").append(occurs.getMax())
					.append(" DEPENDING ON ").append(((OccursDependingOn) occurs).getOdoObject().getSymbol());
			} else if (occurs != null) {
				sb.append(" OCCURS ").append(occurs.getMax());
			}
		}
		if (sym.getValueClause() != null) {
			sb.append(" VALUE ").append(sym.getValueClause());
		}
		return sb.append('.').toString();
	}
}
