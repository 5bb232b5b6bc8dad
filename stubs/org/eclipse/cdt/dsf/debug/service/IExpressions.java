// Stand-in for Eclipse CDT DSF (served by no registry here): the expression service's contexts and data.
package org.eclipse.cdt.dsf.debug.service;

import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.utils.Addr64;

public interface IExpressions {
	interface IExpressionDMContext extends IFormattedValues.IFormattedDataDMContext {
		String getExpression();
	}

	interface IExpressionDMData {
		enum BasicType { basic, pointer, array, composite, enumeration, function, unknown }

		String getName();

		BasicType getBasicType();

		String getTypeName();

		String getTypeId();

		String getEncoding();

		Map<String, Integer> getEnumerations();

		IRegisters.IRegisterDMContext getRegister();

		boolean hasChildren();
	}

	interface IExpressionDMAddress {
		IAddress getAddress();

		int getSize();
	}

	interface IExpressionDMLocation extends IExpressionDMAddress {
		/** The address of a location that cannot be parsed. */
		IAddress INVALID_ADDRESS = Addr64.MAX;

		String getLocation();
	}

	/** A context for the expression, under the given context. */
	IExpressionDMContext createExpression(IDMContext ctx, String expression);

	/** The contexts of the expression's children. */
	void getSubExpressions(IExpressionDMContext exprCtx, DataRequestMonitor<IExpressionDMContext[]> rm);
}
