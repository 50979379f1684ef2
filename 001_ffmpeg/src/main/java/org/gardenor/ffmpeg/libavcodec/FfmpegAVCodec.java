package org.gardenor.ffmpeg.libavcodec;

import org.gardenor.ffmpeg.FfmpegNativeStruct;

/**
 * A handle on ffmpeg's AVCodec.
 */
public class FfmpegAVCodec extends FfmpegNativeStruct
{
	public FfmpegAVCodec(long nativeHandle)
	{
		super(nativeHandle);
	}
}
