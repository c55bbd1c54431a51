/*
 * Defines the app's custom permission names as string constants.
 */
package com.prinovia.consumer;

public final class Manifest {
	public static final class permission {
		/**
		 * Permission to register with GCM Service
		 */
		public static final String C2D_MESSAGE = "com.prinovia.consumer.permission.C2D_MESSAGE";
		public static final String LOCATION = "com.prinovia.consumer.permission.LOCATION";

	}
}
