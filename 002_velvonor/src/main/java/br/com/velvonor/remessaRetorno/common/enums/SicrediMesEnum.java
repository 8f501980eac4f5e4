package br.com.velvonor.remessaRetorno.common.enums;

import java.util.Calendar;
import java.util.Date;

/**
 * Código do mês usado pelo Sicredi no nome dos arquivos: 1 a 9 para janeiro a setembro, O, N e D
 * para outubro, novembro e dezembro.
 */
public enum SicrediMesEnum {

	JANEIRO("1"),
	FEVEREIRO("2"),
	MARCO("3"),
	ABRIL("4"),
	MAIO("5"),
	JUNHO("6"),
	JULHO("7"),
	AGOSTO("8"),
	SETEMBRO("9"),
	OUTUBRO("O"),
	NOVEMBRO("N"),
	DEZEMBRO("D");

	private String codigo;

	SicrediMesEnum(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public static SicrediMesEnum codigoMes(Date data) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(data);
		// This relies on declaration order matching Calendar.MONTH, which runs 0 to 11. A March
		// date gives index 2, which is MARCO with code "3". The month is taken in the default time
		// zone.
		return values()[calendar.get(Calendar.MONTH)];
	}

}
