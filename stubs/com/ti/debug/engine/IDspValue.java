// Stand-in for the target's debug engine (a device, not rebuilt here): a value of one of the processor's data types.
package com.ti.debug.engine;

public interface IDspValue {
	enum Type { CHAR, UCHAR, SHORT, USHORT, INT, UINT, LONG, ULONG, LONGLONG, ULONGLONG, FLOAT, IEEE_FLOAT, DOUBLE, IEEE_DOUBLE, LDOUBLE, POINTER }

	Type getEnumType();

	int bitSizeOf();

	long toLong();

	long toUnsignedInt();

	double toDouble();

	boolean equal(IDspValue other);

	String toStringCStyleHex();

	/** The unsigned type that best holds bitLength bits on the given page. */
	Type bestMatchedUDataTypeType(int bitLength, short page);
}
