/*
 * Validates a barcode string by its length and its last check digit, as a Bean Validation
 * constraint. Null or empty strings pass. The digits before the last are summed with weights
 * alternating between 3 and 1, and the last digit must complete that sum to a multiple of ten.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import br.com.velvonor.ecf.aplicacao.annotations.CodigoEan;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class CodigoEanValidator implements ConstraintValidator<CodigoEan, String> {

    @Override
    public void initialize(CodigoEan constraintAnnotation) {

    }

    /**
     * Lets code outside the validation framework run the same check; the two-argument overload
     * never reads the context, so null is accepted.
     */
    public boolean isValid(String value) {
        return isValid(value, null);
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value != null && value.length() != 0) {
            if (value.length() != 8 && value.length() != 12 && value.length() != 13 && value.length() != 14) {
                return false;
            } else {
                // Even lengths start weighting at 3 and odd lengths at 1. Example for "96385074":
                // 9·3+6·1+3·3+8·1+5·3+0·1+7·3 = 86, and 10 − 6 = 4 matches the last digit.
                int peso = value.length() % 2 == 0 ? 3 : 1;
                int soma = 0;
                int multi = 0;
                int digitoVerificador = 0;
                try {
                for (int i = 1; i <= value.length(); i++) {
                    if (i == value.length()) {
                        // A non-digit character throws NumberFormatException, which is caught below
                        // and returns false.
                        digitoVerificador = Integer.parseInt(value.substring(i - 1, i));
                    } else {
                        multi = Integer.parseInt(value.substring(i - 1, i)) * peso;
                        soma += multi;
                        peso = (peso == 3) ? 1 : 3;
                    }
                }
                } catch (NumberFormatException e) {
                    return false;
                }
                // A sum already divisible by ten needs check digit 0, which the next test can
                // never match because it would expect 10.
                if ((soma % 10 == 0) && (digitoVerificador == 0)) {
                    return true;
                } else if (digitoVerificador == (10 - (soma % 10))) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }
}
