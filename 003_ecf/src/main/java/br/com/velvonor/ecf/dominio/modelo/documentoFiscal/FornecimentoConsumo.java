/*
 * Stores a supply or consumption record as a JPA entity. It holds voltage group, connection type,
 * consumption class and subscriber type as enums, plus money values. Only the supplied/consumed
 * value is required for Bean Validation, and equality and hashing rest on the database id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.documentoFiscal;

import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.ClasseConsumoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.GrupoTensaoEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoAssinanteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.Enum.TipoLigacaoEnum;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

@Entity
public class FornecimentoConsumo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Saved as the constant's name, so reordering the enum leaves stored rows intact, while
	 * renaming a constant leaves rows holding the old name unable to map.
	 */
	@Enumerated(EnumType.STRING)
	private GrupoTensaoEnum grupoTensao;

	@Enumerated(EnumType.STRING)
	private TipoLigacaoEnum tipoLigacao;

	@Enumerated(EnumType.STRING)
	private ClasseConsumoEnum classeConsumo;

	/**
	 * Every money column here uses precision 12, scale 2, which allows up to 10 integer digits and
	 * 2 decimals, e.g. 9999999999.99.
	 */
	@Column(precision = 12, scale = 2)
	private BigDecimal valorCobradoTerceiros;

	/**
	 * Validation fails with the given message when this is null. The other values may stay null.
	 */
	@Column(precision = 12, scale = 2)
	@NotNull(message = "O valor de fornecimento/consumo deve ser preenchido.")
	private BigDecimal valorFornecidoConsumido;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorDespesasAcessorias;

	@Column(precision = 12, scale = 2)
	private BigDecimal valorServicoNaoTributadoIcms;

	/**
	 * Stored by constant name like the other enum columns here, so the same renaming rule applies.
	 */
	@Enumerated(EnumType.STRING)
	private TipoAssinanteEnum tipoAssinante;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public GrupoTensaoEnum getGrupoTensao() {
		return grupoTensao;
	}

	public void setGrupoTensao(GrupoTensaoEnum grupoTensao) {
		this.grupoTensao = grupoTensao;
	}

	public TipoLigacaoEnum getTipoLigacao() {
		return tipoLigacao;
	}

	public void setTipoLigacao(TipoLigacaoEnum tipoLigacao) {
		this.tipoLigacao = tipoLigacao;
	}

	public ClasseConsumoEnum getClasseConsumo() {
		return classeConsumo;
	}

	public void setClasseConsumo(ClasseConsumoEnum classeConsumo) {
		this.classeConsumo = classeConsumo;
	}

	public BigDecimal getValorCobradoTerceiros() {
		return valorCobradoTerceiros;
	}

	public void setValorCobradoTerceiros(BigDecimal valorCobradoTerceiros) {
		this.valorCobradoTerceiros = valorCobradoTerceiros;
	}

	public BigDecimal getValorFornecidoConsumido() {
		return valorFornecidoConsumido;
	}

	public void setValorFornecidoConsumido(BigDecimal valorFornecidoConsumido) {
		this.valorFornecidoConsumido = valorFornecidoConsumido;
	}

	public BigDecimal getValorDespesasAcessorias() {
		return valorDespesasAcessorias;
	}

	public void setValorDespesasAcessorias(BigDecimal valorDespesasAcessorias) {
		this.valorDespesasAcessorias = valorDespesasAcessorias;
	}

	public TipoAssinanteEnum getTipoAssinante() {
		return tipoAssinante;
	}

	public void setTipoAssinante(TipoAssinanteEnum tipoAssinante) {
		this.tipoAssinante = tipoAssinante;
	}

	public BigDecimal getValorServicoNaoTributadoIcms() {
		return valorServicoNaoTributadoIcms;
	}

	public void setValorServicoNaoTributadoIcms(
			BigDecimal valorServicoNaoTributadoIcms) {
		this.valorServicoNaoTributadoIcms = valorServicoNaoTributadoIcms;
	}

	/**
	 * The hash uses the id only, so a null id gives 31 and an id of 7 gives 38. The value shifts
	 * when the database assigns the id.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Equal only for the same class and the same id, so a subclass instance never equals this
	 * class. Two unsaved instances, both with null ids, compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FornecimentoConsumo other = (FornecimentoConsumo) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
