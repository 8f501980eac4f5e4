/*
 * Classifies consumption entries into two groups, energy/gas and water, by an integer tipo that
 * equals the ENERGIA or AGUA constant. Each entry also has a two-character code and a label.
 * Callers list one group through getConsumosEnergia or getConsumosAgua, test a constant with
 * isAgua or isEnergia, and turn a stored tipo and code back into a constant with
 * getByTipoAndCodigo. toString joins code and label for display. Codes repeat between the two
 * groups, so a code alone does not identify a constant.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum;

import com.google.common.collect.Lists;

import java.util.List;

public enum ClasseConsumoEnum {

	// Energia
	ENERG_COMERCIAL(0, "01", "Energia/gás- Comercial"),
	ENERG_CONSUMO_PROPRIO(0, "02", "Energia/gás- Consumo próprio"),
	ENERG_ILUMINACAO_PUBLICA(0, "03", "Energia/gás- Iluminação Pública"),
	ENERG_INDUSTRIAL(0, "04", "Energia/gás- Industrial"),
	ENERG_PODER_PUBLICO(0, "05", "Energia/gás- Poder público"),
	ENERG_RESIDENCIAL(0, "06", "Energia/gás- Residencial"),
	ENERG_RURAL(0, "07", "Energia/gás- Rural"),
	ENERG_SERVICO_PUBLICO(0, "08", "Energia/gás- Serviço Público"),

	// Água
	AGUA_RES_50(1,
			"00", "Água - Registro consolidando os documentos de consumo residencial até R$ 50,00"),
	/**
	 * Water codes come in blocks by consumer type and value range: 00 to 07 residential, 20 to 27
	 * commercial/industrial, 80 public bodies, 90 to 97 other consumption, and 99 per issued
	 * document. Codes 01 to 07 also appear among the energy constants.
	 */
	AGUA_RES_50_100(1,
			"01", "Água - Registro consolidando os documentos de consumo residencial de R$ 50,01 a R$ 100,00"),
	AGUA_RES_100_200(1,
			"02", "Água - Registro consolidando os documentos de consumo residencial de R$ 100,01 a R$ 200,00"),
	AGUA_RES_200_300(1,
			"03", "Água - Registro consolidando os documentos de consumo residencial de R$ 200,01 a R$ 300,00"),
	AGUA_RES_300_400(1,
			"04", "Água - Registro consolidando os documentos de consumo residencial de R$ 300,01 a R$ 400,00"),
	AGUA_RES_400_500(1,
			"05", "Água - Registro consolidando os documentos de consumo residencial de R$ 400,01 a R$ 500,00"),
	AGUA_RES_500_1000(1,
			"06", "Água - Registro consolidando os documentos de consumo residencial de R$ 500,01 a R$ 1000,00"),
	AGUA_RES_1000(1,
			"07", "Água - Registro consolidando os documentos de consumo residencial acima de R$ 1.000,01"),
	AGUA_CMIND_50(1,
			"20", "Água - Registro consolidando os documentos de consumo comercial/industrial até R$ 50,00"),
	AGUA_CMIND_50_100(1,
			"21", "Água - Registro consolidando os documentos de consumo comercial/industrial de R$ 50,01 a R$ 100,00"),
	AGUA_CMIND_100_200(1,
			"22", "Água - Registro consolidando os documentos de consumo comercial/industrial de R$ 100,01 a R$ 200,00"),
	AGUA_CMIND_200_300(1,
			"23", "Água - Registro consolidando os documentos de consumo comercial/industrial de R$ 200,01 a R$ 300,00"),
	AGUA_CMIND_300_400(1,
			"24", "Água - Registro consolidando os documentos de consumo comercial/industrial de R$ 300,01 a R$ 400,00"),
	AGUA_CMIND_400_500(1,
			"25", "Água - Registro consolidando os documentos de consumo comercial/industrial de R$ 400,01 a R$ 500,00"),
	AGUA_CMIND_500_1000(1,
			"26", "Água - Registro consolidando os documentos de consumo comercial/industrial de R$ 500,01 a R$ 1.000,00"),
	AGUA_CMIND_1000(1,
			"27", "Água - Registro por documento fiscal de consumo comercial/industrial acima de R$ 1.000,01"),
	AGUA_ORG_PUBLICO(1,
			"80", "Água - Registro consolidando os documentos de consumo de órgão público"),
	AGUA_OUT_50(1,
			"90", "Água - Registro consolidando os documentos de outros tipos de consumo até R$ 50,00"),
	AGUA_OUT_50_100(1,
			"91", "Água - Registro consolidando os documentos de outros tipos de consumo de R$ 50,01 a R$ 100,00"),
	AGUA_OUT_100_200(1,
			"92", "Água - Registro consolidando os documentos de outros tipos de consumo de R$ 100,01 a R$ 200,00"),
	AGUA_OUT_200_300(1,
			"93", "Água - Registro consolidando os documentos de outros tipos de consumo de R$ 200,01 a R$ 300,00"),
	AGUA_OUT_300_400(1,
			"94", "Água - Registro consolidando os documentos de outros tipos de consumo de R$ 300,01 a R$ 400,00"),
	AGUA_OUT_400_500(1,
			"95", "Água - Registro consolidando os documentos de outros tipos de consumo de R$ 400,01 a R$ 500,00"),
	AGUA_OUT_500_1000(1,
			"96", "Água - Registro consolidando os documentos de outros tipos de consumo de R$ 500,01 a R$ 1.000,00"),
	AGUA_OUT_1000(1,
			"97", "Água - Registro consolidando os documentos de outros tipos de consumo acima de R$ 1.000,01"),
	AGUA_REGISTRO(1,
			"99", "Água - Registro por documento fiscal emitido");

	/**
	 * Group values held in tipo; every constant uses one of these two, and the filters and tests
	 * below compare against them.
	 */
	public static int ENERGIA = 0;
	public static int AGUA = 1;
	
	private final String codigo;
	private final String desc;
	/**
	 * Boxed group value; comparisons use equals, so an int argument is boxed before it is matched.
	 */
	private final Integer tipo;
	
	private ClasseConsumoEnum(final Integer tipo, final String codigo, final String desc) {
		this.tipo = tipo;
		this.codigo = codigo;
		this.desc = desc;
	}
	
	public String getCodigo() {
		return this.codigo;
	}
	
	public String getDesc() {
		return this.desc;
	}
	
	public Integer getTipo() {
		return tipo;
	}
	
	public boolean isAgua() {
		// AGUA is boxed to Integer for equals, so a tipo of 1 gives true.
		return this.tipo.equals(AGUA);
	}
	
	public boolean isEnergia() {
		return this.tipo.equals(ENERGIA);
	}

	/**
	 * Builds a new list on each call, in declaration order, holding the eight constants with tipo
	 * 0, so callers may change it without touching the enum.
	 */
	public static List<ClasseConsumoEnum> getConsumosEnergia() {
        List<ClasseConsumoEnum> classe = Lists.newArrayList();
        for (final ClasseConsumoEnum clas : ClasseConsumoEnum.values()) {
            if (clas.getTipo().equals(ENERGIA)) {
            	classe.add(clas);
            }
        }
        return classe;
    }
	
	/**
	 * Same scan as getConsumosEnergia but for tipo 1, giving the 26 water constants from
	 * AGUA_RES_50 through AGUA_REGISTRO.
	 */
	public static List<ClasseConsumoEnum> getConsumosAgua() {
        List<ClasseConsumoEnum> classe = Lists.newArrayList();
        for (final ClasseConsumoEnum clas : ClasseConsumoEnum.values()) {
            if (clas.getTipo().equals(AGUA)) {
            	classe.add(clas);
            }
        }
        return classe;
    }
	
	/**
	 * Both tipo and codigo must match because codes overlap across groups: (0, "01") gives
	 * ENERG_COMERCIAL, while (1, "01") gives AGUA_RES_50_100. Returns null when no pair matches,
	 * including a null codigo or a tipo other than 0 or 1.
	 */
	public static ClasseConsumoEnum getByTipoAndCodigo(final int tipo, final String codigo) {
        for (final ClasseConsumoEnum cc : ClasseConsumoEnum.values()) {
            if(cc.tipo.equals( tipo ) && cc.codigo.equals(codigo)) {
                return cc;
            }
        }
        return null;
    }
	
	@Override
	public String toString() {
		// Code, then a hyphen and space, then the label, e.g. "01- Energia/gás- Comercial".
		return new StringBuilder(this.codigo).append("- ").append(this.desc).toString();
	}
	
}
