// Stand-in for the IDE's debug plug-in (a host program, not rebuilt here): the context of a thread,
// holding the engine's task and user.
package com.ti.ccstudio.debug.service.contexts;

import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.PlatformObject;

public class ThreadDMContext extends PlatformObject implements IDMContext {
	private final String sessionId;
	private final IDspTask task;
	private final IDspUser user;

	public ThreadDMContext(String sessionId, IDspTask task, IDspUser user) {
		this.sessionId = sessionId;
		this.task = task;
		this.user = user;
	}

	public String getSessionId() {
		return sessionId;
	}

	public IDMContext[] getParents() {
		return new IDMContext[0];
	}

	public IDspTask getTask() {
		return task;
	}

	public IDspUser getUser() {
		return user;
	}
}
