package com.alroro.atlassian.confluence.glossary.rest;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Outcome of a validated store operation: the bean it worked on and the errors found, keyed by
 * field name (such as "name"). It is valid when no error was added.
 *
 * @param <T> the bean that was validated
 */
public class Result<T> {

	private T result;
	private final Map<String, String> errors;

	private Result(T result, Map<String, String> errors) {
		this.result = result;
		// Read-only, so callers of getErrors cannot add errors after validation.
		this.errors = Collections.unmodifiableMap(errors);
	}

	/**
	 * True when no error was found.
	 */
	public boolean isValid() {
		return errors.isEmpty();
	}

	public T getResult() {
		return result;
	}

	/**
	 * Replaces the bean, for example with the merged and saved one.
	 */
	public void setResult(T result) {
		// The result stays replaceable, but the errors do not, so validity is fixed when the
		// Result is built.
		this.result = result;
	}

	/**
	 * Field name to error message, in the order the fields were first reported; empty when valid.
	 */
	public Map<String, String> getErrors() {
		return errors;
	}

	/**
	 * Collects the bean and the errors found while validating it.
	 *
	 * @param <T> the bean that is validated
	 */
	public static class Builder<T> {

		private T result;
		private final Map<String, String> errors = new LinkedHashMap<String, String>();

		public Builder<T> setResult(T result) {
			this.result = result;
			return this;
		}

		/**
		 * Records an error for a field. Only the first message of a field is kept, since the
		 * first problem found is the one the user has to fix first.
		 */
		public Builder<T> addError(String field, String message) {
			if (!errors.containsKey(field)) {
				errors.put(field, message);
			}
			return this;
		}

		public Result<T> build() {
			// Copied, so errors added to the builder afterwards do not reach this Result.
			return new Result<T>(result, new LinkedHashMap<String, String>(errors));
		}
	}
}
