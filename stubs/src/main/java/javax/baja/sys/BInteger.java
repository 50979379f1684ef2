// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package javax.baja.sys;

public final class BInteger
{
  private final int value;

  private BInteger(int value)
  {
    this.value = value;
  }

  public static BInteger make(int value)
  {
    return new BInteger(value);
  }

  public int getInt()
  {
    return value;
  }
}
