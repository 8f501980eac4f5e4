/*
 * Demands a justification text on an ItemNotaFiscalServico whose ISS deduction flag is set. Items
 * without the flag, null and objects of other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.ItemNotaServicoDeducaoJustificativa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ItemNotaServicoDeducaoJustificativaValidator implements ConstraintValidator<ItemNotaServicoDeducaoJustificativa, Object> {

    public static final String message = "Informe a justificativa da dedução.";

    @Override
    public void initialize(ItemNotaServicoDeducaoJustificativa constraintAnnotation) {

    }

    @SuppressWarnings("UnnecessaryInstanceOf")
    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof ItemNotaFiscalServico) {
            ItemNotaFiscalServico itemNotaFiscal = (ItemNotaFiscalServico) value;

            // With the flag off, the justification is never read, so any text or none is accepted.
            if (!itemNotaFiscal.getDeducaoIss()) {
                return true;
            }

            // Only null and empty strings fail. A string of spaces counts as filled, since isEmpty
            // does not trim.
            return !(itemNotaFiscal.getJustificativaDeducao() == null || itemNotaFiscal.getJustificativaDeducao().isEmpty());
        }

        return true;
    }
}
