// Stand-in for the target's debug engine (a device, not rebuilt here): an enum type.
package com.ti.debug.engine;

public interface IEnumType {
	int getNumValues();

	String getEnumName(int index);

	IValue getEnumValue(int index);
}
