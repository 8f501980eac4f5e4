/*
 * JUnit 4 tests that check Sicredi's calcularDvNossoNumero and calcularDvCampoLivre against fixed
 * digit strings whose expected digit is "1".
 */
package br.com.velvonor.tests;

import br.com.velvonor.boletos.bancos.Sicredi;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SicrediTest {
	
	private Sicredi sicredi;
	private String digitoCalculado;
	private String digitoEsperado;
	
	@Before
	public void setUp() {
		sicredi = new Sicredi();
	}
	
	
	@Test
	public void calcularDvNossoNumero() {
		// The input is a 19-digit string, and the digit is returned as a String.
		digitoCalculado = sicredi.calcularDvNossoNumero("0165020062307200003");
		digitoEsperado = "1";
		Assert.assertEquals(String.format("O dígito [%s] retornado é diferente do dígito esperado [%s]", digitoCalculado, digitoEsperado), digitoCalculado, digitoEsperado);
	}
	
	@Test
	public void calcularDigitoVerificadorCampoLivre() {
		// The free field passed in is 24 digits long.
		digitoCalculado = sicredi.calcularDvCampoLivre("310720000310165020062310");
		digitoEsperado = "1";
		Assert.assertEquals(String.format("O dígito [%s] retornado é diferente do dígito esperado [%s]", digitoCalculado, digitoEsperado), digitoCalculado, digitoEsperado);
	}
}
