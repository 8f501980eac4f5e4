/*
 * Records a product's earlier description together with the start and end dates it was in use, all
 * taken from one HistoricoDescricaoProduto.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoDescricaoProduto;

import java.util.Date;

public class Registro0205 extends Registro {

	private HistoricoDescricaoProduto historico;
	
	public Registro0205(HistoricoDescricaoProduto historico) {
		this.historico = historico;
	}

	public String getDescricaoAnterior() {
		return historico.getDescricaoAnterior();
	}

	public Date getDataInicial() {
		return historico.getDataInicial();
	}

	public Date getDataFinal() {
		return historico.getDataFinal();
	}

	public String getCodAnteriorItem() {
		// Always empty, so only the description history is reported, never an earlier item code.
		return "";
	}

	@Override
	public String getLinha() {
		append(getRegistro());
		append(getDescricaoAnterior());
		// Both validity dates go through the inherited formatarDiaMesAno as stored.
		append(formatarDiaMesAno(getDataInicial()));
		append(formatarDiaMesAno(getDataFinal()));
		append(getCodAnteriorItem());
		
		return getLinhaResultado().toString();
	}
	
}
