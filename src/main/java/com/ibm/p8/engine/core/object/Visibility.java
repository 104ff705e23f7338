package com.ibm.p8.engine.core.object;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The visibility of a class member. toString gives the word PHP prints in its messages, the
 * texts Visibility.public/protected/private of the engine's ErrorMessages.
 */
public enum Visibility {
	PUBLIC("Visibility.public"),
	PROTECTED("Visibility.protected"),
	PRIVATE("Visibility.private");

	private final String messageKey;

	private Visibility(String messageKey) {
		this.messageKey = messageKey;
	}

	@Override
	public String toString() {
		try {
			return ResourceBundle.getBundle("com.ibm.p8.engine.core.ErrorMessages").getString(messageKey);
		} catch (MissingResourceException e) {
			return name().toLowerCase(Locale.ENGLISH);
		}
	}
}
