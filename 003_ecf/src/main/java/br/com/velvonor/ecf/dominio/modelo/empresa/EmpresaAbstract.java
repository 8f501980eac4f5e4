/*
 * Mapped superclass whose fields become columns in each concrete company table. It holds
 * registration, address and contact data, links to a client/supplier record, an accountant and a
 * municipality, and an active flag that starts true. The autocomplete interface reads and writes
 * the same municipality field through the ordinary accessors. Three text helpers derive display
 * strings from the name and CNPJ. Equality rests on the database id and the exact class.
 */
package br.com.velvonor.ecf.dominio.modelo.empresa;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import java.io.Serializable;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class EmpresaAbstract implements Serializable, IMunicipioAutoComplete {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned by the database on insert, so it stays null on an unsaved company, and equals and
	 * hashCode rely on that.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New companies start active; nothing in this class changes the flag on its own.
	 */
	private boolean ativa = true;

	private String bairro;

	private String celular;

	private String cep;

	/**
	 * The foreign key to the client/supplier record is kept in the company's own table.
	 */
	@ManyToOne
	private ClienteFornecedor cliFor;

	private String cnpj;

	private String complemento;

	@ManyToOne
	private Contador contador;

	/**
	 * The enum is stored by constant name, so renaming a constant leaves existing rows unreadable
	 * as that constant.
	 */
	@Enumerated(EnumType.STRING)
	private ContribuicaoICMSEnum contribuicaoIcms;

	private String email;

	private String endereco;

	private String fax;

	private String inscricaoEstadual;

	private String inscricaoEstadualSubst;

	private String inscricaoMunicipal;

	@ManyToOne
	private Municipio municipio;

	private String nomeContato;

	private String nomeFantasia;

	private String numero;

	private String razaoSocial;

	private String rntrc;

	private String telefone;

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

	public String getCelular() {
		return celular;
	}

	public void setCelular(String celular) {
		this.celular = celular;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public ClienteFornecedor getCliFor() {
		return cliFor;
	}

	public void setCliFor(ClienteFornecedor cliFor) {
		this.cliFor = cliFor;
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

	public Contador getContador() {
		return contador;
	}

	public void setContador(Contador contador) {
		this.contador = contador;
	}

	public ContribuicaoICMSEnum getContribuicaoIcms() {
		return contribuicaoIcms;
	}

	public void setContribuicaoIcms(ContribuicaoICMSEnum contribuicaoIcms) {
		this.contribuicaoIcms = contribuicaoIcms;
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

	public String getInscricaoEstadualSubst() {
		return inscricaoEstadualSubst;
	}

	public void setInscricaoEstadualSubst(String inscricaoEstadualSubst) {
		this.inscricaoEstadualSubst = inscricaoEstadualSubst;
	}

	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	/**
	 * Goes through getMunicipio and setMunicipio, so a subclass overriding those also changes what
	 * the autocomplete widget sees and sets.
	 */
	@Override
	public Municipio getMunicipioAutoComplete() {
		return getMunicipio();
	}

	@Override
	public void setMunicipioAutoComplete(Municipio municipio) {
		setMunicipio(municipio);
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

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getRntrc() {
		return rntrc;
	}

	public void setRntrc(String rntrc) {
		this.rntrc = rntrc;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	/**
	 * Example: razaoSocial "Loja Modelo" and cnpj "12345678000199" give "Loja Modelo -
	 * 12345678000199"; a null part is concatenated as the text "null".
	 */
	public String getRazaoSocialCnpj() {
		return razaoSocial + " - " + cnpj;
	}

	/**
	 * The company name without accents and special characters, its spaces kept ("SÃO" gives "SAO"): boleto
	 * beneficiário, CNAB header, backup folder.
	 */
	public String getRazaoSocialSemCaracteres() {
		// Example: "Ótica & Cia." becomes "Otica & Cia." after accent removal, then "Otica  Cia"
		// once "&" and "." are dropped, leaving the two spaces around them.
		return razaoSocial == null ? "" : FormatterHelper.removeAccents(razaoSocial).replaceAll("[^A-Za-z0-9 ]", "");
	}

	/**
	 * The company as the screens show it where a text field is bound to the company itself.
	 */
	@Override
	public String toString() {
		// Returns null while no company name is set.
		return razaoSocial;
	}

	/**
	 * Same row, same company: a commit clears the EntityManager, so the logged company (EmpresaHelper) is
	 * another instance than the one a later query returns.
	 */
	@Override
	public int hashCode() {
		// Unsaved companies all hash to 0; saved ones hash as their id.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The classes must match exactly, so two subclasses mapped to different tables never
		// compare equal even with the same id.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return id != null && id.equals(((EmpresaAbstract) obj).id);
	}
}
