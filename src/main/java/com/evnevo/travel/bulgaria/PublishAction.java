package com.evnevo.travel.bulgaria;

/**
 * Stored by ordinal in fragment arguments; append new values, never reorder.
 */
enum PublishAction {
	NEW_STATUS,	// Post a status update.
	POST_ON_WALL // Upload a photo with a description.
}
