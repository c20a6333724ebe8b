/*
 * Provides static helpers that read, validate, create, rename, enable/disable, delete and reorder
 * glossary sources stored as GTSource entities through ActiveObjects. The listing methods key
 * entities by their pos field in a TreeMap, so results come back in ascending position order.
 * Writes run inside ao.executeInTransaction. Creation goes through validateSource with "add"
 * before inserting and renumbering. Renaming goes through mergeModsIntoSource, which validates
 * with "modify", merges the name and then calls updateSource. Each move method loads every source
 * in order and lets an OrderingTransaction callback rearrange the list with CollectionReorderer;
 * performSourceOrdering then writes each list index back as the new pos.
 */
package com.alroro.atlassian.confluence.glossary.rest.source;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alroro.atlassian.confluence.glossary.model.GTSource;
import com.alroro.atlassian.confluence.glossary.rest.CollectionReorderer;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;

public class GlossarySourceStore {

	/*
	 * Get a source by id, falling back to the first source when not found
	 */
	public static GlossarySourceBean getSource(final ActiveObjects ao, long id) {
		// Only the first match is used; an empty array means the id does not exist.
		GTSource[] source = ao.find(GTSource.class, "ID = ?", id);
        if (source.length > 0) {
        	return new GlossarySourceBean(source[0].getId(), source[0].getName(),
        								  source[0].getStatus());
        }else{
        	// The fallback is the lowest-positioned source, disabled ones included; null is
        	// returned only when no source exists at all.
        	List<GlossarySourceBean> sources = getAllSourcesDisabledIncluded(ao);
        	if(sources.size() > 0){
        		return sources.get(0);
        	}
        }
		return null;
		
	}

	/*
	 * Get the id of a source by name, 0 when not found
	 */
	public static Integer getSourceByName(final ActiveObjects ao, String name,
			DatabaseType databaseType) {
		GTSource[] source;

		// MySQL gets the bare column name, and other databases get the double-quoted identifier.
		// Both compare lower-cased values, so "Books" finds a source stored as "books".
		if (DatabaseType.MYSQL.equals(databaseType)) {
			source = ao.find(GTSource.class, "LOWER(NAME) = LOWER(?)", name);
		} else {
			source = ao.find(GTSource.class, "LOWER(\"NAME\") = LOWER(?)",
					name);
		}
		if (source.length > 0) {
			return source[0].getId();
		}
		// Zero is the "not found" value, so callers must treat 0 as missing rather than as an id.
		return 0;
	}

	/*
	 * Get Active Sources
	 */
	public static List<GlossarySourceBean> getAllActiveSources(
			final ActiveObjects ao) {

		// Only enabled sources are fetched, which is why each bean below is built with status
		// true.
		GTSource[] sourcesEntities = ao.find(GTSource.class,
				"STATUS = ?", true);

		// The TreeMap orders by pos, but two sources sharing a pos collide. For example, with pos
		// values 0, 1, 1 the later entity overwrites the earlier one and only two beans are
		// returned.
		Map<Integer, GlossarySourceBean> sources = Maps.newTreeMap();
		for (GTSource source : sourcesEntities) {
			sources.put(source.getPos(), new GlossarySourceBean(source.getId(), source
					.getName(), true));
		}

		return Lists.newArrayList(sources.values());
	}

	/*
	 * Get All Sources
	 */
	public static List<GlossarySourceBean> getAllSourcesDisabledIncluded(
			final ActiveObjects ao) {

		GTSource[] sourcesEntities = ao.find(GTSource.class);

		Map<Integer, GlossarySourceBean> sources = Maps.newTreeMap();
		for (GTSource source : sourcesEntities) {
			sources.put(source.getPos(), new GlossarySourceBean(source.getId(), source
					.getName(), source.getStatus()));
		}

		return Lists.newArrayList(sources.values());
	}

	/*
	 * Verify integrity of a source
	 */
	public static Result<GlossarySourceBean> validateSource(final ActiveObjects ao,
			GlossarySourceBean source, String action) {

		// Duplicates are checked against every source, disabled ones too, using exact
		// case-sensitive equals, which is stricter than the lower-cased match in getSourceByName.
		List<GlossarySourceBean> sources = getAllSourcesDisabledIncluded(ao);
		Result.Builder<GlossarySourceBean> sourceBuilder = new Result.Builder<GlossarySourceBean>();
		sourceBuilder.setResult(source);

		for (GlossarySourceBean currSources : sources) {

			// On "modify" the record with the same id is skipped, so saving source 3 under its own
			// name "Web" passes. On "add" any existing "Web" raises the duplicate error.
			if (currSources.getName().equals(source.getName()) && !(action.equals("modify") && currSources.getId().equals(source.getId()))) {
				sourceBuilder.addError("name",
						"You have another Source with the same name");
			}
		}

		// On "modify" a null name means "leave unchanged" (mergeBeans skips it), so only an empty
		// string is rejected. On "add" only null is rejected here.
		if (action.equals("modify")) {
			if (source.getName() != null && source.getName().isEmpty())
				sourceBuilder.addError("name", "Source name is required!");
		}

		if (action.equals("add")) {
			if (source.getName() == null)
				sourceBuilder.addError("name", "Source name is required!");
		}
		return sourceBuilder.build();

	}

