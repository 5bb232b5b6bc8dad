// Stand-in for the target's debug engine (a device, not rebuilt here): a function type.
package com.ti.debug.engine;

public interface IFunctionType {
	String getString();
}
