package org.gardenor.ffmpeg;

import com.tridium.nre.platform.OperatingSystemEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.FileUtil;
import javax.baja.sys.Sys;

/**
 * Loads the 3rd Party native libraries into client side
 */
public class ClientSideNativeLibraryLoader
{
  protected static Logger log = Logger.getLogger("ffmpeg.load");
  protected static String bajaBinDirStr;
  protected static File bajaBinDir;
  static boolean nativesLoaded = false;

  // versions of the bundled ffmpeg libraries, part of their file names
  private static final String AVUTIL_VERSION = "56";
  private static final String SWRESAMPLE_VERSION = "3";
  private static final String AVCODEC_VERSION = "58";
  private static final String AVFORMAT_VERSION = "58";
  private static final String SWSCALE_VERSION = "5";

  /**
   * Runs once, when the class is first used. An IOException while copying a library escapes as
   * DynamicLoadException and fails class initialization.
   */
  static
  {
    findNreBin();

    // Order matters: each ffmpeg library is loaded after the ones it links against, and the
    // wrapper comes last.
    loadLibraryFromThisModule("avutil-" + AVUTIL_VERSION + ".dll");
    loadLibraryFromThisModule("swresample-" + SWRESAMPLE_VERSION + ".dll");
    loadLibraryFromThisModule("avcodec-" + AVCODEC_VERSION + ".dll");
    loadLibraryFromThisModule("avformat-" + AVFORMAT_VERSION + ".dll");
    loadLibraryFromThisModule("swscale-" + SWSCALE_VERSION + ".dll");
    loadLibraryFromThisModule("ffmpeg-wrapper.dll");
  }

  protected static void findNreBin()
  {
    File bajaHome = Sys.getNiagaraHome();
    bajaBinDir = new File(bajaHome, "bin");
    // The mkdir result is ignored. Only the final "bin" level is created, and an existing
    // directory is left as is.
    bajaBinDir.mkdir();
    bajaBinDirStr = bajaBinDir.getAbsolutePath();
  }

  /**
   * Loads a single library into the Java VM from the ffmpeg module.
   * First the native library is extracted from the module to the
   * Niagara bin directory, and then it is loaded with help of
   * {@link System#loadLibrary(String)}. Only Windows is supported.
   *
   * @param libName full name of the library (e.g., avutil-56.dll)
   */
  protected static Boolean loadLibraryFromThisModule(final String libName)
  {
    // On other systems nothing is extracted and nativesLoaded is left unchanged.
    if (!OperatingSystemEnum.isOS(OperatingSystemEnum.windows))
    {
      log.warning("Unsupported OS, skipping library load");
      return false;
    }

    // Privileged, so the file writes and the native load use this class's permissions rather than
    // the caller's.
    return AccessController.doPrivileged(new PrivilegedAction<Boolean>()
    {
      public Boolean run()
      {
        if (log.isLoggable(Level.FINE))
        {
          log.fine("Extracting:> " + libName);
        }
        // This call is outside the try below, so its DynamicLoadException is not caught here.
        extractLibraryFromThisModule(libName);
        if (log.isLoggable(Level.FINE))
        {
          log.fine("JNI Loading:> " + libName);
        }
        try
        {
          // loadLibrary takes the bare name, e.g. "avutil-56.dll" becomes "avutil-56".
          System.loadLibrary(libName.substring(0, libName.indexOf(".dll")));
          nativesLoaded = true;
        }
        catch (Throwable e)
        {
          log.log(
            Level.SEVERE,
            "Could not load the third party dlls... : " + libName + " to client.",
            e);
        }
        // The flag is shared and never reset, so this reports whether any library has loaded so
        // far.
        return nativesLoaded;
      }
    });
  }

  /**
   * Extracts a single library from the ffmpeg module to the Niagara bin directory.
   * @param libName full name of the library
   * @return the absolute path to the unpacked native in the bin dir.
   */
  protected static String extractLibraryFromThisModule(String libName)
  {
    return extractLibraryFromThisModule(bajaBinDir, libName);
  }

  /**
   * Extracts a single library from the ffmpeg module to the given directory,
   * replacing any existing file of the same name.
   *
   * @param destDir the destination directory
   * @param libName full name of the library (e.g., avutil-56.dll)
   * @return the absolute path to the unpacked file.
   */
  protected static String extractLibraryFromThisModule(File destDir, String libName)
  {
    //The file pathname to read from.
    String nativeLibPath = "module://ffmpeg/nativeLib/x86_64/" + libName;

    BOrd libraryOrdInNiagaraModule = BOrd.make(nativeLibPath);

    BIFile libraryFileInJar = (BIFile) libraryOrdInNiagaraModule.get();

    File libraryDest = new File(destDir, libName);
    // A failed delete is only logged. Opening the stream below then overwrites the file or throws.
    if (libraryDest.exists())
    {
      try
      {
        FileUtil.delete(libraryDest);
      }
      catch (IOException e)
      {
        log.log(
          Level.SEVERE,
          "Could not delete the existing third party libraries " + libName + " to client.",
          e);
      }
    }

    try
    {
      InputStream libraryBytesInJar = libraryFileInJar.getInputStream();
      // Prep the library file destination
      FileOutputStream libraryDestOut;
      try
      {
        libraryDestOut = new FileOutputStream(libraryDest);
      }
      catch (IOException e)
      {
        libraryBytesInJar.close();
        throw e;
      }
      byte buf[] = new byte[40 * 1024];
      try
      {
        while (true)
        {
          // copy the bytes
          int n = libraryBytesInJar.read(buf);
          if (log.isLoggable(Level.FINE))
          {
            log.fine("40K.");
          }
          // read returns -1 only at end of stream; other reads may fill less than the 40 KB
          // buffer.
          if (n == -1)
          {
            break;
          }
          libraryDestOut.write(buf, 0, n);
        }
      }
      finally
      {
        libraryDestOut.flush();
        libraryDestOut.close();
        libraryBytesInJar.close();
      }
    }
    catch (IOException e)
    {
      log.log(
        Level.SEVERE,
        "IO exception occurred while transferring " + libName + " to client.",
        e);
      throw new DynamicLoadException("IO exception occurred while transferring " + libName + " to client.", e);
    }
    return libraryDest.getAbsolutePath();
  }

  public static final long NULL = 0;
}
