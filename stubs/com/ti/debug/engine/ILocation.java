// Stand-in for the target's debug engine (a device, not rebuilt here): where a value lies.
package com.ti.debug.engine;

public interface ILocation {
	IValue getAddress();

	String getAddressString();

	boolean hasRawMemoryRange();

	IRawMemoryRange getRawMemoryRange();
}
