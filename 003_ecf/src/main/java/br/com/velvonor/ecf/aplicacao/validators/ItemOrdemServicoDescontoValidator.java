/*
 * Checks the discount of an ItemOrdemServico against zero and against the amount
 * MoneyHelper.multiplicar returns for its quantity and item value. A missing discount fails
 * outright instead of being defaulted. Null and objects of other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemOrdemServicoDesconto;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ItemOrdemServico;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemOrdemServicoDescontoValidator implements ConstraintValidator<ItemOrdemServicoDesconto, Object> {

    public static final String message = "O desconto não pode ser maior que o valor total líquido.";

    @Override
    public void initialize(ItemOrdemServicoDesconto constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemOrdemServico) {
            ItemOrdemServico item = (ItemOrdemServico) value;

            if (item.getDesconto() == null) {
                return false;
            }

            // Discounts equal to or above that amount fail, and so do negative ones.
            if (item.getDesconto().compareTo(MoneyHelper.multiplicar(item.getQuantidade(), item.getValorItem())) >= 0
                    || item.getDesconto().compareTo(MoneyHelper.ZERO) < 0
                    || item.getDesconto().compareTo(BigDecimal.ZERO) < 0) {

                // The rejected discount is overwritten with zero before false is returned, so
                // validation changes the item.
                item.setDesconto(BigDecimal.ZERO);
                return false;
            }
        }

        return true;
    }
}
