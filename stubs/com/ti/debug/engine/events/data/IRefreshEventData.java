// Stand-in for the target's debug engine (a device, not rebuilt here): what a refresh event tells.
package com.ti.debug.engine.events.data;

public interface IRefreshEventData {
	String getReasonForRefresh();
}
