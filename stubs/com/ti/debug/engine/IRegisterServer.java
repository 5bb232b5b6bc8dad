// Stand-in for the target's debug engine (a device, not rebuilt here): the target's registers and their groups.
package com.ti.debug.engine;

import java.util.List;

public interface IRegisterServer {
	List<IRegisterGroup> getGroups();

	IRegister findRegisterByName(String name);
}
