/*
 * Bean Validation check on a service invoice: when ISS is marked as withheld, a tomador must be
 * present. Null values and objects of other types pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.NotaServicoISSRetido;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class NotaServicoISSRetidoValidator implements ConstraintValidator<NotaServicoISSRetido, Object> {

	public static final String message = "Tomador do serviço deve ser preenchido, quando informado ISS Retido.";
	
	@Override
	public void initialize(NotaServicoISSRetido constraintAnnotation) {
	
	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {
		
		if(value != null && value instanceof NotaFiscalServico){
			NotaFiscalServico notaFiscal = (NotaFiscalServico) value;
			
			// Only this pairing fails, withheld with no tomador. An invoice that is not withheld
			// passes whether or not a tomador is set.
			if(notaFiscal.isIssRetido() && notaFiscal.getTomador() == null){return false;}
		}	
		
		return true;
	}

}
