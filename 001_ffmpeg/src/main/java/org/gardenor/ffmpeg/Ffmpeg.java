package org.gardenor.ffmpeg;

/**
 * Base of the ffmpeg wrappers. Extending the loader runs its static block first, so the natives
 * are loaded before a subclass's static block calls them. Where the loader loaded nothing, the
 * project's wrapper is loaded from java.library.path.
 */
public class Ffmpeg extends ClientSideNativeLibraryLoader
{
	static
	{
		if(!nativesLoaded)
		{
			System.loadLibrary("ffmpeg-wrapper");
		}
	}
}
