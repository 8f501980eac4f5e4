/*
 * Declares a class-level Bean Validation constraint, retained at runtime and checked by
 * ItemNotaConsumidorDescricaoValidator when the annotated object is validated.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import br.com.velvonor.ecf.aplicacao.validators.ItemNotaConsumidorDescricaoValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Restrição de Bean Validation verificada por {@link ItemNotaConsumidorDescricaoValidator} (ValidatorHelper.validar).
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ItemNotaConsumidorDescricaoValidator.class)
public @interface ItemNotaConsumidorDescricao {

	// The default message is read from the validator's constant, so both use the same text.
	String message() default ItemNotaConsumidorDescricaoValidator.message;

	// Bean Validation requires groups and payload; both default to empty arrays.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
