/*
 * Holds one company's options for quotes: a validity period in days, a starting quote number, two
 * free texts, and switches for what a quote shows and how it is built. The company defaults to
 * EmpresaHelper.getEmpresaLogada() when an instance is constructed. Each accessor returns or
 * stores the value unchanged, and nothing here derives one option from another.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ParametroOrcamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * This is a boxed Integer that starts at 0 rather than null, so a new record reads 0 days.
	 * setDiasVencimentoOrcamento(null) still stores null, so readers that unbox it must handle
	 * that case.
	 */
	private Integer diasVencimentoOrcamento = 0;

	/**
	 * The initializer runs on every construction, tying a new record to the company in session.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The boolean switches are primitive and start false, so every display and behaviour option is
	 * off on a new record.
	 */
	private boolean mostrarInformacaoProduto;

	private boolean mostrarMargemLucroOrcamento;

	private String msg;

	private boolean notificarProdutoOrcadoAnteriormente;

	/**
	 * The starting number is a Long that is null until set, so a caller reading it must supply its
	 * own fallback.
	 */
	private Long numInicialOrcamento;

	private String observacao;

	private boolean ocultarRodapeComprovante;

	private boolean utilizarOrcamentoDetalhado;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getDiasVencimentoOrcamento() {
		return diasVencimentoOrcamento;
	}

	public void setDiasVencimentoOrcamento(Integer diasVencimentoOrcamento) {
		this.diasVencimentoOrcamento = diasVencimentoOrcamento;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isMostrarInformacaoProduto() {
		return mostrarInformacaoProduto;
	}

	public void setMostrarInformacaoProduto(boolean mostrarInformacaoProduto) {
		this.mostrarInformacaoProduto = mostrarInformacaoProduto;
	}

	public boolean isMostrarMargemLucroOrcamento() {
		return mostrarMargemLucroOrcamento;
	}

	public void setMostrarMargemLucroOrcamento(boolean mostrarMargemLucroOrcamento) {
		this.mostrarMargemLucroOrcamento = mostrarMargemLucroOrcamento;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isNotificarProdutoOrcadoAnteriormente() {
		return notificarProdutoOrcadoAnteriormente;
	}

	public void setNotificarProdutoOrcadoAnteriormente(boolean notificarProdutoOrcadoAnteriormente) {
		this.notificarProdutoOrcadoAnteriormente = notificarProdutoOrcadoAnteriormente;
	}

	public Long getNumInicialOrcamento() {
		return numInicialOrcamento;
	}

	public void setNumInicialOrcamento(Long numInicialOrcamento) {
		this.numInicialOrcamento = numInicialOrcamento;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public boolean isOcultarRodapeComprovante() {
		return ocultarRodapeComprovante;
	}

	public void setOcultarRodapeComprovante(boolean ocultarRodapeComprovante) {
		this.ocultarRodapeComprovante = ocultarRodapeComprovante;
	}

	public boolean isUtilizarOrcamentoDetalhado() {
		return utilizarOrcamentoDetalhado;
	}

	public void setUtilizarOrcamentoDetalhado(boolean utilizarOrcamentoDetalhado) {
		this.utilizarOrcamentoDetalhado = utilizarOrcamentoDetalhado;
	}
}
