// Stand-in for the target's debug engine (a device, not rebuilt here): a register.
package com.ti.debug.engine;

import java.util.List;

public interface IRegister {
	String getName();

	int getBitLength();

	int getPage();

	boolean isMemoryMapped();

	long getAddress();

	List<IBitField> getBitFields();
}
