/*
 * Declares what a register context exposes: expression, name, parent, memory mapping, child count,
 * its index in the parent and watch-expression helpers.
 */
package com.ti.ccstudio.lerm.base;

public interface IRegContextExt
{
	public String getExpression();
	public String getName();
	public IRegContextExt getParentRegisterDMContext();
	public boolean isMemoryMapped();
	public int getViewChildCount();
	int getViewIdxInParent();

	// Helpers
	public boolean canCreateWatchExpression();
	public String createWatchExpression();
	public boolean was();
}
