// Stand-in for the target's debug engine (a device, not rebuilt here): a pointer type.
package com.ti.debug.engine;

public interface IPointerType {
	IType getReferentType();
}
