package com.alroro.atlassian.confluence.classification.rest.level;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.alroro.atlassian.confluence.classification.model.CLevel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CLevelStoreTest {

	private ActiveObjects ao;

	@BeforeEach
	void setUp() {
		ao = ActiveObjects.create("clevelstore" + System.nanoTime(), CLevel.class);
	}

	private long create(String name) {
		CLevelBean bean = new CLevelBean(0, name, name + " level", "#fff", "#000");
		assertTrue(CLevelStore.createNewLevelFromBean(ao, bean).isValid());
		return bean.getId();
	}

	/** Every level, disabled ones too, as "name:pos" in position order. */
	private List<String> order() {
		return Arrays.stream(ao.find(CLevel.class)).sorted(Comparator.comparingInt(CLevel::getPos))
				.map(l -> l.getName() + ":" + l.getPos()).collect(Collectors.toList());
	}

	@Test
	void createAppendsAtTheEnd() {
		create("A");
		create("B");
		create("C");
		assertEquals(List.of("A:0", "B:1", "C:2"), order());
		assertEquals(List.of("A", "B", "C"), CLevelStore.getLevels(ao, true).stream()
				.map(CLevelBean::getName).collect(Collectors.toList()));
	}

	@Test
	void movesRenumberFromZero() {
		long a = create("A");
		long b = create("B");
		long c = create("C");
		long d = create("D");
		CLevelStore.deleteLevel(ao, b);
		assertEquals(List.of("A:0", "C:2", "D:3"), order());

		CLevelStore.moveToStartDomainSequence(ao, d);
		assertEquals(List.of("D:0", "A:1", "C:2"), order());
		CLevelStore.increaseDomainSequence(ao, c);
		assertEquals(List.of("D:0", "C:1", "A:2"), order());
		CLevelStore.decreaseDomainSequence(ao, d);
		assertEquals(List.of("C:0", "D:1", "A:2"), order());
		CLevelStore.moveDomainAfter(ao, c, a);
		assertEquals(List.of("D:0", "A:1", "C:2"), order());
		CLevelStore.moveToEndDomainSequence(ao, d);
		assertEquals(List.of("A:0", "C:1", "D:2"), order());
	}
}
