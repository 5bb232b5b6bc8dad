// Stand-in for the target's debug engine (a device, not rebuilt here): a reference type.
package com.ti.debug.engine;

public interface IReferenceType {
	IType getReferentType();
}
