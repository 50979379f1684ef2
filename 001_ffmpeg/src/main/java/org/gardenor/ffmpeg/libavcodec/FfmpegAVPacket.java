package org.gardenor.ffmpeg.libavcodec;

import org.gardenor.ffmpeg.FfmpegNativeStruct;

/**
 * A handle on ffmpeg's AVPacket.
 */
public class FfmpegAVPacket extends FfmpegNativeStruct
{
	public FfmpegAVPacket(long nativeHandle)
	{
		super(nativeHandle);
	}
}
