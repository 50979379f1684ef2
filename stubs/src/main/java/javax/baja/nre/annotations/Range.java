// Stand-in for Niagara's annotation of the same name: only the members that the ffmpeg module calls.
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** One entry of a frozen enum's range: its tag and its ordinal. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Range
{
  String value();

  int ordinal();
}
