/*
 * Persistent record of a client or supplier, holding its identity, fiscal registrations, main
 * address and contact data. It also owns child lists (attachments, contacts, dependents, other
 * addresses, equipment, price-table links, extra fields and history) that are saved and deleted
 * along with it. The fiscal-document interface it implements reads the person type from
 * tipoRegistro, the ICMS identification from contribuicaoIcms and the foreign identification from
 * the passport. Display helpers build names, labels and address lines from these fields, with
 * fallbacks for empty values, and the static label builders give the same text from raw query
 * columns without loading the entity. Identity for equals and hashCode rests only on the database
 * id.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.ClienteFornecedorCustomizer;
import br.com.velvonor.emissordoc.aplicacao.enuns.IdentificacaoContribuicaoICMSEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IPessoaDocumentoFiscal;
import br.com.velvonor.emissornfse.shared.IEntidade;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * EclipseLink applies ClienteFornecedorCustomizer to this entity's mapping when the persistence
 * unit is set up, so mapping changes may live there as well as in these annotations.
 */
@Entity
@Customizer(ClienteFornecedorCustomizer.class)
public class ClienteFornecedor implements Serializable, IPessoaDocumentoFiscal, IEntidade {

	private static final long serialVersionUID = 1L;

	@JsonProperty
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Attachments are owned by the Anexo side through its clienteFornecedor field, so each one
	 * needs that back reference set, as adicionarAnexo does; because of orphanRemoval, removing
	 * one from the list deletes its row on commit.
	 */
	@OneToMany(mappedBy = "clienteFornecedor", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Anexo> anexos = Lists.newArrayList();

	/**
	 * New records start active.
	 */
	private boolean ativo = true;

	@NotEmpty(message = "Informe o bairro")
	private String bairro;

	private boolean bloqueioFinanceiro;

	/**
	 * Without mappedBy this one-to-many is unidirectional, which JPA maps through a join table by
	 * default instead of a column on the child.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	private List<CamposAdicionaisCliente> camposAdicionais = Lists.newArrayList();

	private String celular;

	private String cep;

	/**
	 * Links to price tables; temTabelaPrecoAtiva scans these, and the link's own equals treats two
	 * links to the same table for the same record as one.
	 */
	@OneToMany(mappedBy = "clienteFornecedor", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ClienteFornecedorTabelaPreco> cliforTabelasPreco = Lists.newArrayList();

	private String complemento;

	private boolean condicionalNaoPermitido;

	/**
	 * Contacts whose telephones are the last fallback in getCelularOrTelefoneOrContatoAdicional.
	 */
	@OneToMany(mappedBy = "clienteFornecedor", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ContatoAdicional> contatosAdicionais = Lists.newArrayList();

	/**
	 * Stored by constant name, so renaming a constant leaves existing rows unreadable; null makes
	 * getIdentificacaoContribuicaoICMS return null.
	 */
	@Enumerated(EnumType.STRING)
	private ContribuicaoICMSEnum contribuicaoIcms;

	/**
	 * Kept as entered; getCpfCnpjFormatado formats it for display, while the label methods append
	 * it raw.
	 */
	@JsonProperty
	private String cpfCnpj;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataNascimento;

	@OneToMany(mappedBy = "clienteFornecedor", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Dependente> dependentes = Lists.newArrayList();

	private String email;

	/**
	 * Filled from the logged company each time an instance is constructed, so a record created in
	 * code belongs to the current company unless setEmpresa changes it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@NotEmpty(message = "Informe o endereço")
	private String endereco;

	@OneToMany(mappedBy = "clienteFornecedor", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Equipamento> equipamentos = Lists.newArrayList();

	private boolean fornecedorValePedagio;

	@ManyToOne
	private Funcionario funcionario;

	/**
	 * A join-table mapping like camposAdicionais; history entries are deleted when dropped from
	 * this list.
	 */
	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
	private List<HistoricoClienteFornecedor> historicos = Lists.newArrayList();

	/**
	 * Raw image bytes decoded by getFotoClientePequeno; null means the default panel image is used
	 * instead.
	 */
	@Lob
	private byte[] imagemCliente;

	private String inscricaoEstadual;

	private String inscricaoMunicipal;

	private String inscricaoSuframa;

	/**
	 * Not persisted: it lives only in memory and is lost when the record is reloaded.
	 */
	@Transient
	private JsonObject integracaoProVendas;

	private boolean isentoInscMunicipal;

	/**
	 * Embedded, so the Log's fields are columns of this entity's own table.
	 */
	@Embedded
	private Log log = new Log();

	@NotNull(message = "Informe o município")
	@ManyToOne
	private Municipio municipio;

	private String nomeContato;

	@JsonProperty
	@NotEmpty(message = "Informe o nome")
	private String nomeFantasia;

	private String numero;

	private String observacoes;

	/**
	 * Addresses besides the main one. The main address is not an Endereco row but the fields of
	 * this entity, which getEnderecoPrincipal copies out.
	 */
	@OneToMany(mappedBy = "clienteFornecedor", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Endereco> outrosEnderecos = Lists.newArrayList();

	@ManyToOne
	private Pais pais;

	private String passaporte;

	@JsonProperty
	private String razaoSocial;

	private String referencia;

	private String rg;

	private boolean semLimitesCrediario;

	private String telefone;

	private String tipoCadastro;

	/** "F" (pessoa física, the registration screens' first choice) or "J". */
	private String tipoRegistro = "F";

	private boolean todasEmpresas;

	private BigDecimal valorCredito;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<Anexo> getAnexos() {
		return anexos;
	}

	public void setAnexos(List<Anexo> anexos) {
		this.anexos = anexos;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public boolean isBloqueioFinanceiro() {
		return bloqueioFinanceiro;
	}

	public void setBloqueioFinanceiro(boolean bloqueioFinanceiro) {
		this.bloqueioFinanceiro = bloqueioFinanceiro;
	}

	public List<CamposAdicionaisCliente> getCamposAdicionais() {
		return camposAdicionais;
	}

	public void setCamposAdicionais(List<CamposAdicionaisCliente> camposAdicionais) {
		this.camposAdicionais = camposAdicionais;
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

	public List<ClienteFornecedorTabelaPreco> getCliforTabelasPreco() {
		return cliforTabelasPreco;
	}

	public void setCliforTabelasPreco(List<ClienteFornecedorTabelaPreco> cliforTabelasPreco) {
		this.cliforTabelasPreco = cliforTabelasPreco;
	}

	public String getComplemento() {
		return complemento;
	}

	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}

	public boolean isCondicionalNaoPermitido() {
		return condicionalNaoPermitido;
	}

	public void setCondicionalNaoPermitido(boolean condicionalNaoPermitido) {
		this.condicionalNaoPermitido = condicionalNaoPermitido;
	}

	public List<ContatoAdicional> getContatosAdicionais() {
		return contatosAdicionais;
	}

	public void setContatosAdicionais(List<ContatoAdicional> contatosAdicionais) {
		this.contatosAdicionais = contatosAdicionais;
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

	public Date getDataNascimento() {
		return dataNascimento;
	}

	public void setDataNascimento(Date dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public List<Dependente> getDependentes() {
		return dependentes;
	}

	public void setDependentes(List<Dependente> dependentes) {
		this.dependentes = dependentes;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public List<Equipamento> getEquipamentos() {
		return equipamentos;
	}

	public void setEquipamentos(List<Equipamento> equipamentos) {
		this.equipamentos = equipamentos;
	}

	public boolean isFornecedorValePedagio() {
		return fornecedorValePedagio;
	}

	public void setFornecedorValePedagio(boolean fornecedorValePedagio) {
		this.fornecedorValePedagio = fornecedorValePedagio;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public List<HistoricoClienteFornecedor> getHistoricos() {
		return historicos;
	}

	public void setHistoricos(List<HistoricoClienteFornecedor> historicos) {
		this.historicos = historicos;
	}

	public byte[] getImagemCliente() {
		return imagemCliente;
	}

	public void setImagemCliente(byte[] imagemCliente) {
		this.imagemCliente = imagemCliente;
	}

	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	public String getInscricaoMunicipal() {
		return inscricaoMunicipal;
	}

	public void setInscricaoMunicipal(String inscricaoMunicipal) {
		this.inscricaoMunicipal = inscricaoMunicipal;
	}

	public String getInscricaoSuframa() {
		return inscricaoSuframa;
	}

	public void setInscricaoSuframa(String inscricaoSuframa) {
		this.inscricaoSuframa = inscricaoSuframa;
	}

	public JsonObject getIntegracaoProVendas() {
		return integracaoProVendas;
	}

	public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
		this.integracaoProVendas = integracaoProVendas;
	}

	public boolean getIsentoInscMunicipal() {
		return isentoInscMunicipal;
	}

	public void setIsentoInscMunicipal(boolean isentoInscMunicipal) {
		this.isentoInscMunicipal = isentoInscMunicipal;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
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

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public List<Endereco> getOutrosEnderecos() {
		return outrosEnderecos;
	}

	public void setOutrosEnderecos(List<Endereco> outrosEnderecos) {
		this.outrosEnderecos = outrosEnderecos;
	}

	public Pais getPais() {
		return pais;
	}

	public void setPais(Pais pais) {
		this.pais = pais;
	}

	public String getPassaporte() {
		return passaporte;
	}

	public void setPassaporte(String passaporte) {
		this.passaporte = passaporte;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getRg() {
		return rg;
	}

	public void setRg(String rg) {
		this.rg = rg;
	}

	public boolean isSemLimitesCrediario() {
		return semLimitesCrediario;
	}

	public void setSemLimitesCrediario(boolean semLimitesCrediario) {
		this.semLimitesCrediario = semLimitesCrediario;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getTipoCadastro() {
		return tipoCadastro;
	}

	public void setTipoCadastro(String tipoCadastro) {
		this.tipoCadastro = tipoCadastro;
	}

	public String getTipoRegistro() {
		return tipoRegistro;
	}

	public void setTipoRegistro(String tipoRegistro) {
		this.tipoRegistro = tipoRegistro;
	}

	public boolean getTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public BigDecimal getValorCredito() {
		return valorCredito;
	}

	public void setValorCredito(BigDecimal valorCredito) {
		this.valorCredito = valorCredito;
	}

	/**
	 * Inverse side of the one-to-one: CreditoCliente holds the foreign key, and with no cascade
	 * the credit row is saved and deleted on its own.
	 */
	@OneToOne(mappedBy = "clienteFornecedor")
	private CreditoCliente creditoCliente;

	public CreditoCliente getCreditoCliente() {
		return creditoCliente;
	}

	public void setCreditoCliente(CreditoCliente creditoCliente) {
		this.creditoCliente = creditoCliente;
	}

	/**
	 * Only the exact value "F" counts; null or any other value makes this and isPessoaJuridica
	 * both false.
	 */
	public boolean isPessoaFisica() {
		return "F".equals(tipoRegistro);
	}

	public boolean isPessoaJuridica() {
		return "J".equals(tipoRegistro);
	}

	public boolean isCnpj() {
		return isPessoaJuridica();
	}

	@Override
	public TipoPessoaDocumentoFiscalEnum getTipoPessoa() {
		// Anything but "J" maps to physical person here, so a null or unknown tipoRegistro still
		// yields PESSOA_FISICA even though isPessoaFisica is false.
		return isPessoaJuridica() ? TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA : TipoPessoaDocumentoFiscalEnum.PESSOA_FISICA;
	}

	@Override
	public IdentificacaoContribuicaoICMSEnum getIdentificacaoContribuicaoICMS() {
		return contribuicaoIcms == null ? null : contribuicaoIcms.getContribuinteEmissor();
	}

	@Override
	public String getIdentificacaoEstrangeira() {
		return passaporte;
	}

	/**
	 * The trade name, or the company name when there is none.
	 */
	public String getNome() {
		// An empty trade name also falls back, so nomeFantasia "" with razaoSocial "Loja Ltda"
		// gives "Loja Ltda"; the result is null when the trade name is missing and the company
		// name is null.
		return nomeFantasia == null || nomeFantasia.isEmpty() ? razaoSocial : nomeFantasia;
	}

	/**
	 * The company name, or the trade name when there is none.
	 */
	public String getNomeRazao() {
		return razaoSocial == null || razaoSocial.isEmpty() ? nomeFantasia : razaoSocial;
	}

	public String getNomePreferenciaBoleto() {
		// This name always prefers the company name; the static
		// getFantasiaCpfCnpjOptimizedPreferenciaBoleto is where a trade-name preference is
		// honoured.
		return getNomeRazao();
	}

	public String getCpfCnpjFormatado() {
		// A null document gives an empty string without calling the formatter.
		return cpfCnpj == null ? "" : FormatterHelper.formatarCpfCnpj(cpfCnpj);
	}

	public String getFantasiaCpfCnpj() {
		// Delegates to the static builder so that entity labels and query-row labels come out
		// identical.
		return getFantasiaCpfCnpjOptimized(nomeFantasia, razaoSocial, cpfCnpj);
	}

	public String getRazaoCpfCnpj() {
		// Uses the raw document, not the formatted one: razaoSocial "Loja Ltda" with cpfCnpj "123"
		// gives "Loja Ltda - 123", and with no document just "Loja Ltda".
		return cpfCnpj == null || cpfCnpj.isEmpty() ? getNomeRazao() : getNomeRazao() + " - " + cpfCnpj;
	}

	public String getCodigoDescricao() {
		// With id 7 and name "Loja" this gives "7 - Loja"; before the record is saved, the id part
		// reads "null".
		return id + " - " + getNome();
	}

	/**
	 * The label of getFantasiaCpfCnpj built from the columns of a query row.
	 */
	public static String getFantasiaCpfCnpjOptimized(String nomeFantasia, String razaoSocial, String cpfCnpj) {
		// ("", "Loja Ltda", "123") gives "Loja Ltda - 123", and ("Loja", "Loja Ltda", null) gives
		// "Loja".
		String nome = nomeFantasia == null || nomeFantasia.isEmpty() ? razaoSocial : nomeFantasia;
		return cpfCnpj == null || cpfCnpj.isEmpty() ? nome : nome + " - " + cpfCnpj;
	}

	/**
	 * Like getFantasiaCpfCnpjOptimized, with the company name first unless the boleto settings
	 * ask for the trade name.
	 */
	public static String getFantasiaCpfCnpjOptimizedPreferenciaBoleto(String nomeFantasia, String razaoSocial, String cpfCnpj, boolean utilizarNomeFantasia) {
		// When the trade name is not preferred, the two name arguments are swapped so the company
		// name leads and the trade name becomes the fallback; ("Loja", "Loja Ltda", "123", false)
		// gives "Loja Ltda - 123".
		if (utilizarNomeFantasia) {
			return getFantasiaCpfCnpjOptimized(nomeFantasia, razaoSocial, cpfCnpj);
		}
		return getFantasiaCpfCnpjOptimized(razaoSocial, nomeFantasia, cpfCnpj);
	}

	public String getCelularOrTelefoneOrContatoAdicional() {
		// Returns the first non-empty telephone in the order mobile, landline, then additional
		// contacts in list order; null when none has one.
		if (celular != null && !celular.isEmpty()) {
			return celular;
		}
		if (telefone != null && !telefone.isEmpty()) {
			return telefone;
		}
		for (ContatoAdicional contato : contatosAdicionais) {
			if (contato.getTelefone() != null && !contato.getTelefone().isEmpty()) {
				return contato.getTelefone();
			}
		}
		return null;
	}

	public String getEnderecoNumero() {
		// With endereco "Rua A" and numero "10" this gives "Rua A, 10"; a null or empty number
		// leaves the street alone.
		return numero == null || numero.isEmpty() ? endereco : endereco + ", " + numero;
	}

	public String getEnderecoNumeroBairro() {
		// Appends the district after a dash, as in "Rua A, 10 - Centro", only when the district is
		// non-empty.
		return bairro == null || bairro.isEmpty() ? getEnderecoNumero() : getEnderecoNumero() + " - " + bairro;
	}

	/**
	 * The main address, the one kept in the client's own fields, as a new Endereco.
	 */
	public Endereco getEnderecoPrincipal() {
		// The copy has no id and no owner, so edits to it never reach this record's fields or the
		// database unless they are copied back.
		Endereco principal = new Endereco();
		// The label lets the main address be told apart from the others in lists built by
		// getAllEnderecos.
		principal.setIdentificacao("Principal");
		principal.setEndereco(endereco);
		principal.setNumero(numero);
		principal.setComplemento(complemento);
		principal.setBairro(bairro);
		principal.setCep(cep);
		principal.setMunicipio(municipio);
		principal.setReferencia(referencia);
		principal.setInscricaoEstadual(inscricaoEstadual);
		return principal;
	}

	public List<Endereco> getAllEnderecos() {
		// Builds a fresh list with the main address first and the other addresses after it in
		// their stored order; adding to this list does not change outrosEnderecos.
		List<Endereco> enderecos = Lists.newArrayList(getEnderecoPrincipal());
		enderecos.addAll(outrosEnderecos);
		return enderecos;
	}

	public boolean temVariosEnderecos() {
		// True only when there is at least one address besides the main one.
		return !outrosEnderecos.isEmpty();
	}

	public Endereco novoEndereco() {
		Endereco novo = new Endereco();
		// The owner is set for the mappedBy side, but the address is not added to outrosEnderecos;
		// the caller must add it there for it to be saved with this record.
		novo.setClienteFornecedor(this);
		return novo;
	}

	public boolean temTabelaPrecoAtiva() {
		// Returns true as soon as one linked table exists and is active; links with a null table
		// are skipped, and an empty list gives false.
		for (ClienteFornecedorTabelaPreco cliforTabela : cliforTabelasPreco) {
			if (cliforTabela.getTabelaPreco() != null && cliforTabela.getTabelaPreco().isAtivo()) {
				return true;
			}
		}
		return false;
	}

	public Image getFotoClientePequeno() {
		// Starts from the bundled default image and replaces it only when stored bytes exist.
		Image imagem = ResourceManager.getPluginImage("painelInformativo/painel64.png");
		if (this.imagemCliente != null) {
			// Display.getCurrent returns null off the SWT user-interface thread, so this must run
			// on that thread.
			imagem = new Image(Display.getCurrent(), new ByteArrayInputStream(this.imagemCliente));
		}
		// Either image is brought to 64 by 64 by ImageHelper before being returned.
		return ImageHelper.resizeImagem(imagem, 64, 64);
	}

	/**
	 * Adds the attachment unless it has no file; tells whether it was added.
	 */
	public boolean adicionarAnexo(Anexo anexo) {
		// An attachment without file content is rejected without touching the list or its owner.
		if (anexo.getArquivo() == null) {
			return false;
		}
		// The back reference is set first because the Anexo side owns the relationship.
		anexo.setClienteFornecedor(this);
		return anexos.add(anexo);
	}

	public void removerAnexo(Anexo anexo) {
		// With orphanRemoval, an attachment removed here is deleted from the database when the
		// change is committed.
		anexos.remove(anexo);
	}

	public void adicionarCampoAdicional(CamposAdicionaisCliente campoAdicional) {
		// Removing first drops any element equal to the new one, so adding an existing field
		// replaces it and moves it to the end instead of duplicating it.
		camposAdicionais.remove(campoAdicional);
		camposAdicionais.add(campoAdicional);
	}

	/**
	 * Same row, same cliente/fornecedor: the logged company's own record (Empresa.getCliFor) is another
	 * instance than the one a later query returns.
	 */
	@Override
	public int hashCode() {
		// Unsaved records all hash to 0 and, by equals below, are equal only to themselves.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Instances of different classes are never equal, even when they share an id.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return id != null && id.equals(((ClienteFornecedor) obj).id);
	}
}
