/*
 * Requires the unit value of an ItemNotaFiscalConsumidor to be above zero whenever it is set. A
 * null unit value, a null object or another type passes.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaConsumidorValorUnitario;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemNotaConsumidorValorUnitarioValidator implements ConstraintValidator<ItemNotaConsumidorValorUnitario, Object> {

    public static final String message = "O valor unitário não deve menor ou igual a ZERO.";

    @Override
    public void initialize(ItemNotaConsumidorValorUnitario constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemNotaFiscalConsumidor) {
            ItemNotaFiscalConsumidor itemNotaFiscal = (ItemNotaFiscalConsumidor) value;

            // The null test comes first, so a missing unit value is accepted here and not
            // compared. compareTo ignores scale, so 0, 0.00 and -1.50 all fail.
            if (itemNotaFiscal.getValorUnitario() != null
                    && (itemNotaFiscal.getValorUnitario().compareTo(MoneyHelper.ZERO) <= 0
                    || itemNotaFiscal.getValorUnitario().compareTo(BigDecimal.ZERO) <= 0)) {
                return false;
            }
        }

        return true;
    }
}
