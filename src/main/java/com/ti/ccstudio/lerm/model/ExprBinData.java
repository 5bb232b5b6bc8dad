/*
 * Models a slice of an array expression, the items between a start and an end, as an expression
 * node of its own. Type and type id come from the top-level array expression when one is given.
 * Otherwise the node reports itself as an array with no type name, enumerations or address, and it
 * shows no value unless it has an error. Its children are built on first request from the top
 * expression's request string and the range bounds held in its ExprBinMeta.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IType;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.debug.service.IExpressions;

////////////////////////////////////////////////////////////////////////////////
//
//! Internal Use Only
//! Expression Data For A Range Of Array Items
//
////////////////////////////////////////////////////////////////////////////////
@Immutable
class ExprBinData extends ExprData
{
	private final ExprData topexpr;
	
	////////////////////////////////////////////////////////
	//! Expression Data Constructor
	////////////////////////////////////////////////////////
	ExprBinData(ExprBinMeta meta, ExprData toplevel, String errmsg)
	{
		super(meta,null, errmsg);
		topexpr = toplevel;
	}
	
	////////////////////////////////////////////////////////
	//! Access to Meta
	////////////////////////////////////////////////////////
	@Override
	ExprBinMeta getMeta()
	{
		return (ExprBinMeta)super.getMeta();
	}
	
	////////////////////////////////////////////////////////
	//! Expression Data Accessor To Underlying Type Informtaion
	////////////////////////////////////////////////////////
	@Override
	protected IType getTypeOrRefType()
	{
		// Delegates type information so that a range answers with the type of the whole array
		// expression it slices.
		if (topexpr!=null)
			return topexpr.getTypeOrRefType();
		return super.getTypeOrRefType();
	}

	////////////////////////////////////////////////////////
	//! Expression Data Type Info
	////////////////////////////////////////////////////////
	@Override
	public IExpressions.IExpressionDMData.BasicType getBasicType()   { return IExpressions.IExpressionDMData.BasicType.array; }    // Lie a bit

	@Override
	public Map<String,Integer> getEnumerations() {
		return emptyEnums; // Not Yet
	}
	
	@Override
	public String getTypeId() {
		if (topexpr!=null)
			return topexpr.getTypeId();
		return super.getTypeId();
	}

	////////////////////////////////////////////////////////
	//! Expression Data Type Info
	////////////////////////////////////////////////////////
	@Override
	public String getTypeName()   { return ""; }  // Not Yet

	@Override
	IExpressions.IExpressionDMLocation getAddress() { return null; } // Not Yet
	
	@Override
	String[] formatValue(String formatId)
	{
		// The result always has two entries; a valid range has no value of its own, so both
		// entries are empty.
		if (!isValid()) return new String[] { getErrorMessage(), ""};
		else
		{
			return new String[]{"", ""};
		}
	}
	
	@Override
	ArrayList<ExprMeta> getSubExpression() {
		// Builds the item list once under subexprlock, so concurrent callers share one list
		// instead of each building their own.
		synchronized (subexprlock) {
			if (subexpr==null) {
				ExprBinMeta meta = getMeta();
				subexpr = getArrayItems(topexpr.getMeta().getRequestExpression(), meta.getStart(), meta.getEnd());
			}
		}
		return subexpr;
	}
	
	/**
	 * Validity depends only on whether the constructor received an error message.
	 */
	@Override
	boolean isValid()		{ return getErrorMessage()==null; }
}
