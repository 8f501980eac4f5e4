/*
 * Part of the stand-in for Nebula's formattedtext (no registry serves Nebula): the edit mask shared
 * by MaskFormatter and DateTimeFormatter. Each '#' of the mask takes one digit; the other characters
 * are literals, shown as soon as a digit follows them. Characters that are not digits are dropped.
 */
package org.eclipse.nebula.widgets.formattedtext;

abstract class FormatterMascara implements ITextFormatter {

	static final char POSICAO = '#';

	private final String mascara;
	private final int posicoes;
	protected String digitos = "";

	FormatterMascara(String mascara) {
		this.mascara = mascara;
		int total = 0;
		for (char c : mascara.toCharArray()) {
			if (c == POSICAO) {
				total++;
			}
		}
		this.posicoes = total;
	}

	protected boolean isCompleto() {
		return digitos.length() == posicoes;
	}

	@Override
	public void lerTexto(String texto) {
		StringBuilder lidos = new StringBuilder();
		for (int i = 0; texto != null && i < texto.length() && lidos.length() < posicoes; i++) {
			if (Character.isDigit(texto.charAt(i))) {
				lidos.append(texto.charAt(i));
			}
		}
		digitos = lidos.toString();
	}

	@Override
	public String getEditString() {
		StringBuilder texto = new StringBuilder();
		int usados = 0;
		for (int i = 0; i < mascara.length() && usados < digitos.length(); i++) {
			char c = mascara.charAt(i);
			texto.append(c == POSICAO ? digitos.charAt(usados++) : c);
		}
		return texto.toString();
	}

	@Override
	public int posicaoCursor(String texto, int posicao) {
		int antes = 0;
		for (int i = 0; i < Math.min(posicao, texto.length()); i++) {
			if (Character.isDigit(texto.charAt(i))) {
				antes++;
			}
		}
		String formatado = getEditString();
		if (antes == 0) {
			return 0;
		}
		for (int i = 0; i < formatado.length(); i++) {
			if (mascara.charAt(i) == POSICAO && --antes == 0) {
				return i + 1;
			}
		}
		return formatado.length();
	}
}
