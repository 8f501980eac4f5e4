package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.equiplano;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Tipo tcPessoaHomologacao do esquema Equiplano, registrado no ObjectFactory; nenhuma requisição deste emissor o preenche.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcPessoaHomologacao")
public class TcPessoaHomologacao {

	/**
	 * Anonymous type for the Servicos element. With no fields, it marshals as an empty element.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Servicos {
	}
}
