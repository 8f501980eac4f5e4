/*
 * Maps the address block as seven optional elements, written in propOrder from street to postal
 * code. Every field starts null, and a null field is left out of the XML.
 */
package br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.issNetOnline;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Endereço do tomador; cidade pelo código IBGE e CEP só com dígitos.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tcEndereco", namespace = "http://www.issnetonline.com.br/webserviceabrasf/vsd/tipos_complexos.xsd", propOrder = { "endereco", "numero", "complemento", "bairro", "cidade", "estado", "cep" })
public class TcEndereco {

	@XmlElement(name = "Endereco")
	protected String endereco;
	@XmlElement(name = "Numero")
	protected String numero;
	@XmlElement(name = "Complemento")
	protected String complemento;
	@XmlElement(name = "Bairro")
	protected String bairro;
	// Cidade and Cep are Integer, so JAXB writes each as a plain decimal number.
	@XmlElement(name = "Cidade")
	protected Integer cidade;
	@XmlElement(name = "Estado")
	protected String estado;
	@XmlElement(name = "Cep")
	protected Integer cep;

	// Each setter stores its argument as given, with no trimming, formatting or range check.
	public void setEndereco(String value) {
		this.endereco = value;
	}

	public void setNumero(String value) {
		this.numero = value;
	}

	public void setComplemento(String value) {
		this.complemento = value;
	}

	public void setBairro(String value) {
		this.bairro = value;
	}

	public void setCidade(Integer value) {
		this.cidade = value;
	}

	public void setEstado(String value) {
		this.estado = value;
	}

	public void setCep(Integer value) {
		this.cep = value;
	}
}
