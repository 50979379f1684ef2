// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package javax.baja.gx;

public final class Size
{
  public final double width;
  public final double height;

  public Size(double width, double height)
  {
    this.width = width;
    this.height = height;
  }
}
