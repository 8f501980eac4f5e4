package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo tcLivroFiscalEletronico do esquema Equiplano, registrado no ObjectFactory; nenhuma requisição deste emissor o preenche.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcLivroFiscalEletronico")
public class TcLivroFiscalEletronico {

	/**
	 * Anonymous type for the Notas element. With no fields, it marshals as an empty element.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Notas {
	}
}
