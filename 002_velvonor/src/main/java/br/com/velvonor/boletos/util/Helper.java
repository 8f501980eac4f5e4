package br.com.velvonor.boletos.util;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Pequenos auxiliares dos geradores de arquivo.
 */
public class Helper {

	private Helper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Diz se o valor é igual a algum dos candidatos.
	 */
	public static boolean in(Object valor, Object... candidatos) {
		// Compares with equals. A null value is true only if a null candidate is passed.
		return Arrays.asList(candidatos).contains(valor);
	}

	/**
	 * Campo de uso exclusivo FEBRABAN/CNAB: a quantidade de brancos dada.
	 */
	public static String getCNAB(int tamanho) {
		return StringUtils.repeat(' ', tamanho);
	}

}
