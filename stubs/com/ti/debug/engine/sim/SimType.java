// Stand-in for the target's debug engine (a device, not rebuilt here): a type of a simulated target's program.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IArrayType;
import com.ti.debug.engine.ICompoundType;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IEnumType;
import com.ti.debug.engine.IFunctionType;
import com.ti.debug.engine.IPointerType;
import com.ti.debug.engine.IReferenceType;
import com.ti.debug.engine.IType;
import com.ti.debug.engine.IValue;

import java.util.ArrayList;
import java.util.List;

/** One class for every kind of type; the kind tells which of its views answer. */
public class SimType implements IType, IReferenceType, IPointerType, IArrayType, ICompoundType, IEnumType, IFunctionType {
	private enum Kind { SCALAR, POINTER, REFERENCE, ARRAY, COMPOUND, ENUM, FUNCTION }

	private final Kind kind;
	private final String name;
	private final SimType referent;
	private final long count;
	private final List<IType> bases = new ArrayList<IType>();
	private final List<String> names = new ArrayList<String>();
	private final List<IValue> values = new ArrayList<IValue>();

	private SimType(Kind kind, String name, SimType referent, long count) {
		this.kind = kind;
		this.name = name;
		this.referent = referent;
		this.count = count;
	}

	public static SimType scalar(String name) {
		return new SimType(Kind.SCALAR, name, null, 0);
	}

	public static SimType pointer(SimType to) {
		return new SimType(Kind.POINTER, to.name + " *", to, 0);
	}

	public static SimType reference(SimType to) {
		return new SimType(Kind.REFERENCE, to.name + " &", to, 0);
	}

	public static SimType array(SimType of, long count) {
		return new SimType(Kind.ARRAY, of.name + "[" + count + "]", of, count);
	}

	public static SimType function(String signature) {
		return new SimType(Kind.FUNCTION, signature, null, 0);
	}

	/** A struct or class with the given base classes; members are added with member(). */
	public static SimType compound(String name, SimType... bases) {
		SimType t = new SimType(Kind.COMPOUND, name, null, 0);
		for (SimType base : bases)
			t.bases.add(base);
		return t;
	}

	/** An enum; its enumerators are added with enumerator(). */
	public static SimType enumeration(String name) {
		return new SimType(Kind.ENUM, name, null, 0);
	}

	public SimType member(String memberName) {
		names.add(memberName);
		return this;
	}

	public SimType enumerator(String enumName, long value) {
		names.add(enumName);
		values.add(new SimValue(IDspValue.Type.INT, value));
		return this;
	}

	public String getString() { return name; }
	public boolean isReference() { return kind == Kind.REFERENCE; }
	public boolean isPointer() { return kind == Kind.POINTER; }
	public boolean isCompound() { return kind == Kind.COMPOUND; }
	public boolean isArray() { return kind == Kind.ARRAY; }
	public boolean isEnum() { return kind == Kind.ENUM; }
	public boolean isFunction() { return kind == Kind.FUNCTION; }
	public IReferenceType getReferenceType() { return this; }
	public IPointerType getPointerType() { return this; }
	public ICompoundType getCompoundType() { return this; }
	public IArrayType getArrayType() { return this; }
	public IEnumType getEnumType() { return this; }
	public IFunctionType getFunctionType() { return this; }
	public IType getReferentType() { return referent; }
	public long getNumElements() { return count; }
	public int getNumBases() { return bases.size(); }
	public IType getBaseType(int index) { return bases.get(index); }
	public int getNumMembers() { return names.size(); }
	public String getMemberName(int index) { return names.get(index); }
	public int getNumValues() { return values.size(); }
	public String getEnumName(int index) { return names.get(index); }
	public IValue getEnumValue(int index) { return values.get(index); }
}
