package br.com.velvonor.ecf.dominio.modelo.Tara;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ExportarTara {

	private List<Tara> taras;

	public ExportarTara(List<Tara> taras) {
		this.taras = taras;
	}

	/**
	 * Each line is fixed width: a 4-character code, a 6-digit value and a 20-character
	 * description, 30 characters in all.
	 */
	public String gerarExportacaoToledo() {
		StringBuilder sb = new StringBuilder();
		for (Tara tara : this.taras) {
			sb.append(getCodigoTara(tara));
			sb.append(getValorTara(tara));
			sb.append(getDescricaoTara(tara));
			sb.append(System.lineSeparator());
		}
		return sb.toString();
	}

	/**
	 * Obtém o código da tara formatada
	 * 
	 * @param tara
	 * @return String
	 */
	private static String getCodigoTara(Tara tara) {
		// Codes longer than 4 digits are not cut, so they make the line longer.
		return StringUtils.leftPad(tara.getCodigoInterno().toString(), 4, "0");
	}

	/**
	 * Obtém o valor da tara formatada
	 * 
	 * @param tara
	 * @return
	 */
	private static String getValorTara(Tara tara) {
		// The decimal point is removed, so 1.250 becomes "1250" and then "001250". The scale of
		// the BigDecimal decides how many digits remain.
		String valor = tara.getValorTara().toString().replace(".", "").replace("", "");
		return StringUtils.leftPad(valor, 6, "0");
	}

	/**
	 * Obtém a descrição da tara formatada
	 * 
	 * @param tara
	 * @return
	 */
	private static String getDescricaoTara(Tara tara) {
		// Descriptions are cut to 20 characters and padded with spaces to exactly 20.
		String descricao = tara.getDescricao().length() > 20 ? tara.getDescricao().substring(0, 20) : tara.getDescricao();
		return StringUtils.rightPad(descricao, 20, " ");
	}

}
