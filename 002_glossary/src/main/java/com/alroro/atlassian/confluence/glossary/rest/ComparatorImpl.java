package com.alroro.atlassian.confluence.glossary.rest;

import java.util.Comparator;

/**
 * Order of the highlight term lists: longer terms first, so that a page is matched against
 * "glossary term" before "term" and a longer term is not cut by one of its parts; terms of the
 * same length follow in alphabetical order, ignoring case first.
 */
public class ComparatorImpl implements Comparator<String> {

	@Override
	public int compare(String first, String second) {
		if (first.length() != second.length()) {
			// Lengths are non-negative, so this cannot overflow. Lengths 4 and 13 give 9, which
			// puts the longer term first.
			return second.length() - first.length();
		}
		int ignoringCase = first.compareToIgnoreCase(second);
		// Ties that differ only in case are split, so distinct strings never compare as 0.
		return ignoringCase != 0 ? ignoringCase : first.compareTo(second);
	}
}
