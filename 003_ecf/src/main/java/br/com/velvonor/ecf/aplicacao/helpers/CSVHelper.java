package br.com.velvonor.ecf.aplicacao.helpers;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Escrita de arquivos CSV: uma linha por chamada, valores separados pelo separador informado e,
 * quando contêm o separador, aspas ou quebra de linha, entre aspas (aspas internas dobradas).
 */
public final class CSVHelper {

	private CSVHelper() {
	}

	public static void writeLine(Writer writer, List<String> valores, char separador) throws IOException {
		StringBuilder linha = new StringBuilder();
		boolean primeiro = true;
		for (String valor : valores) {
			if (!primeiro) {
				linha.append(separador);
			}
			primeiro = false;
			linha.append(escapar(valor, separador));
		}
		// Each line ends with \n only, never CR LF. An empty list writes a blank line. The writer
		// is neither flushed nor closed here.
		linha.append('\n');
		writer.append(linha.toString());
	}

	static String escapar(String valor, char separador) {
		if (valor == null) {
			// Null is written as an empty field and cannot be told apart from "".
			return "";
		}
		// \r is checked as well as \n so that a CR LF inside a value stays within the quotes.
		if (valor.indexOf(separador) >= 0 || valor.indexOf('"') >= 0 || valor.indexOf('\n') >= 0 || valor.indexOf('\r') >= 0) {
			// For example, a"b;c with separator ';' becomes "a""b;c".
			return '"' + valor.replace("\"", "\"\"") + '"';
		}
		return valor;
	}
}
