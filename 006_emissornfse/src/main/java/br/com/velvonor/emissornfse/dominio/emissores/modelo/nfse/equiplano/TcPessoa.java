package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo tcPessoa do esquema Equiplano, registrado no ObjectFactory; nenhuma requisição deste emissor o preenche.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcPessoa")
public class TcPessoa {

	/**
	 * Anonymous type for Servicos, with no fields, so it marshals as an empty element.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Servicos {
	}
}
