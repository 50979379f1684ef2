package org.gardenor.ffmpeg.libavcodec;

import org.gardenor.ffmpeg.FfmpegNativeStruct;

/**
 * A handle on ffmpeg's AVFrame.
 */
public class FfmpegAVFrame extends FfmpegNativeStruct
{
	public FfmpegAVFrame(long nativeHandle)
	{
		super(nativeHandle);
	}
}
