/*
 * Declares a Bean Validation constraint that, unlike most here, may sit on a class, a field or a
 * method; runtime retention lets ItemOrdemServicoObrigatorioValidator find it.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import br.com.velvonor.ecf.aplicacao.validators.ItemOrdemServicoObrigatorioValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Restrição de Bean Validation verificada por {@link ItemOrdemServicoObrigatorioValidator} (ValidatorHelper.validar).
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ItemOrdemServicoObrigatorioValidator.class)
public @interface ItemOrdemServicoObrigatorio {

	// The default message is the validator's constant, shared by every place the annotation is
	// used.
	String message() default ItemOrdemServicoObrigatorioValidator.message;

	// Groups and payload are required by Bean Validation and are empty by default.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
