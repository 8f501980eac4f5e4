/*
 * Builds block 0 of the SPED fiscal file from the company, the period and the party, unit,
 * product, operation-nature, invoice and CT-e data given to the constructor. adicionarRegistro
 * appends records in a fixed order: the 0000 header, then 0005, 0015 and 0100, one 0150 per party
 * followed by its 0175 history entries, the 0190 units, each 0200 product with its 0205
 * description history, the 0400 natures, and last the 0450 entries for invoices and CT-es.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0000;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0005;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0015;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0100;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0150;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0175;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0190;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0200;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0205;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0400;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.Registro0450;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.CampoHistorico;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoDescricaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Bloco0 extends Bloco {

	private Empresa empresa;
	private Date dataInicial;
	private Date dataFinal;
	private List<NotaFiscal> listaNota;
	private List<Cte> ctes;
	/**
	 * The constructor replaces these LinkedHashMap initialisers with the caller's maps, so the
	 * 0190 and 0400 records follow the iteration order of whatever maps are passed.
	 */
	private Map<String, String> medidasID = Maps.newLinkedHashMap();
	private Map<String, Long> naturezaOperacaoID = Maps.newLinkedHashMap();
	private List<Produto> produtos = Lists.newArrayList();
	private List<ClienteFornecedor> listaCliFor;

	private String finalidade;
	private String perfil;
	private String leiaute;

	public Bloco0(String finalidade, Empresa empresa, Date dataInicial,
			Date dataFinal, Map<String, String> medidasID,
			List<Produto> produtosEstoque, List<ClienteFornecedor> listaCliFor,
			String perfil, List<NotaFiscal> listaNota,
			Map<String, Long> naturezaOperacaoID, List<Cte> ctes,
			String leiaute) {
		this.finalidade = finalidade;
		this.empresa = empresa;
		this.dataInicial = dataInicial;
		this.dataFinal = dataFinal;
		this.medidasID = medidasID;
		this.produtos = produtosEstoque;
		this.listaCliFor = listaCliFor;
		this.perfil = perfil;
		this.listaNota = listaNota;
		this.naturezaOperacaoID = naturezaOperacaoID;
		this.ctes = ctes;
		this.leiaute = leiaute;
	}

	@Override
	public void adicionarRegistro() throws IOException {

		// Only the header is added with an explicit position of 0; every other record uses the
		// one-argument addRegistro.
		addRegistro(new Registro0000(empresa, finalidade, dataInicial,
				dataFinal, perfil, leiaute), 0);
		addRegistro(new Registro0005(empresa));
		addRegistro(new Registro0015(empresa));
		addRegistro(new Registro0100());

		// listaCliFor must not be null, because the for-each loop dereferences it directly.
		for (ClienteFornecedor clienteFornecedor : listaCliFor) {
			Registro0150 registro = new Registro0150(clienteFornecedor);
			addRegistro(registro);

			for (HistoricoClienteFornecedor h : clienteFornecedor
					.getHistoricos()) {
				// Both date bounds are exclusive, so a change dated exactly at dataInicial or at
				// dataFinal is skipped. With leiaute "015", changes to the IE field are left out;
				// with any other layout, every in-range change is emitted.
				if ((h.getDataAlteracao().after(dataInicial) && h
						.getDataAlteracao().before(dataFinal))
						&& (!leiaute.equals("015") || !h.getCampo().equals(
								CampoHistorico.IE)))
					addRegistro(new Registro0175(h));

			}
		}

		for (String unidade : medidasID.keySet()) {
			addRegistro(new Registro0190(unidade, medidasID.get(unidade)));
		}

		for (Produto produto : produtos) {
			// A product without a commercial unit gets neither a 0200 record nor any 0205 records.
			if (produto.getUnidadeComercial() != null) {
				// The unit is the sigla of the unit-of-measure object when one is set, otherwise
				// the raw commercial-unit string, uppercased in both cases (for example "kg"
				// becomes "KG").
				addRegistro(new Registro0200(produto,
						produto.getUnidadeMedidaComercial() == null ? produto
								.getUnidadeComercial().toUpperCase() : produto
								.getUnidadeMedidaComercial().getSigla()
								.toUpperCase()));

				for (HistoricoDescricaoProduto historico : produto
						.getListaHistoricoByPeriodo(dataInicial, dataFinal))
					addRegistro(new Registro0205(historico));
			}
		}

		// Each key is the nature text and its value is the Long id that goes into the 0400 record.
		for (String natureza : naturezaOperacaoID.keySet()) {
			addRegistro(new Registro0400(naturezaOperacaoID.get(natureza),
					natureza));
		}

		// listaNota may be null. The index c is kept so that each 0450 gets its 1-based position
		// in the list: the third note yields 3 even when earlier notes were skipped.
		if (listaNota != null) {
			System.out.println(new StringBuilder("notas ").append(listaNota)
					.toString());
			for (int c = 0; c < listaNota.size(); c++) {
				NotaFiscal n = listaNota.get(c);
				if ("100".equals(n.getCodigoRetorno())
						&& n.getDadosAdicionais() != null
						&& !n.getDadosAdicionais().isEmpty())
					addRegistro(new Registro0450(n, c + 1));
			}
		}

		// A null CT-e list simply ends the method, since the CT-e records are the last step.
		if (ctes == null)
			return;

		// CT-e numbering restarts from this list's own index, so a CT-e and an invoice can receive
		// the same 0450 number.
		for (int c = 0; c < ctes.size(); c++) {
			Cte cte = ctes.get(c);
			if (cte.getCodigoRetorno() != null
					&& cte.getCodigoRetorno().equals("100")
					&& cte.getInfoAdicionalFisco() != null
					&& !cte.getInfoAdicionalFisco().isEmpty())
				addRegistro(new Registro0450(cte, c + 1));
		}
	}
}
