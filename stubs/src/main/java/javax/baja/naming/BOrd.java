// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package javax.baja.naming;

import java.io.FileNotFoundException;
import java.net.URL;

import javax.baja.file.BIFile;

/** Resolves "module://<module>/<path>" to the file <path> among the resources on the class path. */
public final class BOrd
{
  private static final String MODULE_SCHEME = "module://";

  private final String ord;

  private BOrd(String ord)
  {
    this.ord = ord;
  }

  public static BOrd make(String ord)
  {
    return new BOrd(ord);
  }

  public Object get()
  {
    String path = ord.substring(ord.indexOf('/', MODULE_SCHEME.length()) + 1);
    return (BIFile) () -> {
      URL resource = BOrd.class.getClassLoader().getResource(path);
      if (resource == null)
      {
        throw new FileNotFoundException(ord);
      }
      return resource.openStream();
    };
  }
}
