package br.com.velvonor.ecf.aplicacao.helpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Regras de datas da aplicação: início e fim de dia, mês e períodos, intervalos, dias úteis e
 * feriados nacionais, vencimentos padrão e a data e hora da internet.
 */
public abstract class DateHelper {

	private static Logger log = Logger.getLogger(DateHelper.class);

	/** Servidor NTP consultado por buscarDataHoraInternet (propriedade de sistema "ntp.servidor"). */
	private static final String SERVIDOR_NTP = System.getProperty("ntp.servidor", "pool.ntp.org");

	/** Segundos entre 01/01/1900 (época do NTP) e 01/01/1970. */
	private static final long SEGUNDOS_1900_1970 = 2208988800L;

	private static final int DIAS_VENCIMENTO_INICIAL = 30;

	private static final int INICIO_HORARIO_COMERCIAL = 8;

	private static final int FIM_HORARIO_COMERCIAL = 18;

	private DateHelper() {
	}

	/** A data às 00:00:00.000. */
	public static Date zerarHoras(Date data) {
		if (data == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** A data às 23:59:59.999. */
	public static Date ultimaHoras(Date data) {
		if (data == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	public static Date getDateWithoutTime(Date data) {
		return zerarHoras(data);
	}

	/** A data com a hora atual (o dia é o informado; nula vira agora). */
	public static Date adicionarHoraAtual(Date data) {
		Calendar agora = Calendar.getInstance();
		if (data == null) {
			return agora.getTime();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.HOUR_OF_DAY, agora.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, agora.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, agora.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, agora.get(Calendar.MILLISECOND));
		return c.getTime();
	}

	public static Date addDayToday(Date data, int dias) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.add(Calendar.DAY_OF_MONTH, dias);
		return c.getTime();
	}

	public static Date getTrintaDias(Date data) {
		return addDayToday(data, 30);
	}

	public static Date getDataAposTrintaDias() {
		return addDayToday(new Date(), 30);
	}

	/** Primeiro vencimento sugerido para crediário e boleto: 30 dias a partir de hoje. */
	public static Date getVencimentoInicialCrediario() {
		// Starts at midnight, so the due date never carries the current time.
		return addDayToday(zerarHoras(new Date()), DIAS_VENCIMENTO_INICIAL);
	}

	/** Primeiro vencimento sugerido para cartão de crédito: 30 dias a partir de hoje. */
	public static Date getVencimentoInicialCartaoCredito() {
		return addDayToday(zerarHoras(new Date()), DIAS_VENCIMENTO_INICIAL);
	}

	/** Verdadeiro quando a data é de um dia anterior a hoje. */
	public static boolean isDataAnterior(Date data) {
		return data.before(zerarHoras(new Date()));
	}

	/**
	 * O mês atual no Calendar (0 = janeiro), que é o número (1 = janeiro) do mês passado. Assim
	 * getPrimeiroDiaMes(lastMonth() - 1) é o primeiro dia do mês passado.
	 */
	public static Integer lastMonth() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	/** Primeiro dia do mês (0 = janeiro) do ano atual; meses fora de 0..11 passam para o ano vizinho. */
	public static Date getPrimeiroDiaMes(int mes) {
		Calendar c = Calendar.getInstance();
		// Day 1 is set before the month so a day such as 31 cannot roll into the next month.
		// Without it, on 31 January, February becomes 2 March. The time of day stays at now.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, mes);
		return c.getTime();
	}

	/** Dia 7 do mês (0 = janeiro) do ano atual. */
	public static Date getSetimoDia(int mes) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, mes);
		c.set(Calendar.DAY_OF_MONTH, 7);
		return c.getTime();
	}

	/** Primeiro dia do mês da data, na hora da data. */
	public static Date getPrimeiroDiaMes(Date data) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}

