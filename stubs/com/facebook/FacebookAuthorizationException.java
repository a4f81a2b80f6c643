/*
 * Stand-in for the Facebook SDK error of a failed authorization. The stand-in never raises it.
 */
package com.facebook;

public class FacebookAuthorizationException extends RuntimeException {
}
