/*
 * Bean Validation check that a sale item's product description, when present, is 1 to 255
 * characters long. Null descriptions, null values and other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ProdutoAuxiliarDescricao;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ProdutoAuxiliarDescricaoValidator implements ConstraintValidator<ProdutoAuxiliarDescricao, Object> {

public static final String message = "A descrição do item deve ser entre 1 e 255 caracteres.";
	
	@Override
	public void initialize(ProdutoAuxiliarDescricao constraintAnnotation) {

	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {
		
		if (value != null && value instanceof ProdutoAuxiliarVenda) {
			ProdutoAuxiliarVenda produtoAux = (ProdutoAuxiliarVenda) value;
			// An empty string fails with 0 characters and a 256-character string fails. Whitespace
			// counts toward the length, so " " passes.
			if (produtoAux.getDescricaoProduto() != null
					&& ((produtoAux.getDescricaoProduto().length() < 1 
							|| produtoAux.getDescricaoProduto().length() > 255))) {
				
				return false;
			}
		}
		return true;
	}

}
