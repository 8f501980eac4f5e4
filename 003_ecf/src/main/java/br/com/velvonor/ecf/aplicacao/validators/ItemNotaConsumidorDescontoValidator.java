/*
 * Checks the discount of an ItemNotaFiscalConsumidor against the item total and against zero, and
 * changes the item's discount as a side effect. Null and objects of other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaConsumidorDesconto;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemNotaConsumidorDescontoValidator implements ConstraintValidator<ItemNotaConsumidorDesconto, Object> {

    public static final String message = "O desconto não pode ser maior que o valor total do produto ou valor negativo.";

    @Override
    public void initialize(ItemNotaConsumidorDesconto constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemNotaFiscalConsumidor) {
            ItemNotaFiscalConsumidor itemNotaFiscal = (ItemNotaFiscalConsumidor) value;

            // A missing discount is written back as zero, so the item is changed even when it then
            // passes.
            if (itemNotaFiscal.getValorDesconto() == null) {
                itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);
            }

            // The discount must be strictly below the total. A discount of 10.00 on a total of
            // 10.00 fails, a zero discount fails when the total is zero, and negative discounts
            // fail.
            if (itemNotaFiscal.getValorDesconto().compareTo(itemNotaFiscal.getValorTotal()) >= 0
                    || itemNotaFiscal.getValorDesconto().compareTo(MoneyHelper.ZERO) < 0
                    || itemNotaFiscal.getValorDesconto().compareTo(BigDecimal.ZERO) < 0) {
                // The rejected discount is reset to zero before returning, so the item leaves
                // validation holding zero and not the invalid value.
                itemNotaFiscal.setValorDesconto(BigDecimal.ZERO);
                return false;
            }

        }

        return true;
    }
}
