/*
 * Field-level constraint whose value is checked by NumberValidator; when it fails, the fixed
 * message says the field accepts only digits.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import br.com.velvonor.ecf.aplicacao.validators.NumberValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Restrição de Bean Validation verificada por {@link NumberValidator} (ValidatorHelper.validar).
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = NumberValidator.class)
public @interface Number {

	// Literal message, not taken from the validator, so changing the validator leaves this text as
	// it is.
	String message() default "O campo aceita somente números.";

	// Empty groups place it in the Default group.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
