/*
 * Identifies a service taker by document and an optional name, wrapping the same TcDocumento that
 * TcTomador uses.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Identificação do tomador no filtro de período da consulta de NFS-e.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcIdentificacaoTomador", propOrder = { "documento", "nmTomador" })
public class TcIdentificacaoTomador {

	@XmlElement(required = true)
	protected TcDocumento documento;
	// Optional; when left null JAXB omits the element entirely, so only documento is written.
	protected String nmTomador;

	public void setDocumento(TcDocumento value) {
		this.documento = value;
	}

	public void setNmTomador(String value) {
		this.nmTomador = value;
	}
}
