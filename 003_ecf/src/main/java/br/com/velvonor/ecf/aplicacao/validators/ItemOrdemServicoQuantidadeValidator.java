/*
 * Requires an ItemOrdemServico to have a quantity above zero. A missing quantity fails, while null
 * and objects of other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemOrdemServicoQuantidade;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemOrdemServicoQuantidadeValidator implements ConstraintValidator<ItemOrdemServicoQuantidade, Object> {

    public static final String message = "A quantidade não pode ser menor ou igual a zero.";

    @Override
    public void initialize(ItemOrdemServicoQuantidade constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemOrdemServico) {
            ItemOrdemServico item = (ItemOrdemServico) value;

            // Tested first because the compareTo calls below cannot take a null quantity.
            if (item.getQuantidade() == null) {
                return false;
            }

            // BigDecimal.compareTo ignores scale, so 0, 0.000 and negative quantities all fail
            // here.
            if (item.getQuantidade().compareTo(MoneyHelper.ZERO) <= 0
                    || item.getQuantidade().compareTo(BigDecimal.ZERO) <= 0) {
                return false;
            }
        }

        return true;
    }
}
