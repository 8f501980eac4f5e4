/*
 * Persists a correction letter for a CT-e. Each letter carries a list of field corrections, the
 * XML sent and the XML received, plus the event description and the usage-condition text with
 * preset defaults. The letter owns its corrections, so saving, deleting or dropping a correction
 * from the list cascades to those rows. Equality and hashing use the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.cce;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Carta de correção eletrônica (CC-e) de um CT-e; descricaoEvento e condicaoUso são os textos fixos do leiaute.
 */
@Entity
@Table(schema = "cte")
public class CartaCorrecaoCte implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * optional = false makes the Cte mandatory, so a letter must get a Cte before it is persisted.
	 */
	@ManyToOne(optional = false)
	private Cte cte;

	/**
	 * Defaults to the standard event description and fits the 20-character column exactly.
	 */
	@Column(length = 20)
	private String descricaoEvento = "Carta de Correcao";

	/**
	 * Defaults to the fixed usage-condition text, which fits within the 1000-character column.
	 */
	@Column(length = 1000)
	private String condicaoUso = "A Carta de Correcao e disciplinada pelo Art. 58-B do CONVENIO/SINIEF 06/89: Fica permitida a utilizacao de carta de correcao, para regularizacao de erro ocorrido na emissao de documentos fiscais relativos a prestacao de servico de transporte, desde que o erro nao esteja relacionado com: I - as variaveis que determinam o valor do imposto tais como: base de calculo, aliquota, diferenca de preco, quantidade, valor da prestacao;II - a correcao de dados cadastrais que implique mudanca do emitente, tomador, remetente ou do destinatario;III - a data de emissao ou de saida.";

	/**
	 * The foreign key lives on InformacaoCorrecao.cartaCorrecao, so each added correction needs
	 * that field set to this letter or the link is not stored. orphanRemoval deletes a correction
	 * removed from the list, and EAGER loads all of them with the letter.
	 */
	@OneToMany(mappedBy = "cartaCorrecao", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	private List<InformacaoCorrecao> correcoes = Lists.newArrayList();

	@Lob
	private String xmlEnvio;

	@Lob
	private String xmlRetorno;

	/**
	 * Starts as EmpresaHelper.getEmpresaLogada() at construction time.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Cte getCte() {
		return cte;
	}

	public void setCte(Cte cte) {
		this.cte = cte;
	}

	public String getDescricaoEvento() {
		return descricaoEvento;
	}

	public void setDescricaoEvento(String descricaoEvento) {
		this.descricaoEvento = descricaoEvento;
	}

	public String getCondicaoUso() {
		return condicaoUso;
	}

	public void setCondicaoUso(String condicaoUso) {
		this.condicaoUso = condicaoUso;
	}

	public List<InformacaoCorrecao> getCorrecoes() {
		return correcoes;
	}

	/**
	 * With orphanRemoval on a managed letter, Hibernate expects this list to be changed in place;
	 * swapping in a new list object can make it fail at flush.
	 */
	public void setCorrecoes(List<InformacaoCorrecao> correcoes) {
		this.correcoes = correcoes;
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

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * Hash uses only id: 31 while unsaved, 31 + id once stored.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CartaCorrecaoCte other = (CartaCorrecaoCte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
