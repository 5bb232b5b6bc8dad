/*
 * Extends the DSF expression context with queries for value kind, editor choices, parent context,
 * bit size and the was() flag, which ExprContext answers from its stored data.
 */
package com.ti.ccstudio.lerm.base;

import org.eclipse.cdt.dsf.debug.service.IExpressions;

public interface IExprFmtDataDMContext extends IExpressions.IExpressionDMContext {
	// Internal Helper - Internal Data
	public boolean isQvalueCapable();
	public boolean isFloatKind();
	public Object[] getEditorChoiceContent();
	public IExprFmtDataDMContext getParentExpressionDMContext();
	
	// Helpers
	public boolean canCastToType();
	public boolean canCreateWatchExpression();
	public int getBitSizeOf();
	public boolean was();
}
