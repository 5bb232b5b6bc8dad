/*
 * Drives RegService through the DSF request API against a simulated target of nested register
 * groups, with the target's connect, disconnect, refresh and setAllowed calls in place of engine
 * events. The groups and registers helpers run each request through Requests.get, which answers
 * synchronously on the direct executor, and cast the answers to the concrete context arrays. Later
 * tests change the target's group list, access rules or register values, then check whether the
 * service rebuilds its contexts or hands back the same instances. A second target, built per test
 * by coreRegisters, checks which registers its first group lists as two status registers change.
 */
package com.ti.ccstudio.lerm.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.IDspUser.AccessType;
import com.ti.debug.engine.sim.SimGroup;
import com.ti.debug.engine.sim.SimRegister;
import com.ti.debug.engine.sim.SimTarget;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IBitFieldDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMContext;
import org.junit.Test;

/** RegService on a simulated target, as the host and the engine's events call it. */
public class RegServiceTest {
	/**
	 * Not final because coreRegisters replaces it. JUnit makes a new instance per test, so each
	 * test starts from this tree: Core (PC, SR with fields C, Z and N, sub-groups Sub and Other)
	 * and Periph (TCR with field EN).
	 */
	private SimTarget target = new SimTarget("cpu", 28, 0, 0)
			.add(new SimGroup("Core", "").add(new SimRegister("PC", 32, 0, -1, 0)).add(new SimRegister("SR", 16, 0, -1, 0).field("C").field("Z").field("N"))
					.add(new SimGroup("Sub", "").add(new SimRegister("X", 32, 0, -1, 0))).add(new SimGroup("Other", "")))
			.add(new SimGroup("Periph", "").add(new SimRegister("TCR", 32, 1, 0x0C00, 0).field("EN")));
	/**
	 * The target is passed as both task and user, so one object supplies the register groups and
	 * the access rules the service consults.
	 */
	private ThreadDMContext thread = new ThreadDMContext("s", target, target);
	private final RegService service = new RegService(Requests.DIRECT);

	private RegGroupContext[] groups(IDMContext ctx, int start, int end) throws Exception {
		// Ranges are start inclusive and end exclusive. On the two top groups, (1, 2) yields only
		// Periph.
		IRegisterGroupDMContext[] ans = Requests.get(rm -> service.getRegisterGroups(ctx, start, end, rm));
		// The cast succeeds only if the service builds the array as RegGroupContext[]. A plain
		// IRegisterGroupDMContext[] would throw ClassCastException here.
		return (RegGroupContext[]) ans;
	}

	private RegContext[] registers(IDMContext ctx) throws Exception {
		// Asks for the count first so the range that follows covers every register of the group.
		int count = Requests.get(rm -> service.getRegistersCount(ctx, rm));
		IRegisterDMContext[] ans = Requests.get(rm -> service.getRegisters(ctx, 0, count, rm));
		return (RegContext[]) ans;
	}

	private static String[] names(IRegContextExt[] ctxs) {
		String[] ans = new String[ctxs.length];
		for (int i = 0; i < ctxs.length; i++)
			ans[i] = ctxs[i].getName();
		return ans;
	}

	@Test
	public void countsAndRanges() throws Exception {
		// Counts only child groups: the thread has Core and Periph, and Core has Sub and Other.
		// Registers are not counted.
		assertEquals(2, (int) Requests.<Integer>get(rm -> service.getRegisterGroupsCount(thread, rm)));
		assertArrayEquals(new String[] { "Periph" }, names(groups(thread, 1, 2)));
		RegGroupContext core = groups(thread, 0, 2)[0];
		assertEquals(2, (int) Requests.<Integer>get(rm -> service.getRegisterGroupsCount(core, rm)));
		assertArrayEquals(new String[] { "Other" }, names(groups(core, 1, 2)));
		// Register indexes run over the group's own registers, PC then SR, so index 1 is SR. X
		// belongs to Sub and is not in this range.
		IRegisterDMContext[] sr = Requests.get(rm -> service.getRegisters(core, 1, 2, rm));
		assertArrayEquals(new String[] { "SR" }, names((RegContext[]) sr));
		assertEquals(3, (int) Requests.<Integer>get(rm -> service.getBitFieldsCount(sr[0], rm)));
		// SR has fields C, Z and N, so the range 1 to 3 gives Z and N.
		IBitFieldDMContext[] fields = Requests.get(rm -> service.getBitFields(sr[0], 1, 3, rm));
		assertEquals("Z", ((RegContext.BitFieldContext) fields[0]).getName());
		assertEquals(2, fields.length);
		// Requests.get turns a failed monitor status into an Exception, which lets this catch see
		// the rejected range.
		try {
			groups(thread, 2, 3);
			fail("a start past the count was served");
		} catch (Exception expected) {
		}
	}

