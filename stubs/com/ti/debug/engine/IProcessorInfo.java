// Stand-in for the target's debug engine (a device, not rebuilt here): what the processor is.
package com.ti.debug.engine;

public interface IProcessorInfo {
	int getTargetFamilyID();

	int getTargetSubFamilyID();

	int getTargetType();

	String getProcessorName();
}
