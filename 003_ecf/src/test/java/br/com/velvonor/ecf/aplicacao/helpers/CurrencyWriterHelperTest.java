/*
 * Checks number-to-words for amounts in reais, the money formatters' round trip, and that split
 * installments add back up to the total.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import static org.junit.Assert.assertEquals;

import br.com.velvonor.ecf.aplicacao.view.ParcelaPagamento;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import java.math.BigDecimal;
import java.time.LocalDate;

import org.junit.Test;

public class CurrencyWriterHelperTest {

	@Test
	public void valoresPorExtenso() {
		assertEquals("zero reais", CurrencyWriterHelper.write(BigDecimal.ZERO));
		assertEquals("um real", CurrencyWriterHelper.write(new BigDecimal("1.00")));
		assertEquals("um real e um centavo", CurrencyWriterHelper.write(new BigDecimal("1.01")));
		assertEquals("cinquenta centavos", CurrencyWriterHelper.write(new BigDecimal("0.50")));
		assertEquals("cento e vinte e um reais e vinte e um centavos", CurrencyWriterHelper.write(new BigDecimal("121.21")));
		assertEquals("mil duzentos e cinquenta reais e cinquenta centavos", CurrencyWriterHelper.write(new BigDecimal("1250.50")));
		assertEquals("mil e cem reais", CurrencyWriterHelper.write(new BigDecimal("1100")));
		assertEquals("dois mil e um reais", CurrencyWriterHelper.write(new BigDecimal("2001")));
	}

	@Test
	public void milhoesRedondosLevamDe() {
		// A round million takes "de reais"; 2300000 is not round and gets plain "reais".
		assertEquals("um milhão de reais", CurrencyWriterHelper.write(new BigDecimal("1000000")));
		assertEquals("dois milhões e trezentos mil reais", CurrencyWriterHelper.write(new BigDecimal("2300000")));
		// A comma follows "milhão" when thousands and units come after it.
		assertEquals("um milhão, duzentos e trinta e quatro mil quinhentos e sessenta e sete reais",
				CurrencyWriterHelper.write(new BigDecimal("1234567")));
	}

	@Test
	public void arredondaOsCentavos() {
		// 10.125 gives 13 cents, so half a cent rounds up; half-even rounding would give 12.
		assertEquals("dez reais e treze centavos", CurrencyWriterHelper.write(new BigDecimal("10.125")));
	}

	/** What a cell edited through the value formatters gives back to the model. */
	@Test
	public void valorDigitadoVoltaAoModelo() {
		// Formatting and then parsing must return the same BigDecimal, scale included, since
		// BigDecimal.equals compares scale.
		assertEquals(new BigDecimal("1234.56"), FormatterHelper.getCurrencyValueFormatter().parse(
				FormatterHelper.getCurrencyValueFormatter().format(new BigDecimal("1234.56"))));
		// Parses the Brazilian form, with a dot for thousands and a comma for decimals.
		assertEquals(new BigDecimal("1234.56"), FormatterHelper.getBigDecimalValueFormatter(2).parse("1.234,56"));
	}

	@Test
	public void parcelasFechamOTotal() {
		BigDecimal total = BigDecimal.ZERO;
		// 100 split into 3 cannot be 33.33 three times (99.99); the sum must be exactly 100.00, so
		// one installment absorbs the cent, and the scale must be 2.
		for (ParcelaPagamento parcela : FormaPagamentoViewModel.calcularParcelas(new BigDecimal("100"), 3, LocalDate.of(2024, 3, 10), FormaPagamentoEnum.BOLETO_BANCARIO, null)) {
			total = total.add(parcela.getValor());
		}
		assertEquals(new BigDecimal("100.00"), total);
	}
}
