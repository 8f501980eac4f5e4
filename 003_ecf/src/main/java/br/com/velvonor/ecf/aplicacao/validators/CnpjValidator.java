package br.com.velvonor.ecf.aplicacao.validators;

import javax.validation.ConstraintValidatorContext;

/**
 * Validação dos dígitos verificadores do CNPJ (módulo 11). Aceita o número com ou sem máscara.
 */
public class CnpjValidator {

	private static final int[] PESOS = { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 };

	/**
	 * Verdadeiro quando o texto tem 14 dígitos (pontuação ignorada) e os dois dígitos
	 * verificadores conferem. O contexto não é lido.
	 */
	public boolean isValid(String cnpj, ConstraintValidatorContext context) {
		if (cnpj == null) {
			return false;
		}
		// Every non-digit is removed, not only the mask, so stray letters vanish before the length
		// test.
		String numeros = cnpj.replaceAll("\\D", "");
		if (numeros.length() != 14) {
			return false;
		}
		return digito(numeros, 12) == numeros.charAt(12) - '0' && digito(numeros, 13) == numeros.charAt(13) - '0';
	}

	/** Dígito verificador sobre os {@code tamanho} primeiros dígitos. */
	private static int digito(String numeros, int tamanho) {
		int soma = 0;
		for (int i = 0; i < tamanho; i++) {
			// The weights are the tail of PESOS. For tamanho 12 they are 5,4,3,2,9,8,7,6,5,4,3,2,
			// and for 13 the full list from 6.
			soma += (numeros.charAt(i) - '0') * PESOS[PESOS.length - tamanho + i];
		}
		int resto = soma % 11;
		// A remainder of 0 or 1 gives digit 0. For example, sum 100 has remainder 1 and gives 0,
		// and sum 101 has remainder 2 and gives 9.
		return resto < 2 ? 0 : 11 - resto;
	}
}
