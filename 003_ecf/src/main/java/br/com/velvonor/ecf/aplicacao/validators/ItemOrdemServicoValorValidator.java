/*
 * Requires an ItemOrdemServico to have an item value above zero. A missing value fails, while null
 * and objects of other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemOrdemServicoValor;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemOrdemServicoValorValidator implements ConstraintValidator<ItemOrdemServicoValor, Object> {

    public static final String message = "O valor do item não pode ser menor ou igual a zero.";

    @Override
    public void initialize(ItemOrdemServicoValor constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemOrdemServico) {
            ItemOrdemServico item = (ItemOrdemServico) value;

            // The null test must come before the comparisons below, which would throw on a missing
            // value.
            if (item.getValorItem() == null) {
                return false;
            }

            // The comparison ignores scale: 0 and 0.00 both fail, and any negative price fails as
            // well.
            if (item.getValorItem().compareTo(MoneyHelper.ZERO) <= 0
                    || item.getValorItem().compareTo(BigDecimal.ZERO) <= 0) {
                return false;
            }
        }

        return true;
    }
}
