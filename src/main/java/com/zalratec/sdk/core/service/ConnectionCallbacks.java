/*
 * Hooks ObserverBinder uses to report a forced quit and to scope the caller's pid.
 */
package com.zalratec.sdk.core.service;

interface ConnectionCallbacks {

	public void onForceQuit();
	
	public void setCallingPid(int callingPid);
	
	public void clearCallingPid();
}
