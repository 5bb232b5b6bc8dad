// Stand-in for the target's debug engine (a device, not rebuilt here): access to target memory.
package com.ti.debug.engine;

public interface IMemoryAccess {
	IDspMemory createDspMemory(IRegister register);
}
