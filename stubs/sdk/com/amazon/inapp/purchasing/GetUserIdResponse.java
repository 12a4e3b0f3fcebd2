// Stand-in for the Amazon in-app purchasing SDK's GetUserIdResponse.
package com.amazon.inapp.purchasing;

/**
 * Carries no request id, user id or status, all of which the SDK's response has.
 */
public final class GetUserIdResponse {
	GetUserIdResponse() {}
}
