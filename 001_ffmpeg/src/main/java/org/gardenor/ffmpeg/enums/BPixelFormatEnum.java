/*
 * Holds the three pixel formats that the ffmpeg wrappers take, with ordinals 0 to 2 that are not
 * ffmpeg's own values; getFfmpegNativeID gives those. There is no make(String) here, so a lookup
 * by tag goes through getRange().get(tag).
 */
package org.gardenor.ffmpeg.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Each tag is "ffmpeg_" and then ffmpeg's own name of the pixel format.
 */
@NiagaraType

@NiagaraEnum
(
  range =
  {
    @Range(value = "ffmpeg_yuv420p",   ordinal = BPixelFormatEnum.FFMPEG_YUV420P),
    @Range(value = "ffmpeg_yuvj420p",  ordinal = BPixelFormatEnum.FFMPEG_YUVJ420P),
    @Range(value = "ffmpeg_rgb24",     ordinal = BPixelFormatEnum.FFMPEG_RGB24),
  }
)

/**
 * BPixelFormatEnum - frozen enum representing the pixel formats of Ffmpeg.
 */


public
final
class BPixelFormatEnum
  extends BFrozenEnum
{

  // Constants and static methods /////////////////////////////////////////////////////////////////

  public static final int FFMPEG_YUV420P = 0;
  public static final int FFMPEG_YUVJ420P = 1;
  public static final int FFMPEG_RGB24 = 2;

  // Each field name must match its tag, because the range looks up the instance by field name.
  public static final BPixelFormatEnum ffmpeg_yuv420p = new BPixelFormatEnum(FFMPEG_YUV420P);
  public static final BPixelFormatEnum ffmpeg_yuvj420p = new BPixelFormatEnum(FFMPEG_YUVJ420P);
  public static final BPixelFormatEnum ffmpeg_rgb24 = new BPixelFormatEnum(FFMPEG_RGB24);

  /**
   * Constructor.
   */
  private BPixelFormatEnum(int ordinal)
  {
    super(ordinal);
  }

  // This is declared after the instances because static fields initialise in textual order; placed
  // earlier it would be null. Type.getInstance reads it.
  public static final BPixelFormatEnum DEFAULT = ffmpeg_yuv420p;

// Type /////////////////////////////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BPixelFormatEnum.class);

}
