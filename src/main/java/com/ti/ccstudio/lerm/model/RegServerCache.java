/*
 * Caches the register group tree of one thread and keeps it in step with target events. Top groups
 * are read from the register server on the first getGroups call and wrapped as group contexts, and
 * the same call finds the core register groups and links the matching one into the core group.
 * Listeners added in the constructor and removed by shutdown schedule cleanups on the register
 * service's executor: a refresh clears only data and re-links the core registers, a connect clears
 * data, and a disconnect drops the whole tree. Access permissions are kept in a flag array that is
 * refreshed on access-change events.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.IProcessorInfo;
import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.IRegisterGroup;
import com.ti.debug.engine.IRegisterServer;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("restriction")
class RegServerCache {
	/**
	 * The work is posted to the service executor rather than done in the event callback, and a
	 * failed submit is ignored.
	 */
	class RefreshListener implements IObjectEventListener<IRefreshEventData> {

		public void onEvent(final IRefreshEventData data) {
			if (threadctx == null)
				return;
			try {
				regService.getExecutor().execute(new Runnable() {

					public void run() {
						if (CCSDebugPlugin.PERFORMANCE_TRACE)
							System.out
							.println("RefreshListener cleanup dataonly true for reason "
									+ data.getReasonForRefresh());
						// Only data is cleared, so the contexts survive the refresh and the core
						// link can then be evaluated again.
						cleanup(true);
						// the core may have changed its execution state
						try {
							linkCoreRegisters();
						} catch (Exception ex) {
						}
					}

				});
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * Stays empty until the first getGroups; an empty array means not loaded, and a full cleanup
	 * resets it so the next call reloads from the server.
	 */
	private RegGroupContext[] topGroups = new RegGroupContext[0];
	private ThreadDMContext threadctx;
	private RegService regService;

	// target population stuff

	private boolean[] targetaccess = new boolean[5];
	private ISimpleEventListener accessibleListener = new AccessibleListener();
	private ISimpleEventListener onConnectedListener = new ConnStateListener(true);
	private ISimpleEventListener onDisconnectedListener = new ConnStateListener(false);
	private IObjectEventListener<IRefreshEventData> refreshListener = new RefreshListener();
	/**
	 * A value of -1 means not yet fetched; getGroupsCount fills it and a full cleanup resets it.
	 */
	private int topGroupsCountFromServer = -1;

	class AccessibleListener implements ISimpleEventListener {

		public void onEvent() {
			updateTargetAccess();
		}

	}

	/**
	 * There is one instance for connect and one for disconnect. The flag is passed as dataonly, so
	 * a connect keeps the tree while a disconnect discards it.
	 */
	class ConnStateListener implements ISimpleEventListener {
		boolean forConnectEvent;

		ConnStateListener(boolean forConnect) {
			forConnectEvent = forConnect;
		}

		public void onEvent() {
			if (threadctx == null)
				return;
			try {
				regService.getExecutor().execute(new Runnable() {

					public void run() {
						cleanup(forConnectEvent);
					}

				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Listeners are registered only on a connection and user that exist at construction, and the
	 * access flags are then loaded once.
	 */
	RegServerCache(ThreadDMContext ctx, RegService regService) {
		this.threadctx = ctx;
		this.regService = regService;
		IDspTask task = threadctx.getTask();
		if (task != null) {
			ITargetConnection conn = task.getTargetConnection();
			if (conn != null) {
				conn.onConnected().addISimpleEventListener(onConnectedListener);
				conn.onDisconnected().addISimpleEventListener(
						onDisconnectedListener);
			}
		}
		IDspUser user = ctx.getUser();
		if (user != null) {
			user.onRefreshWithReason().addIObjectEventListener(refreshListener);
			user.onAllowedUserAccessesChanged().addISimpleEventListener(
					accessibleListener);
		}
		updateTargetAccess();
	}

	/**
	 * Removes the same listener instances added in the constructor; each half catches its own
	 * failures so the second still runs if the first throws.
	 */
	void shutdown() {
		try {
			IDspTask task = threadctx.getTask();
			if (task != null) {
				ITargetConnection conn = task.getTargetConnection();
				if (conn != null) {
					conn.onConnected().removeISimpleEventListener(
							onConnectedListener);
					conn.onDisconnected().removeISimpleEventListener(
							onDisconnectedListener);
				}
			}
		} catch (Exception e) {
		}
		try {
			IDspUser user = threadctx.getUser();
			if (user != null) {
				user.onRefreshWithReason()
				.removeIObjectEventListener(refreshListener);
				user
				.onAllowedUserAccessesChanged()
				.removeISimpleEventListener(accessibleListener);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A full cleanup swaps in an empty top-group array before walking the old one, so the next
	 * getGroups reloads while the old contexts are torn down.
	 */
	void cleanup(boolean dataonly) {
		PerformanceTraceProbe probe = new PerformanceTraceProbe(
				"RegServiceCache::cleanup dataonly " + dataonly);
		RegGroupContext[] groups = topGroups;
		if (!dataonly) {
			topGroups = new RegGroupContext[0];
			topGroupsCountFromServer = -1;
		}
		for (RegGroupContext g : groups)
			if (g != null)
				g.cleanup(dataonly);
		probe.complete();
	}

	private IRegisterServer getServer() {
		return threadctx.getTask().getRegisterServer();
	}

	ThreadDMContext getThreadDMContext() {
		return threadctx;
	}

	// target population stuff

	void updateTargetAccess() {
		// Slots 0 to 4 hold memory read, memory write, register read, register write and
		// expression evaluation, in the same order allowTargetAccess reads them; with no user the
		// previous flags stay.
		IDspUser.AccessType accesstype;
		IDspUser user = threadctx.getUser();
		if (user == null)
			return;
		for (int i = 0; i < targetaccess.length; i++) {
			if (i == 0)
				accesstype = IDspUser.AccessType.ACCESS_TYPE_MEMORY_READ;
			else if (i == 1)
				accesstype = IDspUser.AccessType.ACCESS_TYPE_MEMORY_WRITE;
			else if (i == 2)
				accesstype = IDspUser.AccessType.ACCESS_TYPE_REGISTER_READ;
			else if (i == 3)
				accesstype = IDspUser.AccessType.ACCESS_TYPE_REGISTER_WRITE;
			else if (i == 4)
				accesstype = IDspUser.AccessType.ACCESS_TYPE_EXPRESSION_EVALUATION;
			else
				continue;
			targetaccess[i] = user.allowUserToPerform(accesstype);
		}
	}

	/**
	 * Answers from the cached flags, which start false until updateTargetAccess runs with a user;
	 * an access type outside the five gives true.
	 */
	boolean allowTargetAccess(IDspUser.AccessType accesstype) {
		if (accesstype.equals(IDspUser.AccessType.ACCESS_TYPE_MEMORY_READ))
			return targetaccess[0];
		else if (accesstype
				.equals(IDspUser.AccessType.ACCESS_TYPE_MEMORY_WRITE))
			return targetaccess[1];
		else if (accesstype
				.equals(IDspUser.AccessType.ACCESS_TYPE_REGISTER_READ))
			return targetaccess[2];
		else if (accesstype
				.equals(IDspUser.AccessType.ACCESS_TYPE_REGISTER_WRITE))
			return targetaccess[3];
		else if (accesstype
				.equals(IDspUser.AccessType.ACCESS_TYPE_EXPRESSION_EVALUATION))
			return targetaccess[4];
		return true;
	}

	/**
	 * Pads an empty list with c nulls so callers can get and set by index; a list that is not
	 * empty is left as it is, whatever its size.
	 */
	static <T> void fillIfNotYet(ArrayList<T> l, int c) {
		if (l.size() == 0) {
			l.ensureCapacity(c);

			for(int i = 0;  i< c; ++i) {
				l.add(null);
			}

			return;
		}
	}

	IRegister configReg = null;
	IRegister statusReg= null;
	IDspMemory configRegMem = null;
	IDspMemory statusRegMem = null;
	IDspValue configRegDspValue = null;
	IDspValue statusRegDspValue = null;
	/**
	 * Masks and expected values for bit 28 of the config and status registers; establishLinkGroup
	 * sets them.
	 */
	long configmask, configvalue;
	long statusmask, statusAArch32, statusAArch64;
	/**
	 * Empty names mean no linking, because getGroups skips matches against empty names, so
	 * coregroupctx stays null and linkCoreRegisters returns at once.
	 */
	String AArch32coregroup = "", AArch64coregroup = "", coregroup = "";
	RegGroupContext AArch32coregroupctx = null;
	RegGroupContext AArch64coregroupctx = null;
	RegGroupContext coregroupctx = null;

	private boolean linkGroupEstablished = false;

	/**
	 * The setup runs once per cache. For targets outside the checked family, subfamily and type,
	 * or targets lacking either system register, it only sets the flag. Otherwise it prepares a
	 * value and a memory handle for each register and sets the three group names to look for.
	 */
	void establishLinkGroup() {

		if (linkGroupEstablished) {
			return;
		}

		IDspTask task = threadctx.getTask();
		IProcessorInfo procinfo = task.getProcessorInfo();
		final int familyid = procinfo.getTargetFamilyID();
		final int subfamilyid = procinfo.getTargetSubFamilyID();
		final int targettype = procinfo.getTargetType();
		if (familyid != 470 || subfamilyid != 83
				|| (targettype != 0 && targettype != 2)) {
			linkGroupEstablished = true;
			return;
		}
		configReg = getServer().findRegisterByName("REG_SYSTEM_TARGET_CONFIG");
		statusReg = getServer().findRegisterByName("REG_SYSTEM_TARGET_STATUS");
		if (configReg == null || statusReg== null) {
			linkGroupEstablished = true;
			return;
		}
		IDspUser user = threadctx.getUser();
		IMemoryAccess ma = task.getMemoryAccess();
		// dv1 only serves to pick a value type that matches each register's bit length and page.
		IDspValue dv1 = user.createDspValue(IDspValue.Type.INT, 0L);
		IDspValue.Type dvt = dv1.bestMatchedUDataTypeType(
				configReg.getBitLength(), (short) configReg.getPage());
		configRegDspValue = user.createDspValue(dvt, 0L);
		configRegMem = ma.createDspMemory(configReg);
		dvt = dv1.bestMatchedUDataTypeType(statusReg.getBitLength(),
				(short) statusReg.getPage());
		statusRegDspValue = user.createDspValue(dvt, 0L);
		statusRegMem = ma.createDspMemory(statusReg);

		configmask = 1L << 28;
		configvalue = 1L << 28; // AARCH64_MODE = 1
		statusmask = (1L << 28);
		statusAArch32 = 0; // AARCH64 = 0
		statusAArch64 = (1L << 28); //AARCH64 = 1


		AArch32coregroup = "A32 Core Registers";
		AArch64coregroup = "A64 Core Registers";
		coregroup = "Core Registers";
		linkGroupEstablished = true;
	}

	/**
	 * Links the core registers of the current execution state into the "Core Registers" group:
	 * the A64 group when the config register has AArch64 mode and the status register says
	 * AArch64, else the A32 group. Nothing is read, and the link stays, where register reads are
	 * not allowed.
	 */
	void linkCoreRegisters() throws Exception {
		if (coregroupctx == null
				|| !allowTargetAccess(IDspUser.AccessType.ACCESS_TYPE_REGISTER_READ))
			return;
		// For example, a config value of 0x10000000 with a status value of 0x10000000 links A64,
		// while a config value of 0 links A32 without reading the status register.
		configRegMem.read(configRegDspValue);
		RegGroupContext link = AArch32coregroupctx;
		if ((configRegDspValue.toLong() & configmask) == configvalue) {
			statusRegMem.read(statusRegDspValue);
			long status = statusRegDspValue.toLong() & statusmask;
			if (status == statusAArch64)
				link = AArch64coregroupctx;
			else if (status != statusAArch32)
				return;
		}
		coregroupctx.linkRegistersFromGroup(link);
	}

	// groups

	RegGroupContext[] getGroups() throws Exception {
		return getGroups(0, -1);
	}

	/**
	 * Paging follows the same rules as RegGroupContext.getGroups: a negative offset is 0, a
	 * negative length means to the end, and an offset at or past the end throws.
	 */
	RegGroupContext[] getGroups(int offset, int length) throws Exception {
		PerformanceTraceProbe probe = new PerformanceTraceProbe(
				"  RegServerCache::getGroups offset " + offset + ", length "
						+ length);
		// Loading happens only while the array is empty; if the server reports zero groups it
		// stays empty, so every call fetches again.
		if (topGroups.length == 0) {
			List<IRegisterGroup> x = getServer().getGroups();
			probe.addDetails("getServer().getGroups()");
			// The count is cached until a cleanup without dataonly, so it matches the freshly
			// fetched list that the loop indexes.
			int topGroupsCount = getGroupsCount();
			topGroups = new RegGroupContext[topGroupsCount];
			// This must run before the loop, so the core group names are already set when each
			// group's name is compared.
			establishLinkGroup();
			probe.addDetails("establishLinkGroup");
			for (int i = 0; i < topGroupsCount; i++) {
				topGroups[i] = new RegGroupContext(threadctx, this, x.get(i));
				String gname = topGroups[i].getName();
				if (AArch32coregroup.length() > 0 && AArch32coregroup.equals(gname))
					AArch32coregroupctx = topGroups[i];
				if (AArch64coregroup.length() > 0 && AArch64coregroup.equals(gname))
					AArch64coregroupctx = topGroups[i];
				if (coregroup.length() > 0 && coregroup.equals(gname))
					coregroupctx = topGroups[i];
			}
			probe.addDetails("create top groups");
			// Linking runs after the loop, so it works whatever order the server lists the core
			// and A32/A64 groups in.
			linkCoreRegisters();
			probe.addDetails("linkCoreRegisters");
		}
		int startindex = offset < 0 ? 0 : offset;
		// With zero groups the answer is empty, as in RegGroupContext.getGroups.
		if (topGroups.length == 0)
			return RegGroupContext.emptyGrps;
		if (topGroups.length <= startindex)
			throw new IllegalArgumentException();
		int endindex = length < 0 ? topGroups.length : (startindex + length);
		if (topGroups.length < endindex)
			endindex = topGroups.length;
		RegGroupContext[] ans = new RegGroupContext[endindex - startindex];
		// Returns a copy, so callers cannot change the cached array.
		System.arraycopy(topGroups, startindex, ans, 0, ans.length);
		probe.complete("total");
		return ans;
	}

	/**
	 * The count is fetched from the server once and reused until a full cleanup.
	 */
	int getGroupsCount() throws Exception {
		if (topGroupsCountFromServer == -1) {
			PerformanceTraceProbe probe = new PerformanceTraceProbe(
					"RegServerCache::getGroupsCount from reg server");
			topGroupsCountFromServer = getServer().getGroups().size();
			probe.complete();
		}
		return topGroupsCountFromServer;
	}

	/**
	 * Walks a watch path such as "GRP( A ).GRP( B )". Splitting on "GRP(" gives "", " A ).", " B
	 * )"; the first named part finds top group A, and each later part is looked up among the
	 * previous group's children. A part without a closing parenthesis is skipped, and a missing
	 * name stops the walk with null.
	 */
	RegGroupContext findGroup(String grpname) throws Exception {
		String[] names = grpname.split("GRP\\(");
		RegGroupContext ans = null;
		for (int n = 1; n < names.length; n++) {
			int end = names[n].indexOf(RegGroupContext.GroupWatchSuffix.trim());
			if (end > 0) {
				String name = names[n].substring(0, end).trim();
				if (ans == null) {
					RegGroupContext[] x = getGroups();
					for (RegGroupContext g : x) {
						if (name.equals(g.getName())) {
							ans = g;
							break;
						}
					}
				} else
					ans = ans.findGroup(name);
			}
			if (ans == null)
				break;
		}
		return ans;
	}

}
