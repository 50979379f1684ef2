// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package javax.baja.sys;

import java.io.File;

import com.tridium.sys.Nre;

public final class Sys
{
  public static Type loadType(Class<?> typeClass)
  {
    return new Type(typeClass);
  }

  /** The folder that the system property niagara.home names, else the working directory. */
  public static File getNiagaraHome()
  {
    return Nre.getNiagaraHome();
  }
}
