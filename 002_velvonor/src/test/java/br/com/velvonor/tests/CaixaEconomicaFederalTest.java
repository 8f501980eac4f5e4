package br.com.velvonor.tests;

import br.com.velvonor.boletos.bancos.CaixaEconomicaFederal;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;

import org.junit.Assert;
import org.junit.Test;

/**
 * Caixa check digits: the module 11 digit of the 17-digit nosso número ("14" plus 15 digits), where
 * 10 and 11 become 0, the free-field digit and the module 10 digit of the digitable-line fields.
 */
public class CaixaEconomicaFederalTest {

	private CaixaEconomicaFederal caixa = new CaixaEconomicaFederal();

	@Test
	public void calcularDvNossoNumero() {
		// Weights 2 to 9 from the right give a sum of 54. 54 mod 11 is 10, and 11 − 10 gives 1.
		Assert.assertEquals("1", CaixaEconomicaFederal.calcularDvNossoNumero("14000000000000042"));
		// The sum is 44 and the remainder is 0. The result is 11, which is written as 0.
		Assert.assertEquals("0", CaixaEconomicaFederal.calcularDvNossoNumero("14000000000000003"));
		// The sum is 56 and the remainder is 1. The result is 10, which is written as 0.
		Assert.assertEquals("0", CaixaEconomicaFederal.calcularDvNossoNumero("14000000000000009"));
		Assert.assertEquals("140000000000000421", CaixaEconomicaFederal.montarNossoNumero(GeradorBoletoAPITest.banco(BancosEnum.CAIXA_ECONOMICA_FEDERAL)));
		Assert.assertEquals("14000000000000042-1", CaixaEconomicaFederal.montarNossoNumeroFormatado("42"));
	}

	@Test
	public void calcularDvCampoLivreELinhaDigitavel() {
		// The free field is 24 digits long.
		Assert.assertEquals("1", caixa.calcularDvCampoLivre("123456700010004000000042"));
		// Module 10: the weighted sum of digits is 34, which gives 10 − 4 = 6. For the next field,
		// 21 gives 9.
		Assert.assertEquals(6, caixa.calcularDACLinhaDigitavel("104912345"));
		Assert.assertEquals(9, caixa.calcularDACLinhaDigitavel("6700010004"));
	}

}
