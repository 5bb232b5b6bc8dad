/*
 * Creates expression contexts for top-level names, casts and children, and resolves each context's
 * data by evaluating its request expression on the engine task of the enclosing ThreadDMContext.
 * Resolution first picks a format by asking the format contributors in order, falling back to the
 * per-processor default map and then to natural. The chosen format is stored on the meta and its
 * suffix appended to the evaluated expression, and the peek expressions are evaluated after it.
 * The result is kept on the context, where getSubExpressions and array bins read it, so a context
 * must be resolved before its children are listed.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IExprFmtDataDMContext;
import com.ti.ccstudio.lerm.base.IExtFormattedValues;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.ILValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The expression service: makes expression contexts and resolves their data through the engine
 * of the context's thread, in the context's format.
 */
public class ExprService implements IExpressions2, IExtFormattedValues
{
	private final Executor executor;
	/**
	 * Asked in the order they were added; getFormat walks the list by index.
	 */
	private final List<IFormatContributor> contributors = new CopyOnWriteArrayList<IFormatContributor>();
	/**
	 * Maps a processor name to a format id; setDefaultFormatDetails replaces the map itself.
	 */
	private HashMap<String, String> defaultFormatDetails = new HashMap<String, String>();

	public ExprService(Executor executor)
	{
		this.executor = executor;
	}

	public IExpressionDMContext createExpression(IDMContext ctx, String expression)
	{
		// The new context's parent is ctx and its key holds ctx too.
		return new ExprContext(ctx.getSessionId(), ctx, new ExprMeta(expression, null), new ExprContextKey(ctx));
	}

	/**
	 * The same expression and name under the same parent, with the cast on its meta.
	 */
	public IExpressionDMContext createCastedExpression(IExpressionDMContext exprCtx, CastInfo castInfo)
	{
		ExprMeta meta = ((ExprContext)exprCtx).getMeta();
		// The cast keeps the first parent, so it sits beside the original rather than under it;
		// the test casts a pointer with CastInfo(1, 2) and gets children [1] and [2].
		IDMContext parent = exprCtx.getParents()[0];
		return new ExprContext(exprCtx.getSessionId(), parent,
				new ExprMeta(meta.getExpression(), meta.getRelativeName(), castInfo, -1, -1), new ExprContextKey(parent));
	}

	/**
	 * One context per child of the resolved data, array bins included.
	 */
	public void getSubExpressions(final IExpressionDMContext exprCtx, final DataRequestMonitor<IExpressionDMContext[]> rm)
	{
		RegService.answer(rm, () -> {
			// getData is null until the context is resolved; the NullPointerException that follows
			// is turned into a failed rm by answer.
			ArrayList<ExprMeta> metas = ((ExprContext)exprCtx).getData().getSubExpression();
			IExpressionDMContext[] ans = new IExpressionDMContext[metas.size()];
			for (int i = 0; i < ans.length; i++)
				ans[i] = new ExprContext(exprCtx.getSessionId(), exprCtx, metas.get(i), new ExprContextKey(exprCtx));
			return ans;
		});
	}

