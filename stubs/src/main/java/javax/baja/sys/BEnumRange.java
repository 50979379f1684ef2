// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package javax.baja.sys;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;

/**
 * The range of a frozen enum class, in the order of its @NiagaraEnum annotation: each @Range's
 * value is a tag, its ordinal the ordinal, and the instance the public static field of that name.
 */
public final class BEnumRange
{
  private final Class<?> enumClass;
  private final Range[] ranges;

  BEnumRange(Class<?> enumClass)
  {
    this.enumClass = enumClass;
    this.ranges = enumClass.getAnnotation(NiagaraEnum.class).range();
  }

  /** The instance of that ordinal; the stand-in has only the strict lookup, so the flag is not read. */
  public BFrozenEnum get(int ordinal, boolean flag)
  {
    return get(getTag(ordinal));
  }

  public BFrozenEnum get(String tag)
  {
    for (Range range : ranges)
    {
      if (range.value().equals(tag))
      {
        try
        {
          return (BFrozenEnum) enumClass.getField(tag).get(null);
        }
        catch (ReflectiveOperationException e)
        {
          throw new IllegalStateException("No instance for the tag " + tag + " in " + enumClass, e);
        }
      }
    }
    throw new IllegalArgumentException("Tag not in the range of " + enumClass.getName() + ": " + tag);
  }

  public int[] getOrdinals()
  {
    int[] ordinals = new int[ranges.length];
    for (int i = 0; i < ranges.length; ++i)
    {
      ordinals[i] = ranges[i].ordinal();
    }
    return ordinals;
  }

  public String getTag(int ordinal)
  {
    for (Range range : ranges)
    {
      if (range.ordinal() == ordinal)
      {
        return range.value();
      }
    }
    throw new IllegalArgumentException("Ordinal not in the range of " + enumClass.getName() + ": " + ordinal);
  }
}
