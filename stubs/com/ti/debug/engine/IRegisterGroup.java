// Stand-in for the target's debug engine (a device, not rebuilt here): a group of registers and sub-groups.
package com.ti.debug.engine;

import java.util.List;

public interface IRegisterGroup {
	int getIndexInParent();

	String getAlias();

	String getDescription();

	List<IRegisterGroup> getSubGroups();

	List<IRegister> getRegisters();
}
