/*
 * Checks the custom evaluator's alpha at t = 0.5 between 0xFF and 0x00, where 127.5 must round to
 * 0x80.
 */
package com.first.screen.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArgbEvaluatorTest {

	@Test
	public void opaqueToTransparentFadesHalfwayAtHalfTime() {
		int halfway = (Integer) new ArgbEvaluator().evaluate(0.5f, 0xFF000000, 0x00000000);

		assertEquals(0x80, halfway >>> 24);
	}
}
