/*
 * Bean Validation check that a sale item has a quantity greater than zero. Unlike the description
 * and unit value checks, a null quantity fails here. Null values and objects of other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ProdutoAuxiliarQuantidade;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ProdutoAuxiliarQuantidadeValidator implements ConstraintValidator<ProdutoAuxiliarQuantidade, Object> {

	public static final String message = "A quantidade informada não deve ser menor ou igual a ZERO.";
	
	@Override
	public void initialize(ProdutoAuxiliarQuantidade constraintAnnotation) {

	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {
		
		if (value != null && value instanceof ProdutoAuxiliarVenda) {
			ProdutoAuxiliarVenda produtoAux = (ProdutoAuxiliarVenda) value;
				
			// Null is tested first, so the later compareTo calls never see it. compareTo ignores
			// scale, so 0.000 fails just like 0, while 0.001 passes.
			if (produtoAux.getQuantidade() == null 
					|| produtoAux.getQuantidade().compareTo(BigDecimal.ZERO) <= 0
					|| produtoAux.getQuantidade().compareTo(MoneyHelper.ZERO) <= 0) {
				return false;
			}
		}
		return true;
	}

}
