/*
 * Bean Validation check that a value's text, with every dot removed, is no longer than the
 * annotation's max. A null value passes.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.LengthNumber;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class LengthNumberValidator implements
		ConstraintValidator<LengthNumber, Object>{

	private int max;
	
	@Override
	public void initialize(LengthNumber constraintAnnotation) {
		this.max = constraintAnnotation.max();
	}

	@Override
	public boolean isValid(Object value,
			ConstraintValidatorContext context) {
		
		if( value == null){
			return true;
		}			
		
		// Example: 1234.56 becomes "123456", which is six characters, so it fails when max is 5. A
		// minus sign still counts as a character.
		if(value.toString().replace(".", "").length()  > max){
			return false;
		}		
		
		return true;
	}

}
