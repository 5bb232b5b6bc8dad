// Stand-in for the target's debug engine (a device, not rebuilt here): a value.
package com.ti.debug.engine;

public interface IValue {
	IDspValue getDspValue();
}
