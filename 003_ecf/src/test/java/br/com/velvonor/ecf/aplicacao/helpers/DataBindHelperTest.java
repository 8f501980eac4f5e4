package br.com.velvonor.ecf.aplicacao.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataBindHelperTest {

	/** As the bindings pass them: foneToStringConvert do campo para o modelo, stringToFoneConvert de volta. */
	@Test
	public void telefoneChegaAoModeloSoComDigitosEVoltaFormatado() {
		assertEquals("11987654321", DataBindHelper.foneToStringConvert().convert("(11) 98765-4321"));
		// The value comes back with no space after the area code, unlike the input form.
		assertEquals("(11)98765-4321", DataBindHelper.stringToFoneConvert().convert("11987654321"));
	}
}
