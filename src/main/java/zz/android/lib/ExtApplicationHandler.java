package zz.android.lib;

import android.os.Handler;
import android.os.Message;

final class ExtApplicationHandler extends Handler {
	final ExtApplication application;

	ExtApplicationHandler(ExtApplication application) {
		this.application = application;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);

		switch (message.what) {
		// Starts a locating run with the current settings on this handler's thread unless one is
		// running (start() and the timer may both have asked); other codes are ignored.
		case 1: {
			if (!this.application.isLocating()) this.application.startLocating(this.application.windowMs, this.application.fallbackWindowMs, this.application.targetAccuracy, this.application.fallbackAccuracy);

			break;
		}
		}
	}
}
