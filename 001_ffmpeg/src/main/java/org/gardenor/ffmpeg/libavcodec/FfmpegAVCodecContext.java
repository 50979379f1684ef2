/*
 * Wraps an ffmpeg AVCodecContext pointer; the base class holds the pointer and checks it for null.
 */
package org.gardenor.ffmpeg.libavcodec;

import org.gardenor.ffmpeg.FfmpegNativeStruct;

/**
 * A handle on ffmpeg's AVCodecContext.
 */
public class FfmpegAVCodecContext extends FfmpegNativeStruct
{
	public FfmpegAVCodecContext(long nativeHandle)
	{
		super(nativeHandle);
	}
}
