/*
 * JUnit 4 tests that pin fixed inputs to the check digits Bradesco returns. calcularDvNossoNumero
 * is tested for an ordinary digit, the letter 'P' and '0'. calcularDACLinhaDigitavel is tested for
 * each of the three line fields.
 */
package br.com.velvonor.tests;

import br.com.velvonor.boletos.bancos.Bradesco;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BradescoTest {
	
	private Bradesco bradesco;
	private String digitoCalculado;
	private String digitoEsperado;
	
	/**
	 * These are ints because calcularDACLinhaDigitavel returns a number, while
	 * calcularDvNossoNumero returns a String so it can yield 'P'.
	 */
	private int dacCalculado;
	private int dacEsperado;
	
	/**
	 * JUnit creates a new test instance and runs this method before each test, so no test sees
	 * values stored in the fields by another.
	 */
	@Before
	public void setUp() {
		bradesco = new Bradesco();
	}
	
	@Test
	public void calcularDvNormalNossoNumero() {
		// The same "19" prefix and an 11-digit number are used in every nosso-número case; only
		// the last digit changes, and that alone picks the outcome.
		digitoCalculado = bradesco.calcularDvNossoNumero("19", "00000000002");
		digitoEsperado = "8";
		Assert.assertEquals(String.format("O dígito [%s] retornado é diferente do dígito esperado [%s]", digitoCalculado, digitoEsperado), digitoCalculado, digitoEsperado);
	}
	
	/**
	 * Obs.: com resto 1, o dígito deverá ser a letra 'P'.
	 */
	@Test
	public void calcularDvPNossoNumero() {
		digitoCalculado = bradesco.calcularDvNossoNumero("19", "00000000001");
		digitoEsperado = "P";
		Assert.assertEquals(String.format("O dígito [%s] retornado é diferente do dígito esperado [%s]", digitoCalculado, digitoEsperado), digitoCalculado, digitoEsperado);
	}
	
	/**
	 * Obs.: para este número o dígito esperado é '0'.
	 */
	@Test
	public void calcularDvZeroNossoNumero() {
		digitoCalculado = bradesco.calcularDvNossoNumero("19", "00000000006");
		digitoEsperado = "0";
		Assert.assertEquals(String.format("O dígito [%s] retornado é diferente do dígito esperado [%s]", digitoCalculado, digitoEsperado), digitoCalculado, digitoEsperado);
	}
	
	@Test
	public void calcularDACPrimeiroDigito() {
		// This is the only input with 9 digits, while the second- and third-field inputs have 10,
		// so both lengths are exercised.
		dacCalculado = bradesco.calcularDACLinhaDigitavel("237900310");
		dacEsperado = 2;
		Assert.assertEquals(String.format("O DAC [%s] do primeiro campo retornado é diferente do DAC esperado [%s]", dacCalculado, dacEsperado), dacCalculado, dacEsperado);
	}
	
	@Test
	public void calcularDACSegundoDigito() {
		dacCalculado = bradesco.calcularDACLinhaDigitavel("4003177200");
		dacEsperado = 3;
		Assert.assertEquals(String.format("O DAC [%s] do segundo campo retornado é diferente do DAC esperado [%s]", dacCalculado, dacEsperado), dacCalculado, dacEsperado);
		
		// A second input checks a case that results in 9.
		dacCalculado = bradesco.calcularDACLinhaDigitavel("9903700000");
		dacEsperado = 9;
		Assert.assertEquals(String.format("O DAC [%s] do segundo campo retornado é diferente do DAC esperado [%s]", dacCalculado, dacEsperado), dacCalculado, dacEsperado);
	}
	
	@Test
	public void calcularDACTerceiroDigito() {
		dacCalculado = bradesco.calcularDACLinhaDigitavel("2800952790");
		dacEsperado = 5;
		Assert.assertEquals(String.format("O DAC [%s] do terceiro campo retornado é diferente do DAC esperado [%s]", dacCalculado, dacEsperado), dacCalculado, dacEsperado);
	}
}
