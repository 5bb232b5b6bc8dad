/*
 * Ties an expression's ExprMeta to a DSF context, using an id built from the meta's UID, and holds
 * the latest ExprData evaluated for it. The data-dependent queries read that data through getData
 * and return false, -1 or null while none has been set. setData replaces the data, and the
 * volatile field lets other threads see the new value without locking. The parent expression
 * context comes from the context key, and only when that key holds an expression context.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.lerm.base.IExprFmtDataDMContext;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

////////////////////////////////////////////////////////////////////////////////
//
//! Expression Context
//
////////////////////////////////////////////////////////////////////////////////
@ThreadSafe
public class ExprContext extends MyDMContext implements IExprFmtDataDMContext
{
	private final ExprMeta		 exprmeta;
	private final ExprContextKey contextKey; 
	/**
	 * Stays null until setData is first called, so every reader must handle null.
	 */
	private volatile ExprData	 exprdata = null;
		
	////////////////////////////////////////////////////////
	//! Expression Context Constuctor
	////////////////////////////////////////////////////////
	ExprContext(String sessionId, IDMContext ctx, ExprMeta meta, ExprContextKey key)
	{
		// The id is the meta UID with an "e:" prefix, so a UID of 7 gives "e:7".
		super(sessionId, ctx, "e:" + meta.getUID());
		exprmeta  = meta;
		contextKey = key;
	}

	////////////////////////////////////////////////////////
	//! Expression Context Polymorphism
	////////////////////////////////////////////////////////
	@Override @SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapterType)
	{
		// A request for IExprFmtDataDMContext returns this context itself; every other adapter
		// type goes to the superclass.
		if (adapterType == IExprFmtDataDMContext.class &&
		    IExprFmtDataDMContext.class.isAssignableFrom(this.getClass())) return this;
		else return super.getAdapter(adapterType);
	}

	////////////////////////////////////////////////////////
	//! Expression Context Access To Expression String
	////////////////////////////////////////////////////////
	@Override
	public String getExpression() { return exprmeta.getExpression(); }
	
	////////////////////////////////////////////////////////
	//! Access To Meta	
	////////////////////////////////////////////////////////
	ExprMeta getMeta() { return this.exprmeta; }

	////////////////////////////////////////////////////////
	//! IExprFmtDataDMContext Implemetation
	////////////////////////////////////////////////////////	
	@Override
	public boolean isQvalueCapable()
	{
		// Reads the volatile field once into a local, so a concurrent setData cannot swap the data
		// between the null check and the call.
		ExprData expdata = getData();
		if (expdata==null)
			return false;
		return expdata.isQvalueCapable();
	}
	
	@Override
	public boolean isFloatKind()
	{
		ExprData expdata = getData();
		if (expdata==null)
			return false;
		return expdata.isFloatKind();
	}
	
	@Override
    public Object[] getEditorChoiceContent()
	{
		ExprData expdata = getData();

		if (expdata!=null)
		{
			Object[] ans = expdata.getEditorContent();
			// An empty choice array is reported as null, so callers test for only one "no choices"
			// case.
			if (ans.length>0) return ans;
		}
		
		return null;
	}

	@Override
	public IExprFmtDataDMContext getParentExpressionDMContext()
	{
		// A missing key, or a key whose context is not an expression context, yields no parent.
		if (contextKey != null) {
			IDMContext ctx = contextKey.getContext();
			if (ctx instanceof IExprFmtDataDMContext)
			  return (IExprFmtDataDMContext)ctx;
		}					
		return null;
	}
	
	
	@Override
	public boolean canCastToType()
	{
		return true;
	}
	
	@Override
	public boolean canCreateWatchExpression()
	{
		return true;
	}
	
	@Override
	public int getBitSizeOf()
	{
		ExprData expdata = getData();
		// -1 marks an unknown size while no data has been set.
		if (expdata==null)
			return -1;
		return expdata.getBitSizeOf();
	}

	@Override
	public boolean was()
	{		
		ExprData expdata = getData();
		if (expdata==null)
			return false;
		
		// True only when data exists and reports bad(); missing data counts as false.
		if (expdata.bad())
			return true;
		
		return false;
	}

	////////////////////////////////////////////////////////////////////////////
    //! Data Access - Just Internal
	////////////////////////////////////////////////////////////////////////////
	ExprData  getData() { return exprdata; }
	/**
	 * No locking is used, so the last writer wins and readers see either the old data or the new.
	 */
	void      setData(ExprData data) { exprdata = data; }
	////////////////////////////////////////////////////////////////////////////
}
