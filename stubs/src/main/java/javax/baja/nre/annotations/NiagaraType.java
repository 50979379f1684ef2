// Stand-in for Niagara's annotation of the same name: only the members that the ffmpeg module calls.
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NiagaraType
{
}
