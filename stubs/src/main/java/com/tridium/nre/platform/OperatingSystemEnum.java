// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package com.tridium.nre.platform;

public enum OperatingSystemEnum
{
  windows;

  /** True only when this JVM runs on the given system, as its os.name tells. */
  public static boolean isOS(OperatingSystemEnum os)
  {
    return System.getProperty("os.name", "").toLowerCase().startsWith(os.name());
  }
}
