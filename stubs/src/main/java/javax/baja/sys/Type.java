// Stand-in for Niagara's class of the same name: only the members that the ffmpeg module calls.
package javax.baja.sys;

/** The type of a class that Sys.loadType loaded. */
public final class Type
{
  private final Class<?> typeClass;

  Type(Class<?> typeClass)
  {
    this.typeClass = typeClass;
  }

  /** The class's DEFAULT instance. */
  public Object getInstance()
  {
    try
    {
      return typeClass.getField("DEFAULT").get(null);
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("No DEFAULT instance in " + typeClass, e);
    }
  }

  public String getDisplayName(Object context)
  {
    return typeClass.getSimpleName();
  }
}
