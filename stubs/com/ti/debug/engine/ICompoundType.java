// Stand-in for the target's debug engine (a device, not rebuilt here): a struct, union or class type.
package com.ti.debug.engine;

public interface ICompoundType {
	int getNumBases();

	IType getBaseType(int index);

	int getNumMembers();

	String getMemberName(int index);
}
