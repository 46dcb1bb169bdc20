/*
 * Marker annotation with no members, kept at runtime so reflective code can detect which fields
 * carry it.
 */
package cn.qualeria.shCultureCloud.util.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
@Documented
public @interface OberverLoad {
}
