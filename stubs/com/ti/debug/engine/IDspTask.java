// Stand-in for the target's debug engine (a device, not rebuilt here): a debug session's task on one processor.
package com.ti.debug.engine;

public interface IDspTask {
	ITargetConnection getTargetConnection();

	IRegisterServer getRegisterServer();

	IProcessorInfo getProcessorInfo();

	IMemoryAccess getMemoryAccess();

	/** Evaluates an expression at the given stack depth; fails with a message it cannot evaluate. */
	ILValue evaluate(String expression, String stackDepth) throws Exception;
}
