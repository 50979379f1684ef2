/*
 * Defines a Niagara frozen enum of ffmpeg log levels whose ordinals are the level numbers
 * themselves, running from -8 for quiet up to 48 for debug in steps of 8. Each level is one shared
 * instance created when the class loads, make looks a level up by ordinal or by tag through the
 * range of the quiet instance, and DEFAULT picks quiet.
 */
package org.gardenor.ffmpeg.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Each range entry pairs a lower-case tag with its int constant, so a new level needs both a
 * constant and an entry here.
 */
@NiagaraType

@NiagaraEnum
(
  range =
  {
    @Range(value = "quiet",         ordinal = BFfmpegLogLevel.QUIET),       // -8
    @Range(value = "panic",         ordinal = BFfmpegLogLevel.PANIC),       // 0
    @Range(value = "fatal",         ordinal = BFfmpegLogLevel.FATAL),       // 8
    @Range(value = "error",         ordinal = BFfmpegLogLevel.ERROR),       // 16
    @Range(value = "warning",       ordinal = BFfmpegLogLevel.WARNING),     // 24
    @Range(value = "info",          ordinal = BFfmpegLogLevel.INFO),        // 32
    @Range(value = "verbose",       ordinal = BFfmpegLogLevel.VERBOSE),     // 40
    @Range(value = "debug",         ordinal = BFfmpegLogLevel.DEBUG),       // 48
  }
)

/**
 * BFfmpegLogLevel - frozen enum representing the logging level of Ffmpeg.
 */


public
final
class BFfmpegLogLevel
  extends BFrozenEnum
{

  // Constants and static methods /////////////////////////////////////////////////////////////////

  public static final int QUIET = -8;
  // Ordinals are not consecutive, so code must compare against these constants rather than assume
  // indices 0 to 7.
  public static final int PANIC = 0;
  public static final int FATAL = 8;
  public static final int ERROR = 16;
  public static final int WARNING = 24;
  public static final int INFO = 32;
  public static final int VERBOSE = 40;
  public static final int DEBUG = 48;

  public static final BFfmpegLogLevel quiet = new BFfmpegLogLevel(QUIET);
  public static final BFfmpegLogLevel panic = new BFfmpegLogLevel(PANIC);
  public static final BFfmpegLogLevel fatal = new BFfmpegLogLevel(FATAL);
  public static final BFfmpegLogLevel error = new BFfmpegLogLevel(ERROR);
  public static final BFfmpegLogLevel warning = new BFfmpegLogLevel(WARNING);
  public static final BFfmpegLogLevel info = new BFfmpegLogLevel(INFO);
  public static final BFfmpegLogLevel verbose = new BFfmpegLogLevel(VERBOSE);
  public static final BFfmpegLogLevel debug = new BFfmpegLogLevel(DEBUG);

  public static BFfmpegLogLevel make(int ordinal)
  {
    // Any instance shares the same range, so quiet serves only as a handle; for example, make(16)
    // yields error.
    return (BFfmpegLogLevel)quiet.getRange().get(ordinal, false);
  }

  public static BFfmpegLogLevel make(String tag)
  {
    // Tags match the range strings exactly, so make("warning") yields the level with ordinal 24.
    return (BFfmpegLogLevel)quiet.getRange().get(tag);
  }

  /**
   * Constructor.
   */
  private BFfmpegLogLevel(int ordinal)
  {
    super(ordinal);
  }

  // The default is the quietest level, ordinal -8.
  public static final BFfmpegLogLevel DEFAULT = quiet;

// Type /////////////////////////////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BFfmpegLogLevel.class);

}
