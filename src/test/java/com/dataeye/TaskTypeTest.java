/*
 * Checks that TaskType.typeId2Type maps ids 1 to 6 onto six types in order, that val gives each id
 * back, and that 0 and -3 give Other.
 */
package com.dataeye;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TaskTypeTest {
	@Test
	public void idsMapToTypesAndBack() {
		TaskType[] types = { TaskType.GuideLine, TaskType.MainLine, TaskType.BranchLine, TaskType.Daily, TaskType.Activity, TaskType.Other };
		for (int id = 1; id <= 6; id++) {
			assertEquals(types[id - 1], TaskType.typeId2Type(id));
			assertEquals(id, types[id - 1].val());
		}
		assertEquals(TaskType.Other, TaskType.typeId2Type(0));
		assertEquals(TaskType.Other, TaskType.typeId2Type(-3));
	}
}
