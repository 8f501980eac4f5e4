/*
 * Maps an account of an Empresa as a JPA entity customized by ContaCustomizer, with Bean
 * Validation groups separating the checks for standard accounts from those for PIX accounts.
 * Besides plain accessors, it builds display strings from the agency, account and check-digit
 * fields. It also fetches SaldoInicialConta records for the logged-in company through
 * SaldoInicialContaService. Equality and hashing use the generated id only.
 */
package br.com.velvonor.ecf.dominio.modelo.conta;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.SaldoInicialContaService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.ContaCustomizer;
import br.com.velvonor.remessaRetorno.common.enums.ModalidadeCobrancaEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoArquivoCNABEnum;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

/**
 * EclipseLink runs ContaCustomizer on this entity's descriptor when the persistence unit is set
 * up, so the final mapping may differ from what the annotations alone show.
 */
@Entity
@Customizer(ContaCustomizer.class)
public class Conta implements Serializable {

	private static final long serialVersionUID = 4824870915503658783L;

	/**
	 * Validation group for standard accounts: validating with it requires descricao,
	 * codigoAgencia, codigoConta and digitoConta to be non-blank.
	 */
	public static interface ContaPadraoGroup {}

	/**
	 * Validation group for PIX accounts: among the group-bound constraints only descricao is
	 * required, so agency and account codes may be blank.
	 */
	public static interface ContaPixGroup {}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Deprecated
	private String numero;

	/**
	 * Non-blank in both groups; the column is also NOT NULL, so the database rejects a null even
	 * when validation was not run.
	 */
	@Column(nullable = false)
	@NotBlank(message = "Informe o nome do banco", groups = { ContaPixGroup.class, ContaPadraoGroup.class })
	@Length (max = 120)
	private String descricao;

	@Column
	@NotBlank(message = "Informe o código da agência.", groups = { Conta.ContaPadraoGroup.class })
	@Length (max = 20, message = "O código da agência não pode conter mais que 20 caracteres ")
	private String codigoAgencia;

	@Column(length = 4)
	@Length (max = 4, message = "O digito da agência deve conter apenas 4 caracteres")
	private String digitoAgencia;

	@Column
	@NotBlank(message = "Informe o código da conta", groups = { Conta.ContaPadraoGroup.class })
	@Length (max = 20, message = "O código da agência não pode conter mais que 20 caracteres ")
	private String codigoConta;

	/**
	 * Non-blank only under ContaPadraoGroup, and the column holds at most 4 characters.
	 */
	@Column(length = 4)
	@NotBlank(message = "Informe o digito da conta", groups = { Conta.ContaPadraoGroup.class })
	@Length (max = 4, message = "O digito da conta deve conter apenas 4 caracteres")
	private String digitoConta;

	@ManyToOne
	private Empresa empresa;

	@Column(length = 100)
	private String razaoSocial;

	@Column(length = 14)
	private String cpfCnpj;

	/**
	 * Defaults to true both for new objects and, through the column definition, for rows inserted
	 * without this column.
	 */
	@Column(columnDefinition = "boolean default true")
	private boolean ativo = true;

	/**
	 * Initialized so a new Conta starts with an embedded Log rather than null.
	 */
	@Embedded
	private Log log = new Log();

	@Enumerated(EnumType.STRING)
	private BancosEnum bancosEnum;

	@Column
	private String numeroCarteira;

	@Column
	private String variacaoCarteira;

	@Column
	private String numeroConvenio;

	@Column
	private String digitoNumeroConvenio;

	@Column
	private String sequenciaNossoNumero;

	/**
	 * Starts at 0 for a new account; within this class only the setter changes it.
	 */
	@Column
	private Long loteAtual = 0L;

	@Column
	private boolean contaCaixa = false;

	/**
	 * Package-private, unlike most fields, so code in the same package can read and write it
	 * without going through the accessors.
	 */
	@Enumerated(EnumType.STRING)
	TipoArquivoCNABEnum tipoArquivoRemessa;

	@Enumerated(EnumType.STRING)
	ModalidadeCobrancaEnum modalidadeCobranca;

	@Column
	private boolean pix = false;

