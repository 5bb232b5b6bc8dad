/*
 * Represents one register group of a thread as a debug data-model context and also serves as that
 * group's own data, wrapping a native group held by the register server cache. Child group and
 * register contexts are built lazily on first request, one per index, in lists padded with nulls
 * so each index is created once and then reused. A group can be linked to another group, and the
 * linked group's registers are appended after its own, so paging and counting both run over the
 * combined range. Cleanup walks down the child tree and either passes on a data-only cleanup or
 * also drops the native group and every cached child.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.IRegister;
import com.ti.debug.engine.IRegisterGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

@SuppressWarnings("restriction")
public class RegGroupContext extends MyDMContext implements IRegisters.IRegisterGroupDMContext, IRegContextExt, IRegisters.IRegisterGroupDMData {
	/**
	 * These wrap a group name in watch expressions, so a group named X gives "GRP( X )"; findGroup
	 * in the cache splits on the trimmed form of the prefix.
	 */
	static final String GroupWatchPrefix = "GRP( ", GroupWatchSuffix = " )";
	static final RegGroupContext[] emptyGrps = new RegGroupContext[0];
	static final RegContext[] emptyRegs = new RegContext[0];

	private final RegServerCache svrdata;
	private IRegisterGroup grp;

	/**
	 * Indexed like the native sub-group list, where a null slot is a group not yet requested;
	 * access is guarded by synchronizing on the list itself.
	 */
	private ArrayList<RegGroupContext> groups = new ArrayList<RegGroupContext>(0);
	private ArrayList<RegContext> regs = new ArrayList<RegContext>(0);

	private RegGroupContext linkgroup = null;
	/**
	 * Holds the register contexts built for each group ever linked, keyed by that group, so
	 * linking back to an earlier group reuses its contexts instead of rebuilding them.
	 */
	HashMap<RegGroupContext, ArrayList<RegContext>> linkgroupregs = new HashMap<RegGroupContext, ArrayList<RegContext>>();

	private int viewIdxInParent = -1;

	public RegGroupContext(ThreadDMContext ctx, RegServerCache cache, IRegisterGroup group) {
		// The id is "rg:" plus the index in the parent, so sibling groups get distinct ids.
		super(ctx, "rg:" + group.getIndexInParent());
		this.viewIdxInParent = group.getIndexInParent();
		this.svrdata = cache;
		this.grp = group;
	}

	private IRegContextExt parentRegContext = null;

	public RegGroupContext(RegGroupContext ctx, RegServerCache cache, IRegisterGroup group) {
		super(ctx, "rg:" + group.getIndexInParent());
		this.viewIdxInParent = group.getIndexInParent();
		this.svrdata = cache;
		this.grp = group;
		this.parentRegContext = ctx;
	}

	RegServerCache getServerData() {
		return svrdata;
	}

	IRegisterGroup getNative() { return grp; }

	/**
	 * With dataonly, children are only told to clean their data and stay cached. Otherwise the
	 * native group is dropped, so the name reads empty and listing returns nothing, and all three
	 * child collections are emptied under their own locks; the children are then cleaned outside
	 * those locks.
	 */
	void cleanup(boolean dataonly) {
		RegGroupContext[] groupArray = null;
		RegContext[] regArray = null;
		Collection<ArrayList<RegContext>> linkArray = null;
		if (dataonly) {
			groupArray = groups.toArray(new RegGroupContext[groups.size()]);
			regArray = regs.toArray(new RegContext[regs.size()]);
			linkArray = linkgroupregs.values(); // assume no modification on
			// contents
		} else {
			grp = null;
			synchronized (groups) {
				groupArray = groups.toArray(new RegGroupContext[groups.size()]);
				groups.clear();
			}
			synchronized (regs) {
				regArray = regs.toArray(new RegContext[regs.size()]);
				regs.clear();
			}
			synchronized (linkgroupregs) {
				linkArray = new ArrayList<ArrayList<RegContext>>(linkgroupregs.values());
				linkgroupregs.clear();
			}
		}
		// The null check is needed because the padded lists hold nulls for children never created.
		for (RegGroupContext g : groupArray)
			if (g != null)
				g.cleanup(dataonly);
		for (RegContext r : regArray)
			if (r != null)
				r.cleanup(dataonly);
		for (ArrayList<RegContext> x : linkArray) {
			for (RegContext r : x)
				r.cleanup(dataonly);
		}
	}

	public String getExpression() {
		return getName();
	}

	public String getName() {
		return grp != null ? grp.getAlias() : "";
	}
	
	public String getDescription() {
		return grp != null ? grp.getDescription() : "";
	}

	public int getViewChildCount() {
		return -1;
	}

	public int getViewIdxInParent() {
		return viewIdxInParent;
	}

	public IRegContextExt getParentRegisterDMContext() {
		return parentRegContext;
	}

	public boolean canCreateWatchExpression() {
		return true;
	}

	/**
	 * The path is built from the nearest enclosing group context: a group "B" under group "A"
	 * yields "GRP( A ).GRP( B )", while a group with no enclosing group yields just "GRP( B )".
	 */
	public String createWatchExpression() {
		// ParentGroupName.GRP( name )
		final IRegisters.IRegisterGroupDMContext p =  DMContexts.getParentOfType(this,  IRegisters.IRegisterGroupDMContext.class);
		String s = null;
		if (p instanceof IRegContextExt)
			s = ((IRegContextExt)p).createWatchExpression();
		if (!canCreateWatchExpression())
			return s;
		StringBuilder sb = new StringBuilder();
		if (s != null && s.length() > 0)
			sb.append(s).append(".");
		sb.append(GroupWatchPrefix).append(getName()).append(GroupWatchSuffix);
		return sb.toString();
	}

	
	public boolean isMemoryMapped() { return false; }

	public boolean was() {
		return false;
	}

	// groups

	RegGroupContext[] getGroups() throws Exception {
		return getGroups(0, -1);
	}

	/**
	 * A negative offset counts as 0 and a negative length means to the end; an offset at or past
	 * the end throws, and a range past the end is cut. For example, 5 sub-groups with offset 3 and
	 * length 4 give indices 3 and 4.
	 */
	RegGroupContext[] getGroups(int offset, int length) throws Exception {
		if (grp == null)
			return emptyGrps;
		List<IRegisterGroup> x = grp.getSubGroups();
		if (x.size() == 0)
			return emptyGrps;
		int startindex = offset < 0 ? 0 : offset, endindex = length < 0 ? x.size()
				: (startindex + length);
		if (x.size() <= startindex)
			throw new IllegalArgumentException();
		if (x.size() < endindex)
			endindex = x.size();
		synchronized (groups) {
			// Pads the list to the sub-group count on first use so that get and set by index work.
			RegServerCache.fillIfNotYet(groups, x.size());
			RegGroupContext[] ans = new RegGroupContext[endindex - startindex];
			for (int i = startindex; i < endindex; i++) {
				if (groups.get(i) == null)
					groups.set(i, new RegGroupContext(this, svrdata, x.get(i)));
				ans[i - startindex] = groups.get(i);
			}
			return ans;
		}
	}

	int getGroupsCount() throws Exception {
		return grp == null ? 0 : grp.getSubGroups().size();
	}

	/**
	 * Matches the plain name against each child's alias, which creates every child context.
	 */
	RegGroupContext findGroup(String name) throws Exception {
		if (grp == null)
			return null;
		RegGroupContext[] x = getGroups(0, -1);
		for (RegGroupContext groupctx : x)
			if (name.equals(groupctx.getName()))
				return groupctx;
		return null;
	}

	// regs

	RegContext[] getRegisters() throws Exception {
		return getRegisters(0, -1);
	}

	/**
	 * Own registers take indices 0 to n-1 and linked registers follow from n onward, so idx runs
	 * across both, with base equal to n. For example, with 3 own and 2 linked registers, offset 2
	 * and length 2 give own register 2 and then linked register 0.
	 */
	RegContext[] getRegisters(int offset, int length) throws Exception {
		int idx = offset < 0 ? 0 : offset, base = 0;
		ArrayList<RegContext> ans = new ArrayList<RegContext>();
		if (grp != null) {
			List<IRegister> x = grp.getRegisters();
			synchronized (regs) {
				int n = x.size();
				RegServerCache.fillIfNotYet(regs, n);
				for (; idx < n && (ans.size() < length || length < 0); ++idx) {
					if (regs.get(idx) == null)
						regs.set(idx, new RegContext(this, svrdata, x.get(idx), null));
					ans.add(regs.get(idx));
				}
				base += n;
			}
		}
		if (linkgroup != null && linkgroupregs != null) {
			ArrayList<RegContext> linkregs = linkgroupregs.get(linkgroup);
			for (; (idx - base) < linkregs.size() && (ans.size() < length || length < 0); ++idx)
				ans.add(linkregs.get(idx - base));
		}
		return ans.toArray(new RegContext[ans.size()]);
	}

	/**
	 * Counts own registers and those of the linked group, the range that getRegisters serves.
	 */
	int getRegistersCount() {
		List<IRegister> x = grp != null ? grp.getRegisters() : null;
		ArrayList<RegContext> linkregs = linkgroup != null ? linkgroupregs.get(linkgroup) : null;
		return (x != null ? x.size() : 0) + (linkregs != null ? linkregs.size() : 0);
	}

	/**
	 * Builds contexts for the given group's registers only once, with this group as their parent
	 * and the source group recorded, and then makes it the current link; passing null removes the
	 * link but keeps the built lists.
	 */
	void linkRegistersFromGroup(RegGroupContext group) {
		if (group != null) {
			synchronized (linkgroupregs) {
				if (!linkgroupregs.containsKey(group)) {
					List<IRegister> x = group.getNative().getRegisters();
					int n = x.size();
					ArrayList<RegContext> linkregs = new ArrayList<RegContext>(n);
					for (IRegister r : x)
						linkregs.add(new RegContext(this, svrdata, r, group));
					linkgroupregs.put(group, linkregs);
				}
			}
		}
		linkgroup = group;
	}

	/**
	 * Takes a watch expression rather than a plain name, extracts the text between the trimmed
	 * register watch prefix and suffix, and matches it against all register names, linked ones
	 * included; input without both markers gives null.
	 */
	RegContext findRegister(String regname) throws Exception {
		if (grp == null)
			return null;
		String name = null;
		String prefix = RegContext.RegWatchPrefix.trim();
		int start = regname.indexOf(prefix);
		if (start > 0) {
			start += prefix.length();
			int end = regname.indexOf(RegContext.RegWatchSuffix.trim(), start);
			if (end > start)
				name = regname.substring(start, end).trim();
		}
		if (name == null)
			return null;
		RegContext[] x = getRegisters(0, -1);
		for (RegContext regctx : x)
			if (name.equals(regctx.getName()))
				return regctx;
		return null;
	}

}
