/*
 * Reads and writes GTLanguage rows through ActiveObjects and turns them into GlossaryLanguageBean
 * values for the REST layer. Every list is ordered by the pos column, and each writer that changes
 * the order ends by renumbering pos to 0..n-1 in list order. Creates and updates run
 * validateLanguage first and return its Result, which carries the errors when the input is
 * invalid. The move methods all share one shape: a transaction wraps performLanguageOrdering,
 * which loads the sorted rows, lets an OrderingTransaction callback reorder the list through
 * CollectionReorderer, then saves the new positions.
 */
package com.alroro.atlassian.confluence.glossary.rest.language;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.spi.DatabaseType;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alroro.atlassian.confluence.glossary.model.GTLanguage;
import com.alroro.atlassian.confluence.glossary.rest.CollectionReorderer;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;

public class GlossaryLanguageStore {

    /**
     * Looks the id up directly. When no row matches, it returns the first language in position
     * order, and that throws IndexOutOfBoundsException if there are no languages at all.
     */
    public static GlossaryLanguageBean getLanguage(final ActiveObjects ao,final long id) {

        GTLanguage[] language = ao.find(GTLanguage.class, "ID = ?", id);
        if (language.length > 0)
            return new GlossaryLanguageBean(language[0].getId(), language[0].getName());

        return getAllLanguages(ao).get(0);

    }

    public static Integer getLanguageByName(final ActiveObjects ao, String name, DatabaseType dbType) {

        // Names starting with fran, in any letter case, are matched by that four-letter prefix
        // against the stored names in Java, not by SQL equality.
        if (name.regionMatches(true, 0, "fran", 0, 4)) {
            List<GlossaryLanguageBean> languages = getAllLanguages(ao);
            for (GlossaryLanguageBean glossaryLanguageBean:languages ) {
                if (glossaryLanguageBean.getName().regionMatches(true, 0, "fran", 0, 4)) {
                    return glossaryLanguageBean.getId();
                }
            }
        } else {
            GTLanguage[] language;
            // MySQL gets the bare column name, while other databases get a double-quoted
            // identifier; by default MySQL reads a double-quoted token as a string literal.
            if (DatabaseType.MYSQL.equals(dbType)) {
                language = ao.find(GTLanguage.class,
                        "LOWER(NAME) = LOWER(?)", name);
            } else {
                language = ao.find(GTLanguage.class,
                        "LOWER(\"NAME\") = LOWER(?)", name);
            }
            if (language.length > 0)
                return language[0].getId();
        }
        // If neither branch finds a match, the id of the first language by position is returned.
        return getAllLanguages(ao).get(0).getId();
    }


    public static List<GlossaryLanguageBean> getAllLanguages(final ActiveObjects ao) {
        GTLanguage[] languagesEntities = ao.find(GTLanguage.class);
        // The TreeMap is keyed by pos, so languages come out in ascending position order. Two rows
        // that share a pos collapse into whichever one was visited last.
        Map<Integer,GlossaryLanguageBean> languages = Maps.newTreeMap();
        for (GTLanguage language : languagesEntities) {
            languages.put(language.getPos(), new GlossaryLanguageBean(language.getId(),
                    language.getName() ));
        }
        return Lists.newArrayList(languages.values());
    }


    /**
     * action is compared with "modify" and "add"; any other string runs only the duplicate-name
     * check. Errors accumulate on the builder, so the Result is valid only when none were added.
     */
    public static Result<GlossaryLanguageBean> validateLanguage(final ActiveObjects ao,
                                            final GlossaryLanguageBean language, String action) {
        List<GlossaryLanguageBean> languages = getAllLanguages(ao);

        Result.Builder<GlossaryLanguageBean> languageBuilder = new Result.Builder<GlossaryLanguageBean>();
        languageBuilder.setResult(language);

        for (GlossaryLanguageBean currLanguage : languages) {

            // Names are compared case-sensitively. Under modify, the row with the bean's own id is
            // excluded, so keeping the same name is not a clash. Each clashing row adds its own
            // error.
            if (currLanguage.getName().equals(language.getName()) && !(action.equals("modify") && currLanguage.getId().equals(language.getId())))
               languageBuilder.addError("name", "You have another Language with the same name");

        }
        // On modify, a null name means the name stays unchanged (mergeBeans skips it), so only an
        // empty string is rejected. On add, only null is rejected.
        if(action.equals("modify")) {
            if(language.getName()!= null && language.getName().isEmpty())
               languageBuilder.addError("name", "Language name is required!");
        }
        if(action.equals("add")) {
            if(language.getName()== null)
               languageBuilder.addError("name", "Language name is required!");
        }
        return languageBuilder.build();
    }



