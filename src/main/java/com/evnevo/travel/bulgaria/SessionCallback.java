package com.evnevo.travel.bulgaria;

import com.facebook.Session;
import com.facebook.SessionState;

import java.io.Serializable;

/**
 * Callback for events of the FacebookPublishFragment session.
 */
final class SessionCallback implements Session.StatusCallback, Serializable {
	final FacebookPublishFragment fragment;
	
	/**
	 * Constructor.
	 * @param fragment The fragment the callback has been assigned to.
	 */
	SessionCallback(FacebookPublishFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception) {
		// Every state change is forwarded unchanged. The fragment is the only place states are
		// handled.
		fragment.onSessionStateChange(session, state, exception);
	}
}
