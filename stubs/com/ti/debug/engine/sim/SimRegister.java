// Stand-in for the target's debug engine (a device, not rebuilt here): a register of a simulated target,
// which is also the memory object that reads it.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IBitField;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IRegister;

import java.util.ArrayList;
import java.util.List;

public class SimRegister implements IRegister, IDspMemory {
	private final String name;
	private final int bitLength, page;
	private final long address;
	private volatile long value;
	private final List<IBitField> bitFields = new ArrayList<IBitField>();

	/** An address below 0 makes a register that is not memory-mapped. */
	public SimRegister(String name, int bitLength, int page, long address, long value) {
		this.name = name;
		this.bitLength = bitLength;
		this.page = page;
		this.address = address;
		this.value = value;
	}

	public SimRegister field(final String fieldName) {
		bitFields.add(new IBitField() {
			public String getName() { return fieldName; }
		});
		return this;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public void read(IDspValue into) {
		((SimValue) into).set(value);
	}

	public String getName() { return name; }
	public int getBitLength() { return bitLength; }
	public int getPage() { return page; }
	public boolean isMemoryMapped() { return address >= 0; }
	public long getAddress() { return address; }
	public List<IBitField> getBitFields() { return bitFields; }
}
