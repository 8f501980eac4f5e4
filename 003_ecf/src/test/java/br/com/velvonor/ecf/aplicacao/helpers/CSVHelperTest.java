/*
 * Checks that CSVHelper quotes fields containing the separator or quotes, doubles inner quotes,
 * and writes null as an empty field.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

public class CSVHelperTest {

	@Test
	public void valoresComSeparadorOuAspasVaoEntreAspas() throws IOException {
		StringWriter saida = new StringWriter();
		CSVHelper.writeLine(saida, Arrays.asList("1", "Rua A; 10", "Disse \"oi\"", null), ';');
		// The null becomes empty after the final separator.
		assertEquals("1;\"Rua A; 10\";\"Disse \"\"oi\"\"\";\n", saida.toString());
	}
}
