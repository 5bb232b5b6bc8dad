/*
 * Builds a simulated target with nested register groups and five variables, then drives the
 * register and expression services as a host would, printing each group's and register's watch
 * expression and each expression's name, type, formatted value, address and child count. Every
 * service request goes through get, which submits it to the single-thread executor and blocks the
 * main thread on a future until the request monitor completes. printGroups recurses into
 * sub-groups with a deeper indent. Both services are built on the same executor that get uses, and
 * main shuts the register service down before the executor.
 */
package com.ti.ccstudio.lerm.example;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IExtFormattedValues.MyFormattedValueDMData;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.ccstudio.lerm.model.ExprService;
import com.ti.ccstudio.lerm.model.RegService;
import com.ti.debug.engine.IDspValue.Type;
import com.ti.debug.engine.sim.SimGroup;
import com.ti.debug.engine.sim.SimLValue;
import com.ti.debug.engine.sim.SimRegister;
import com.ti.debug.engine.sim.SimTarget;
import com.ti.debug.engine.sim.SimType;
import com.ti.debug.engine.sim.SimValue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

/**
 * Does the host's part: builds a simulated target, creates the services on one executor, and
 * prints the register groups and the expressions named on the command line.
 */
public class Example {
	/**
	 * The one executor for requests and for the services' monitors; its thread is not a daemon, so
	 * main must shut it down for the JVM to exit.
	 */
	static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void main(String[] args) throws Exception {
		SimType intType = SimType.scalar("int"), charType = SimType.scalar("char");
		SimType point = SimType.compound("struct Point").member("x").member("y");
		SimType mode = SimType.enumeration("enum Mode").enumerator("IDLE", 0).enumerator("RUN", 1);
		// The array lvalue has no value of its own; its four items at 0x2010 + 4*i hold i*i, so 0,
		// 1, 4, 9 at 0x2010 to 0x201C.
		SimLValue samples = new SimLValue(SimType.array(intType, 4), null, 0x2010, 0);
		for (int i = 0; i < 4; i++)
			samples.item(new SimLValue(intType, new SimValue(Type.INT, i * i), 0x2010 + 4 * i, 0));
		// The pointer sits at 0x2020 and holds 0x3000; its items are the pointed-to chars, ending
		// in '\0', which ExampleTest expects to show as "hello".
		SimLValue text = new SimLValue(SimType.pointer(charType), new SimValue(Type.POINTER, 0x3000), 0x2020, 0);
		for (char c : "hello\0".toCharArray())
			text.item(new SimLValue(charType, new SimValue(Type.CHAR, c), -1, 0));
		// Peripherals nests Timer and UART, so TIMER0PRD prints three levels deep, the line
		// ExampleTest looks for.
		SimTarget target = new SimTarget("C28xx", 28, 0, 0)
				.add(new SimGroup("Core Registers", "CPU registers")
						.add(new SimRegister("PC", 32, 0, -1, 0x80000))
						.add(new SimRegister("SP", 32, 0, -1, 0x400))
						.add(new SimRegister("ST0", 16, 0, -1, 0x1).field("C").field("Z").field("N")))
				.add(new SimGroup("Peripherals", "Memory-mapped registers")
						.add(new SimGroup("Timer", "CPU timer")
								.add(new SimRegister("TIMER0TIM", 32, 1, 0x0C00, 1000))
								.add(new SimRegister("TIMER0PRD", 32, 1, 0x0C02, 5000)))
						.add(new SimGroup("UART", "Serial port").add(new SimRegister("SCIRXBUF", 16, 1, 0x7057, 0))))
				.variable("counter", new SimLValue(intType, new SimValue(Type.INT, -42), 0x2000, 0))
				.variable("origin", new SimLValue(point, null, 0x2008, 0)
						.member("x", new SimLValue(intType, new SimValue(Type.INT, 3), 0x2008, 0))
						.member("y", new SimLValue(intType, new SimValue(Type.INT, 4), 0x200C, 0)))
				.variable("samples", samples).variable("greeting", text)
				.variable("state", new SimLValue(mode, new SimValue(Type.INT, 1), 0x2024, 0));

		// ExprService finds the engine task by walking up from an expression to this
		// ThreadDMContext.
		ThreadDMContext thread = new ThreadDMContext("session", target, target);
		RegService regService = new RegService(executor);
		ExprService exprService = new ExprService(executor);

		System.out.println("Register groups:");
		printGroups(regService, thread, "  ");

		System.out.println("Expressions:");
		// Without arguments it prints every variable defined above.
		String[] names = args.length > 0 ? args : new String[] { "counter", "origin", "samples", "greeting", "state" };
		for (String name : names) {
			IExpressions.IExpressionDMContext ctx = exprService.createExpression(thread, name);
			// Resolves at stack depth "0"; this must run before the fill methods, which read the
			// resolved ExprData.
			IExpressions.IExpressionDMData data = get(rm -> exprService.resolveExpressionData(ctx, "0", rm));
			MyFormattedValueDMData value = exprService.fillFmtValue(data);
			IExpressions.IExpressionDMLocation location = exprService.fillAddress(data);
			// A null location prints as "-".
			System.out.println("  " + data.getName() + " : " + data.getTypeName() + " = " + value.getFormattedValue()
					+ (value.hasError() ? " (error)" : "") + ", at " + (location != null ? location.getLocation() : "-")
					+ ", " + exprService.fillSubExpressionCount(data) + " children");
		}

		// Stops the register caches first, since the request monitor it completes needs the
		// executor still running.
		regService.shutdown(new RequestMonitor(executor, null));
		executor.shutdown();
	}

	/**
	 * Lists parent's groups by first asking their count, then fetching [0, count), since the
	 * service's ranges are [start, end).
	 */
	static void printGroups(RegService regService, IDMContext parent, String indent) throws Exception {
		int count = get(rm -> regService.getRegisterGroupsCount(parent, rm));
		IRegisters.IRegisterGroupDMContext[] groups = get(rm -> regService.getRegisterGroups(parent, 0, count, rm));
		for (IRegisters.IRegisterGroupDMContext group : groups) {
			System.out.println(indent + ((IRegContextExt) group).createWatchExpression());
			int regs = get(rm -> regService.getRegistersCount(group, rm));
			IRegisters.IRegisterDMContext[] registers = get(rm -> regService.getRegisters(group, 0, regs, rm));
			for (IRegisters.IRegisterDMContext reg : registers)
				System.out.println(indent + "  " + ((IRegContextExt) reg).createWatchExpression());
			// Recursing after the registers puts each sub-group's lines under its parent's
			// registers, two spaces deeper: Peripherals at two spaces, Timer at four, TIMER0PRD at
			// six.
			printGroups(regService, group, indent + "  ");
		}
	}

	/**
	 * Runs a request on the executor, as the host does, and waits for its answer.
	 */
	static <V> V get(Consumer<DataRequestMonitor<V>> request) throws Exception {
		CompletableFuture<V> answer = new CompletableFuture<V>();
		// The request runs on the executor thread; handleCompleted hands success or failure to the
		// future the caller waits on.
		executor.execute(() -> request.accept(new DataRequestMonitor<V>(executor, null) {
			@Override
			protected void handleCompleted() {
				// A failed request becomes an exception carrying the status message; answer.get
				// then throws it wrapped in an ExecutionException.
				if (isSuccess())
					answer.complete(getData());
				else
					answer.completeExceptionally(new Exception(getStatus().getMessage()));
			}
		}));
		// Blocks until the executor answers, so get must not be called from the executor's own
		// thread, or its single thread would wait on itself.
		return answer.get();
	}
}
