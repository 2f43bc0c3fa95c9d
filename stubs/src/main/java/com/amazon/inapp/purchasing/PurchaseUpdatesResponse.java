/*
 * Stand-in for Amazon's in-app purchasing SDK v1 (com.amazon.inapp.purchasing): the receipts of the user's
 * entitlements and subscriptions from an offset on.
 */
package com.amazon.inapp.purchasing;

import java.util.Set;

public final class PurchaseUpdatesResponse {

	public enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final String userId;
	private final PurchaseUpdatesRequestStatus status;
	private final Set<Receipt> receipts;
	private final Offset offset;
	private final boolean more;

	public PurchaseUpdatesResponse(String userId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts,
			Offset offset, boolean more) {
		this.userId = userId;
		this.status = status;
		this.receipts = receipts;
		this.offset = offset;
		this.more = more;
	}

	public String getUserId() {
		return userId;
	}

	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return status;
	}

	public Set<Receipt> getReceipts() {
		return receipts;
	}

	public Offset getOffset() {
		return offset;
	}

	public boolean isMore() {
		return more;
	}
}
