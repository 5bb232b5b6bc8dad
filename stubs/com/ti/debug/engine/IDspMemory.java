// Stand-in for the target's debug engine (a device, not rebuilt here): a memory object of the target.
package com.ti.debug.engine;

public interface IDspMemory {
	/** Reads the memory into the value. */
	void read(IDspValue value) throws Exception;
}
