/*
 * Keeps the glossary's term statuses as GTStatus entities through ActiveObjects and hands them out
 * as StatusBean copies. Statuses are ordered by their stored pos. The accepted ones form a
 * workflow that terms step forward and back through, renumbered 1..n on each lookup, while a
 * non-accepted status serves as the fallback. Lookups collect entities into a TreeMap keyed by
 * pos, so lists come back in ascending pos order. Writes run in ActiveObjects transactions, and
 * both createNewStatusFromBean and the reordering methods rewrite the positions to 0-based list
 * indexes.
 */
package com.alroro.atlassian.confluence.glossary.rest.workflow;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alroro.atlassian.confluence.glossary.model.GTStatus;
import com.alroro.atlassian.confluence.glossary.rest.CollectionReorderer;
import com.alroro.atlassian.confluence.glossary.rest.Result;
import com.alroro.atlassian.confluence.glossary.rest.TermStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

public class StatusStore {

	/**
	 * Returns the list index of the status with this id, or 0 when none matches, so a missing id
	 * behaves like the first entry.
	 */
	private static int indexOfStatusInList(final List<StatusBean> orderedStatus, final Long id) {
		for (int i = 0; i < orderedStatus.size(); i++) {
			if (orderedStatus.get(i).getId() == id) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Resolves the status with this id from an already loaded list. When the id is not in the
	 * list, it falls back to the lowest-positioned non-accepted status, with its pos forced to 0;
	 * that status is looked up only then, so a workflow without one still resolves its own ids.
	 */
	public static StatusBean getCurrentStatusFromOrderedPos(final ActiveObjects ao, final List<StatusBean> listStatus, final Long statusId) {

		StatusBean currentStatus = null;

		for (final StatusBean statusBean : listStatus) {
			if (statusBean.getId() == statusId) {
				currentStatus = statusBean;
				break;
			}
		}

		//-- If the status id does not match return the first non-accepted status with pos 0 - that is the reject status by default.
		if (currentStatus == null) {
			//-- Get the status that rejects the term
			final StatusBean rejectStatus = StatusStore.getAllStatus(ao, false).get(0);
			// Only this StatusBean copy is changed, not the stored entity; pos 0 places it below
			// the accepted statuses, whose positions from getAllActiveStatusPOS start at 1. With
			// no non-accepted status stored, get(0) throws IndexOutOfBoundsException.
			rejectStatus.setPos(0);
			currentStatus = rejectStatus;
		}

		return currentStatus;

	}

	/**
	 * Steps forward through the accepted statuses as renumbered by getAllActiveStatusPOS. With the
	 * defaults, Proposed at 1 and Approved at 2, the id of Proposed gives Approved, the id of
	 * Approved gives null, and any id outside the list, a non-accepted status included, gives
	 * Proposed.
	 */
	public static StatusBean getNextStatus(final ActiveObjects ao, final Long id) {
		final List<StatusBean> orderedStatus = getAllActiveStatusPOS(ao, true);

		//-- Retrieve current term status
		final StatusBean currentStatus = getCurrentStatusFromOrderedPos(ao, orderedStatus, id);

		//-- current term status is reject status
		if (!currentStatus.isAccepted()) {
			// Any id outside the accepted list resolves to the non-accepted fallback, so the term
			// restarts at the first accepted status; with no accepted status this get(0) throws.
			return orderedStatus.get(0);
		}

		//-- current term is latest status. It can't be updated bigger.
		if (orderedStatus.size() == currentStatus.getPos()) {
			return null;
		}

		// Reached only for ids that are in the list, so the index is pos minus 1 and index plus 1
		// stays in range.
		final int currentStatusIndex = indexOfStatusInList(orderedStatus, id);

		return orderedStatus.get(currentStatusIndex + 1);

	}

	/**
	 * Returns the accepted status before the given one, or null at the first position. An id that
	 * resolves to the fallback status gets pos 0 and has no previous status either.
	 */
	public static StatusBean getPreviousStatus(final ActiveObjects ao, final Long id) {
		final List<StatusBean> orderedStatus = getAllActiveStatusPOS(ao, true);

		//-- Retrieve current term status
		final StatusBean currentStatus = getCurrentStatusFromOrderedPos(ao, orderedStatus, id);

		//-- current term status is first one (or the reject status). It can't be updated lower.
		if (currentStatus.getPos() <= 1) {
			return null;
		}

		// Pos is at least 2 here, so the index is at least 1 and index minus 1 stays in range.
		final int currentStatusIndex = indexOfStatusInList(orderedStatus, id);

		return orderedStatus.get(currentStatusIndex - 1);

	}



	/**
	 * Loads one status by id. An unknown id yields the accepted status with the lowest pos instead
	 * of null, and with no accepted status get(0) throws.
	 */
	public static StatusBean getStatus(final ActiveObjects ao, final Long id) {
		final GTStatus status = ao.get(GTStatus.class, id);

		if (status != null) {

			return new StatusBean(status.getId(), status.getPos(), status.getName(), status.getDescription(), status.getColor(), status.getAccepted());

		}
		return StatusStore.getAllStatus(ao, true).get(0);

	}

	/**
	 * Matches the whole name case-insensitively, and the first match wins. MySQL takes the column
	 * name unquoted, while the other databases need the quoted upper-case identifier.
	 */
	public static StatusBean getStatusByName(final ActiveObjects ao, final String name, final DatabaseType databaseType) {

		GTStatus[] status;

		if (DatabaseType.MYSQL.equals(databaseType)) {
			status = ao.find(GTStatus.class, "LOWER(NAME) = LOWER(?)", name);
		} else {
			status = ao.find(GTStatus.class, "LOWER(\"NAME\") = LOWER(?)", name);
		}

		if (status.length > 0) {
			return new StatusBean(status[0].getId(), status[0].getPos(), status[0].getName(), status[0].getDescription(), status[0].getColor(), status[0].getAccepted());
		}

		// No match falls back the same way as getStatus, to the accepted status with the lowest
		// pos.
		return StatusStore.getAllStatus(ao, true).get(0);

	}


	/**
	 * Seeds the default workflow: one non-accepted status at pos 0 and two accepted ones at pos 1
	 * and 2. The 0L ids go unused, since createNewStatusFromBeanInternal never copies the bean id
	 * and lets the entity get its own.
	 */
	private static void initStatus(final ActiveObjects ao) {

		final StatusBean statusBean0 = new StatusBean(0L, 0, "Needs work", "Definition or metadata needs more work.", "#D50000", false);
		StatusStore.createNewStatusFromBeanInternal(ao, statusBean0);

		final StatusBean statusBean1 = new StatusBean(0L, 1, "Proposed", "New term created.", "#5243aa", true);
		StatusStore.createNewStatusFromBeanInternal(ao, statusBean1);

		final StatusBean statusBean2 = new StatusBean(0L, 2, "Approved", "Term approved by the quality team.", "#00875a", true);
		StatusStore.createNewStatusFromBeanInternal(ao, statusBean2);

	}

	/**
	 * Returns all statuses ordered by pos. When the table is empty it first creates the three
	 * defaults and queries again.
	 */
	public static List<StatusBean> getAllStatus(final ActiveObjects ao) {
		GTStatus[] entities = ao.find(GTStatus.class);

		//-- If there are no status created, create de defaults.
		if (entities.length == 0) {
			StatusStore.initStatus(ao);
			//-- Update entities
			entities = ao.find(GTStatus.class);
		}

		// The map is keyed on pos, so two statuses sharing a pos collapse to the one found last.
		final Map<Integer, StatusBean> listStatus = Maps.newTreeMap();

		for (final GTStatus status : entities) {
			listStatus.put(status.getPos(), new StatusBean(status.getId(), status.getPos(), status.getName(), status.getDescription(), status.getColor(), status.getAccepted()));
		}

		return Lists.newArrayList(listStatus.values());
	}

	/**
	 * Uses the same pos ordering as getAllStatus, filtered on the ACCEPTED column and without
	 * seeding, so it can return an empty list.
	 */
	public static List<StatusBean> getAllStatus(final ActiveObjects ao, final boolean accepted) {

		final GTStatus[] entities = ao.find(GTStatus.class, Query.select().where("ACCEPTED = ? ", accepted));

		final Map<Integer, StatusBean> listStatus = Maps.newTreeMap();

		for (final GTStatus status : entities) {
			listStatus.put(status.getPos(), new StatusBean(status.getId(), status.getPos(), status.getName(), status.getDescription(), status.getColor(), status.getAccepted()));
		}

		return Lists.newArrayList(listStatus.values());
	}

	public static List<StatusBean> getAllActiveStatusPOS(final ActiveObjects ao, final boolean accepted) {

		final GTStatus[] entities = ao.find(GTStatus.class, Query.select().where("ACCEPTED = ? ", accepted));

		final Map<Integer, StatusBean> listStatus = Maps.newTreeMap();

		for (final GTStatus status : entities) {
			listStatus.put(status.getPos(), new StatusBean(status.getId(), status.getPos(), status.getName(), status.getDescription(), status.getColor(), status.getAccepted()));
		}

		final List<StatusBean> result = new ArrayList<StatusBean>();

		// Replaces stored positions with consecutive 1-based ones: stored pos 1, 2 and 5 come back
		// as 1, 2 and 3. The next and previous lookups rely on this numbering.
		int count = 1;
		for (final StatusBean statusBean : listStatus.values()) {
			result.add(new StatusBean(statusBean.getId(), count, statusBean.getName(), statusBean.getDescription(), statusBean.getColor(), statusBean.isAccepted()));
			count++;
		}


		return result;
	}

	/**
	 * Collects every error rather than stopping at the first. The action is compared against
	 * modify and add; any other value runs only the duplicate-name check.
	 */
	public static Result<StatusBean> validateStatus(final ActiveObjects ao, final StatusBean status, final String action) {
		final List<StatusBean> allStatus = StatusStore.getAllStatus(ao);
		final Result.Builder<StatusBean> statusBuilder = new Result.Builder<StatusBean>();
		statusBuilder.setResult(status);

		// The duplicate check is an exact, case-sensitive comparison against every other stored status.
		for (final StatusBean currStatus : allStatus) {
			// Under modify the status's own id is excluded, and a null name never equals a stored
			// one, so leaving the name out keeps it. Each clashing status adds its own error.
			if (currStatus.getName().equals(status.getName()) && !(action.equals("modify") && currStatus.getId() == status.getId())) {
				statusBuilder.addError("name", "You have another status with the same name");
			}
		}

		// For modify, null means unchanged and only an empty string is rejected; for add, only a
		// null name is rejected.
		if (action.equals("modify") && status.getName() != null && status.getName().isEmpty()) {
			statusBuilder.addError("name", "Status name is required!");
		}

		if (action.equals("add") && status.getName() == null) {
			statusBuilder.addError("name", "Status name is required!");
		}


		return statusBuilder.build();
	}

	/**
	 * Copies only the non-null name, description and color into status and returns that same
	 * object; pos, accepted and id are never merged.
	 */
	public static StatusBean mergeBeans(final StatusBean status, final StatusBean modifications) {
		if (modifications.getName() != null) {
			status.setName(modifications.getName());
		}
		if (modifications.getDescription() != null) {
			status.setDescription(modifications.getDescription());
		}
		if (modifications.getColor() != null) {
			status.setColor(modifications.getColor());
		}

		return status;
	}

	/**
	 * Writes name, description and color onto the stored entity and leaves pos and accepted as
	 * stored. An id with no entity writes nothing, and the bean is still returned.
	 */
	private static StatusBean updateStatus(final ActiveObjects ao, final StatusBean bean) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				final GTStatus currentStatus = ao.get(GTStatus.class, bean.getId());
				if (currentStatus != null) {
					currentStatus.setName(bean.getName());
					currentStatus.setDescription(bean.getDescription());
					currentStatus.setColor(bean.getColor());
					currentStatus.save();
				}
				return null;
			}
		});
		return bean;
	}

	/**
	 * Deletes only when TermStore.canDeleteStatus allows it for this id, passed as an int;
	 * otherwise the result carries a name error. An unknown id yields a result with no errors.
	 */
	public static Result<StatusBean> deleteStatus(final ActiveObjects ao, final Long id) {
		final Result.Builder<StatusBean> statusBuilder = new Result.Builder<StatusBean>();


		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {

				final GTStatus currentStatus = ao.get(GTStatus.class, id);
				if (currentStatus != null) {
					if (TermStore.canDeleteStatus(ao, (int) currentStatus.getId())) {
						ao.delete(currentStatus);
					} else {
						statusBuilder.addError("name", "Terms uses this status!");
					}

				}
				return null;
			}
		});

		return statusBuilder.build();
	}

	public static Result<StatusBean> mergeModsIntoStatus(final ActiveObjects ao, StatusBean status, final StatusBean modifications) {
		// Copying the id lets validateStatus skip this status itself in the duplicate-name check.
		modifications.setId(status.getId());
		final Result<StatusBean> result = validateStatus(ao, modifications, "modify");
		if (result.isValid()) {
			// Merge and save happen only after validation passes, and the result is then pointed
			// at the merged bean instead of the modifications.
			status = mergeBeans(status, result.getResult());
			updateStatus(ao, status);
			result.setResult(status);
		}
		return result;
	}

	/**
	 * Stores the bean with its own pos, without validation or renumbering; initStatus uses it for
	 * the defaults.
	 */
	public static void createNewStatusFromBeanInternal(final ActiveObjects ao, final StatusBean bean) {
		ao.executeInTransaction(new TransactionCallback<GTStatus>() {
			@Override
			public GTStatus doInTransaction() {

				final GTStatus status = ao.create(GTStatus.class);

				status.setName(bean.getName());
				status.setPos(bean.getPos());
				status.setDescription(bean.getDescription());
				status.setColor(bean.getColor());
				status.setAccepted(bean.isAccepted());
				status.save();

				return status;
			}
		});
	}

	public static Result<StatusBean> createNewStatusFromBean(final ActiveObjects ao, final StatusBean bean) {
		final Result<StatusBean> result = validateStatus(ao, bean, "add");

		if (result.isValid()) {
			ao.executeInTransaction(new TransactionCallback<GTStatus>() {
				@Override
				public GTStatus doInTransaction() {

					// Read before the new entity is created, so the new status is not yet in this
					// list and is appended once below.
					final List<GTStatus> sorted = StatusStore.getSorted(ao);

					final GTStatus status = ao.create(GTStatus.class);

					// Writes the id of the newly created entity back into the caller's bean.
					bean.setId(status.getId());

					status.setName(bean.getName());
					status.setDescription(bean.getDescription());
					status.setColor(bean.getColor());
					status.setAccepted(bean.isAccepted());
					status.save();

					//--Add new status to the end of status list
					sorted.add(status);

					//-- Reset position base on list position, first one gets 0
					for (final GTStatus statusItem : sorted) {
						// Renumbers each listed status to its 0-based index, so with stored pos 0,
						// 1 and 2 the new status gets 3. A status that getSorted dropped for
						// sharing a pos keeps its old value.
						statusItem.setPos(sorted.indexOf(statusItem));
						statusItem.save();
					}

					return status;
				}
			});
		}


		return result;

	}

	/**
	 * Returns the entities ordered by pos; entities sharing a pos collapse to the one found last.
	 */
	private static List<GTStatus> getSorted(final ActiveObjects ao) {
		final Map<Integer, GTStatus> sorted = Maps.newTreeMap();
		final GTStatus[] entities = ao.find(GTStatus.class);

		for (final GTStatus status : entities) {
			sorted.put(status.getPos(), status);
		}

		return Lists.newArrayList(sorted.values());
	}

	/**
	 * Runs inside the caller's transaction: it orders all statuses by pos, finds the one with this
	 * id and passes both to the callback. The callback's return value is ignored, so only changes
	 * it makes to the list in place count, and an unknown id reaches it as null.
	 */
	private static void performStatusOrdering(final ActiveObjects ao, final long id, final OrderingTransaction callback) {

		GTStatus statusToSort = null;

		final GTStatus[] entities = ao.find(GTStatus.class);
		final Map<Integer, GTStatus> sorted = Maps.newTreeMap();

		for (final GTStatus status : entities) {
			sorted.put(status.getPos(), status);
			if (status.getId() == id) {
				statusToSort = status;
			}
		}

		//-- Reorder
		final List<GTStatus> sortedList = Lists.newArrayList(sorted.values());
		callback.doTransaction(sortedList, statusToSort);

		//-- Set new positions
		for (final GTStatus status : sortedList) {
			// After the move, each status gets its 0-based list index, so positions come out
			// consecutive even if they had gaps before.
			status.setPos(sortedList.indexOf(status));
			status.save();
		}
	}

	/**
	 * This and the following sequence methods each wrap performStatusOrdering in their own
	 * transaction and differ only in the CollectionReorderer call.
	 */
	public static void increaseStatusSequence(final ActiveObjects ao, final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				StatusStore.performStatusOrdering(ao, id, new OrderingTransaction() {
					@Override
					public List<GTStatus> doTransaction(final List<GTStatus> sorted, final GTStatus statusToSort) {
						final CollectionReorderer<GTStatus> collectionReorderer = new CollectionReorderer<GTStatus>();
						collectionReorderer.increasePosition(sorted, statusToSort);
						return sorted;
					}
				});
				return null;
			}
		});
	}

	public static void decreaseStatusSequence(final ActiveObjects ao, final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				StatusStore.performStatusOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTStatus> doTransaction(final List<GTStatus> sorted, final GTStatus statusToSort) {
						final CollectionReorderer<GTStatus> collectionReorderer = new CollectionReorderer<GTStatus>();
						collectionReorderer.decreasePosition(sorted, statusToSort);
						return sorted;
					}
				});
				return null;
			}
		});
	}

	public static void moveToStartStatusSequence(final ActiveObjects ao, final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				StatusStore.performStatusOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTStatus> doTransaction(final List<GTStatus> sorted, final GTStatus statusToSort) {
						final CollectionReorderer<GTStatus> collectionReorderer = new CollectionReorderer<GTStatus>();
						collectionReorderer.moveToStart(sorted, statusToSort);
						return sorted;
					}
				});
				return null;
			}
		});
	}

	public static void moveToEndStatusSequence(final ActiveObjects ao, final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				StatusStore.performStatusOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTStatus> doTransaction(final List<GTStatus> sorted, final GTStatus statusToSort) {
						final CollectionReorderer<GTStatus> collectionReorderer = new CollectionReorderer<GTStatus>();
						collectionReorderer.moveToEnd(sorted, statusToSort);
						return sorted;
					}
				});
				return null;
			}
		});
	}

	public static void moveStatusAfter(final ActiveObjects ao, final long id, final long afterId) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				StatusStore.performStatusOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTStatus> doTransaction(final List<GTStatus> sorted, final GTStatus statusToSort) {
						final CollectionReorderer<GTStatus> collectionReorderer = new CollectionReorderer<GTStatus>();
						// Fetched inside the same transaction; an unknown afterId moves the status
						// to the start instead.
						final GTStatus afterStatus = ao.get(GTStatus.class, afterId);
						if (afterStatus != null) {
							collectionReorderer.moveToPositionAfter(sorted, statusToSort, afterStatus);
						} else {
							collectionReorderer.moveToStart(sorted, statusToSort);
						}

						return sorted;
					}
				});
				return null;
			}
		});
	}

	/**
	 * Callback for performStatusOrdering. It receives the pos-ordered list and the status to move,
	 * and must reorder that list in place.
	 */
	public interface OrderingTransaction {
		List<GTStatus> doTransaction(List<GTStatus> sorted, GTStatus statusToSort);
	}

}
