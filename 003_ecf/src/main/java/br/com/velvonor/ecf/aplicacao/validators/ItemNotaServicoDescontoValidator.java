/*
 * Checks the discount of an ItemNotaFiscalServico against the service value and against zero. It
 * rewrites the item's discount to zero when it is missing or rejected. Null and objects of other
 * types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaServicoDesconto;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemNotaServicoDescontoValidator implements ConstraintValidator<ItemNotaServicoDesconto, Object> {

    public static final String message = "O desconto não pode ser maior que o valor total do serviço ou valor negativo.";

    @Override
    public void initialize(ItemNotaServicoDesconto constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemNotaFiscalServico) {
            ItemNotaFiscalServico itemNotaFiscal = (ItemNotaFiscalServico) value;

            if (itemNotaFiscal.getValorDesconto() == null) {
                itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);
            }

            // The discount must be strictly below the service value. 50.00 on a service of 50.00
            // fails, as does any negative amount.
            if (itemNotaFiscal.getValorDesconto().compareTo(itemNotaFiscal.getValorServico()) >= 0
                    || itemNotaFiscal.getValorDesconto().compareTo(MoneyHelper.ZERO) < 0
                    || itemNotaFiscal.getValorDesconto().compareTo(BigDecimal.ZERO) < 0) {
                // Resetting before returning false means the item leaves validation with a zero
                // discount, not the rejected one.
                itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);
                return false;
            }

        }

        return true;
    }
}
