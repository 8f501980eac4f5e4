/*
 * Pairs a document number with its type code; the same type is used by both TcTomador and
 * TcIdentificacaoTomador.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Documento do tomador: número e tipo (1 CPF, 2 CNPJ).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcDocumento", propOrder = { "nrDocumento", "tpDocumento" })
public class TcDocumento {

	@XmlElement(required = true)
	protected String nrDocumento;
	// Primitive int, so the element is always written; if setTpDocumento is never called it
	// carries 0.
	protected int tpDocumento;

	public void setNrDocumento(String value) {
		this.nrDocumento = value;
	}

	public void setTpDocumento(int value) {
		this.tpDocumento = value;
	}
}
