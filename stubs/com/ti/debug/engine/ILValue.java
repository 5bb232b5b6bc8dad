// Stand-in for the target's debug engine (a device, not rebuilt here): an evaluated expression: its type, value, location and preview text.
package com.ti.debug.engine;

public interface ILValue {
	IType getType();

	boolean hasValue();

	IValue getValue();

	boolean hasLocation();

	ILocation getLocation();

	String getPreview();
}
