/*
 * Builds an ExprData from a one-variable simulated target and checks the text formatValue gives
 * for each format id. It also checks when the evaluated preview text stands in for the formatted
 * value.
 */
package com.ti.ccstudio.lerm.model;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.lerm.base.IExtFormattedValues;
import com.ti.debug.engine.IDspValue.Type;
import com.ti.debug.engine.sim.SimLValue;
import com.ti.debug.engine.sim.SimTarget;
import com.ti.debug.engine.sim.SimType;
import com.ti.debug.engine.sim.SimValue;

import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.junit.Test;

/** ExprData.formatValue with ValueFormatter, on values of the simulated target. */
public class ValueFormatterTest {
	/**
	 * Evaluates v plus the suffix for the preview format, at stack depth "0". The lvalue's preview
	 * is then in the same format the meta records.
	 */
	private static ExprData data(String type, SimValue value, String previewFormat) throws Exception {
		SimTarget target = new SimTarget("cpu", 1, 0, 0).variable("v", new SimLValue(SimType.scalar(type), value, 0x100, 0));
		ExprMeta meta = new ExprMeta("v", null);
		meta.setFormatId(previewFormat);
		return new ExprData(meta, target.evaluate("v" + ExprMeta.formatIdToExprSuffix(previewFormat), "0"), null);
	}

	private static String format(ExprData data, String formatId) {
		// Only the first element of formatValue's answer is checked.
		return data.formatValue(formatId)[0];
	}

	@Test
	public void formatsIntegersInEveryFormat() throws Exception {
		ExprData d = data("int", new SimValue(Type.INT, -42), IFormattedValues.NATURAL_FORMAT);
		// -42 as a 32-bit int reads as 2^32 - 42 = 4294967254 unsigned, which is 0xFFFFFFD6 in
		// hex.
		assertEquals("0xFFFFFFD6", format(d, IFormattedValues.HEX_FORMAT));
		assertEquals("4294967254", format(d, IFormattedValues.DECIMAL_FORMAT));
		assertEquals("037777777726", format(d, IFormattedValues.OCTAL_FORMAT));
		assertEquals("0b11111111111111111111111111010110", format(d, IFormattedValues.BINARY_FORMAT));
		assertEquals("-42", format(d, IExtFormattedValues.SIGNED_INT_FORMAT));
		// Q15 divides by 2^15: 16384 / 32768 = 0.5.
		assertEquals("0.5", format(data("short", new SimValue(Type.SHORT, 16384), null), "Q15"));
	}

	@Test
	public void formatsFloats() throws Exception {
		ExprData d = data("float", new SimValue(Type.FLOAT, 1.5), IFormattedValues.NATURAL_FORMAT);
		assertEquals("1.500000e+00", format(d, IExtFormattedValues.FLOAT_FORMAT));
		assertEquals("1.5", format(d, IExtFormattedValues.REAL_FORMAT));
		// Hex shows the IEEE single bits of 1.5: exponent 127 and a mantissa of one half give
		// 0x3FC00000.
		assertEquals("0x3FC00000", format(d, IFormattedValues.HEX_FORMAT));
	}

	@Test
	public void reusesThePreviewOnlyForItsFormat() throws Exception {
		ExprData d = data("int", new SimValue(Type.INT, 42), IFormattedValues.HEX_FORMAT);
		// The lowercase 0x2a is the preview text, unlike the formatter's uppercase hex above, so
		// the preview is used for its own format. Decimal is computed instead.
		assertEquals("0x2a", format(d, IFormattedValues.HEX_FORMAT));
		assertEquals("42", format(d, IFormattedValues.DECIMAL_FORMAT));
		// an extended format never shows the preview
		d = data("int", new SimValue(Type.INT, 42), IExtFormattedValues.REAL_FORMAT);
		assertEquals("42.0", format(d, IExtFormattedValues.REAL_FORMAT));
	}

	@Test
	public void structWithoutValueIsNoError() throws Exception {
		SimTarget target = new SimTarget("cpu", 1, 0, 0).variable("s", new SimLValue(SimType.compound("struct S"), null, 0x100, 0));
		ExprData d = new ExprData(new ExprMeta("s", null), target.evaluate("s", "0"), null);
		// With no value the preview is "{...}", and that text is returned for the hex format
		// rather than an error.
		assertEquals("{...}", format(d, IFormattedValues.HEX_FORMAT));
		assertEquals(false, d.isQvalueCapable());
	}
}
