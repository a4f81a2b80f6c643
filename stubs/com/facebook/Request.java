/*
 * Stand-in for the Facebook SDK Graph request: nothing is sent. Each executed request is recorded
 * in the public list made, which a test can read, and is answered with no error on the main
 * thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {
	/** Every executed request, in order. */
	public static final List<Request> made = Collections.synchronizedList(new ArrayList<Request>());

	public final Session session;
	public final String graphPath;
	public final HttpMethod method;
	private final Bundle parameters;
	private final Callback callback;

	/**
	 * The callback of a Graph request.
	 */
	public interface Callback {
		/**
		 * Called on the main thread with the answer to the request.
		 */
		void onCompleted(Response response);
	}

	public Request(final Session session, final String graphPath, final Bundle parameters, final HttpMethod method, final Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.method = method;
		this.callback = callback;
	}

	/**
	 * @return The parameters; changes to them are part of the request.
	 */
	public Bundle getParameters() {
		return parameters;
	}

	/**
	 * Executes the request without waiting for the answer.
	 */
	public void executeAsync() {
		made.add(this);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onCompleted(new Response(null));
				}
			});
		}
	}
}
