// Stand-in for Eclipse CDT DSF (served by no registry here): the completion of an asynchronous request.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Carries a status; done() runs handleCompleted on the executor, which runs handleSuccess or
 * handleFailure. By default a success or a failure is handed on to
 * the parent monitor, if any.
 */
public class RequestMonitor {
	private final Executor executor;
	private final RequestMonitor parent;
	private IStatus status = Status.OK_STATUS;

	public RequestMonitor(Executor executor, RequestMonitor parentRequestMonitor) {
		this.executor = executor;
		this.parent = parentRequestMonitor;
	}

	public Executor getExecutor() {
		return executor;
	}

	public synchronized void setStatus(IStatus status) {
		this.status = status;
	}

	public synchronized IStatus getStatus() {
		return status;
	}

	public boolean isSuccess() {
		return getStatus().isOK();
	}

	public void done() {
		executor.execute(new Runnable() {
			public void run() {
				handleCompleted();
			}
		});
	}

	protected void handleCompleted() {
		if (isSuccess())
			handleSuccess();
		else
			handleFailure();
	}

	protected void handleSuccess() {
		if (parent != null)
			parent.done();
	}

	protected void handleFailure() {
		if (parent != null) {
			parent.setStatus(getStatus());
			parent.done();
		}
	}
}
