// Stand-in for the target's debug engine (a device, not rebuilt here): a variable of a simulated target.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.IType;
import com.ti.debug.engine.IValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A typed value at an address and page (an address below 0 has no location), with its members by
 * name and its items by index: an array's elements, or what a pointer points to.
 */
public class SimLValue implements ILValue, IValue, ILocation, IRawMemoryRange {
	private final SimType type;
	private final SimValue value;
	private final long address;
	private final Integer page;
	private final Map<String, SimLValue> members;
	private final List<SimLValue> items;
	private final String format;

	/** The value is null for a struct, class or array. */
	public SimLValue(SimType type, SimValue value, long address, int page) {
		this.type = type;
		this.value = value;
		this.address = address;
		this.page = page;
		members = new HashMap<String, SimLValue>();
		items = new ArrayList<SimLValue>();
		format = "";
	}

	private SimLValue(SimLValue of, String format) {
		type = of.type;
		value = of.value;
		address = of.address;
		page = of.page;
		members = of.members;
		items = of.items;
		this.format = format;
	}

	public SimLValue member(String name, SimLValue member) {
		members.put(name, member);
		return this;
	}

	public SimLValue item(SimLValue item) {
		items.add(item);
		return this;
	}

	SimLValue member(String name) {
		return members.get(name);
	}

	SimLValue item(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	/** The same variable, previewed in the format of an expression suffix. */
	SimLValue formatted(String suffix) {
		return new SimLValue(this, suffix);
	}

	public IType getType() { return type; }
	public boolean hasValue() { return value != null; }
	public IValue getValue() { return this; }
	public IDspValue getDspValue() { return value; }
	public boolean hasLocation() { return address >= 0; }
	public ILocation getLocation() { return this; }
	public String getPreview() { return value == null ? "{...}" : value.preview(format); }
	public IValue getAddress() { return new SimValue(IDspValue.Type.POINTER, address); }
	public String getAddressString() { return String.format("0x%08X", address); }
	public boolean hasRawMemoryRange() { return true; }
	public IRawMemoryRange getRawMemoryRange() { return this; }
	public Integer getPage() { return page; }
}
