/*
 * Checks the two document validators on known numbers: CpfValidator.isCPF, a static call, and
 * CnpjValidator.isValid, called with a null second argument. Each accepts its number with or
 * without the mask and rejects a wrong check digit and null; CPF also rejects a short number.
 */
package br.com.velvonor.ecf.aplicacao.validators;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CpfCnpjValidatorTest {

	@Test
	public void cpfComDigitosCorretosComOuSemMascara() {
		assertTrue(CpfValidator.isCPF("529.982.247-25"));
		assertTrue(CpfValidator.isCPF("52998224725"));
	}

	@Test
	public void cpfComDigitoErradoOuTamanhoErradoEInvalido() {
		assertFalse(CpfValidator.isCPF("529.982.247-24"));
		assertFalse(CpfValidator.isCPF("5299822472"));
		assertFalse(CpfValidator.isCPF(null));
	}

	@Test
	public void cnpjComDigitosCorretosComOuSemMascara() {
		assertTrue(new CnpjValidator().isValid("11.222.333/0001-81", null));
		assertTrue(new CnpjValidator().isValid("11222333000181", null));
	}

	@Test
	public void cnpjComDigitoErradoOuCpfEInvalido() {
		assertFalse(new CnpjValidator().isValid("11.222.333/0001-80", null));
		// The eleven digits of the valid CPF above are rejected as a CNPJ.
		assertFalse(new CnpjValidator().isValid("52998224725", null));
		assertFalse(new CnpjValidator().isValid(null, null));
	}
}
