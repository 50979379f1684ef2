package org.gardenor.ffmpeg;

/**
 * Thrown when a native library can't be taken from this module.
 */
public class DynamicLoadException extends RuntimeException
{
	public DynamicLoadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
