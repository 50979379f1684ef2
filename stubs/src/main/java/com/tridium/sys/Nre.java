// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package com.tridium.sys;

import java.io.File;

public final class Nre
{
  /** The folder that the system property niagara.home names, else the working directory. */
  public static File getNiagaraHome()
  {
    return new File(System.getProperty("niagara.home", System.getProperty("user.dir")));
  }
}
