// Stand-in for the Millennial Media ad SDK, which no registry serves: only what the app calls.
package com.millennialmedia;

public class MMException extends Exception {

	public MMException(String message) {
		super(message);
	}
}
