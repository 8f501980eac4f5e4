/*
 * Bean Validation check that a sale item's unit value is not negative. Null values, other types
 * and a null unit value pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ProdutoAuxiliarValorUnitario;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ProdutoAuxiliarValorUnitarioValidator implements ConstraintValidator<ProdutoAuxiliarValorUnitario, Object> {

	public static final String message = "O valor unitário não deve menor ou igual a ZERO.";
	
	@Override
	public void initialize(ProdutoAuxiliarValorUnitario constraintAnnotation) {

	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {

		if (value != null && value instanceof ProdutoAuxiliarVenda) {
			ProdutoAuxiliarVenda itemNotaFiscal = (ProdutoAuxiliarVenda) value;
			// Only a strictly negative value fails: -0.01 is rejected, while 0 and 0.00 pass
			// because compareTo against zero returns 0 for both. The result does not depend on the
			// item's quantity or discount, which have their own checks.
			if(itemNotaFiscal.getValor() != null 
					&& (itemNotaFiscal.getValor().compareTo(MoneyHelper.ZERO) < 0 
					|| itemNotaFiscal.getValor().compareTo(BigDecimal.ZERO) < 0)){
				return false;
			}
		}

		return true;
	}

}
