/*
 * Carries the list of reasons a value was refused; the exception message is that list joined with
 * "; ".
 */
package com.sysavio.neptune.validation;

import java.util.List;

/**
 * Lists why a value was refused; the localized messages, when given, make the localized message.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<String> messages;
	private final List<String> localizedMessages;

	public ValidationException(List<String> messages) {
		this(messages, null);
	}

	public ValidationException(List<String> messages, List<String> localizedMessages) {
		// For example, the reasons [a, b] give the message "a; b"; a null list makes String.join
		// throw a NullPointerException.
		super(String.join("; ", messages));
		this.messages = messages;
		this.localizedMessages = localizedMessages;
	}

	protected List<String> getMessages() {
		return messages;
	}

	@Override
	public String getLocalizedMessage() {
		// Falls back to the joined plain messages when no localized list was passed.
		return localizedMessages == null ? getMessage() : String.join("; ", localizedMessages);
	}
}
