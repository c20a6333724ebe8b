package com.alroro.atlassian.confluence.glossary.rest.Domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.alroro.atlassian.confluence.glossary.model.GTDomain;
import com.alroro.atlassian.confluence.glossary.rest.Result;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The reorder and validation rules of the domain store, over the HSQLDB ActiveObjects stand-in.
 * Every test starts from the domains A, B, C, D in this order.
 */
class GlossaryDomainStoreTest {

	private static ActiveObjects ao;

	@BeforeAll
	static void database() {
		ao = ActiveObjects.create("glossaryDomainStoreTest", GTDomain.class);
	}

	@BeforeEach
	void fourDomains() {
		GlossaryDomainStore.deleteAllDomains(ao);
		for (String name : new String[] { "A", "B", "C", "D" }) {
			assertTrue(GlossaryDomainStore.createNewDomainFromBean(ao, new GlossaryDomainBean(name, null, "#fff")).isValid());
		}
	}

	private static String order() {
		return GlossaryDomainStore.getDomains(ao).stream().map(GlossaryDomainBean::getName).collect(Collectors.joining());
	}

	private static long id(String name) {
		return GlossaryDomainStore.getDomains(ao).stream().filter(d -> d.getName().equals(name)).findFirst().get().getId();
	}

	@Test
	void earlierAndLaterMoveOnePlaceButNotPastTheEnds() {
		GlossaryDomainStore.increaseDomainSequence(ao, id("C"));
		assertEquals("ACBD", order());
		GlossaryDomainStore.increaseDomainSequence(ao, id("A"));
		assertEquals("ACBD", order());
		GlossaryDomainStore.decreaseDomainSequence(ao, id("A"));
		assertEquals("CABD", order());
		GlossaryDomainStore.decreaseDomainSequence(ao, id("D"));
		assertEquals("CABD", order());
	}

	@Test
	void firstAndLast() {
		GlossaryDomainStore.moveToStartDomainSequence(ao, id("C"));
		assertEquals("CABD", order());
		GlossaryDomainStore.moveToEndDomainSequence(ao, id("A"));
		assertEquals("CBDA", order());
		GlossaryDomainStore.moveToEndDomainSequence(ao, id("A"));
		assertEquals("CBDA", order());
	}

	@Test
	void afterAnItemOrAnUnknownItem() {
		GlossaryDomainStore.moveDomainAfter(ao, id("A"), id("C"));
		assertEquals("BCAD", order());
		GlossaryDomainStore.moveDomainAfter(ao, id("D"), id("B"));
		assertEquals("BDCA", order());
		// an unknown "after" puts the domain first; an unknown domain moves nothing
		GlossaryDomainStore.moveDomainAfter(ao, id("C"), 9999);
		assertEquals("CBDA", order());
		GlossaryDomainStore.moveDomainAfter(ao, 9999, id("A"));
		assertEquals("CBDA", order());
	}

	@Test
	void createRejectsADuplicateOrMissingName() {
		Result<GlossaryDomainBean> duplicate = GlossaryDomainStore.createNewDomainFromBean(ao, new GlossaryDomainBean("B", null, null));
		assertFalse(duplicate.isValid());
		assertEquals("You have another domain with the same name", duplicate.getErrors().get("name"));

		Result<GlossaryDomainBean> missing = GlossaryDomainStore.createNewDomainFromBean(ao, new GlossaryDomainBean(null, null, null));
		assertEquals("Domain name is required!", missing.getErrors().get("name"));
		assertEquals("ABCD", order());

		assertTrue(GlossaryDomainStore.createNewDomainFromBean(ao, new GlossaryDomainBean("E", null, null)).isValid());
		assertEquals("ABCDE", order());
	}

	@Test
	void updateRejectsADuplicateOrEmptyName() {
		GlossaryDomainBean a = GlossaryDomainStore.getDomain(ao, id("A"));
		GlossaryDomainBean mods = new GlossaryDomainBean();
		mods.setName("B");
		assertEquals("You have another domain with the same name",
				GlossaryDomainStore.mergeModsIntoDomain(ao, a, mods).getErrors().get("name"));
		mods.setName("");
		assertEquals("Domain name is required!", GlossaryDomainStore.mergeModsIntoDomain(ao, a, mods).getErrors().get("name"));
		assertEquals("ABCD", order());

		mods.setName("Z");
		mods.setDescription("renamed");
		Result<GlossaryDomainBean> renamed = GlossaryDomainStore.mergeModsIntoDomain(ao, a, mods);
		assertTrue(renamed.isValid());
		assertEquals("ZBCD", order());
		assertEquals("renamed", GlossaryDomainStore.getDomain(ao, id("Z")).getDescription());
	}
}
