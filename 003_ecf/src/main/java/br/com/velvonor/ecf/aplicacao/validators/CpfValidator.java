package br.com.velvonor.ecf.aplicacao.validators;

/**
 * Validação dos dígitos verificadores do CPF (módulo 11). Aceita o número com ou sem máscara.
 */
public class CpfValidator {

	private CpfValidator() {
	}

	/**
	 * Verdadeiro quando o texto tem 11 dígitos (pontuação ignorada) e os dois dígitos
	 * verificadores conferem.
	 */
	public static boolean isCPF(String cpf) {
		if (cpf == null) {
			return false;
		}
		String numeros = cpf.replaceAll("\\D", "");
		if (numeros.length() != 11) {
			return false;
		}
		return digito(numeros, 9) == numeros.charAt(9) - '0' && digito(numeros, 10) == numeros.charAt(10) - '0';
	}

	/** Dígito verificador calculado sobre os {@code tamanho} primeiros dígitos (pesos tamanho+1..2). */
	private static int digito(String numeros, int tamanho) {
		int soma = 0;
		for (int i = 0; i < tamanho; i++) {
			// Weights run down to 2: 10..2 for the first check digit and 11..2 for the second.
			soma += (numeros.charAt(i) - '0') * (tamanho + 1 - i);
		}
		// Multiplying by 10 mod 11 gives the same digit as 11 minus the remainder. For example,
		// sum 23 gives 230 % 11 = 10, which becomes 0.
		int resto = (soma * 10) % 11;
		return resto == 10 ? 0 : resto;
	}
}
