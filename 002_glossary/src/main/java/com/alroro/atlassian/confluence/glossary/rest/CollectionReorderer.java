package com.alroro.atlassian.confluence.glossary.rest;

import java.util.Collections;
import java.util.List;

/**
 * Moves one item of an ordered list, in place; the stores then save each item's list index as its
 * new position. Items are matched with equals(), so an entity loaded apart from the list (such as
 * the "after" item) is still found. An item to move that is null or not in the list leaves the
 * list unchanged.
 *
 * @param <T> the ordered items, usually entities
 */
public class CollectionReorderer<T> {

	/**
	 * Moves the item one place towards the start ("Earlier"); the first item stays where it is.
	 */
	public void increasePosition(List<T> list, T toMove) {
		int index = indexOf(list, toMove);
		if (index > 0) {
			Collections.swap(list, index, index - 1);
		}
	}

	/**
	 * Moves the item one place towards the end ("Later"); the last item stays where it is.
	 */
	public void decreasePosition(List<T> list, T toMove) {
		int index = indexOf(list, toMove);
		if (index >= 0 && index < list.size() - 1) {
			Collections.swap(list, index, index + 1);
		}
	}

	public void moveToStart(List<T> list, T toMove) {
		int index = indexOf(list, toMove);
		if (index > 0) {
			// Remove, then insert at 0, shifts the earlier items one place back: moving c in
			// [a,b,c] gives [c,a,b].
			list.add(0, list.remove(index));
		}
	}

	public void moveToEnd(List<T> list, T toMove) {
		int index = indexOf(list, toMove);
		if (index >= 0) {
			list.add(list.remove(index));
		}
	}

	/**
	 * Puts the item right behind after. When after is null or not in the list, the item goes to
	 * the start, as the stores do for an unknown "after" id; moving an item after itself does
	 * nothing.
	 */
	public void moveToPositionAfter(List<T> list, T toMove, T after) {
		int index = indexOf(list, toMove);
		// toMove is not null here, because indexOf returns -1 for null.
		if (index < 0 || toMove.equals(after)) {
			return;
		}
		T item = list.remove(index);
		// Looked up after the removal, so the gap is already counted. For [a,b,c,d], moving a
		// after c: removing gives [b,c,d], c is at 1, inserting at 2 gives [b,c,a,d].
		int afterIndex = after == null ? -1 : list.indexOf(after);
		list.add(afterIndex + 1, item);
	}

	private int indexOf(List<T> list, T item) {
		return item == null ? -1 : list.indexOf(item);
	}
}
