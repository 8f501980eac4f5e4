/*
 * Holds the parsed contents of a return file: header values, the issuing company, an analysis
 * text, and BoletoRetorno entries split into a settled list and a rejected list. It has no logic
 * of its own; a reader fills it through the setters and the list getters.
 */
package br.com.velvonor.remessaRetorno.common;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

public class ArquivoRetorno {

	private Date dataGeracao;
	private String numeroSequencialArquivo;
	private String layoutArquivo;
	private Empresa emrpesa;

	private String analise;

	/**
	 * Both lists start as empty mutable ArrayLists, so entries can be added through the getter
	 * without a null check; the getter returns the live list, not a copy.
	 */
	private List<BoletoRetorno> movimentosLiquidados = Lists.newArrayList();
	private List<BoletoRetorno> movimentosRejeitados = Lists.newArrayList();

	public Date getDataGeracao() {
		return dataGeracao;
	}

	public void setDataGeracao(Date dataGeracao) {
		this.dataGeracao = dataGeracao;
	}

	public String getNumeroSequencialArquivo() {
		return numeroSequencialArquivo;
	}

	public void setNumeroSequencialArquivo(String numeroSequencialArquivo) {
		this.numeroSequencialArquivo = numeroSequencialArquivo;
	}

	public String getLayoutArquivo() {
		return layoutArquivo;
	}

	public void setLayoutArquivo(String layoutArquivo) {
		this.layoutArquivo = layoutArquivo;
	}

	public Empresa getEmrpesa() {
		return emrpesa;
	}

	public void setEmrpesa(Empresa emrpesa) {
		this.emrpesa = emrpesa;
	}

	public String getAnalise() {
		return analise;
	}

	public void setAnalise(String analise) {
		this.analise = analise;
	}

	public List<BoletoRetorno> getMovimentosLiquidados() {
		return movimentosLiquidados;
	}

	public void setMovimentosLiquidados(List<BoletoRetorno> movimentosLiquidados) {
		this.movimentosLiquidados = movimentosLiquidados;
	}

	public List<BoletoRetorno> getMovimentosRejeitados() {
		return movimentosRejeitados;
	}

	/**
	 * Replaces the list reference outright; passing null makes the getter return null.
	 */
	public void setMovimentosRejeitados(List<BoletoRetorno> movimentosRejeitados) {
		this.movimentosRejeitados = movimentosRejeitados;
	}

}
