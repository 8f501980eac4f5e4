/*
 * Bean Validation check that the payment forms on a service invoice cover its net RPS value. It
 * adds up each form's paid amount and compares the total with that value. Null values and
 * non-invoice objects pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.NotaServicoValidaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;

import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NotaServicoPagamentoValidator implements ConstraintValidator<NotaServicoValidaPagamento, Object> {

	public static final String message = "O valor pago é diferente do valor da nota fiscal.";

	@Override
	public void initialize(NotaServicoValidaPagamento constraintAnnotation) {

	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {
		if (value != null && value instanceof NotaFiscalServico) {
			NotaFiscalServico notaFiscal = (NotaFiscalServico) value;

			BigDecimal valorPago = BigDecimal.ZERO;
			for (FormaPagamentoNFS forma : notaFiscal.getFormasPagamentos()) {
				valorPago = valorPago.add(forma.getValorPago());
			}

			// Passes when the net value is at most the sum. Net 100.00 with payments of 60.00 and
			// 40.00 passes, and a total of 110.00 also passes, but a total of 90.00 fails.
			if (notaFiscal.getValorLiquidoRps().compareTo(valorPago) <= 0) {
				return true;
			}
			return false;
		}
		return true;
	}

}
