// Stand-in for the target's debug engine (a device, not rebuilt here): one simulated target that a caller
// builds in code, with its processor, register groups, variables and events. It has a single stack frame.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.IProcessorInfo;
import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.IRegisterGroup;
import com.ti.debug.engine.IRegisterServer;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.events.data.IRefreshEventData;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimTarget implements IDspTask, IDspUser, ITargetConnection, IProcessorInfo, IRegisterServer, IMemoryAccess {
	private static final Pattern FORMAT_SUFFIX = Pattern.compile("(.*),([xdob])");

	private final String processorName;
	private final int family, subFamily, targetType;
	private final List<IRegisterGroup> groups = new CopyOnWriteArrayList<IRegisterGroup>();
	private final Map<String, SimLValue> variables = new ConcurrentHashMap<String, SimLValue>();
	private final Set<AccessType> denied = ConcurrentHashMap.newKeySet();
	private final SimEvent<Void> connected = new SimEvent<Void>(), disconnected = new SimEvent<Void>(),
			accessesChanged = new SimEvent<Void>();
	private final SimEvent<IRefreshEventData> refreshed = new SimEvent<IRefreshEventData>();

	public SimTarget(String processorName, int family, int subFamily, int targetType) {
		this.processorName = processorName;
		this.family = family;
		this.subFamily = subFamily;
		this.targetType = targetType;
	}

	/** Adds a top register group; getGroups() is the live list, which a caller may change. */
	public SimTarget add(SimGroup group) {
		group.indexInParent = groups.size();
		groups.add(group);
		return this;
	}

	public SimTarget variable(String name, SimLValue value) {
		variables.put(name, value);
		return this;
	}

	public void setAllowed(AccessType accessType, boolean allowed) {
		if (allowed)
			denied.remove(accessType);
		else
			denied.add(accessType);
		accessesChanged.fire(null);
	}

	public void connect() { connected.fire(null); }
	public void disconnect() { disconnected.fire(null); }

	public void refresh(final String reason) {
		refreshed.fire(new IRefreshEventData() {
			public String getReasonForRefresh() { return reason; }
		});
	}

	/**
	 * Evaluates a variable, "(e).member", "(e)[index]" or "*(e)", with an optional format suffix
	 * (",x", ",d", ",o", ",b") that the preview is given in.
	 */
	public ILValue evaluate(String expression, String stackDepth) throws Exception {
		Matcher m = FORMAT_SUFFIX.matcher(expression);
		if (m.matches())
			return lookup(m.group(1)).formatted(m.group(2));
		return lookup(expression);
	}

	private SimLValue lookup(String expression) throws Exception {
		String e = expression.trim();
		boolean deref = e.startsWith("*");
		String s = deref ? e.substring(1).trim() : e;
		SimLValue ans = null;
		if (s.startsWith("(")) {
			int depth = 0, close = 0;
			while (close < s.length() && (s.charAt(close) != ')' || --depth > 0))
				if (s.charAt(close++) == '(')
					depth++;
			if (close < s.length()) {
				ans = lookup(s.substring(1, close));
				String rest = s.substring(close + 1).trim();
				if (rest.startsWith("."))
					ans = ans.member(rest.substring(1).trim());
				else if (rest.startsWith("[") && rest.endsWith("]"))
					ans = ans.item(Integer.parseInt(rest.substring(1, rest.length() - 1).trim()));
				else if (rest.length() > 0)
					ans = null;
			}
		} else if (!deref)
			ans = variables.get(s);
		if (ans != null && deref)
			ans = ans.item(0);
		if (ans == null)
			throw new Exception("cannot evaluate \"" + e + "\"");
		return ans;
	}

	public IRegister findRegisterByName(String name) {
		return find(groups, name);
	}

	private static IRegister find(List<IRegisterGroup> in, String name) {
		for (IRegisterGroup g : in) {
			for (IRegister r : g.getRegisters())
				if (r.getName().equals(name))
					return r;
			IRegister r = find(g.getSubGroups(), name);
			if (r != null)
				return r;
		}
		return null;
	}

	public List<IRegisterGroup> getGroups() { return groups; }
	public ITargetConnection getTargetConnection() { return this; }
	public IRegisterServer getRegisterServer() { return this; }
	public IProcessorInfo getProcessorInfo() { return this; }
	public IMemoryAccess getMemoryAccess() { return this; }
	public IDspMemory createDspMemory(IRegister register) { return (SimRegister) register; }
	public SimEvent<Void> onConnected() { return connected; }
	public SimEvent<Void> onDisconnected() { return disconnected; }
	public SimEvent<IRefreshEventData> onRefreshWithReason() { return refreshed; }
	public SimEvent<Void> onAllowedUserAccessesChanged() { return accessesChanged; }
	public boolean allowUserToPerform(AccessType accessType) { return !denied.contains(accessType); }
	public IDspValue createDspValue(IDspValue.Type type, long value) { return new SimValue(type, value); }
	public int getTargetFamilyID() { return family; }
	public int getTargetSubFamilyID() { return subFamily; }
	public int getTargetType() { return targetType; }
	public String getProcessorName() { return processorName; }
}
