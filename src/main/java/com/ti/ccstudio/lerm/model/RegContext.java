package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.IBitField;
import com.ti.debug.engine.IRegister;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * A register of a group, or of the group linked into it; its bit fields are made on first use.
 */
public class RegContext extends MyDMContext implements IRegisters.IRegisterDMContext, IRegContextExt {
	/**
	 * Follows the group's watch expression: "GRP( Core ).REG( PC )", as findRegister reads it.
	 */
	static final String RegWatchPrefix = "REG( ", RegWatchSuffix = " )";
	static final BitFieldContext[] emptyFields = new BitFieldContext[0];

	private final RegGroupContext group;
	private IRegister reg;
	private final int viewIdxInParent;
	private ArrayList<BitFieldContext> bitfields = new ArrayList<BitFieldContext>(0);

	public RegContext(RegGroupContext ctx, RegServerCache cache, IRegister register, RegGroupContext linkedgroup) {
		super(ctx, "r:" + register.getName());
		this.group = ctx;
		this.reg = register;
		this.viewIdxInParent = (linkedgroup != null ? linkedgroup : ctx).getNative().getRegisters().indexOf(register);
	}

	IRegister getNative() { return reg; }

	/**
	 * Registers cache no data of their own. Without dataonly the native register and the bit
	 * fields are dropped.
	 */
	void cleanup(boolean dataonly) {
		if (dataonly)
			return;
		reg = null;
		synchronized (bitfields) {
			bitfields.clear();
		}
	}

	public String getExpression() {
		return getName();
	}

	public String getName() {
		return reg != null ? reg.getName() : "";
	}

	public IRegContextExt getParentRegisterDMContext() {
		return group;
	}

	public boolean isMemoryMapped() {
		return reg != null && reg.isMemoryMapped();
	}

	public int getViewChildCount() {
		return -1;
	}

	public int getViewIdxInParent() {
		return viewIdxInParent;
	}

	public boolean canCreateWatchExpression() {
		return true;
	}

	public String createWatchExpression() {
		return group.createWatchExpression() + "." + RegWatchPrefix + getName() + RegWatchSuffix;
	}

	public boolean was() {
		return false;
	}

	// bit fields, fetched as RegGroupContext fetches sub-groups

	BitFieldContext[] getBitFields(int offset, int length) throws Exception {
		if (reg == null)
			return emptyFields;
		List<IBitField> x = reg.getBitFields();
		if (x.size() == 0)
			return emptyFields;
		int startindex = offset < 0 ? 0 : offset, endindex = length < 0 ? x.size() : (startindex + length);
		if (x.size() <= startindex)
			throw new IllegalArgumentException();
		if (x.size() < endindex)
			endindex = x.size();
		synchronized (bitfields) {
			RegServerCache.fillIfNotYet(bitfields, x.size());
			BitFieldContext[] ans = new BitFieldContext[endindex - startindex];
			for (int i = startindex; i < endindex; i++) {
				if (bitfields.get(i) == null)
					bitfields.set(i, new BitFieldContext(this, x.get(i)));
				ans[i - startindex] = bitfields.get(i);
			}
			return ans;
		}
	}

	int getBitFieldsCount() {
		return reg == null ? 0 : reg.getBitFields().size();
	}

	/**
	 * A bit field of the register, which is its parent.
	 */
	static class BitFieldContext extends MyDMContext implements IRegisters.IBitFieldDMContext {
		private final IBitField field;

		BitFieldContext(RegContext ctx, IBitField bitfield) {
			super(ctx, "bf:" + bitfield.getName());
			field = bitfield;
		}

		public String getName() {
			return field.getName();
		}
	}
}
