package com.evvivan.u3d.plugins.smartiap;

/**
 * The two setup results of one store, each with its code and whether it has been reported. Every
 * flag starts false, and the codes start null.
 */
class ItemState {
	public boolean firstOk;
	public boolean secondOk;
	public String firstCode;
	public String secondCode;
	public boolean firstReported;
	public boolean secondReported;
	
	final SmartIapAgent owner;
	
	ItemState(SmartIapAgent owner) {
		this.owner = owner;
		firstOk = false;
		secondOk = false;
		firstCode = null;
		secondCode = null;
		firstReported = false;
		secondReported = false;
	}
}
