// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package javax.baja.sys;

/** An enum whose range is the @NiagaraEnum annotation on its class. */
public abstract class BFrozenEnum
{
  private final int ordinal;

  protected BFrozenEnum(int ordinal)
  {
    this.ordinal = ordinal;
  }

  public int getOrdinal()
  {
    return ordinal;
  }

  public BEnumRange getRange()
  {
    return new BEnumRange(getClass());
  }

  public String toString()
  {
    return getRange().getTag(ordinal);
  }
}
