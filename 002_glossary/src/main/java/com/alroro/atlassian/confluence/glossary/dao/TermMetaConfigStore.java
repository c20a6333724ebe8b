package com.alroro.atlassian.confluence.glossary.dao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alroro.atlassian.confluence.glossary.model.GTMetaConfig;

import net.java.ao.DBParam;

/**
 * ActiveObjects access to the GTMetaConfig rows, which are looked up by SPACE_KEY.
 */
public class TermMetaConfigStore {

	/**
	 * Create term meta config information
	 * 
	 * @param ao                    Active object instance
	 * @param termMetaConfigBean    Bean of term meta config to be created
	 * @return newly created term meta config information
	 */
	public static GTMetaConfig createTermMetaConfig(final ActiveObjects ao, final TermMetaConfigBean termMetaConfigBean) {
		return ao.executeInTransaction(new TransactionCallback<GTMetaConfig>() {
			@Override
			public GTMetaConfig doInTransaction() {
				// SPACE_KEY is passed as a DBParam at creation, so the row is inserted with the
				// key already set. The flags are set afterwards and saved.
				GTMetaConfig termMetaConfig = ao.create(GTMetaConfig.class,
						new DBParam("SPACE_KEY", termMetaConfigBean.getSpaceKey()));
				termMetaConfig.setOwnerEnabled(termMetaConfigBean.isOwnerEnabled());
				termMetaConfig.setSourceEnabled(termMetaConfigBean.isSourceEnabled());
				termMetaConfig.save();
				return termMetaConfig;
			}
		});
	}

	/**
	 * Retrieve term meta config information by space key
	 * 
	 * @param ao          Active object instance
	 * @param spaceKey    Space key of meta config to be retrieved 
	 * @return meta config information
	 */
	public static TermMetaConfigBean getTermConfigBySpaceKey(final ActiveObjects ao, final String spaceKey) {
		// Only the first matching row is used. If several rows share a space key, the rest are
		// ignored.
		GTMetaConfig[] termsMetaConfigEntities = ao.find(GTMetaConfig.class, "SPACE_KEY = ? ", spaceKey);
		if (termsMetaConfigEntities.length > 0) {
			return new TermMetaConfigBean(spaceKey, termsMetaConfigEntities[0].getOwnerEnabled(),
					termsMetaConfigEntities[0].getSourceEnabled());
		} else {
			// On a miss, a row for the requested spaceKey is created with both flags false, and the
			// caller gets both flags false.
			createTermMetaConfig(ao, new TermMetaConfigBean(spaceKey, false, false));
			return new TermMetaConfigBean(spaceKey, false, false);
		}
	}

	/**
	 * Update term meta config owner information
	 * 
	 * @param ao                Active object instance
	 * @param spaceKey          Space key of meta config to be updated 
	 * @param ownerEnabled      Field owner enabled to be updated
	 */
	public static void updateTermMetaConfigOwner(final ActiveObjects ao, final String spaceKey, boolean ownerEnabled) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				// An empty result throws ArrayIndexOutOfBoundsException inside the transaction. A
				// row for spaceKey must already exist.
				GTMetaConfig[] termConfig = ao.find(GTMetaConfig.class, "SPACE_KEY = ? ", spaceKey);
				termConfig[0].setOwnerEnabled(ownerEnabled);
				termConfig[0].save();
				return null;
			}
		});
	}

	/**
	 * Update term meta config source information
	 * 
	 * @param ao                Active object instance
	 * @param spaceKey          Space key of meta config to be updated
	 * @param sourceEnabled     Field source enabled to be updated
	 */
	public static void updateTermMetaConfigSource(final ActiveObjects ao, final String spaceKey,
			boolean sourceEnabled) {
		ao.executeInTransaction(new TransactionCallback<Void>() {
			@Override
			public Void doInTransaction() {
				// As with the owner update, a row for spaceKey must exist, or indexing [0] throws.
				GTMetaConfig[] termConfig = ao.find(GTMetaConfig.class, "SPACE_KEY = ? ", spaceKey);
				termConfig[0].setSourceEnabled(sourceEnabled);
				termConfig[0].save();
				return null;
			}
		});
	}
}
