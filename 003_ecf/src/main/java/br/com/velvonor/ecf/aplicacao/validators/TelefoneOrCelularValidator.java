/*
 * Bean Validation check that a contact has at least one of celular or telefone set to a non-null,
 * non-empty value.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.TelefoneOrCelular;
import br.com.velvonor.ecf.dominio.modelo.contato.Contato;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class TelefoneOrCelularValidator implements ConstraintValidator<TelefoneOrCelular, Object>{
	
	public static final String message = "Telefone e/ou celular devem ser informados.";

	@Override
	public void initialize(TelefoneOrCelular constraintAnnotation) {
	}

	@Override
	public boolean isValid(Object value, ConstraintValidatorContext context) {
		// instanceof is false for null, so null values and non-Contato objects fall through and
		// pass.
		if(value instanceof Contato){
			Contato contato = (Contato) value;
			
			// Either field alone is enough. The check fails only when both are null or empty.
			if( (contato.getCelular() != null && !contato.getCelular().isEmpty())
					|| (contato.getTelefone() != null && !contato.getTelefone().isEmpty())){				
				return true;
			}

			return false;
		}
		
		return true;
	}

}