	@Test
	public void watchExpressionsAreFoundBack() throws Exception {
		RegGroupContext sub = groups(groups(thread, 0, 2)[0], 0, 1)[0];
		RegContext sr = registers(groups(thread, 0, 2)[0])[1];
		// The thread context yields no entry, so three contexts give two expressions. Each
		// expression is the path of group and register aliases from the top.
		String[] exported = (String[]) service.exportData("watch", new IDMContext[] { sub, sr, thread }, null);
		assertArrayEquals(new String[] { "GRP( Core ).GRP( Sub )", "GRP( Core ).REG( SR )" }, exported);
		// The lookup returns the very context instances already handed out, not equal copies. A
		// path with an unknown alias gives null.
		assertSame(sub, service.findWatchExpression(thread, exported[0]));
		assertSame(sr, service.findWatchExpression(thread, exported[1]));
		assertNull(service.findWatchExpression(thread, "GRP( Core ).GRP( None )"));
	}

	@Test
	public void memoryMappedRegisterTellsItsAddress() throws Exception {
		RegContext tcr = registers(groups(thread, 1, 2)[0])[0];
		String[] titles = new String[1];
		int[] address = new int[2];
		// Asking through a bit field of TCR reports its register: the name goes into titles[0],
		// and address receives 0x0C00 and 1.
		service.getAddress((IBitFieldDMContext) tcr.getBitFields(0, 1)[0], titles, address);
		assertEquals("TCR", titles[0]);
		assertArrayEquals(new int[] { 0x0C00, 1 }, address);
		// Cleared so the next assertion proves that the call on PC leaves titles untouched. The
		// address array is not reset and is not checked again.
		titles[0] = null;
		service.getAddress(registers(groups(thread, 0, 1)[0])[0], titles, address);
		assertNull(titles[0]);
	}

	@Test
	public void disconnectRebuildsFromTheNewGroupList() throws Exception {
		// Fetching first makes the service hold the old two groups, so the next steps test that
		// disconnect drops them.
		groups(thread, 0, 2);
		target.getGroups().clear();
		target.add(new SimGroup("Only", ""));
		target.disconnect();
		assertEquals(1, (int) Requests.<Integer>get(rm -> service.getRegisterGroupsCount(thread, rm)));
		assertArrayEquals(new String[] { "Only" }, names(groups(thread, 0, 1)));
		target.getGroups().clear();
		target.disconnect();
		// With no groups left, the empty range (0, 0) answers an empty array rather than failing.
		assertEquals(0, groups(thread, 0, 0).length);
	}

	@Test
	public void refreshAndFlushKeepContexts() throws Exception {
		RegGroupContext core = groups(thread, 0, 2)[0];
		RegContext pc = registers(core)[0];
		target.refresh("halted");
		// A null context is also accepted by flushCache.
		service.flushCache(thread);
		service.flushCache(null);
		target.connect();
		// After a refresh, both flushes and a connect, the same group and register instances come
		// back.
		assertSame(core, groups(thread, 0, 2)[0]);
		assertSame(pc, registers(core)[0]);
		assertEquals("PC", pc.getName());
	}

