package com.tordeno.unityplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FarsiTest {

	@Test
	public void shapesPersianText() {
		// salam: sin initial, lam medial + alef final as the ligature, mim isolated after the right-joining alef
		assertEquals("\ufeb3\ufefc\ufee1", Farsi.ConvertForce("\u0633\u0644\u0627\u0645"));
		assertEquals("", Farsi.ConvertForce(null));
	}

	@Test
	public void joinsEachLetterByItsNeighbours() {
		// ketab: kaf initial, te medial, alef final; be after alef stands alone
		assertEquals("\ufb90\ufe98\ufe8e\ufe8f", Farsi.ConvertForce("\u06a9\u062a\u0627\u0628"));
		// lam then alef at the start of a word: the initial ligature
		assertEquals("\ufefb", Farsi.ConvertForce("\u0644\u0627"));
		// a fatha between be and dal keeps them joined
		assertEquals("\ufe91\u064e\ufeaa", Farsi.ConvertForce("\u0628\u064e\u062f"));
	}

	@Test
	public void turnsDigitsPersianAndReversesTheirRuns() {
		assertEquals("\u061f\u06f2\u06f1: \ufe8f \u06f4\u06f3", Farsi.ConvertForce("?12: \u0628 34"));
	}
}
