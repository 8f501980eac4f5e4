/*
 * Checks DateHelper's day boundaries, intervals, month edges, national holidays, business days and
 * business hours, and the hour formatter's round trip. Every Date is built and read in the system
 * default zone.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateHelperTest {

	/**
	 * Builds a Date at a wall-clock minute in the default zone, so the expected values match
	 * however the helper truncates.
	 */
	private static Date data(int ano, int mes, int dia, int hora, int minuto) {
		return Date.from(LocalDateTime.of(ano, mes, dia, hora, minuto).atZone(ZoneId.systemDefault()).toInstant());
	}

	private static LocalDate dia(Date data) {
		return data.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	@Test
	public void inicioEFimDoDia() {
		Date d = data(2024, 3, 10, 14, 35);
		assertEquals(data(2024, 3, 10, 0, 0), DateHelper.zerarHoras(d));
		// The end of the day is 23:59:59.999, which is 59,999 ms after 23:59:00.
		assertEquals(data(2024, 3, 10, 23, 59).getTime() + 59_999, DateHelper.ultimaHoras(d).getTime());
	}

	@Test
	public void intervaloEntreAsDatasEmQualquerOrdem() {
		Date vencimento = data(2024, 3, 1, 0, 0);
		Date pagamento = data(2024, 3, 11, 15, 0);
		// 1 March 00:00 to 11 March 15:00 is 10.625 days and gives 10, so partial units are
		// dropped, and the result is the same in either argument order.
		assertEquals(Long.valueOf(10), DateHelper.calcularIntervalo(vencimento, pagamento, Calendar.DAY_OF_MONTH));
		assertEquals(Long.valueOf(10), DateHelper.calcularIntervalo(pagamento, vencimento, Calendar.DAY_OF_MONTH));
		assertEquals(Long.valueOf(90), DateHelper.calcularIntervalo(data(2024, 3, 1, 10, 0), data(2024, 3, 1, 11, 30), Calendar.MINUTE));
		assertEquals("01:30", DateHelper.calcularIntervaloFormatado(data(2024, 3, 1, 10, 0), data(2024, 3, 1, 11, 30)));
		// A missing end date gives an empty string rather than an exception.
		assertEquals("", DateHelper.calcularIntervaloFormatado(data(2024, 3, 1, 10, 0), null));
	}

	@Test
	public void periodoDoMesPassadoParaOBackup() {
		// Depends on the real clock; in January, the month before is December of the previous
		// year.
		LocalDate mesPassado = LocalDate.now().minusMonths(1).withDayOfMonth(1);
		Date inicio = DateHelper.getPrimeiroDiaMes(DateHelper.lastMonth() - 1);
		assertEquals(mesPassado, dia(inicio));
		assertEquals(mesPassado.withDayOfMonth(mesPassado.lengthOfMonth()), dia(DateHelper.getUltimoDiaMes(inicio)));
		// The test expects getSetimoDia(lastMonth()) to land on the 7th of the current month,
		// while lastMonth() - 1 above lands on the previous month.
		assertEquals(LocalDate.now().withDayOfMonth(7), dia(DateHelper.getSetimoDia(DateHelper.lastMonth())));
	}

	@Test
	public void ultimoDiaDoMesEmAnoBissexto() {
		// 2024 is a leap year, so February ends on the 29th.
		assertEquals(LocalDate.of(2024, 2, 29), dia(DateHelper.getUltimoDiaMes(data(2024, 2, 10, 8, 0))));
	}

	@Test
	public void feriadosNacionaisFixosEMoveis() {
		assertTrue(DateHelper.isFeriado(data(2024, 12, 25, 10, 0)));
		// Carnaval Tuesday, Good Friday and Corpus Christi in 2024 all follow from Easter on 31
		// March, so they check the movable holidays.
		assertTrue(DateHelper.isFeriado(data(2024, 2, 13, 10, 0)));
		assertTrue(DateHelper.isFeriado(data(2024, 3, 29, 10, 0)));
		assertTrue(DateHelper.isFeriado(data(2024, 5, 30, 10, 0)));
		// Holy Thursday, the day before Good Friday, is not a holiday.
		assertFalse(DateHelper.isFeriado(data(2024, 3, 28, 10, 0)));
	}

	@Test
	public void diasUteisPulamFeriadoEFimDeSemana() {
		// Quinta 28/03/2024 + 1 dia útil: sexta-feira santa, sábado e domingo ficam de fora.
		assertEquals(LocalDate.of(2024, 4, 1), dia(DateHelper.adicionarDiasUteis(data(2024, 3, 28, 9, 0), 1)));
	}

	@Test
	public void horarioComercialDeSegundaASexta() {
		assertTrue(DateHelper.isHorarioComercial(data(2024, 3, 28, 9, 0)));
		// Thursday at 19:00 is outside business hours, and Saturday 30/03 is outside them at any
		// hour.
		assertFalse(DateHelper.isHorarioComercial(data(2024, 3, 28, 19, 0)));
		assertFalse(DateHelper.isHorarioComercial(data(2024, 3, 30, 10, 0)));
	}

	@Test
	public void horaDigitadaVoltaAoModelo() {
		assertEquals("10:30", FormatterHelper.getHoraFormatter().format(FormatterHelper.getHoraFormatter().parse("10:30")));
	}
}
