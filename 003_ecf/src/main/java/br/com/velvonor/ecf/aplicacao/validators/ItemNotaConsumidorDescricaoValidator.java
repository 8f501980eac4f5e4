/*
 * Limits the product description of an ItemNotaFiscalConsumidor to between 1 and 120 characters. A
 * null description passes, as do null values and objects of any other type.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaConsumidorDescricao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemNotaConsumidorDescricaoValidator implements ConstraintValidator<ItemNotaConsumidorDescricao, Object> {

    public static final String message = "A descrição do item deve ser entre 1 e 120 caracteres.";

    @Override
    public void initialize(ItemNotaConsumidorDescricao constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemNotaFiscalConsumidor) {
            ItemNotaFiscalConsumidor itemNotaFiscal = (ItemNotaFiscalConsumidor) value;

            // Length counts Java chars: "" fails, 120 characters pass and 121 fail.
            return !(itemNotaFiscal.getDescricaoProduto() != null && (itemNotaFiscal.getDescricaoProduto().length() < 1 || itemNotaFiscal.getDescricaoProduto().length() > 120));
        }

        return true;
    }
}
