package br.com.velvonor.emissordoc.dominio.modelo.compartilhado;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * State abbreviations of the layouts (TUf), EX for abroad.
 */
@XmlType(name = "TUf")
@XmlEnum
public enum TUf {

	/**
	 * Constant names double as the XML values, so renaming one changes the XML.
	 */
	AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO, EX;

	public String value() {
		return name();
	}

	/**
	 * valueOf is case-sensitive. It throws IllegalArgumentException for an unknown abbreviation
	 * and NullPointerException for null.
	 */
	public static TUf fromValue(String v) {
		return valueOf(v);
	}

}
