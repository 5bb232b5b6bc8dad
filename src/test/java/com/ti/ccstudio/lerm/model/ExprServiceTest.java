/*
 * Exercises ExprService on a simulated target through Requests.get, as a host would. JUnit makes a
 * new instance per test, so each test has its own target, thread context and service. The helpers
 * chain requests: children resolves a context before listing its sub-expressions, because
 * getSubExpressions reads the data that resolution stores, and names resolves each child to read
 * its name.
 */
package com.ti.ccstudio.lerm.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IExprFmtDataDMContext;
import com.ti.ccstudio.lerm.base.IExtFormattedValues;
import com.ti.debug.engine.IDspValue.Type;
import com.ti.debug.engine.sim.SimLValue;
import com.ti.debug.engine.sim.SimTarget;
import com.ti.debug.engine.sim.SimType;
import com.ti.debug.engine.sim.SimValue;

import java.util.HashMap;

import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMData;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.junit.Test;

/** ExprService on a simulated target, as the host calls it. */
public class ExprServiceTest {
	private final SimType intType = SimType.scalar("int"), charType = SimType.scalar("char");
	private final SimTarget target = new SimTarget("C6x", 6, 0, 0);
	private final ThreadDMContext thread = new ThreadDMContext("s", target, target);
	/**
	 * The service is built on Requests.DIRECT, the executor its internal monitors run on.
	 */
	private final ExprService service = new ExprService(Requests.DIRECT);

	private SimLValue scalar(SimType type, Type dsp, long value, long address) {
		return new SimLValue(type, new SimValue(dsp, value), address, 0);
	}

	private IExpressionDMData resolve(IExpressionDMContext ctx) throws Exception {
		return Requests.get(rm -> service.resolveExpressionData(ctx, "0", rm));
	}

	private String value(IExpressionDMContext ctx) throws Exception {
		return service.fillFmtValue(resolve(ctx)).getFormattedValue();
	}

	private IExpressionDMContext[] children(IExpressionDMContext ctx) throws Exception {
		// Without this step getSubExpressions would find no data and fail.
		resolve(ctx);
		return Requests.get(rm -> service.getSubExpressions(ctx, rm));
	}

	private String[] names(IExpressionDMContext[] ctxs) throws Exception {
		String[] ans = new String[ctxs.length];
		for (int i = 0; i < ctxs.length; i++)
			ans[i] = resolve(ctxs[i]).getName();
		return ans;
	}

	@Test
	public void structListsBaseMembersFirst() throws Exception {
		// Derived extends Base, so the base member b comes before d; a member's expression wraps
		// its parent, as in "(obj).d".
		SimType base = SimType.compound("class Base").member("b");
		SimType derived = SimType.compound("class Derived", base).member("d");
		target.variable("obj", new SimLValue(derived, null, 0x100, 0)
				.member("b", scalar(intType, Type.INT, 1, 0x100)).member("d", scalar(intType, Type.INT, 2, 0x104)));
		IExpressionDMContext[] members = children(service.createExpression(thread, "obj"));
		assertArrayEquals(new String[] { "b", "d" }, names(members));
		assertEquals("2", value(members[1]));
		assertEquals("(obj).d", members[1].getExpression());
	}

	@Test
	public void largeArrayIsBinned() throws Exception {
		// 250 items are split into bins of 100: [0 ... 99], [100 ... 199] and the short [200 ...
		// 249]. The array's child count is 3, the bins. The second bin holds 100 items, the first
		// named [100], whose value is 100 * 2 = 200.
		SimLValue arr = new SimLValue(SimType.array(intType, 250), null, 0x1000, 0);
		for (int i = 0; i < 250; i++)
			arr.item(scalar(intType, Type.INT, i * 2, 0x1000 + 4 * i));
		target.variable("arr", arr);
		IExpressionDMContext ctx = service.createExpression(thread, "arr");
		IExpressionDMContext[] bins = children(ctx);
		assertArrayEquals(new String[] { "[0 ... 99]", "[100 ... 199]", "[200 ... 249]" }, names(bins));
		assertEquals(3, service.fillSubExpressionCount(resolve(ctx)));
		IExpressionDMContext[] items = children(bins[1]);
		assertEquals(100, items.length);
		assertEquals("[100]", resolve(items[0]).getName());
		assertEquals("200", value(items[0]));
	}

	@Test
	public void pointersShowStringsDereferenceAndCast() throws Exception {
		// The pointed-to chars are 'h', 'i', '\0', 'x'; the preview stops at '\0' and shows "hi".
		// The dereference *(p) is 'h', shown as its code 104.
		SimLValue p = scalar(SimType.pointer(charType), Type.POINTER, 0x2000, 0x300);
		for (char c : "hi\0x".toCharArray())
			p.item(scalar(charType, Type.CHAR, c, -1));
		target.variable("p", p);
		IExpressionDMContext ctx = service.createExpression(thread, "p");
		assertEquals("0x00002000 \"hi\"", value(ctx));
		IExpressionDMContext[] deref = children(ctx);
		assertArrayEquals(new String[] { "*(p)" }, names(deref));
		assertEquals("104", value(deref[0]));

		// The cast lists items 1 and 2; item [1] is 'i', code 105.
		IExpressionDMContext cast = service.createCastedExpression(ctx, new IExpressions2.CastInfo(1, 2));
		IExpressionDMContext[] items = children(cast);
		assertArrayEquals(new String[] { "[1]", "[2]" }, names(items));
		assertEquals("105", value(items[0]));
	}

