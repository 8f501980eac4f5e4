package br.com.velvonor.emissordoc.dominio.modelo.notafiscal.notafiscal;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * State abbreviations for the issuer and the export exit (TUfEmi), EX for abroad.
 */
@XmlType(name = "TUfEmi")
@XmlEnum
public enum TUfEmi {

	AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO, EX;

	public String value() {
		return name();
	}

	/**
	 * Exact, case-sensitive match: unknown text throws IllegalArgumentException and null throws
	 * NullPointerException.
	 */
	public static TUfEmi fromValue(String v) {
		return valueOf(v);
	}

}
