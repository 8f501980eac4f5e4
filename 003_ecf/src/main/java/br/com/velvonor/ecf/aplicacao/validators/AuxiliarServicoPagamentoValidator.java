/*
 * Checks that the payments recorded on an AuxiliarServico add up to at least its net value, for
 * use as a Bean Validation constraint. isValid sums the paid amount of every payment form. It
 * compares that sum with the net value passed through MoneyHelper.arredondar with scale 2. Null
 * and objects of any other type pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.AuxiliarServicoValidaPagamento;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class AuxiliarServicoPagamentoValidator implements ConstraintValidator<AuxiliarServicoValidaPagamento, Object> {

    public static final String message = "O valor pago é diferente do valor do auxiliar de serviço.";

    @Override
    public void initialize(AuxiliarServicoValidaPagamento constraintAnnotation) {

    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null && value instanceof AuxiliarServico) {
            AuxiliarServico notaFiscal = (AuxiliarServico) value;

            BigDecimal valor = BigDecimal.ZERO;
            // An empty payment list leaves the sum at zero, so then only a net value of zero or
            // less passes.
            for (FormaPagamentoAuxiliarServico forma : notaFiscal.getFormasPagamentos()) {
                valor = valor.add(forma.getValorPago());
            }

            // Payment at or above the net value passes, so overpaying is accepted. Example: net
            // 50.00 with payments 30.00 and 20.00 sums to 50.00 and passes, while 30.00 and 19.99
            // fails.
            if (MoneyHelper.arredondar(notaFiscal.getValorLiquido(), 2).compareTo(valor) <= 0) {
                return true;
            } else {
                return false;
            }

        } else {
            return true;
        }
    }
}
