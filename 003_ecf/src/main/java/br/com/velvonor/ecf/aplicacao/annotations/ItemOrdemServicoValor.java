/*
 * Marker annotation placed on a class so Bean Validation hands the whole object to
 * ItemOrdemServicoValorValidator; the error message defaults to that validator's constant.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import br.com.velvonor.ecf.aplicacao.validators.ItemOrdemServicoValorValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Restrição de Bean Validation verificada por {@link ItemOrdemServicoValorValidator} (ValidatorHelper.validar).
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ItemOrdemServicoValorValidator.class)
public @interface ItemOrdemServicoValor {

	// Defined as a constant of the validator, so editing that constant changes the default message
	// here too.
	String message() default ItemOrdemServicoValorValidator.message;

	// Empty by default, which puts the constraint in the Default group.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
