/*
 * Declares extra register service calls. Register groups, registers and bit fields are each
 * fetched asynchronously as a count request plus a start/end ranged request, with results
 * delivered through a DataRequestMonitor. The service also offers address lookup for register and
 * bit-field contexts, cache flushing per context, and data export keyed by a role string.
 */
package com.ti.ccstudio.lerm.base;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

public interface IExtRegService
{
	/**
	 * The two overloads differ only in whether a bit field or a whole register is looked up.
	 */
	void getAddress(IRegisters.IBitFieldDMContext bfctx, String[] titles, int[] hugeint);
	void getAddress(IRegisters.IRegisterDMContext rctx, String[] titles, int[] hugeint);
	
    public void getRegisterGroupsCount(final IDMContext ctx,final DataRequestMonitor<Integer> rm);
    public void getRegisterGroups(final IDMContext ctx, int start, int end,final DataRequestMonitor<IRegisters.IRegisterGroupDMContext[]> rm);
    public void getRegistersCount(final IDMContext ctx, final DataRequestMonitor<Integer> rm);
	public void getRegisters(final IDMContext ctx, int start, int end, final DataRequestMonitor<IRegisters.IRegisterDMContext[]> rm);
    public void getBitFieldsCount(final IDMContext ctx, final DataRequestMonitor<Integer> rm);
	public void getBitFields(final IDMContext ctx, int start, int end, final DataRequestMonitor<IRegisters.IBitFieldDMContext[]> rm);

	/**
     * Flush information cached
     * @param ctx
     */
    public void flushCache(IDMContext ctx);

 
    public Object exportData(String role, IDMContext[] ctx, Object caps);
}