    /**
     * Copies the name onto language only when it is non-null, and mutates and returns that same
     * instance.
     */
    public static GlossaryLanguageBean mergeBeans(GlossaryLanguageBean language, GlossaryLanguageBean modifications) {
        if (modifications.getName()!= null) {
            language.setName(modifications.getName());
        }
        return language;
    }

    /**
     * Writes back only the name. If the row no longer exists, nothing is saved, but the bean is
     * still returned.
     */
    private static GlossaryLanguageBean updateLanguage(final ActiveObjects ao, final GlossaryLanguageBean languageBean) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTLanguage[] language = ao.find(GTLanguage.class, "ID = ?", languageBean.getId());
                if (language.length > 0) {
                	language[0].setName(languageBean.getName());
                	language[0].save();
                }
                return null;
            }
        });

        return languageBean;
    }

    /**
     * The remaining rows are not renumbered, so pos values can have gaps. Readers still order
     * correctly because they sort by pos.
     */
    public static void deleteLanguage(final ActiveObjects ao, final Long id) {
        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                GTLanguage[] language = ao.find(GTLanguage.class, "ID = ?", id);
                if(language.length > 0)
                {
                	ao.delete(language[0]);
                }
                return null;
            }
        });
    }

    public static Result<GlossaryLanguageBean> mergeModsIntoLanguage(final ActiveObjects ao,
        GlossaryLanguageBean language, GlossaryLanguageBean modifications) {
        // Setting the id first is what lets validateLanguage exclude this row from the
        // duplicate-name check.
        modifications.setId(language.getId());
        final Result<GlossaryLanguageBean> languageResult = validateLanguage(ao, modifications, "modify");

        if (languageResult.isValid()) {

            // At this point the Result still holds the modifications bean; after the merge it is
            // replaced with the updated language.
            language = mergeBeans(language, languageResult.getResult());

            updateLanguage(ao, language);

            languageResult.setResult(language);

        }

        return languageResult;
    }

    public static Result<GlossaryLanguageBean> createNewLanguageFromBean(final ActiveObjects ao, final GlossaryLanguageBean languageBean) {
        final Result<GlossaryLanguageBean> languageResult = validateLanguage(ao, languageBean, "add");
        if (languageResult.isValid()) {
            ao.executeInTransaction(new TransactionCallback<GTLanguage>() {
                @Override
                public GTLanguage doInTransaction() {
                    // Read before the new row exists, so the new row can be appended at the end.
                    List<GTLanguage> sortedList = getSortedLanguages(ao);

                    GTLanguage language = ao.create(GTLanguage.class, new DBParam("NAME", languageBean.getName() ));
                    languageBean.setId(language.getId());
                    language.save();

                    sortedList.add(language);

                    // Renumbers every row by its list index. For example, existing positions 0, 3
                    // and 5 become 0, 1 and 2, and the new row gets 3.
                    for (GTLanguage sortedLanguage : sortedList) {
                        sortedLanguage.setPos(sortedList.indexOf(sortedLanguage));
                        sortedLanguage.save();
                    }


                    return language;
                }
            });
        }
        return languageResult;
    }

    /**
     * Uses the same pos ordering as getAllLanguages but returns the entities themselves, so
     * callers can set pos and save.
     */
    public static List<GTLanguage> getSortedLanguages(ActiveObjects ao) {
        Map<Integer, GTLanguage> sortedLanguages = Maps.newTreeMap();

        GTLanguage[] languageEntities = ao.find(GTLanguage.class);

        for (GTLanguage language : languageEntities) {
            sortedLanguages.put(language.getPos(), language);
        }

        return Lists.newArrayList(sortedLanguages.values());

    }

    /**
     * Not transactional on its own; each caller wraps it in executeInTransaction. If no row has
     * the id, languageToSort stays null and is passed to the callback as null.
     */
    private static void performLanguageOrdering(ActiveObjects ao, long id, GlossaryLanguageStore.OrderingTransaction callback) {
        GTLanguage languageToSort = null;

        GTLanguage[] languageEntities = ao.find(GTLanguage.class);
        Map<Integer, GTLanguage> sortedLanguages = Maps.newTreeMap();
        for (GTLanguage language : languageEntities) {
            sortedLanguages.put(language.getPos(), language);
            if (language.getId() == id) {
                languageToSort = language;
            }
        }


        List<GTLanguage> sortedLanguagesList = Lists.newArrayList(sortedLanguages.values());
        // The callback must reorder the list in place, because its return value is ignored and the
        // loop below reads sortedLanguagesList.
        callback.doTransaction(sortedLanguagesList, languageToSort);

        // indexOf relies on entity equality and scans the list each time, so renumbering takes
        // time quadratic in the number of languages.
        for (GTLanguage language : sortedLanguagesList) {
            language.setPos(sortedLanguagesList.indexOf(language));
            language.save();
        }

    }


    /**
     * A hook that rearranges a list already sorted by position; the language to move is one of the
     * list's elements.
     */
    public interface OrderingTransaction {
        List<GTLanguage> doTransaction(List<GTLanguage> sortedList, GTLanguage languageToSort);
    }

    /**
     * Called for the REST Earlier move; CollectionReorderer.increasePosition makes the actual list
     * change.
     */
    public static void increaseLanguageSequence(final ActiveObjects ao, final long id) {

        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {

                performLanguageOrdering(ao, id, new GlossaryLanguageStore.OrderingTransaction() {
                    @Override
                    public List<GTLanguage> doTransaction(List<GTLanguage> sortedList, GTLanguage languageToSort) {
                        CollectionReorderer<GTLanguage> collectionReorderer = new CollectionReorderer<GTLanguage>();

                        collectionReorderer.increasePosition(sortedList, languageToSort);

                        return sortedList;
                    }
                });

                return null;


            }
        });


    }


    /**
     * Called for the REST Later move, through CollectionReorderer.decreasePosition.
     */
    public static void decreaseLanguageSequence(final ActiveObjects ao, final long id) {

        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {
                performLanguageOrdering(ao, id, new GlossaryLanguageStore.OrderingTransaction() {
                    @Override
                    public List<GTLanguage> doTransaction(List<GTLanguage> sortedList, GTLanguage languageToSort) {
                        CollectionReorderer<GTLanguage> collectionReorderer = new CollectionReorderer<GTLanguage>();

                        collectionReorderer.decreasePosition(sortedList, languageToSort);

                        return sortedList;
                    }
                });

                return null;


            }
        });


    }


    /**
     * Puts the language at the head of the order, then renumbers every position starting from 0.
     */
    public static void moveToStartLanguageSequence(final ActiveObjects ao, final long id) {

        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {

                performLanguageOrdering(ao, id, new GlossaryLanguageStore.OrderingTransaction() {
                    @Override
                    public List<GTLanguage> doTransaction(List<GTLanguage> sortedList, GTLanguage languageToSort) {
                        CollectionReorderer<GTLanguage> collectionReorderer = new CollectionReorderer<GTLanguage>();

                        collectionReorderer.moveToStart(sortedList, languageToSort);

                        return sortedList;
                    }
                });

                return null;


            }
        });


    }


    /**
     * Follows the same flow as moveToStartLanguageSequence but places the language last.
     */
    public static void moveToEndLanguageSequence(final ActiveObjects ao, final long id) {

        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {

                performLanguageOrdering(ao, id, new GlossaryLanguageStore.OrderingTransaction() {
                    @Override
                    public List<GTLanguage> doTransaction(List<GTLanguage> sortedList, GTLanguage languageToSort) {
                        CollectionReorderer<GTLanguage> collectionReorderer = new CollectionReorderer<GTLanguage>();

                        collectionReorderer.moveToEnd(sortedList, languageToSort);

                        return sortedList;
                    }
                });

                return null;


            }
        });


    }


    public static void moveLanguageAfter(final ActiveObjects ao, final long id, final long afterId) {

        ao.executeInTransaction(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction() {

                performLanguageOrdering(ao, id, new GlossaryLanguageStore.OrderingTransaction() {
                    @Override
                    public List<GTLanguage> doTransaction(List<GTLanguage> sortedList, GTLanguage languageToSort) {
                        CollectionReorderer<GTLanguage> collectionReorderer = new CollectionReorderer<GTLanguage>();
                        // The anchor is looked up separately. An unknown anchor id places the
                        // language first instead.
                        GTLanguage[] afterLanguage = ao.find(GTLanguage.class, "ID = ?", afterId);
                        if (afterLanguage.length > 0) {
                            collectionReorderer.moveToPositionAfter(sortedList, languageToSort, afterLanguage[0]);
                        } else {
                            collectionReorderer.moveToStart(sortedList, languageToSort);
                        }


                        return sortedList;
                    }
                });

                return null;


            }
        });



    }

    /**
     * Deletes every language row one at a time without executeInTransaction, unlike the other
     * writers, and then calls flushAll on ActiveObjects.
     */
    static void deleteAllList(ActiveObjects ao){

        GTLanguage[] languages = ao.find(GTLanguage.class);
        for (GTLanguage language : languages) {
            ao.delete(language);
        }
        ao.flushAll();

    }
}
