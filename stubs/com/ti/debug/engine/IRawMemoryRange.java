// Stand-in for the target's debug engine (a device, not rebuilt here): a range of target memory.
package com.ti.debug.engine;

public interface IRawMemoryRange {
	Integer getPage();
}
