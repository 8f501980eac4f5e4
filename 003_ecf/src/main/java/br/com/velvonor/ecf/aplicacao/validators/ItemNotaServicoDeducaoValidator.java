/*
 * Checks the deduction amount of an ItemNotaFiscalServico against the service value and against
 * zero, with a stricter rule when the ISS deduction flag is set. A missing deduction is stored as
 * zero first, so the item can change even when it passes. Null and objects of other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaServicoDeducao;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemNotaServicoDeducaoValidator implements ConstraintValidator<ItemNotaServicoDeducao, Object> {

    public static final String message = "A dedução não pode ser maior que o valor total do serviço, negativo ou zerado.";

    @Override
    public void initialize(ItemNotaServicoDeducao constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemNotaFiscalServico) {
            ItemNotaFiscalServico itemNotaFiscal = (ItemNotaFiscalServico) value;

            // Storing zero lets the comparisons below run on a value instead of null.
            if (itemNotaFiscal.getValorDeducao() == null) {
                itemNotaFiscal.setValorDeducao(BigDecimal.ZERO);
            }

            // Validação padrão do campo
            if (itemNotaFiscal.getValorDeducao().compareTo(itemNotaFiscal.getValorServico()) >= 0
                    || itemNotaFiscal.getValorDeducao().compareTo(MoneyHelper.ZERO) < 0
                    || itemNotaFiscal.getValorDeducao().compareTo(BigDecimal.ZERO) < 0) {
                // The deduction must stay below the service value and not be negative. For a
                // service of 100.00, a deduction of 100.00 fails here. The failed value is left on
                // the item as it is, not reset.
                return false;
            }

            // Caso marcado validar se o valor informado na dedução é maior que ZERO
            if (itemNotaFiscal.getDeducaoIss() && (itemNotaFiscal.getValorDeducao().compareTo(MoneyHelper.ZERO) <= 0
                    || itemNotaFiscal.getValorDeducao().compareTo(BigDecimal.ZERO) <= 0)) {
                // With the flag set, zero also fails, so a deduction defaulted to zero passes only
                // when the flag is off.
                return false;
            }
        }

        return true;
    }
}