	/*
	 * Merge modifications within source
	 */
	public static GlossarySourceBean mergeBeans(GlossarySourceBean source,
			GlossarySourceBean modifications) {
		// Only the name is carried over; id and status on source stay as they were.
		if (modifications.getName() != null) {
			source.setName(modifications.getName());
		}
		return source;
	}

	/*
	 * Update the source
	 */
	private static GlossarySourceBean updateSource(final ActiveObjects ao,
			final GlossarySourceBean sourceBean) {

		// When no row has the bean's id, nothing is written, yet the bean is still returned
		// unchanged.
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {

				GTSource[] source = ao.find(GTSource.class,
						"ID = ?", sourceBean.getId());

				if (source.length > 0) {
					source[0].setName(sourceBean.getName());
					source[0].save();
				}

				return null;
			}
		});

		return sourceBean;
	}

	/*
	 * Disable/Enable source
	 */
	
	public static void toggleSourceStatus(final ActiveObjects ao, final Long id) {

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTSource[] source = ao.find(GTSource.class, "ID = ?", id);

				if (source.length > 0) {
					// Flips the flag, so an enabled source becomes disabled and a disabled one
					// becomes enabled; an unknown id does nothing.
					boolean statusValue = source[0].getStatus();
					source[0].setStatus(!statusValue);
					source[0].save();
				}

				return null;
			}

		});

	}

	/*
	 * Delete source
	 */
	public static void deleteSource(final ActiveObjects ao, final Long id) {

		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				GTSource[] source = ao.find(GTSource.class, "ID = ?", id);

				if (source.length > 0) {
					// Only the row is removed; the others keep their pos values, leaving a gap
					// until the next create or move renumbers them.
					ao.delete(source[0]);
				}

				return null;
			}

		});

	}

	/*
	 * Update source
	 */
	public static Result<GlossarySourceBean> mergeModsIntoSource(final ActiveObjects ao,
			GlossarySourceBean source, GlossarySourceBean modifications) {
		// Copies the id so that validateSource's self-skip recognises the stored record and a
		// rename to its current name is not flagged as a duplicate.
		modifications.setId(source.getId());
		Result<GlossarySourceBean> sourceResult = validateSource(ao,
				modifications, "modify");
		if (sourceResult.isValid()) {
			// The merged name comes from modifications, which validateSource placed in the result;
			// the stored bean is then saved and becomes the returned result.
			source = mergeBeans(source, sourceResult.getResult());
			updateSource(ao, source);
			sourceResult.setResult(source);
		}
		return sourceResult;
	}

	/*
	 * Add a new source
	 */

	public static Result<GlossarySourceBean> createNewSourceFromBean(final ActiveObjects ao,
			final GlossarySourceBean sourceBean) {
		// The Result already holds sourceBean, so the id set inside the transaction is visible to
		// the caller through it.
		Result<GlossarySourceBean> sourceResult = validateSource(ao,
				sourceBean, "add");

		if (sourceResult.isValid()) {

			ao.executeInTransaction(new TransactionCallback<GTSource>() {
				@Override
				public GTSource doInTransaction() {

					// All sources, disabled ones too, are renumbered so that none shares a position
					Map<Integer, GTSource> sortedSources = Maps.newTreeMap();
					for (GTSource sortedSource : ao.find(GTSource.class))
						sortedSources.put(sortedSource.getPos(), sortedSource);
					List<GTSource> sortedList = Lists.newArrayList(sortedSources.values());
					
					GTSource source = ao.create(GTSource.class, new DBParam(
							"NAME", sourceBean.getName()));

					source.setStatus(true);
					// The generated id is copied back onto the caller's bean so the returned
					// Result carries it.
					sourceBean.setId(source.getId());
					source.save();
					// The new source is appended last and so receives the highest position. For
					// example, existing positions 0, 2, 5 become 0, 1, 2 and the new source gets
					// 3.
					sortedList.add(source);
					 for (GTSource sortedItem : sortedList) {
						 sortedItem.setPos(sortedList.indexOf(sortedItem));
					      sortedItem.save();
					  }
					return source;
				}
			});
		}
		return sourceResult;
	}

	/*
	 * Detect sources sequence
	 */
	public static List<GTSource> getSortedSources(final ActiveObjects ao) {

		Map<Integer, GTSource> sortedSources = Maps.newTreeMap();

		// Unlike getAllActiveSources, this returns the entities themselves, enabled ones only, in
		// pos order.
		GTSource[] sourceEntities = ao.find(GTSource.class, "STATUS = ?",
				true);
		for (GTSource source : sourceEntities) {
			sortedSources.put(source.getPos(), source);
		}

		return Lists.newArrayList(sortedSources.values());
	}

	/*
	 * Get sources list and let the callback to do anything desired on the list
	 */
	private static void performSourceOrdering(ActiveObjects ao, long id,
			OrderingTransaction callback) {

		GTSource sourceToSort = null;
		GTSource[] sourceEntities = ao.find(GTSource.class);
		Map<Integer, GTSource> sortedSources = Maps.newTreeMap();
		for (GTSource source : sourceEntities) {
			sortedSources.put(source.getPos(), source);
			// When no entity matches, sourceToSort stays null and the callback receives null.
			if (source.getId().intValue() == id)
				sourceToSort = source;
		}
		List<GTSource> sortedSourcesList = Lists.newArrayList(sortedSources.values());

		// The callback is expected to rearrange sortedSourcesList in place; its return value is
		// ignored.
		callback.doTransaction(sortedSourcesList, sourceToSort);
		// Every source is rewritten to its list index, so positions become contiguous 0..n-1 after
		// any move.
		for (GTSource source : sortedSourcesList) {
			source.setPos(sortedSourcesList.indexOf(source));
			source.save();
		}
	}

	/*
	 * Increase Sequence
	 */
	public static void increaseSourceSequence(final ActiveObjects ao, final long id) {
		// Loading, reordering and saving happen in one transaction, so the whole reorder is
		// written as a unit.
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performSourceOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTSource> doTransaction(List<GTSource> sortedList,
							GTSource sourceToSort) {
						CollectionReorderer<GTSource> collectionReorderer = new CollectionReorderer<GTSource>();
						collectionReorderer.increasePosition(sortedList,
								sourceToSort);
						return sortedList;
					}
				});
				return null;
			}
		});
	}
	/*
	 * Decrease Sequence
	 */
	public static void decreaseSourceSequence(final ActiveObjects ao, final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performSourceOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTSource> doTransaction(List<GTSource> sortedList,
							GTSource sourceToSort) {
						CollectionReorderer<GTSource> collectionReorderer = new CollectionReorderer<GTSource>();
						collectionReorderer.decreasePosition(sortedList,
								sourceToSort);
						return sortedList;
					}
				});
				return null;
			}
		});
	}
	/*
	 * MoveToStart Sequence
	 */
	public static void moveToStartSourceSequence(final ActiveObjects ao, final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performSourceOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTSource> doTransaction(List<GTSource> sortedList,
							GTSource sourceToSort) {
						CollectionReorderer<GTSource> collectionReorderer = new CollectionReorderer<GTSource>();
						collectionReorderer.moveToStart(sortedList,
								sourceToSort);
						return sortedList;
					}
				});
				return null;
			}
		});
	}
	
	/*
	 * MoveToEnd Sequence
	 */
	public static void moveToEndSourceSequence(final ActiveObjects ao, final long id) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performSourceOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTSource> doTransaction(List<GTSource> sortedList,
							GTSource sourceToSort) {
						CollectionReorderer<GTSource> collectionReorderer = new CollectionReorderer<GTSource>();
						collectionReorderer.moveToEnd(sortedList,
								sourceToSort);
						return sortedList;
					}
				});
				return null;
			}
		});
	}

	/*
	 * MoveToAfter Sequence
	 */
	public static void moveSourceAfter(final ActiveObjects ao, final long id,
			final long afterId) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				performSourceOrdering(ao, id, new OrderingTransaction() {

					@Override
					public List<GTSource> doTransaction(List<GTSource> sortedList,
							GTSource sourceToSort) {
						CollectionReorderer<GTSource> collectionReorderer = new CollectionReorderer<GTSource>();

						// When afterId matches no source, the source is moved to the start
						// instead.
						GTSource[] afterSource = ao.find(GTSource.class,
								"ID = ?", afterId);
						if (afterSource.length > 0) {
							collectionReorderer.moveToPositionAfter(
									sortedList, sourceToSort, afterSource[0]);
						} else {
							collectionReorderer.moveToStart(sortedList,
									sourceToSort);
						}

						return sortedList;
					}
				});

				return null;
			}
		});

	}

	/*
	 * Delete all sources
	 */
	static void deleteAllList(final ActiveObjects ao) {
		// Runs outside any transaction; flushAll is called after the deletes.
		GTSource[] sources = ao.find(GTSource.class);
		for (GTSource source : sources) {
			ao.delete(source);
		}
		ao.flushAll();
	}

	/**
	 * Receives the full position-ordered list plus the entity to move, and rearranges the list.
	 */
	public interface OrderingTransaction {
		List<GTSource> doTransaction(List<GTSource> sortedList, GTSource sourceToSort);
	}

}