	public Long getId() {
		return this.id;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	@Deprecated
	public String getNumero() {
		return this.numero;
	}

	@Deprecated
	public void setNumero(final String numero) {
		this.numero = numero;
	}

	public String getDescricao() {
		return this.descricao;
	}

	public void setDescricao(final String descricao) {
		this.descricao = descricao;
	}

	public Empresa getEmpresa() {
		return this.empresa;
	}

	public void setEmpresa(final Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean getAtivo() {
		return this.ativo;
	}

	public void setAtivo(final boolean ativo) {
		this.ativo = ativo;
	}

	public Log getLog() {
		return this.log;
	}

	public void setLog(final Log log) {
		this.log = log;
	}

	public String getRazaoSocial() {
		return this.razaoSocial;
	}

	public void setRazaoSocial(final String nome) {
		this.razaoSocial = nome;
	}

	/**
	 * @return the cpfCnpj
	 */
	public String getCpfCnpj() {
		return this.cpfCnpj;
	}

	/**
	 * @param cpfCnpj the cpfCnpj to set
	 */
	public void setCpfCnpj(final String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getCodigoAgencia() {
		return this.codigoAgencia;
	}

	public void setCodigoAgencia(final String codigoAgencia) {
		this.codigoAgencia = codigoAgencia;
	}

	public String getDigitoAgencia() {
		return this.digitoAgencia;
	}

	public void setDigitoAgencia(final String digitoAgencia) {
		this.digitoAgencia = digitoAgencia;
	}

	public String getCodigoConta() {
		return this.codigoConta;
	}

	public void setCodigoConta(final String codigoConta) {
		this.codigoConta = codigoConta;
	}

	public String getDigitoConta() {
		return this.digitoConta;
	}

	public void setDigitoConta(final String digitoConta) {
		this.digitoConta = digitoConta;
	}

	public BancosEnum getBancosEnum() {
		return this.bancosEnum;
	}

	public void setBancosEnum(final BancosEnum bancosEnum) {
		this.bancosEnum = bancosEnum;
	}

	public String getNumeroCarteira() {
		return this.numeroCarteira;
	}

	public void setNumeroCarteira(final String numeroCarteira) {
		this.numeroCarteira = numeroCarteira;
	}

	public String getVariacaoCarteira() {
		return this.variacaoCarteira;
	}

	public void setVariacaoCarteira(final String variacaoCarteira) {
		this.variacaoCarteira = variacaoCarteira;
	}

	public String getNumeroConvenio() {
		return this.numeroConvenio;
	}

	public void setNumeroConvenio(final String numeroConvenio) {
		this.numeroConvenio = numeroConvenio;
	}

	public String getDigitoNumeroConvenio() {
		return this.digitoNumeroConvenio;
	}

	public void setDigitoNumeroConvenio(final String digitoNumeroConvenio) {
		this.digitoNumeroConvenio = digitoNumeroConvenio;
	}

	public String getSequenciaNossoNumero() {
		return this.sequenciaNossoNumero;
	}

	public void setSequenciaNossoNumero(final String sequenciaNossoNumero) {
		this.sequenciaNossoNumero = sequenciaNossoNumero;
	}

	/**
	 * @return the loteAtual
	 */
	public Long getLoteAtual() {
		return this.loteAtual;
	}

	/**
	 * @param loteAtual the loteAtual to set
	 */
	public void setLoteAtual(final Long loteAtual) {
		this.loteAtual = loteAtual;
	}

	/**
	 * @return the tipoArquivoRemessa
	 */
	public TipoArquivoCNABEnum getTipoArquivoRemessa() {
		return this.tipoArquivoRemessa;
	}

	/**
	 * @param tipoArquivoRemessa the tipoArquivoRemessa to set
	 */
	public void setTipoArquivoRemessa(final TipoArquivoCNABEnum tipoArquivoRemessa) {
		this.tipoArquivoRemessa = tipoArquivoRemessa;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hash depends only on id: an unsaved Conta hashes to 31, and the value changes once the
		// id is generated.
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.id == null ? 0 : this.id.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Conta other = (Conta) obj;
		// Two unsaved accounts, with both ids null, compare equal regardless of their other
		// fields.
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * Id 3 with descricao "Caixa" gives "3 - Caixa"; an unsaved account shows "null - Caixa".
	 */
	public String getCodigoDescricao() {
		return this.id + " - " + this.descricao;
	}
	/**
	 * Ignores this instance and queries with the conta argument and the company from
	 * EmpresaHelper.getEmpresaLogada(). An empty result is turned into null, so callers must check
	 * for null rather than for an empty list.
	 */
	public List<SaldoInicialConta> getSaldoInicial(final Conta conta) {
		final List<SaldoInicialConta> lis = new SaldoInicialContaService().findSaldoContaEmpresa(EmpresaHelper.getEmpresaLogada(), conta);

		if (!lis.isEmpty()) {
			return lis;
		}
		return null;
	}


	/**
	 * returna - codigoConta - digito
	 */
	public String getCodigoDigitoConta() {
		// codigoConta "1234" with digitoConta "5" gives "1234 - 5". A null digit drops the
		// separator, giving "1234", and a null code with digit "5" gives " - 5".
		return new StringBuilder().append(this.codigoConta != null ? this.codigoConta : "").append(this.digitoConta != null ? " - " + this.digitoConta : "").toString();
	}

	/**
	 * returna - codigoAgencia - digito
	 */
	public String getCodigoDigitoAgencia() {
		// Same rule as getCodigoDigitoConta applied to the agency: "0012" and "3" give "0012 - 3".
		return new StringBuilder().append(this.codigoAgencia != null ? this.codigoAgencia : "").append(this.digitoAgencia != null ? " - " + this.digitoAgencia : "").toString();
	}

	public String getStringBoleto() {
		// Id 7, descricao "Banco X", codigoConta "1234" and digitoConta "5" give "7 - Banco X -
		// CC: 1234 - DV: 5". With a null codigoConta the result is "7 - Banco X -  - DV: 5", and
		// with both null it ends in a trailing " - ".
		return this.id + " - " + this.descricao + " - " + (this.codigoConta != null ? "CC: " + this.codigoConta : "") + (this.digitoConta != null ? " - DV: " + this.digitoConta : "");
	}

	public boolean isContaCaixa() {
		return this.contaCaixa;
	}

	public void setContaCaixa(final boolean contaCaixa) {
		this.contaCaixa = contaCaixa;
	}

	/**
	 * @return the modalidadeCobranca
	 */
	public ModalidadeCobrancaEnum getModalidadeCobranca() {
		return this.modalidadeCobranca;
	}

	/**
	 * @param modalidadeCobranca the modalidadeCobranca to set
	 */
	public void setModalidadeCobranca(final ModalidadeCobrancaEnum modalidadeCobranca) {
		this.modalidadeCobranca = modalidadeCobranca;
	}

	public boolean isPix() {
		return this.pix;
	}

	public void setPix(final boolean pix) {
		this.pix = pix;
	}

}
