/*
 * Bean Validation check that a non-empty string is made only of digits, using
 * StringUtils.isNumeric. Null and "" pass.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class NumberValidator implements ConstraintValidator< br.com.velvonor.ecf.aplicacao.annotations.Number, String>{

	@Override
	public void initialize(br.com.velvonor.ecf.aplicacao.annotations.Number constraintAnnotation) {
	}

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		
		if ((value == null || value.length() == 0)){
	    	  return true;
	    }	
		
		// Signs, dots and spaces fail, so "-1" and "12.5" are rejected while "0042" passes.
		return StringUtils.isNumeric(value);
	}

}
