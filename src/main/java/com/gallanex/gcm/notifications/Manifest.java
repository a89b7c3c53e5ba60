/*
 * Holds one permission string constant inside a nested class.
 */
package com.gallanex.gcm.notifications;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
	}
}
