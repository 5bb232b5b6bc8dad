// Stand-in for the target's debug engine (a device, not rebuilt here): a register group of a simulated target.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.IRegisterGroup;

import java.util.ArrayList;
import java.util.List;

public class SimGroup implements IRegisterGroup {
	private final String alias, description;
	int indexInParent;
	private final List<IRegisterGroup> subGroups = new ArrayList<IRegisterGroup>();
	private final List<IRegister> registers = new ArrayList<IRegister>();

	public SimGroup(String alias, String description) {
		this.alias = alias;
		this.description = description;
	}

	public SimGroup add(SimGroup subGroup) {
		subGroup.indexInParent = subGroups.size();
		subGroups.add(subGroup);
		return this;
	}

	public SimGroup add(SimRegister register) {
		registers.add(register);
		return this;
	}

	public int getIndexInParent() { return indexInParent; }
	public String getAlias() { return alias; }
	public String getDescription() { return description; }
	public List<IRegisterGroup> getSubGroups() { return subGroups; }
	public List<IRegister> getRegisters() { return registers; }
}
