// Stand-in for Niagara's type of the same name: only the members that the ffmpeg module calls.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;

public interface BIFile
{
  InputStream getInputStream() throws IOException;
}
