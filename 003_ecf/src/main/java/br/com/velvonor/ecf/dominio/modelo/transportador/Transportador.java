/*
 * JPA entity for a carrier, with its address, tax registration and vehicles, customized for
 * EclipseLink by TransportadorCustomizer. As an IPessoaDocumentoFiscal it provides the person
 * type, municipal registration and ICMS contribution to the fiscal document code; the SUFRAMA
 * registration and the foreign id always come back null. Vehicles are owned through
 * Veiculo.transportador and go through adicionarVeiculo and removerVeiculo.
 */
package br.com.velvonor.ecf.dominio.modelo.transportador;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.TransportadorCustomizer;
import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(TransportadorCustomizer.class)
public class Transportador implements Serializable, IPessoaDocumentoFiscal {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New carriers start active; the getter is getAtiva, not isAtiva.
	 */
	private boolean ativa = true;

	/**
	 * Rejects null and the empty string on validation; endereco has the same rule.
	 */
	@NotEmpty(message = "Informe o bairro")
	private String bairro;

	private String cep;

	/**
	 * Kept apart from cpfCnpj; getTipoPessoa reads only cpfCnpj, never this field.
	 */
	private String cnpj;

	private String complemento;

	/**
	 * New carriers start as non-contributors; getIdentificacaoContribuicaoICMS converts this value
	 * for the fiscal code.
	 */
	@Enumerated(EnumType.STRING)
	private ContribuicaoICMSEnum contribuicaoIcms = ContribuicaoICMSEnum.NAO_CONTRIBUINTE;

	private String cpfCnpj;

	private String email;

	@NotEmpty(message = "Informe o endereço")
	private String endereco;

	/**
	 * Only stored here; neither getIdentificacaoEstrangeira nor getInscricaoSuframa reads it.
	 */
	private boolean exterior;

	private String fax;

	private String inscricaoEstadual;

	private String inscricaoMunicipal;

	@ManyToOne
	private Municipio municipio;

	private String nomeContato;

	private String nomeFantasia;

	private String numero;

	@ManyToOne
	private Pais pais;

	private String razaoSocial;

	private String telefone;

	/**
	 * Cascade ALL with orphanRemoval means saving the carrier saves its vehicles, and a vehicle
	 * taken out of this list is deleted; the foreign key lives on Veiculo.transportador.
	 */
	@OneToMany(mappedBy = "transportador", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Veiculo> veiculos = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getAtiva() {
		return ativa;
	}

	public void setAtiva(boolean ativa) {
		this.ativa = ativa;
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

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public ContribuicaoICMSEnum getContribuicaoIcms() {
		return contribuicaoIcms;
	}

	public void setContribuicaoIcms(ContribuicaoICMSEnum contribuicaoIcms) {
		this.contribuicaoIcms = contribuicaoIcms;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	/**
	 * Street, number and district as the NF-e writes them before the town, leaving out the parts that are empty.
	 */
	public String getEnderecoSemMunicipio() {
		// Each non-empty part after the first is preceded by " - ". For example, endereco "Rua A",
		// numero null and bairro "Centro" give "Rua A - Centro", and all three null or empty give
		// "". A part made only of spaces still counts as non-empty.
		StringBuilder semMunicipio = new StringBuilder();
		for (String parte : new String[] { endereco, numero, bairro }) {
			if (parte != null && !parte.isEmpty()) {
				semMunicipio.append(semMunicipio.length() == 0 ? "" : " - ").append(parte);
			}
		}
		return semMunicipio.toString();
	}

	public boolean isExterior() {
		return exterior;
	}

	public void setExterior(boolean exterior) {
		this.exterior = exterior;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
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

	public String getNomeContato() {
		return nomeContato;
	}

	public void setNomeContato(String nomeContato) {
		this.nomeContato = nomeContato;
	}

	public String getNomeFantasia() {
		return nomeFantasia;
	}

	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public Pais getPais() {
		return pais;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public List<Veiculo> getVeiculos() {
		return veiculos;
	}

	public void setVeiculos(List<Veiculo> veiculos) {
		this.veiculos = veiculos;
	}

	public void adicionarVeiculo(Veiculo veiculo) {
		// Sets the owning side first, because mappedBy means only Veiculo.transportador writes the
		// foreign key; without it the cascaded vehicle would be saved with no carrier.
		veiculo.setTransportador(this);
		veiculos.add(veiculo);
	}

	public void removerVeiculo(Veiculo veiculo) {
		// Finds the vehicle through Veiculo's equals and leaves its back reference as it is;
		// orphanRemoval then deletes the row when the carrier is saved.
		veiculos.remove(veiculo);
	}

	@Override
	public TipoPessoaDocumentoFiscalEnum getTipoPessoa() {
		// Removes every non-digit and counts what is left. For example, "123.456.789-01" leaves 11
		// digits and gives PESSOA_FISICA, while "12.345.678/0001-90" leaves 14 and gives
		// PESSOA_JURIDICA. A null value or any other length also gives PESSOA_JURIDICA.
		return cpfCnpj != null && cpfCnpj.replaceAll("\\D", "").length() == 11 ? TipoPessoaDocumentoFiscalEnum.PESSOA_FISICA : TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA;
	}

	@Override
	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	@Override
	public IdentificacaoContribuicaoICMSEnum getIdentificacaoContribuicaoICMS() {
		// A null contribuicaoIcms gives null instead of throwing; otherwise the enum's own
		// getContribuinteEmissor does the mapping.
		return contribuicaoIcms == null ? null : contribuicaoIcms.getContribuinteEmissor();
	}

	@Override
	public String getInscricaoSuframa() {
		// Always null, since the entity has no SUFRAMA field.
		return null;
	}

	@Override
	public String getIdentificacaoEstrangeira() {
		// Always null, even when exterior is true.
		return null;
	}
}
