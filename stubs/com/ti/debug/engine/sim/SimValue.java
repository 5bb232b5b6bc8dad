// Stand-in for the target's debug engine (a device, not rebuilt here): a value of a simulated target.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IValue;

/** An integer of the type's size (kept as its low bits) or a floating point number. */
public class SimValue implements IDspValue, IValue {
	private final Type type;
	private final int bits;
	private long raw;
	private double real;

	public SimValue(Type type, long value) {
		this.type = type;
		String name = type.name();
		bits = name.contains("CHAR") ? 8 : name.contains("SHORT") ? 16
				: name.contains("LONGLONG") || name.contains("DOUBLE") ? 64 : 32;
		set(value);
	}

	public SimValue(Type type, double value) {
		this(type, (long) value);
		real = value;
	}

	/** Sets the value, as a read of the target's memory does. */
	void set(long value) {
		raw = value;
		real = value;
	}

	private boolean isFloat() {
		return type.name().contains("FLOAT") || type.name().contains("DOUBLE");
	}

	private long unsigned() {
		return bits == 64 ? raw : raw & ((1L << bits) - 1);
	}

	public Type getEnumType() {
		return type;
	}

	public int bitSizeOf() {
		return bits;
	}

	public long toLong() {
		if (isFloat())
			return (long) real;
		boolean signed = !type.name().startsWith("U") && type != Type.POINTER;
		return signed ? raw << (64 - bits) >> (64 - bits) : unsigned();
	}

	public long toUnsignedInt() {
		return raw & 0xFFFFFFFFL;
	}

	public double toDouble() {
		return isFloat() ? real : toLong();
	}

	public boolean equal(IDspValue other) {
		return other != null && toDouble() == other.toDouble();
	}

	public String toStringCStyleHex() {
		return "0x" + Long.toHexString(unsigned());
	}

	public Type bestMatchedUDataTypeType(int bitLength, short page) {
		return bitLength <= 8 ? Type.UCHAR : bitLength <= 16 ? Type.USHORT : bitLength <= 32 ? Type.UINT : Type.ULONGLONG;
	}

	public IDspValue getDspValue() {
		return this;
	}

	/** The engine's preview text, in the format of an expression suffix ("x", "d", "o", "b" or none). */
	String preview(String format) {
		switch (format) {
		case "x":
			return "0x" + Long.toHexString(unsigned());
		case "o":
			return "0" + Long.toOctalString(unsigned());
		case "b":
			return "0b" + Long.toBinaryString(unsigned());
		default:
			return isFloat() ? Double.toString(real) : Long.toString(toLong());
		}
	}
}
