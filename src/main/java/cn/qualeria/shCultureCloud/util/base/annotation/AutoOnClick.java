/*
 * Field annotation kept at runtime that carries a clickSelector string, so reflective code can
 * read it from annotated fields.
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
public @interface AutoOnClick {
	String clickSelector();
}
