/*
 * JPA entity holding a correction text for a NotaFiscal together with two XML texts, xmlEnvio and
 * xmlRetorno, all kept as plain strings; it has no behaviour beyond getters and setters.
 */
package br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2;

import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class CartaCorrecao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String correcao;

	/**
	 * Many-to-one, so one NotaFiscal can have several CartaCorrecao rows; nothing here orders
	 * them.
	 */
	@ManyToOne
	private NotaFiscal notaFiscal;

	private String xmlEnvio;

	private String xmlRetorno;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCorrecao() {
		return correcao;
	}

	public void setCorrecao(String correcao) {
		this.correcao = correcao;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public String getXmlEnvio() {
		return xmlEnvio;
	}

	public void setXmlEnvio(String xmlEnvio) {
		this.xmlEnvio = xmlEnvio;
	}

	public String getXmlRetorno() {
		return xmlRetorno;
	}

	public void setXmlRetorno(String xmlRetorno) {
		this.xmlRetorno = xmlRetorno;
	}
}
