/*
 * Requires an ItemNotaFiscalConsumidor to carry a quantity above zero. Null values and objects of
 * other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaConsumidorQuantidade;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemNotaConsumidorQuantidadeValidator implements ConstraintValidator<ItemNotaConsumidorQuantidade, Object> {

    public static final String message = "A quantidade informada não deve ser menor ou igual a ZERO.";

    @Override
    public void initialize(ItemNotaConsumidorQuantidade constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemNotaFiscalConsumidor) {
            ItemNotaFiscalConsumidor itemNotaFiscal = (ItemNotaFiscalConsumidor) value;

            // Unlike the unit-value rule, a missing quantity fails here. BigDecimal.compareTo
            // ignores scale, so 0 and 0.00 fail alike, and negative quantities fail too.
            if (itemNotaFiscal.getQuantidade() == null
                    || itemNotaFiscal.getQuantidade().compareTo(BigDecimal.ZERO) <= 0
                    || itemNotaFiscal.getQuantidade().compareTo(MoneyHelper.ZERO) <= 0) {
                return false;
            }
        }

        return true;
    }
}
