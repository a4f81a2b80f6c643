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

public final class ae {
	/** Every executed request, in order. */
	public static final List<ae> made = Collections.synchronizedList(new ArrayList<ae>());

	public final an session;
	public final String graphPath;
	public final ab method;
	private final Bundle parameters;
	private final af callback;

	public ae(final an session, final String graphPath, final Bundle parameters, final ab method, final af callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.method = method;
		this.callback = callback;
	}

	/**
	 * @return The parameters; changes to them are part of the request.
	 */
	public Bundle a() {
		return parameters;
	}

	/**
	 * Executes the request without waiting for the answer.
	 */
	public void d() {
		made.add(this);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.a(new am(ae.this, null));
				}
			});
		}
	}
}
