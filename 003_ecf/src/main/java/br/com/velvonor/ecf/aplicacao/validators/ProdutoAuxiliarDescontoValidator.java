/*
 * Bean Validation check that a sale item's discount is not negative and not larger than unit value
 * times quantity plus the add-ons' values. It also writes to the item: a missing discount is set
 * to zero, and a rejected one is reset to zero. Null values and other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ProdutoAuxiliarDesconto;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.IAdicionalItem;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ProdutoAuxiliarDescontoValidator implements
		ConstraintValidator<ProdutoAuxiliarDesconto, Object> {

	public static final String message = "O desconto não pode ser maior que o valor total do produto ou valor negativo.";

	@Override
	public void initialize(ProdutoAuxiliarDesconto constraintAnnotation) {

	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {

		if (value != null && value instanceof ProdutoAuxiliarVenda) {
			ProdutoAuxiliarVenda produtoAuxiliar = (ProdutoAuxiliarVenda) value;
			
			// Add-ons raise the ceiling: value 10.00, quantity 2 and add-ons worth 3.00 allow a
			// discount of up to 23.00.
			BigDecimal valorAdicionais = BigDecimal.ZERO;
			
			for (IAdicionalItem adicional : produtoAuxiliar.getAdicionaisItens()) {
				valorAdicionais = valorAdicionais.add(adicional.getValor());
			}
			
			if (produtoAuxiliar.getDesconto() == null) {
				produtoAuxiliar.setDesconto(BigDecimal.ZERO);
			}

			// && binds tighter than ||, so the ceiling test runs only when value and quantity are
			// both set, while the negative tests always run.
			if (produtoAuxiliar.getValor() != null && produtoAuxiliar.getQuantidade() != null
					&& produtoAuxiliar.getDesconto().compareTo(
					produtoAuxiliar.getValor()
							.multiply(produtoAuxiliar.getQuantidade()).add(valorAdicionais)) > 0
					|| produtoAuxiliar.getDesconto().compareTo(MoneyHelper.ZERO) < 0
					|| produtoAuxiliar.getDesconto().compareTo(BigDecimal.ZERO) < 0) {
				produtoAuxiliar.setDesconto(BigDecimal.ZERO);
				return false;
			}

		}

		return true;
	}

}
