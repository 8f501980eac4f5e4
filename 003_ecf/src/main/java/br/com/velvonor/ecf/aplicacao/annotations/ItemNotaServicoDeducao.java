/*
 * Declares a class-level Bean Validation constraint, kept at runtime so
 * ItemNotaServicoDeducaoValidator applies to the annotated object.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import br.com.velvonor.ecf.aplicacao.validators.ItemNotaServicoDeducaoValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Restrição de Bean Validation verificada por {@link ItemNotaServicoDeducaoValidator} (ValidatorHelper.validar).
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ItemNotaServicoDeducaoValidator.class)
public @interface ItemNotaServicoDeducao {

	// The default message is the validator's constant, so a change there changes this default too.
	String message() default ItemNotaServicoDeducaoValidator.message;

	// Groups and payload are required Bean Validation members, empty by default.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
