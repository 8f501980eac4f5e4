/*
 * JAXB enum for schema type TUF_sem_EX; each constant's XML text is its own name.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.sefaz;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Sigla da UF, sem a do exterior.
 */
@XmlType(name = "TUF_sem_EX")
@XmlEnum
public enum TUFSemEX {

	AC, AL, AM, AP, BA, CE, DF, ES, GO, MA, MG, MS, MT, PA, PB, PE, PI, PR, RJ, RN, RO, RR, RS, SC, SE, SP, TO;

	/**
	 * Returns name(), so SP yields "SP".
	 */
	public String value() {
		return name();
	}

}
