package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Holds the context an expression context was made under; ExprContext returns it as its parent
 * expression when it is one.
 */
final class ExprContextKey
{
	private final IDMContext context;

	ExprContextKey(IDMContext ctx)
	{
		context = ctx;
	}

	IDMContext getContext() { return context; }
}
