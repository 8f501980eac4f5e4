/*
 * Class-level constraint: Bean Validation passes the annotated object to
 * ProdutoAuxiliarDescontoValidator, and the default message is that validator's constant.
 */
package br.com.velvonor.ecf.aplicacao.annotations;

import br.com.velvonor.ecf.aplicacao.validators.ProdutoAuxiliarDescontoValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * Restrição de Bean Validation verificada por {@link ProdutoAuxiliarDescontoValidator} (ValidatorHelper.validar).
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = ProdutoAuxiliarDescontoValidator.class)
public @interface ProdutoAuxiliarDesconto {

	// Changing the validator's constant changes this default too.
	String message() default ProdutoAuxiliarDescontoValidator.message;

	// No groups by default, so it runs with the Default group.
	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};
}
