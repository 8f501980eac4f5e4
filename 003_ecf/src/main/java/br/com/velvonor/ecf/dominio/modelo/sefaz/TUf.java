package br.com.velvonor.ecf.dominio.modelo.sefaz;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Sigla da UF; EX para operações com o exterior.
 */
@XmlType(name = "TUf")
@XmlEnum
public enum TUf {

	AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO, EX;

	public String value() {
		return name();
	}

	/**
	 * valueOf is case-sensitive. It throws IllegalArgumentException for an unknown sigla and
	 * NullPointerException for null.
	 */
	public static TUf fromValue(String v) {
		return valueOf(v);
	}
}
