package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.IRegister;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The register service: a thread's register groups, their sub-groups and registers, and the
 * registers' bit fields, from one RegServerCache per thread. Ranges are [start, end).
 */
public class RegService implements IExtRegService {
	static final String PLUGIN_ID = "com.ti.ccstudio.lerm";

	private final Executor executor;
	private final HashMap<ThreadDMContext, RegServerCache> caches = new HashMap<ThreadDMContext, RegServerCache>();

	public RegService(Executor executor) {
		this.executor = executor;
	}

	public Executor getExecutor() {
		return executor;
	}

	/**
	 * The cache of the context's thread, made on first use.
	 */
	private RegServerCache getCache(IDMContext ctx) {
		ThreadDMContext thread = ctx instanceof ThreadDMContext ? (ThreadDMContext) ctx
				: DMContexts.getParentOfType(ctx, ThreadDMContext.class);
		synchronized (caches) {
			RegServerCache cache = caches.get(thread);
			if (cache == null)
				caches.put(thread, cache = new RegServerCache(thread, this));
			return cache;
		}
	}

	/**
	 * Hands the request's answer to rm, or fails rm with what it threw.
	 */
	static <V> void answer(DataRequestMonitor<V> rm, Callable<V> request) {
		try {
			rm.setData(request.call());
		} catch (Exception e) {
			rm.setStatus(new Status(IStatus.ERROR, PLUGIN_ID, e.toString(), e));
		}
		rm.done();
	}

	public void getRegisterGroupsCount(final IDMContext ctx, final DataRequestMonitor<Integer> rm) {
		answer(rm, () -> ctx instanceof RegGroupContext ? ((RegGroupContext) ctx).getGroupsCount()
				: getCache(ctx).getGroupsCount());
	}

	public void getRegisterGroups(final IDMContext ctx, int start, int end,
			final DataRequestMonitor<IRegisters.IRegisterGroupDMContext[]> rm) {
		answer(rm, () -> ctx instanceof RegGroupContext ? ((RegGroupContext) ctx).getGroups(start, end - start)
				: getCache(ctx).getGroups(start, end - start));
	}

	public void getRegistersCount(final IDMContext ctx, final DataRequestMonitor<Integer> rm) {
		answer(rm, () -> ((RegGroupContext) ctx).getRegistersCount());
	}

	public void getRegisters(final IDMContext ctx, int start, int end, final DataRequestMonitor<IRegisters.IRegisterDMContext[]> rm) {
		answer(rm, () -> ((RegGroupContext) ctx).getRegisters(start, end - start));
	}

	public void getBitFieldsCount(final IDMContext ctx, final DataRequestMonitor<Integer> rm) {
		answer(rm, () -> ((RegContext) ctx).getBitFieldsCount());
	}

	public void getBitFields(final IDMContext ctx, int start, int end, final DataRequestMonitor<IRegisters.IBitFieldDMContext[]> rm) {
		answer(rm, () -> ((RegContext) ctx).getBitFields(start, end - start));
	}

	/**
	 * A memory-mapped register answers with its name in titles[0], its address in hugeint[0] and
	 * its page in hugeint[1]; other registers leave the arrays as they are.
	 */
	public void getAddress(IRegisters.IRegisterDMContext rctx, String[] titles, int[] hugeint) {
		IRegister reg = rctx instanceof RegContext ? ((RegContext) rctx).getNative() : null;
		if (reg == null || !reg.isMemoryMapped())
			return;
		titles[0] = reg.getName();
		hugeint[0] = (int) reg.getAddress();
		hugeint[1] = reg.getPage();
	}

	/**
	 * A bit field answers for its register.
	 */
	public void getAddress(IRegisters.IBitFieldDMContext bfctx, String[] titles, int[] hugeint) {
		getAddress(DMContexts.getParentOfType(bfctx, IRegisters.IRegisterDMContext.class), titles, hugeint);
	}

	/**
	 * Cleans the cached data of the context's thread, or of every thread with null.
	 */
	public void flushCache(IDMContext ctx) {
		synchronized (caches) {
			Collection<RegServerCache> flushed = ctx == null ? caches.values() : Collections.singleton(getCache(ctx));
			for (RegServerCache cache : flushed)
				cache.cleanup(true);
		}
	}

	/**
	 * The watch expressions of the contexts that can create one.
	 */
	public Object exportData(String role, IDMContext[] ctx, Object caps) {
		ArrayList<String> ans = new ArrayList<String>();
		for (IDMContext c : ctx)
			if (c instanceof IRegContextExt && ((IRegContextExt) c).canCreateWatchExpression())
				ans.add(((IRegContextExt) c).createWatchExpression());
		return ans.toArray(new String[ans.size()]);
	}

	/**
	 * The group or register context of a watch expression, such as "GRP( Core ).GRP( Sub )" or
	 * "GRP( Core ).REG( PC )", in the context's thread; null when there is none.
	 */
	public IRegContextExt findWatchExpression(IDMContext ctx, String watchExpression) throws Exception {
		RegGroupContext group = getCache(ctx).findGroup(watchExpression);
		if (group == null || !watchExpression.contains(RegContext.RegWatchPrefix.trim()))
			return group;
		return group.findRegister(watchExpression);
	}

	/**
	 * Stops every cache from following its target.
	 */
	public void shutdown(RequestMonitor rm) {
		synchronized (caches) {
			for (RegServerCache cache : caches.values())
				cache.shutdown();
			caches.clear();
		}
		rm.done();
	}
}
