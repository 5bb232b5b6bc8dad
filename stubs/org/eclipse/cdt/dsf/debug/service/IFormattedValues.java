// Stand-in for Eclipse CDT DSF (served by no registry here): values shown in a chosen format.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IFormattedValues {
	String NATURAL_FORMAT = "NATURAL.Format";
	String HEX_FORMAT = "HEX.Format";
	String DECIMAL_FORMAT = "DECIMAL.Format";
	String OCTAL_FORMAT = "OCTAL.Format";
	String BINARY_FORMAT = "BINARY.Format";

	interface IFormattedDataDMContext extends IDMContext {
	}

	class FormattedValueDMData {
		private final String formattedValue, editableValue;

		public FormattedValueDMData(String formatted, String editable) {
			formattedValue = formatted;
			editableValue = editable;
		}

		public String getFormattedValue() {
			return formattedValue;
		}

		public String getEditableValue() {
			return editableValue;
		}
	}
}
