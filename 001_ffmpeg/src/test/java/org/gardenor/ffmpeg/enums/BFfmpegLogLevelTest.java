/*
 * Looks up BFfmpegLogLevel by ordinal, including the negative -8, and by tag. It also checks that
 * DEFAULT is quiet.
 */
package org.gardenor.ffmpeg.enums;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class BFfmpegLogLevelTest
{
	@Test
	public void makeByOrdinalAndByTag()
	{
		assertSame(BFfmpegLogLevel.quiet, BFfmpegLogLevel.make(-8));
		assertSame(BFfmpegLogLevel.debug, BFfmpegLogLevel.make(48));
		assertSame(BFfmpegLogLevel.warning, BFfmpegLogLevel.make("warning"));
		assertSame(BFfmpegLogLevel.quiet, BFfmpegLogLevel.DEFAULT);
	}

	@Test
	public void anOrdinalBetweenTheLevelsIsNotInTheRange()
	{
		// Ordinal 1 lies between the listed ordinals, so make throws instead of picking a nearby
		// level.
		assertThrows(RuntimeException.class, () -> BFfmpegLogLevel.make(1));
	}
}
