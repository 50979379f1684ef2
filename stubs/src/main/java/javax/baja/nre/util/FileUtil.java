// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package javax.baja.nre.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtil
{
  /** Deletes the file; IOException when it can't. */
  public static void delete(File file) throws IOException
  {
    Files.delete(file.toPath());
  }
}
