// Stand-in for Eclipse CDT DSF (served by no registry here): expressions cast to another shape.
package org.eclipse.cdt.dsf.debug.service;

public interface IExpressions2 extends IExpressions {
	/** Shows an expression as an array of arrayCount items from arrayStartIndex. */
	class CastInfo {
		private final int arrayStartIndex, arrayCount;

		public CastInfo(int arrayStartIndex, int arrayCount) {
			this.arrayStartIndex = arrayStartIndex;
			this.arrayCount = arrayCount;
		}

		public int getArrayStartIndex() {
			return arrayStartIndex;
		}

		public int getArrayCount() {
			return arrayCount;
		}
	}

	IExpressionDMContext createCastedExpression(IExpressionDMContext exprCtx, CastInfo castInfo);
}
