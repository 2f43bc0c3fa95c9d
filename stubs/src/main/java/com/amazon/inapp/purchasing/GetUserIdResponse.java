/*
 * Stand-in for Amazon's in-app purchasing SDK v1 (com.amazon.inapp.purchasing): the answer to a user id request.
 */
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse {

	public enum GetUserIdRequestStatus {
		SUCCESSFUL, FAILED
	}

	private final GetUserIdRequestStatus status;
	private final String userId;

	public GetUserIdResponse(GetUserIdRequestStatus status, String userId) {
		this.status = status;
		this.userId = userId;
	}

	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}
}
