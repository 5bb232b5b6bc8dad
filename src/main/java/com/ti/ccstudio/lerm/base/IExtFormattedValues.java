package com.ti.ccstudio.lerm.base;

import java.util.HashMap;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;

public interface IExtFormattedValues
{
	/**
	 * Format Id's
	 */
	public String SIGNED_INT_FORMAT       = "Signed Int";
    public String FLOAT_FORMAT            = "Float Scientific";
    public String REAL_FORMAT             = "Float Real";

    /**
     * Fixed prefix string, kept as is because anything stored under it must match exactly.
     */
    public String PREF_DEFAULT_FORMAT_DETAILS = "Pref_Default_Format_Details__";

	
	/**
	 * Contributes the valid formats for an IFormattedDataDMContext.
	 */
	public interface IFormatContributor
	{
		/**
		 * Collects the format details for the given context.
		 * 
		 * @param dmc
		 * @param rm
		 */
		void getFormat(IFormattedValues.IFormattedDataDMContext dmc, DataRequestMonitor<String> rm);
	}
	/**
	 * Adds given format contributor to the debug model.
	 * 
	 * @param contributor
	 */
	void addFormatContributor ( IFormatContributor contributor );

	/**
	 * Removes given format contributor from the debug model.
	 * 
	 * @param contributor
	 */
	void removeFormatContributor ( IFormatContributor contributor );

	/**
	 * Sets the default format details as a map of processorName -> formatId
	 */
	void setDefaultFormatDetails(HashMap<String, String> defaultFmtDtls);

	/**
	 * Retrieves the default format details as a map of processorName -> formatId
	 */
	HashMap<String, String> getDefaultFormatDetails();

	/**
	 * Provides the expression data object for the given expression context.
	 */
	public void resolveExpressionData(IExpressions.IExpressionDMContext ctx, String stackDepth, DataRequestMonitor<IExpressions.IExpressionDMData> rm);

	/**
	 * Get address information from expression data supplied as input
	 */
	public IExpressions.IExpressionDMLocation fillAddress(IExpressions.IExpressionDMData expdmdata);

	/**
	 * Get ExtFormattedValue (formatValue+canFormat) from input expression
	 */
	public MyFormattedValueDMData fillFmtValue(IExpressions.IExpressionDMData expdmdata);

	/**
	 * Get the sub-expression count from input expression
	 */
	public int fillSubExpressionCount(IExpressions.IExpressionDMData expdmdata);

	/**
	 * Carries an error flag beside the formatted text, so a caller can tell an error message shown
	 * as the value from a real value.
	 */
	class MyFormattedValueDMData extends IFormattedValues.FormattedValueDMData
	{
		/**
		 * False unless the constructor is given true.
		 */
		boolean hasError = false;

		public MyFormattedValueDMData(String expVal,
				String editableExpressionValue, boolean hasErr)
		{
			super(expVal, editableExpressionValue);
			hasError = hasErr;
		}

		public boolean hasError()
		{
			return hasError;
		}		
	}

}