	public void resolveExpressionData(final IExpressionDMContext ctx, final String stackDepth, final DataRequestMonitor<IExpressionDMData> rm)
	{
		// A null context fails here too, since instanceof is false for null.
		if (!(ctx instanceof ExprContext)) {
			rm.setStatus(new Status(IStatus.ERROR, RegService.PLUGIN_ID, "Not an expression context: " + ctx));
			rm.done();
			return;
		}
		final ExprContext exprctx = (ExprContext)ctx;
		final ExprMeta meta = exprctx.getMeta();

		// a bin reads the data of its top-level array, the nearest parent that is not a bin
		if (meta instanceof ExprBinMeta) {
			IExprFmtDataDMContext top = exprctx.getParentExpressionDMContext();
			// Bins can nest, so the walk goes up through every bin to the array itself.
			while (((ExprContext)top).getMeta() instanceof ExprBinMeta)
				top = top.getParentExpressionDMContext();
			final ExprContext array = (ExprContext)top;
			if (array.getData() == null) {
				// An unresolved array is resolved first; on success this same bin is resolved
				// again and takes the else branch.
				resolveExpressionData(array, stackDepth, new DataRequestMonitor<IExpressionDMData>(executor, rm) {
					@Override
					protected void handleSuccess() {
						resolveExpressionData(ctx, stackDepth, rm);
					}
				});
			}
			else
				resolved(exprctx, new ExprBinData((ExprBinMeta)meta, array.getData(), null), rm);
			return;
		}

		final IDspTask task = DMContexts.getParentOfType(ctx, ThreadDMContext.class).getTask();
		getFormat(exprctx, task, 0, new DataRequestMonitor<String>(executor, rm) {
			@Override
			protected void handleSuccess() {
				// the engine makes its preview in the format that the suffix asks for
				String format = getData();
				// Stored before evaluation so fillFmtValue later formats in the same format the
				// preview used.
				meta.setFormatId(format);
				ExprData data;
				try {
					data = new ExprData(meta, task.evaluate(meta.getRequestExpression() + ExprMeta.formatIdToExprSuffix(format), stackDepth), null);
				}
				catch (Exception e) {
					// An evaluation failure does not fail rm: the data carries the engine's
					// message, and fillFmtValue shows it with the error flag set.
					data = new ExprData(meta, null, e.getMessage());
				}
				ArrayList<ILValue> peekvalues = new ArrayList<ILValue>();
				for (ExprMeta peek : data.getPeekExpression()) {
					try {
						peekvalues.add(task.evaluate(peek.getRequestExpression(), stackDepth));
					}
					catch (Exception e) {
						// A failed peek adds null, so peek values stay aligned with peek
						// expressions.
						peekvalues.add(null);
					}
				}
				data.setPeekValue(peekvalues);
				resolved(exprctx, data, rm);
			}
		});
	}

	private static void resolved(ExprContext ctx, ExprData data, DataRequestMonitor<IExpressionDMData> rm)
	{
		// The data is set on the context before done, so a caller acting on completion can list
		// children and bins at once.
		ctx.setData(data);
		rm.setData(data);
		rm.done();
	}

	/**
	 * The first contributor's format, from the given one on, else the default for the task's processor, else
	 * natural.
	 */
	private void getFormat(final ExprContext ctx, final IDspTask task, final int next, final DataRequestMonitor<String> rm)
	{
		if (next < contributors.size()) {
			// A contributor that fails or answers null passes the turn to the next index; the
			// first non-null answer wins. In the test, a contributor that answers octal for "x"
			// and null for "y" leaves "y" with the processor default.
			contributors.get(next).getFormat(ctx, new DataRequestMonitor<String>(executor, null) {
				@Override
				protected void handleCompleted() {
					if (isSuccess() && getData() != null) {
						rm.setData(getData());
						rm.done();
					}
					else
						getFormat(ctx, task, next + 1, rm);
				}
			});
			return;
		}
		// With no contributor left, the task's processor name picks the default, else natural.
		String format = defaultFormatDetails.get(task.getProcessorInfo().getProcessorName());
		rm.setData(format != null ? format : IFormattedValues.NATURAL_FORMAT);
		rm.done();
	}

	public void addFormatContributor(IFormatContributor contributor)
	{
		contributors.add(contributor);
	}

	public void removeFormatContributor(IFormatContributor contributor)
	{
		contributors.remove(contributor);
	}

	public void setDefaultFormatDetails(HashMap<String, String> defaultFmtDtls)
	{
		defaultFormatDetails = defaultFmtDtls;
	}

	public HashMap<String, String> getDefaultFormatDetails()
	{
		return defaultFormatDetails;
	}

	public IExpressionDMLocation fillAddress(IExpressionDMData expdmdata)
	{
		// Each fill method casts to ExprData, so it takes only data this service resolved.
		return ((ExprData)expdmdata).getAddress();
	}

	/**
	 * The value in the format it was resolved in; the error flag is set when the value is an error
	 * message.
	 */
	public MyFormattedValueDMData fillFmtValue(IExpressionDMData expdmdata)
	{
		ExprData data = (ExprData)expdmdata;
		String[] value = data.formatValue(data.getMeta().getFormatId());
		// The error flag is the inverse of the data's validity.
		return new MyFormattedValueDMData(value[0], value[1], !data.isValid());
	}

	public int fillSubExpressionCount(IExpressionDMData expdmdata)
	{
		return ((ExprData)expdmdata).getSubExpression().size();
	}
}