	/** Último dia do mês da data, na hora da data. */
	public static Date getUltimoDiaMes(Date data) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		// This is the month's real length, for example 29 for February 2024.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	public static Date getPrimeiroDiaProximoMes(Date data) {
		Calendar c = Calendar.getInstance();
		c.setTime(getPrimeiroDiaMes(data));
		c.add(Calendar.MONTH, 1);
		return c.getTime();
	}

	/** Domingo da semana da data. */
	public static Date getPrimeiroDiaSemana(Date data) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		// SUNDAY is 1, so a Wednesday (4) moves back 3 days; the time is kept.
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		return c.getTime();
	}

	/** Sábado da semana da data. */
	public static Date getUltimoDiaSemana(Date data) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
		return c.getTime();
	}

	public static Date getPrimeiroDiaBimestre(Date data) {
		return getPrimeiroDiaPeriodo(data, 2);
	}

	public static Date getUltimoDiaBimestre(Date data) {
		return getUltimoDiaPeriodo(data, 2);
	}

	public static Date getPrimeiroDiaTrimestre(Date data) {
		return getPrimeiroDiaPeriodo(data, 3);
	}

	public static Date getUltimoDiaTrimestre(Date data) {
		return getUltimoDiaPeriodo(data, 3);
	}

	public static Date getPrimeiroDiaSemestre(Date data) {
		return getPrimeiroDiaPeriodo(data, 6);
	}

	public static Date getUltimoDiaSemestre(Date data) {
		return getUltimoDiaPeriodo(data, 6);
	}

	/** Primeiro dia do mês de onze meses atrás: com o mês da data, doze meses. */
	public static Date getPrimeiroDiaUltimos12meses(Date data) {
		Calendar c = Calendar.getInstance();
		c.setTime(getPrimeiroDiaMes(data));
		// Example: any day of March 2024 gives 1 April 2023.
		c.add(Calendar.MONTH, -11);
		return c.getTime();
	}

	public static Date getUltimoDiaUltimos12meses(Date data) {
		return getUltimoDiaMes(data);
	}

	/** Primeiro dia do período de {@code meses} meses (contados desde janeiro) que contém a data. */
	private static Date getPrimeiroDiaPeriodo(Date data, int meses) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Integer division rounds down to the period's first month: May (4) with 3-month periods
		// gives 4 / 3 * 3 = 3 (April). Day 1 is set first for the same reason as in
		// getPrimeiroDiaMes.
		c.set(Calendar.MONTH, c.get(Calendar.MONTH) / meses * meses);
		return c.getTime();
	}

	private static Date getUltimoDiaPeriodo(Date data, int meses) {
		Calendar c = Calendar.getInstance();
		c.setTime(getPrimeiroDiaPeriodo(data, meses));
		// The period's last month; for April plus 2 this is June, ending on the 30th.
		c.add(Calendar.MONTH, meses - 1);
		return getUltimoDiaMes(c.getTime());
	}

	/**
	 * Intervalo entre {@code inicio} e {@code fim} em unidades inteiras do campo do Calendar
	 * informado (DAY_OF_MONTH, HOUR, MINUTE…), sempre positivo: os chamadores passam as datas nas
	 * duas ordens (bloqueio e período de teste: data futura, agora).
	 */
	public static Long calcularIntervalo(Date inicio, Date fim, Integer campo) {
		LocalDateTime de = LocalDateTime.ofInstant(inicio.toInstant(), ZoneId.systemDefault());
		LocalDateTime ate = LocalDateTime.ofInstant(fim.toInstant(), ZoneId.systemDefault());
		// Only whole units count: 23h59 is 0 days. Both dates go through the system time zone.
		return Long.valueOf(Math.abs(unidade(campo).between(de, ate)));
	}

	private static ChronoUnit unidade(int campo) {
		switch (campo) {
		case Calendar.YEAR:
			return ChronoUnit.YEARS;
		case Calendar.MONTH:
			return ChronoUnit.MONTHS;
		case Calendar.WEEK_OF_YEAR:
		case Calendar.WEEK_OF_MONTH:
			return ChronoUnit.WEEKS;
		case Calendar.DAY_OF_MONTH:
		case Calendar.DAY_OF_YEAR:
		case Calendar.DAY_OF_WEEK:
			return ChronoUnit.DAYS;
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			return ChronoUnit.HOURS;
		case Calendar.MINUTE:
			return ChronoUnit.MINUTES;
		case Calendar.SECOND:
			return ChronoUnit.SECONDS;
		case Calendar.MILLISECOND:
			return ChronoUnit.MILLIS;
		default:
			throw new IllegalArgumentException("Campo do Calendar não suportado: " + campo);
		}
	}

	/** Tempo decorrido entre as datas como "HH:mm" (horas podem passar de 24); sem uma das datas, vazio. */
	public static String calcularIntervaloFormatado(Date inicio, Date fim) {
		if (inicio == null || fim == null) {
			return "";
		}
		long minutos = calcularIntervalo(inicio, fim, Calendar.MINUTE);
		// The minutes are already non-negative; 1500 minutes gives "25:00".
		return String.format("%02d:%02d", minutos / 60, Math.abs(minutos % 60));
	}

	/** Data no formato dd/MM/yyyy. */
	public static Date parseToDate(String data) throws ParseException {
		// A new format each call, because SimpleDateFormat is not thread-safe. It is lenient by
		// default, so "31/02/2024" gives 2 March.
		return new SimpleDateFormat("dd/MM/yyyy").parse(data);
	}

	/** Período (competência) no formato MM/yyyy: primeiro dia do mês. */
	public static Date parseToDatePeriodo(String periodo) throws ParseException {
		return new SimpleDateFormat("MM/yyyy").parse(periodo);
	}

	public static String parseToString(Date data) {
		return data == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(data);
	}

	/** Mês e ano da data (MM/yyyy). */
	public static String monthToDate(Date data) {
		return new SimpleDateFormat("MM/yyyy").format(data);
	}

	/** Ano com dois dígitos (yy). */
	public static String yearToDateShort(Date data) {
		return new SimpleDateFormat("yy").format(data);
	}

	/** Semestre da data: "1" (janeiro a junho) ou "2". */
	public static String semesterToDate(Date data) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		// Calendar.JULY is 6, with months counted from 0.
		return c.get(Calendar.MONTH) < Calendar.JULY ? "1" : "2";
	}

	/** Soma dias úteis (sem sábados, domingos e feriados nacionais). */
	public static Date adicionarDiasUteis(Date data, int dias) {
		Calendar c = Calendar.getInstance();
		c.setTime(data);
		int adicionados = 0;
		// Counting starts the day after the date, so the date itself never counts; zero or
		// negative days return it unchanged.
		while (adicionados < dias) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			if (isDiaUtil(c.getTime())) {
				adicionados++;
			}
		}
		return c.getTime();
	}

	private static boolean isDiaUtil(Date data) {
		DayOfWeek dia = toLocalDate(data).getDayOfWeek();
		return dia != DayOfWeek.SATURDAY && dia != DayOfWeek.SUNDAY && !isFeriado(data);
	}

	/** Segunda a sexta, das 8h às 18h. */
	public static boolean isHorarioComercial(Date data) {
		LocalDateTime d = LocalDateTime.ofInstant(data.toInstant(), ZoneId.systemDefault());
		DayOfWeek dia = d.getDayOfWeek();
		// 18:00 itself is outside, and holidays are not checked here.
		return dia != DayOfWeek.SATURDAY && dia != DayOfWeek.SUNDAY && d.getHour() >= INICIO_HORARIO_COMERCIAL
				&& d.getHour() < FIM_HORARIO_COMERCIAL;
	}

	/**
	 * Feriados nacionais: os de data fixa, a Consciência Negra (desde 2024) e os móveis (Carnaval,
	 * Sexta-feira Santa e Corpus Christi, contados a partir da Páscoa).
	 */
	public static boolean isFeriado(Date data) {
		LocalDate d = toLocalDate(data);
		int dia = d.getDayOfMonth();
		switch (d.getMonthValue()) {
		case 1:
			if (dia == 1) return true;
			break;
		case 4:
			if (dia == 21) return true;
			break;
		case 5:
			if (dia == 1) return true;
			break;
		case 9:
			if (dia == 7) return true;
			break;
		case 10:
			if (dia == 12) return true;
			break;
		case 11:
			// 20 November counts only from 2024.
			if (dia == 2 || dia == 15 || (dia == 20 && d.getYear() >= 2024)) return true;
			break;
		case 12:
			if (dia == 25) return true;
			break;
		default:
			break;
		}
		LocalDate pascoa = getPascoa(d.getYear());
		// Carnaval Monday and Tuesday, Good Friday and Corpus Christi. For Easter on 31 March 2024
		// these are 12 and 13 February, 29 March and 30 May.
		return d.equals(pascoa.minusDays(48)) || d.equals(pascoa.minusDays(47)) || d.equals(pascoa.minusDays(2))
				|| d.equals(pascoa.plusDays(60));
	}

	/** Domingo de Páscoa (algoritmo de Meeus/Jones/Butcher). */
	private static LocalDate getPascoa(int ano) {
		int a = ano % 19;
		int b = ano / 100;
		int c = ano % 100;
		int d = b / 4;
		int e = b % 4;
		int f = (b + 8) / 25;
		int g = (b - f + 1) / 3;
		int h = (19 * a + b - d - g + 15) % 30;
		int i = c / 4;
		int k = c % 4;
		int l = (32 + 2 * e + 2 * i - h - k) % 7;
		int m = (a + 11 * h + 22 * l) / 451;
		int mes = (h + l - 7 * m + 114) / 31;
		int dia = ((h + l - 7 * m + 114) % 31) + 1;
		// Gregorian calendar; for 2024 h = 4, l = 5, m = 0, giving month 3 and day 31.
		return LocalDate.of(ano, mes, dia);
	}

	private static LocalDate toLocalDate(Date data) {
		return LocalDateTime.ofInstant(data.toInstant(), ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * Data e hora de um servidor NTP, para não depender do relógio da máquina. Sem resposta (sem
	 * rede), usa a hora local.
	 */
	public static Date buscarDataHoraInternet() {
		try (DatagramSocket socket = new DatagramSocket()) {
			// After 3 seconds receive throws and the catch falls back to local time.
			socket.setSoTimeout(3000);
			byte[] pacote = new byte[48];
			// LI = 0, versão 3, modo 3 (cliente)
			pacote[0] = 0x1B;
			InetAddress servidor = InetAddress.getByName(SERVIDOR_NTP);
			socket.send(new DatagramPacket(pacote, pacote.length, servidor, 123));
			DatagramPacket resposta = new DatagramPacket(new byte[48], 48);
			socket.receive(resposta);
			byte[] r = resposta.getData();
			long segundos = 0;
			// Bytes 40 to 47 are the transmit timestamp: 32 bits of seconds since 1900, then 32
			// bits of fraction, both big-endian and unsigned.
			for (int i = 40; i < 44; i++) {
				segundos = (segundos << 8) | (r[i] & 0xFF);
			}
			long fracao = 0;
			for (int i = 44; i < 48; i++) {
				fracao = (fracao << 8) | (r[i] & 0xFF);
			}
			// A zero timestamp means the server sent no usable time.
			if (segundos == 0) {
				return new Date();
			}
			// The fraction is in units of 2^-32 s; multiplying by 1000 before the shift keeps the
			// precision (0x80000000 gives 500 ms) and stays below 2^42.
			return new Date((segundos - SEGUNDOS_1900_1970) * 1000L + (fracao * 1000L >>> 32));
		} catch (Exception e) {
			log.warn("Não foi possível buscar a data e hora na internet, usando a hora local: " + e.getMessage());
			return new Date();
		}
	}
}
