/*
 * Holds, per company, how the cash-closing reports are produced. It records which reports are
 * generated, the printer layout of the sales and vales summaries, the card summary and movement
 * report models, a left margin for the vales summary, and which payment forms the withdrawal and
 * supply report covers. A new row starts with the logged-in company, every report off, card
 * summary "R", sales summary on 80mm, vales summary on A4, movement report detailed and cash only.
 * The movement model is stored as one boolean but also exposed as an "R"/"D" string, and both
 * accessor pairs write that same field.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ParametroFechamentoCaixa implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Set from EmpresaHelper at every construction, so a new row belongs to the company logged in
	 * at that moment until setEmpresa replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The seven gerar flags are primitives, so each starts false and none can be null.
	 */
	private boolean gerarRelatorioDetalhamentoVendas;

	private boolean gerarRelatorioMovimentacaoCaixa;

	private boolean gerarRelatorioProdutosVendidos;

	private boolean gerarRelatorioResumoAgrupado;

	private boolean gerarRelatorioResumoVales;

	private boolean gerarRelatorioResumos;

	private boolean gerarRelatorioSuprimentoSangria;

	/**
	 * Left unset this margin stays null, unlike the primitive flags around it.
	 */
	private Integer margemLeftResumoVales;

	/** "R" resumido, the screen's first choice, or "D" detalhado. */
	private String modeloRelatorioResumoCartoes = "R";

	/** The screens' first choices: 80mm for the sales summary, A4 for the vales summary. */
	@Enumerated(EnumType.STRING)
	private TipoImpressoraEnum modeloRelatorioResumoVendas = TipoImpressoraEnum.IMPRESSAO_80MM;

	/**
	 * Stored by the constant's name, so renaming a TipoImpressoraEnum constant would no longer
	 * match rows already saved with the old name.
	 */
	@Enumerated(EnumType.STRING)
	private TipoImpressoraEnum modeloRelatorioResumovales = TipoImpressoraEnum.IMPRESSAO_A4;

	/**
	 * Starts false, so getModeloRelatorioMovimentacaoCaixa reports "D" for a new row.
	 */
	private boolean modeloResumidoMovimentacaoCaixa;

	/**
	 * Stored by name like the printer models; a new row covers cash only.
	 */
	@Enumerated(EnumType.STRING)
	private TipoMovimentacoesSangriaSuprimento tipoMovimentacoesRelatorioSangriaSuprimento = TipoMovimentacoesSangriaSuprimento.DINHEIRO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isGerarRelatorioDetalhamentoVendas() {
		return gerarRelatorioDetalhamentoVendas;
	}

	public void setGerarRelatorioDetalhamentoVendas(boolean gerarRelatorioDetalhamentoVendas) {
		this.gerarRelatorioDetalhamentoVendas = gerarRelatorioDetalhamentoVendas;
	}

	public boolean isGerarRelatorioMovimentacaoCaixa() {
		return gerarRelatorioMovimentacaoCaixa;
	}

	public void setGerarRelatorioMovimentacaoCaixa(boolean gerarRelatorioMovimentacaoCaixa) {
		this.gerarRelatorioMovimentacaoCaixa = gerarRelatorioMovimentacaoCaixa;
	}

	public boolean isGerarRelatorioProdutosVendidos() {
		return gerarRelatorioProdutosVendidos;
	}

	public void setGerarRelatorioProdutosVendidos(boolean gerarRelatorioProdutosVendidos) {
		this.gerarRelatorioProdutosVendidos = gerarRelatorioProdutosVendidos;
	}

	public boolean isGerarRelatorioResumoAgrupado() {
		return gerarRelatorioResumoAgrupado;
	}

	public void setGerarRelatorioResumoAgrupado(boolean gerarRelatorioResumoAgrupado) {
		this.gerarRelatorioResumoAgrupado = gerarRelatorioResumoAgrupado;
	}

	public boolean isGerarRelatorioResumoVales() {
		return gerarRelatorioResumoVales;
	}

	public void setGerarRelatorioResumoVales(boolean gerarRelatorioResumoVales) {
		this.gerarRelatorioResumoVales = gerarRelatorioResumoVales;
	}

	public boolean isGerarRelatorioResumos() {
		return gerarRelatorioResumos;
	}

	public void setGerarRelatorioResumos(boolean gerarRelatorioResumos) {
		this.gerarRelatorioResumos = gerarRelatorioResumos;
	}

	public boolean isGerarRelatorioSuprimentoSangria() {
		return gerarRelatorioSuprimentoSangria;
	}

	public void setGerarRelatorioSuprimentoSangria(boolean gerarRelatorioSuprimentoSangria) {
		this.gerarRelatorioSuprimentoSangria = gerarRelatorioSuprimentoSangria;
	}

	public Integer getMargemLeftResumoVales() {
		return margemLeftResumoVales;
	}

	public void setMargemLeftResumoVales(Integer margemLeftResumoVales) {
		this.margemLeftResumoVales = margemLeftResumoVales;
	}

	public String getModeloRelatorioResumoCartoes() {
		return modeloRelatorioResumoCartoes;
	}

	public void setModeloRelatorioResumoCartoes(String modeloRelatorioResumoCartoes) {
		this.modeloRelatorioResumoCartoes = modeloRelatorioResumoCartoes;
	}

	public TipoImpressoraEnum getModeloRelatorioResumoVendas() {
		return modeloRelatorioResumoVendas;
	}

	public void setModeloRelatorioResumoVendas(TipoImpressoraEnum modeloRelatorioResumoVendas) {
		this.modeloRelatorioResumoVendas = modeloRelatorioResumoVendas;
	}

	public TipoImpressoraEnum getModeloRelatorioResumovales() {
		return modeloRelatorioResumovales;
	}

	public void setModeloRelatorioResumovales(TipoImpressoraEnum modeloRelatorioResumovales) {
		this.modeloRelatorioResumovales = modeloRelatorioResumovales;
	}

	/**
	 * The screen's "R" resumido / "D" detalhado choice of the movement report, which the reports read as
	 * modeloResumidoMovimentacaoCaixa.
	 */
	public String getModeloRelatorioMovimentacaoCaixa() {
		// Derived from the boolean on each call, so no separate string is persisted; true gives
		// "R" and false gives "D".
		return modeloResumidoMovimentacaoCaixa ? "R" : "D";
	}

	public void setModeloRelatorioMovimentacaoCaixa(String modeloRelatorioMovimentacaoCaixa) {
		// Only the exact text "R" selects resumido. "D", "r", null or any other value stores
		// detalhado, e.g. passing "r" and reading back gives "D".
		this.modeloResumidoMovimentacaoCaixa = "R".equals(modeloRelatorioMovimentacaoCaixa);
	}

	public boolean isModeloResumidoMovimentacaoCaixa() {
		return modeloResumidoMovimentacaoCaixa;
	}

	public void setModeloResumidoMovimentacaoCaixa(boolean modeloResumidoMovimentacaoCaixa) {
		this.modeloResumidoMovimentacaoCaixa = modeloResumidoMovimentacaoCaixa;
	}

	public TipoMovimentacoesSangriaSuprimento getTipoMovimentacoesRelatorioSangriaSuprimento() {
		return tipoMovimentacoesRelatorioSangriaSuprimento;
	}

	public void setTipoMovimentacoesRelatorioSangriaSuprimento(TipoMovimentacoesSangriaSuprimento tipoMovimentacoesRelatorioSangriaSuprimento) {
		this.tipoMovimentacoesRelatorioSangriaSuprimento = tipoMovimentacoesRelatorioSangriaSuprimento;
	}

	/**
	 * Which payment forms the withdrawal and supply report lists; the list holds their names.
	 */
	public enum TipoMovimentacoesSangriaSuprimento {
		/**
		 * Each constant builds its list of names once, when the enum class is initialised, e.g.
		 * DINHEIRO holds just "DINHEIRO".
		 */
		DINHEIRO("Somente dinheiro", FormaPagamentoEnum.DINHEIRO),
		DINHEIRO_CHEQUE("Dinheiro e cheque", FormaPagamentoEnum.DINHEIRO, FormaPagamentoEnum.CHEQUE),
		/**
		 * values() is read when this nested enum initialises, so TODAS holds the names of every
		 * FormaPagamentoEnum constant in declaration order, fourteen from DINHEIRO to OUTROS, and
		 * picks up any constant added there.
		 */
		TODAS("Todas as formas de pagamento", FormaPagamentoEnum.values());

		private final String descricao;
		/**
		 * getLista hands out this same list rather than a copy, so callers must not modify it: a
		 * change would persist for every later caller of that constant.
		 */
		private final List<String> lista = Lists.newArrayList();

		private TipoMovimentacoesSangriaSuprimento(String descricao, FormaPagamentoEnum... formas) {
			this.descricao = descricao;
			for (FormaPagamentoEnum forma : Arrays.asList(formas)) {
				lista.add(forma.name());
			}
		}

		public String getDescricao() {
			return descricao;
		}

		public List<String> getLista() {
			return lista;
		}
	}
}
