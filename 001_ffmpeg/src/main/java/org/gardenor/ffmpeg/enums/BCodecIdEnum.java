/*
 * Holds the five codecs that the ffmpeg wrappers take, each a fixed instance with an ordinal from
 * 0 to 4. These ordinals belong to this enum and are not ffmpeg's numbers; the tests read those
 * numbers through getFfmpegNativeID. make finds an instance by its tag through the class's range.
 */
package org.gardenor.ffmpeg.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Each tag is "ffmpeg_" and then ffmpeg's own name of the codec.
 */
@NiagaraType

@NiagaraEnum
(
  range =
  {
    @Range(value = "ffmpeg_h264",   ordinal = BCodecIdEnum.FFMPEG_H264),
    @Range(value = "ffmpeg_mpeg4",  ordinal = BCodecIdEnum.FFMPEG_MPEG4),
    @Range(value = "ffmpeg_mjpeg",  ordinal = BCodecIdEnum.FFMPEG_MJPEG),
    @Range(value = "ffmpeg_png",    ordinal = BCodecIdEnum.FFMPEG_PNG),
    @Range(value = "ffmpeg_ppm",    ordinal = BCodecIdEnum.FFMPEG_PPM),
  }
)

/**
 * BCodecIdEnum - frozen enum representing the codecs of Ffmpeg.
 */


public
final
class BCodecIdEnum
  extends BFrozenEnum
{

  // Constants and static methods /////////////////////////////////////////////////////////////////

  public static final int FFMPEG_H264 = 0;
  public static final int FFMPEG_MPEG4 = 1;
  public static final int FFMPEG_MJPEG = 2;
  public static final int FFMPEG_PNG = 3;
  public static final int FFMPEG_PPM = 4;

  // Each field name must equal its @Range tag and its ordinal must equal that range's ordinal,
  // because BEnumRange.get finds the instance by calling getField(tag).
  public static final BCodecIdEnum ffmpeg_h264 = new BCodecIdEnum(FFMPEG_H264);
  public static final BCodecIdEnum ffmpeg_mpeg4 = new BCodecIdEnum(FFMPEG_MPEG4);
  public static final BCodecIdEnum ffmpeg_mjpeg = new BCodecIdEnum(FFMPEG_MJPEG);
  public static final BCodecIdEnum ffmpeg_png = new BCodecIdEnum(FFMPEG_PNG);
  public static final BCodecIdEnum ffmpeg_ppm = new BCodecIdEnum(FFMPEG_PPM);

  public static BCodecIdEnum make(String tag)
  {
    // The range belongs to the class, so ffmpeg_h264 only serves to reach it. A tag that is not in
    // the annotation's range throws IllegalArgumentException.
    return (BCodecIdEnum)ffmpeg_h264.getRange().get(tag);
  }

  /**
   * Constructor.
   */
  private BCodecIdEnum(int ordinal)
  {
    super(ordinal);
  }

  // This must stay below the instance fields. Static fields initialise in textual order, so if it
  // were placed above them DEFAULT would be null. Type.getInstance returns it.
  public static final BCodecIdEnum DEFAULT = ffmpeg_h264;

// Type /////////////////////////////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BCodecIdEnum.class);

}
