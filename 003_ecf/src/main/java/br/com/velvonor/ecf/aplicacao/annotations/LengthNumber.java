/*
 * Field-level constraint that sends the field value and the required max limit to
 * LengthNumberValidator, reporting a fixed Portuguese message when the check fails.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import br.com.velvonor.ecf.aplicacao.validators.LengthNumberValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Restrição de Bean Validation verificada por {@link LengthNumberValidator} (ValidatorHelper.validar).
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = LengthNumberValidator.class)
public @interface LengthNumber {

	// Unlike the class-level constraints here, this message is a literal rather than a constant of
	// the validator.
	String message() default "Quantidade de dígitos acima do permitido.";

	// With no groups set, the check runs in the Default group.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

	/** Quantidade máxima de caracteres (pontos não contam). */
	int max();
}
