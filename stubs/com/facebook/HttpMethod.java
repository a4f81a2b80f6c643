/*
 * Stand-in for the Facebook SDK HTTP methods of a Graph request.
 */
package com.facebook;

public enum HttpMethod {
	POST
}
