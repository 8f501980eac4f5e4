/*
 * Records one entry in the change history of a ContaPagarReceber, either a whole-account event or
 * a change to a single field. Both public constructors stamp the current time and the user from
 * UsuarioHelper; the field constructor also snapshots the field's text through the campo enum. For
 * a field entry the caller later stores the new text with setConteudoAtual, which criarDescricao
 * needs before it can print both sides.
 */
package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class HistoricoContaPagarReceber implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Null for whole-account events; only the field constructor sets it.
	 */
	@Enumerated(EnumType.STRING)
	private CampoHistoricoContaPagarReceberEnum campo;

	@ManyToOne
	private ContaPagarReceber contaPagarReceber;

	private String conteudoAnterior;

	private String conteudoAtual;

	private String descricao;

	@Enumerated(EnumType.STRING)
	private TipoAlteracaoContaPagarReceberEnum tipoAlteracao;

	@ManyToOne
	private Usuario usuario;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CampoHistoricoContaPagarReceberEnum getCampo() {
		return campo;
	}

	public void setCampo(CampoHistoricoContaPagarReceberEnum campo) {
		this.campo = campo;
	}

	public ContaPagarReceber getContaPagarReceber() {
		return contaPagarReceber;
	}

	public void setContaPagarReceber(ContaPagarReceber contaPagarReceber) {
		this.contaPagarReceber = contaPagarReceber;
	}

	public String getConteudoAnterior() {
		return conteudoAnterior;
	}

	public void setConteudoAnterior(String conteudoAnterior) {
		this.conteudoAnterior = conteudoAnterior;
	}

	public String getConteudoAtual() {
		return conteudoAtual;
	}

	public void setConteudoAtual(String conteudoAtual) {
		this.conteudoAtual = conteudoAtual;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public TipoAlteracaoContaPagarReceberEnum getTipoAlteracao() {
		return tipoAlteracao;
	}

	public void setTipoAlteracao(TipoAlteracaoContaPagarReceberEnum tipoAlteracao) {
		this.tipoAlteracao = tipoAlteracao;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * No setter, so only the constructors or JPA on load fill it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "data_alteracao")
	private Date dataAlteracao;

	public Date getDataAlteracao() {
		return dataAlteracao;
	}

	/**
	 * Kept for JPA, which needs a no-argument constructor; it leaves every field null.
	 */
	protected HistoricoContaPagarReceber() {
	}

	/**
	 * An event in the account's life, such as its creation or cancellation.
	 */
	public HistoricoContaPagarReceber(ContaPagarReceber contaPagarReceber, TipoAlteracaoContaPagarReceberEnum tipoAlteracao) {
		this.contaPagarReceber = contaPagarReceber;
		this.tipoAlteracao = tipoAlteracao;
		// Copies the enum's text at creation, so later changes to that text don't alter stored
		// entries; a null tipoAlteracao throws here.
		this.descricao = tipoAlteracao.getDescricao();
		this.dataAlteracao = new Date();
		this.usuario = UsuarioHelper.getUsuarioLogado();
	}

	/**
	 * A change of one field of the account: the field's current text is kept as the previous
	 * content, to be compared with the account once it was edited.
	 */
	public HistoricoContaPagarReceber(ContaPagarReceber contaPagarReceber, CampoHistoricoContaPagarReceberEnum campo) {
		this(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.ALTERACAO);
		this.campo = campo;
		this.conteudoAnterior = campo.getObject(contaPagarReceber);
	}

	/**
	 * Whether the field still reads as it did when this entry was made.
	 */
	public boolean compareToContaPagarRecber(ContaPagarReceber conta) {
		// Needs campo set, so it suits only entries from the field constructor; calling it on an
		// event entry fails on the null campo.
		return campo.getObject(conta).equals(conteudoAnterior);
	}

	/**
	 * Needs campo and the new text set first: with campo text Valor, previous 10 and current 12 it
	 * returns "Valor alterado de '10' para '12'"; an unset conteudoAtual prints as null.
	 */
	public String criarDescricao() {
		return String.format("%s alterado de '%s' para '%s'", campo.getDescricao(), conteudoAnterior, conteudoAtual);
	}
}
