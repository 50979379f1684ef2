/*
 * Checks the native loader in two ways. First, a run where it loads nothing still creates
 * niagara.home/bin and sets bajaBinDirStr to that folder's absolute path. Second, extracting a
 * library copies the module resource byte for byte over an existing file, and a missing resource
 * throws DynamicLoadException.
 */
package org.gardenor.ffmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientSideNativeLibraryLoaderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsNothingOffWindowsButCreatesBin()
	{
		assertFalse(ClientSideNativeLibraryLoader.loadLibraryFromThisModule("avutil-56.dll"));
		assertFalse(ClientSideNativeLibraryLoader.nativesLoaded);
		File bin = new File(System.getProperty("niagara.home"), "bin");
		assertEquals(bin.getAbsolutePath(), ClientSideNativeLibraryLoader.bajaBinDirStr);
		assertTrue(bin.isDirectory());
	}

	@Test
	public void extractCopiesTheModuleResourceOverAnExistingFile() throws Exception
	{
		File dest = folder.newFile("sample.dll");
		// This stale file is longer than the resource, so a copy that overwrote bytes without
		// truncating would leave extra bytes and fail the comparison.
		Files.write(dest.toPath(), "a stale copy, longer than the resource".getBytes());

		assertEquals(dest.getAbsolutePath(),
				ClientSideNativeLibraryLoader.extractLibraryFromThisModule(folder.getRoot(), "sample.dll"));
		assertArrayEquals(getClass().getResourceAsStream("/nativeLib/x86_64/sample.dll").readAllBytes(),
				Files.readAllBytes(dest.toPath()));

		// No resource exists under this name, so the extraction must throw rather than return a
		// path.
		assertThrows(DynamicLoadException.class,
				() -> ClientSideNativeLibraryLoader.extractLibraryFromThisModule(folder.getRoot(), "missing.dll"));
	}
}
