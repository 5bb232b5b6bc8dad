// Stand-in for Eclipse CDT DSF (served by no registry here): register groups, registers and bit fields.
package org.eclipse.cdt.dsf.debug.service;

public interface IRegisters {
	interface IRegisterGroupDMContext extends IFormattedValues.IFormattedDataDMContext {
	}

	interface IRegisterDMContext extends IFormattedValues.IFormattedDataDMContext {
	}

	interface IBitFieldDMContext extends IFormattedValues.IFormattedDataDMContext {
	}

	interface IRegisterGroupDMData {
		String getName();

		String getDescription();
	}
}
