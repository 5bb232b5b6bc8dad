package com.ti.ccstudio.lerm.model;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

/** Runs service requests on a direct executor, so they answer before the call returns. */
class Requests {
	static final Executor DIRECT = Runnable::run;

	static <V> V get(Consumer<DataRequestMonitor<V>> request) throws Exception {
		DataRequestMonitor<V> rm = new DataRequestMonitor<V>(DIRECT, null);
		request.accept(rm);
		if (!rm.isSuccess())
			throw new Exception(rm.getStatus().getMessage());
		return rm.getData();
	}
}
