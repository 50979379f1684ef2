// Stand-in for Niagara's annotation of the same name: only the members that the ffmpeg module calls.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The range of a frozen enum, read at run time by BFrozenEnum.getRange(). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NiagaraEnum
{
  Range[] range();
}