	@Test
	public void enumShowsItsEnumerator() throws Exception {
		SimType mode = SimType.enumeration("enum Mode").enumerator("IDLE", 0).enumerator("RUN", 1);
		// The value 1 shows as its enumerator RUN; the enumerations map goes back from name to
		// value, and the editor choices keep the declared order.
		target.variable("m", scalar(mode, Type.INT, 1, 0x10));
		IExpressionDMContext ctx = service.createExpression(thread, "m");
		assertEquals("RUN", value(ctx));
		assertEquals(Integer.valueOf(1), resolve(ctx).getEnumerations().get("RUN"));
		assertArrayEquals(new Object[] { "IDLE", "RUN" }, ((IExprFmtDataDMContext) ctx).getEditorChoiceContent());
	}

	@Test
	public void unknownNameShowsTheEngineMessage() throws Exception {
		// "nothing" is not defined on the target, so the engine's message becomes the value, the
		// error flag is set and the type name is Unknown.
		IExpressionDMContext ctx = service.createExpression(thread, "nothing");
		IExtFormattedValues.MyFormattedValueDMData v = service.fillFmtValue(resolve(ctx));
		assertEquals("cannot evaluate \"nothing\"", v.getFormattedValue());
		assertTrue(v.hasError());
		assertEquals("Unknown", resolve(ctx).getTypeName());
	}

	@Test
	public void variableHasAddressAndPage() throws Exception {
		// Page 1 is kept apart from the address; the int's size is 4, and the location is the
		// address as eight hex digits.
		target.variable("x", new SimLValue(intType, new SimValue(Type.INT, 7), 0x1234, 1));
		ExprAddress a = (ExprAddress) service.fillAddress(resolve(service.createExpression(thread, "x")));
		assertEquals(0x1234, a.getAddress().getValue().intValue());
		assertEquals(Integer.valueOf(1), a.getPage());
		assertEquals(4, a.getSize());
		assertEquals("0x00001234", a.getLocation());
	}

	@Test
	public void formatComesFromContributorElseProcessorDefault() throws Exception {
		// 255 shows as 0xff through the default for the processor name "C6x", then as 0377 once
		// the contributor asks octal for "x". "y" holds the same value, but the contributor
		// answers null for it, so it falls back to hex.
		target.variable("x", scalar(intType, Type.INT, 255, 0x10));
		HashMap<String, String> defaults = new HashMap<String, String>();
		defaults.put("C6x", IFormattedValues.HEX_FORMAT);
		service.setDefaultFormatDetails(defaults);
		assertEquals("0xff", value(service.createExpression(thread, "x")));

		service.addFormatContributor((dmc, rm) -> {
			rm.setData(((IExpressionDMContext) dmc).getExpression().equals("x") ? IFormattedValues.OCTAL_FORMAT : null);
			rm.done();
		});
		assertEquals("0377", value(service.createExpression(thread, "x")));
		target.variable("y", scalar(intType, Type.INT, 255, 0x10));
		assertEquals("0xff", value(service.createExpression(thread, "y")));
	}

	@Test
	public void contextTellsFactsOfItsData() throws Exception {
		SimType point = SimType.compound("struct P").member("f");
		// The float member f is a float kind of 32 bits and so not Q-capable. The struct has no
		// bit size (-1) and, being top-level, no parent expression, while f's parent expression is
		// the very context pt.
		target.variable("pt", new SimLValue(point, null, 0x10, 0).member("f", new SimLValue(SimType.scalar("float"), new SimValue(Type.FLOAT, 2.5), 0x10, 0)));
		IExpressionDMContext pt = service.createExpression(thread, "pt");
		IExprFmtDataDMContext f = (IExprFmtDataDMContext) children(pt)[0];
		IExpressionDMData data = resolve(f);
		assertTrue(f.isFloatKind());
		assertFalse(f.isQvalueCapable());
		assertEquals(32, f.getBitSizeOf());
		assertEquals(-1, ((IExprFmtDataDMContext) pt).getBitSizeOf());
		assertSame(pt, f.getParentExpressionDMContext());
		assertNull(((IExprFmtDataDMContext) pt).getParentExpressionDMContext());
		assertSame(f, f.getAdapter(IExprFmtDataDMContext.class));
		assertEquals(IExpressionDMData.BasicType.basic, data.getBasicType());
		assertEquals(IExpressionDMData.BasicType.composite, resolve(pt).getBasicType());
		assertEquals("TYPEID_FLOAT", data.getTypeId());
		assertEquals("float", data.getTypeName());
	}

	@Test
	public void otherContextFailsTheRequest() {
		try {
			// A null context fails the request with the "Not an expression context" status.
			Requests.<IExpressionDMData>get(rm -> service.resolveExpressionData(null, "0", rm));
			throw new AssertionError("resolved a context that is no expression context");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("Not an expression context"));
		}
	}
}
