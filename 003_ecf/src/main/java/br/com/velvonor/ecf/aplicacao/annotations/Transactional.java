/*
 * Marks methods with a runtime-retained annotation carrying two flags, log off and invalidate on
 * by default, readable through reflection.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transactional {

	public boolean log() default false;
	
	public boolean invalidate() default true;
}
