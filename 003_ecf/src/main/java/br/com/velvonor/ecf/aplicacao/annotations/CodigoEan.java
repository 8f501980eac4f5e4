/*
 * Declares a Bean Validation constraint that can only be placed on fields; runtime retention lets
 * CodigoEanValidator run on them.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import br.com.velvonor.ecf.aplicacao.validators.CodigoEanValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Restrição de Bean Validation verificada por {@link CodigoEanValidator} (ValidatorHelper.validar).
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = CodigoEanValidator.class)
public @interface CodigoEan {

	// The default text is written here instead of in a validator constant, and a failed check
	// reports it unless the usage overrides it.
	String message() default "Código EAN/GTIN inválido.";

	// Bean Validation requires groups and payload; both default to empty.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
