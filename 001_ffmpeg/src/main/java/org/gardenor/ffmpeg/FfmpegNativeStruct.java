package org.gardenor.ffmpeg;

/**
 * A Java handle on a native ffmpeg struct: the pointer as a long, NULL when there is none.
 */
public class FfmpegNativeStruct
{
	private long nativeHandle;

	public FfmpegNativeStruct(long nativeHandle)
	{
		this.nativeHandle = nativeHandle;
	}

	public long getNativeHandle()
	{
		return nativeHandle;
	}

	public void setNativeHandle(long nativeHandle)
	{
		this.nativeHandle = nativeHandle;
	}

	public boolean isNull()
	{
		return nativeHandle == ClientSideNativeLibraryLoader.NULL;
	}
}
