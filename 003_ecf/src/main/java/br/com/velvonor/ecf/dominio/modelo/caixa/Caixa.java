/*
 * JPA entity for one cash-register session of a Usuario. A session opens with an amount and a
 * time, and closes with a valorFechamento plus amounts the operator informs per payment type. The
 * aberto flag marks a session still running. Identity rests on the database id, so screens that
 * reload the row can treat the copies as one.
 */
package br.com.velvonor.ecf.dominio.modelo.caixa;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Caixa implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Primitive, so a new Caixa is closed until setAberto(true).
	 */
	private boolean aberto;

	/**
	 * TIMESTAMP, so opening and closing keep the time of day, not only the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataAbertura;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataFechamento;

	/**
	 * From EmpresaHelper.getEmpresaLogada() whenever an instance is constructed; a loaded row gets
	 * its stored Empresa afterwards.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The operator of the session; many sessions can share one Usuario.
	 */
	@ManyToOne
	private Usuario usuario;

	/**
	 * valorAbertura and valorFechamento have no default and are null until set, unlike the
	 * informed amounts below.
	 */
	private BigDecimal valorAbertura;

	private BigDecimal valorFechamento;

	// what the closing leaves empty counts as zero (ShowMovimentacaoCaixaCommand adds cash and cheque, ParametroConferenciaCartoesDialog
	// the cards and vales); the cash, valorFechamentoInformado, is to be typed (AbrirFecharCaixaDialog)
	private BigDecimal valorFechamentoCartaoCreditoInformado = BigDecimal.ZERO;

	private BigDecimal valorFechamentoCartaoDebitoInformado = BigDecimal.ZERO;

	/**
	 * valorFechamentoCheque, like valorFechamentoInformado, starts null, so adding it without a
	 * null check throws.
	 */
	private BigDecimal valorFechamentoCheque;

	private BigDecimal valorFechamentoChequeInformado = BigDecimal.ZERO;

	private BigDecimal valorFechamentoInformado;

	private BigDecimal valorFechamentoValeAlimentacaoInformado = BigDecimal.ZERO;

	private BigDecimal valorFechamentoValeRefeicaoInformado = BigDecimal.ZERO;

	/**
	 * The cards total and the Pix amount also start at zero; nothing here keeps
	 * valorInformadoCartoes equal to the credit and debit fields.
	 */
	private BigDecimal valorInformadoCartoes = BigDecimal.ZERO;

	private BigDecimal valorInformadoPix = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAberto() {
		return aberto;
	}

	public void setAberto(boolean aberto) {
		this.aberto = aberto;
	}

	public Date getDataAbertura() {
		return dataAbertura;
	}

	public void setDataAbertura(Date dataAbertura) {
		this.dataAbertura = dataAbertura;
	}

	public Date getDataFechamento() {
		return dataFechamento;
	}

	public void setDataFechamento(Date dataFechamento) {
		this.dataFechamento = dataFechamento;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public BigDecimal getValorAbertura() {
		return valorAbertura;
	}

	public void setValorAbertura(BigDecimal valorAbertura) {
		this.valorAbertura = valorAbertura;
	}

	public BigDecimal getValorFechamento() {
		return valorFechamento;
	}

	public void setValorFechamento(BigDecimal valorFechamento) {
		this.valorFechamento = valorFechamento;
	}

	public BigDecimal getValorFechamentoCartaoCreditoInformado() {
		return valorFechamentoCartaoCreditoInformado;
	}

	public void setValorFechamentoCartaoCreditoInformado(BigDecimal valorFechamentoCartaoCreditoInformado) {
		this.valorFechamentoCartaoCreditoInformado = valorFechamentoCartaoCreditoInformado;
	}

	public BigDecimal getValorFechamentoCartaoDebitoInformado() {
		return valorFechamentoCartaoDebitoInformado;
	}

	public void setValorFechamentoCartaoDebitoInformado(BigDecimal valorFechamentoCartaoDebitoInformado) {
		this.valorFechamentoCartaoDebitoInformado = valorFechamentoCartaoDebitoInformado;
	}

	public BigDecimal getValorFechamentoCheque() {
		return valorFechamentoCheque;
	}

	public void setValorFechamentoCheque(BigDecimal valorFechamentoCheque) {
		this.valorFechamentoCheque = valorFechamentoCheque;
	}

	public BigDecimal getValorFechamentoChequeInformado() {
		return valorFechamentoChequeInformado;
	}

	public void setValorFechamentoChequeInformado(BigDecimal valorFechamentoChequeInformado) {
		this.valorFechamentoChequeInformado = valorFechamentoChequeInformado;
	}

	public BigDecimal getValorFechamentoInformado() {
		return valorFechamentoInformado;
	}

	public void setValorFechamentoInformado(BigDecimal valorFechamentoInformado) {
		this.valorFechamentoInformado = valorFechamentoInformado;
	}

	public BigDecimal getValorFechamentoValeAlimentacaoInformado() {
		return valorFechamentoValeAlimentacaoInformado;
	}

	public void setValorFechamentoValeAlimentacaoInformado(BigDecimal valorFechamentoValeAlimentacaoInformado) {
		this.valorFechamentoValeAlimentacaoInformado = valorFechamentoValeAlimentacaoInformado;
	}

	public BigDecimal getValorFechamentoValeRefeicaoInformado() {
		return valorFechamentoValeRefeicaoInformado;
	}

	public void setValorFechamentoValeRefeicaoInformado(BigDecimal valorFechamentoValeRefeicaoInformado) {
		this.valorFechamentoValeRefeicaoInformado = valorFechamentoValeRefeicaoInformado;
	}

	public BigDecimal getValorInformadoCartoes() {
		return valorInformadoCartoes;
	}

	public void setValorInformadoCartoes(BigDecimal valorInformadoCartoes) {
		this.valorInformadoCartoes = valorInformadoCartoes;
	}

	public BigDecimal getValorInformadoPix() {
		return valorInformadoPix;
	}

	public void setValorInformadoPix(BigDecimal valorInformadoPix) {
		this.valorInformadoPix = valorInformadoPix;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// 0 for an unsaved row; a saved row hashes as its id, e.g. id 7 gives 7 in every
		// EntityManager. The hash changes when the id is assigned, so an instance held in a hash
		// set while being saved is not found there afterwards.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// A reference to itself is equal even with a null id, the only way an unsaved Caixa equals
		// anything.
		if (this == obj) {
			return true;
		}
		// Exact class match, so an instance of a subclass never equals a Caixa.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two distinct unsaved instances are never equal, while two loaded copies of row 7 are.
		return id != null && id.equals(((Caixa) obj).id);
	}
}
