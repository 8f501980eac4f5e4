/*
 * An address row that is either one of a client or supplier's extra addresses or, when built in
 * memory by ClienteFornecedor.getEnderecoPrincipal, a copy of its main address. It serves the
 * fiscal-document and service-invoice address interfaces and the town auto-complete widget, whose
 * accessors read and write municipio. Its line-formatting methods follow the same rules as the
 * matching ones on ClienteFornecedor.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEnderecoPessoaDocumentoFiscal;
import br.com.velvonor.emissornfse.shared.IEndereco;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Endereco implements Serializable, IEndereco, IEnderecoPessoaDocumentoFiscal, IMunicipioAutoComplete {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String bairro;

	private String cep;

	/**
	 * Owning side of ClienteFornecedor.outrosEnderecos; ClienteFornecedor.novoEndereco sets it.
	 */
	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	private String complemento;

	private String endereco;

	/**
	 * A free label; the copy of the main address gets "Principal".
	 */
	private String identificacao;

	private String inscricaoEstadual;

	@ManyToOne
	private Municipio municipio;

	private String numero;

	private String referencia;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}

	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	@Override
	public Municipio getMunicipioAutoComplete() {
		return getMunicipio();
	}

	@Override
	public void setMunicipioAutoComplete(Municipio municipio) {
		setMunicipio(municipio);
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getEnderecoNumero() {
		// "Rua A" with number "10" gives "Rua A, 10"; with an empty number the street alone is
		// returned, and it may be null.
		return numero == null || numero.isEmpty() ? endereco : endereco + ", " + numero;
	}

	public String getEnderecoNumeroBairro() {
		return bairro == null || bairro.isEmpty() ? getEnderecoNumero() : getEnderecoNumero() + " - " + bairro;
	}

	/**
	 * Street, number, district and town in one line, leaving out the parts that are empty.
	 */
	public String getEnderecoCompleto() {
		StringBuilder completo = new StringBuilder();
		// Parts are taken in this order, and a null town contributes nothing rather than failing.
		for (String parte : new String[] { getEnderecoNumero(), complemento, bairro, municipio == null ? null : municipio.getMunicipioSiglaEstado() }) {
			if (parte != null && !parte.isEmpty()) {
				// The separator goes only between parts, so empty parts leave no doubled commas:
				// street "Rua A", number "10", no complement, district "Centro" and no town give
				// "Rua A, 10, Centro".
				completo.append(completo.length() == 0 ? "" : ", ").append(parte);
			}
		}
		return completo.toString();
	}
}
