// Stand-in for the target's debug engine (a device, not rebuilt here): a bit field of a register.
package com.ti.debug.engine;

public interface IBitField {
	String getName();
}
