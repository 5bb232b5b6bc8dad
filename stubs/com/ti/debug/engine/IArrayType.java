// Stand-in for the target's debug engine (a device, not rebuilt here): an array type.
package com.ti.debug.engine;

public interface IArrayType {
	long getNumElements();
}