	@Test
	public void cacheFollowsAllowedAccessesUntilShutdown() throws Exception {
		RegGroupContext core = groups(thread, 0, 2)[0];
		// The cache is taken from the group context so it can still be queried after the service
		// shuts down.
		RegServerCache cache = core.getServerData();
		target.setAllowed(AccessType.ACCESS_TYPE_MEMORY_WRITE, false);
		// Only the disallowed access type turns false; reads remain allowed.
		assertFalse(cache.allowTargetAccess(AccessType.ACCESS_TYPE_MEMORY_WRITE));
		assertTrue(cache.allowTargetAccess(AccessType.ACCESS_TYPE_MEMORY_READ));

		// After shutdown the cache stops following the target. The allowed write and the
		// disconnect below change neither its access answer nor its groups.
		service.shutdown(new RequestMonitor(Requests.DIRECT, null));
		target.setAllowed(AccessType.ACCESS_TYPE_MEMORY_WRITE, true);
		target.disconnect();
		assertFalse(cache.allowTargetAccess(AccessType.ACCESS_TYPE_MEMORY_WRITE));
		assertSame(core, cache.getGroups()[0]);
	}

	// Core Registers on family 470, subfamily 83

	private final SimRegister config = new SimRegister("REG_SYSTEM_TARGET_CONFIG", 32, 0, -1, 1L << 28);
	/**
	 * Both registers start with bit 28 set, the state in which Core Registers lists the A64
	 * registers.
	 */
	private final SimRegister status = new SimRegister("REG_SYSTEM_TARGET_STATUS", 32, 0, -1, 1L << 28);

	/**
	 * Rebuilds target and thread so the service reads a family 470 target with the given
	 * subfamily. Returns its first group, Core Registers.
	 */
	private RegGroupContext coreRegisters(int subfamily) throws Exception {
		target = new SimTarget("cortex", 470, subfamily, 0)
				.add(new SimGroup("Core Registers", "").add(new SimRegister("CPSR", 32, 0, -1, 0)))
				.add(new SimGroup("A32 Core Registers", "").add(new SimRegister("R0", 32, 0, -1, 0)).add(new SimRegister("R1", 32, 0, -1, 0)))
				.add(new SimGroup("A64 Core Registers", "").add(new SimRegister("X0", 64, 0, -1, 0)).add(new SimRegister("X1", 64, 0, -1, 0)))
				.add(new SimGroup("System", "").add(config).add(status));
		thread = new ThreadDMContext("s", target, target);
		return groups(thread, 0, 4)[0];
	}

	@Test
	public void coreRegistersFollowTheExecutionState() throws Exception {
		RegGroupContext core = coreRegisters(83);
		// With bit 28 set in both config and status, CPSR is followed by X0 and X1 from the A64
		// group. Index 2 of the range lands on X1, so ranges run over this merged list.
		assertArrayEquals(new String[] { "CPSR", "X0", "X1" }, names(registers(core)));
		IRegisterDMContext[] linked = Requests.get(rm -> service.getRegisters(core, 2, 3, rm));
		assertEquals("X1", ((RegContext) linked[0]).getName());

		// Clearing status bit 28 and refreshing switches the linked registers to the A32 set, R0
		// and R1.
		status.setValue(0);
		target.refresh("state changed");
		assertArrayEquals(new String[] { "CPSR", "R0", "R1" }, names(registers(core)));

		// While register reads are disallowed, the refresh keeps the last set, even though status
		// has bit 28 again.
		target.setAllowed(AccessType.ACCESS_TYPE_REGISTER_READ, false);
		status.setValue(1L << 28);
		target.refresh("state changed");
		assertArrayEquals(new String[] { "CPSR", "R0", "R1" }, names(registers(core)));

		target.setAllowed(AccessType.ACCESS_TYPE_REGISTER_READ, true);
		target.refresh("reads allowed");
		assertArrayEquals(new String[] { "CPSR", "X0", "X1" }, names(registers(core)));
		// Clearing bit 28 in config alone switches back to A32, so the A64 set needs the bit in
		// both registers.
		config.setValue(0);
		target.refresh("state changed");
		assertArrayEquals(new String[] { "CPSR", "R0", "R1" }, names(registers(core)));
	}

	@Test
	public void otherTargetsLinkNothing() throws Exception {
		// Subfamily 84 with the same groups lists only CPSR. In these two tests, the linking
		// appears only for subfamily 83.
		assertArrayEquals(new String[] { "CPSR" }, names(registers(coreRegisters(84))));
	}
}
