package br.com.velvonor.ecf.dominio.modelo.cfop;

import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class CFOP implements Serializable, ICfop {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigo;

	private String codigoDescricao;

	private String descricao;

	private String descricaoShort;

	private boolean remessaSemMovimentacaoFinanceira;

	private String tipoCfop;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigoDescricao() {
		return codigoDescricao;
	}

	public void setCodigoDescricao(String codigoDescricao) {
		this.codigoDescricao = codigoDescricao;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricaoShort() {
		return descricaoShort;
	}

	public void setDescricaoShort(String descricaoShort) {
		this.descricaoShort = descricaoShort;
	}

	public boolean isRemessaSemMovimentacaoFinanceira() {
		return remessaSemMovimentacaoFinanceira;
	}

	public void setRemessaSemMovimentacaoFinanceira(boolean remessaSemMovimentacaoFinanceira) {
		this.remessaSemMovimentacaoFinanceira = remessaSemMovimentacaoFinanceira;
	}

	public String getTipoCfop() {
		return tipoCfop;
	}

	public void setTipoCfop(String tipoCfop) {
		this.tipoCfop = tipoCfop;
	}
}
