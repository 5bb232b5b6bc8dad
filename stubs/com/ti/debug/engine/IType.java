// Stand-in for the target's debug engine (a device, not rebuilt here): a type of the program.
package com.ti.debug.engine;

public interface IType {
	String getString();

	boolean isReference();

	boolean isPointer();

	boolean isCompound();

	boolean isArray();

	boolean isEnum();

	boolean isFunction();

	IReferenceType getReferenceType();

	IPointerType getPointerType();

	ICompoundType getCompoundType();

	IArrayType getArrayType();

	IEnumType getEnumType();

	IFunctionType getFunctionType();
}
