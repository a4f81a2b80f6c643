/*
 * Stand-in for the Facebook SDK error of an operation the user cancelled. The stand-in never
 * raises it.
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
