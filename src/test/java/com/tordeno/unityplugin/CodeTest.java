package com.tordeno.unityplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodeTest {

	@Test
	public void encodesNeighbourSumsWithCheckDigits() {
		// "ab" is even: ";" is added, then the check digits 66 and 33 (fractions of 254/3 and 58/3)
		assertEquals("\u00c3\u009dqlif\u0094", Code.unicode("ab"));
		// "abc" is odd: no ";", and a whole mean gives the check digits 00
		assertEquals("\u00c3\u00c5\u0093`fl\u0097", Code.unicode("abc"));
	}
}
