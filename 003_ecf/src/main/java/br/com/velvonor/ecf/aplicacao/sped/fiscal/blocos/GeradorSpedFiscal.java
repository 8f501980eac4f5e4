/*
 * Builds a fiscal SPED text file for the logged-in company over a date range. The constructor
 * resets the static state shared through Bloco (line counter, record map and writer) and loads the
 * period's documents, leaving a list null when its module is absent. gerarBloco first runs
 * preencherListas to derive units, products, participants, operation natures and card payments,
 * then passes them to ten blocks that run in list order before Bloco writes everything out.
 * fecharArquivo closes the shared writer, so it comes after gerarBloco; a second generator built
 * in between would replace that writer.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.blocos;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.aplicacao.services.CupomFiscalService;
import br.com.velvonor.ecf.aplicacao.services.DocumentoFiscalService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.sped.abs.Bloco;
import br.com.velvonor.ecf.aplicacao.sped.abs.GeradorSped;
import br.com.velvonor.ecf.aplicacao.sped.compartilhado.bloco.Bloco9;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.registros.RegistroC170;
import br.com.velvonor.ecf.aplicacao.sped.helper.SpedHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.SelecaoDataArquivosVendasPeriodoDialog;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;

public class GeradorSpedFiscal implements GeradorSped {
	
	private Logger log = Logger.getLogger(this.getClass());
	
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Read once when the field is initialised, so the company is the one logged in when the
	 * generator is constructed.
	 */
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Maps an uppercase unit abbreviation to its uppercase description; the linked map keeps
	 * first-seen order, and the first description stored for an abbreviation is kept.
	 */
	private Map<String, String> medidasID = Maps.newLinkedHashMap();
	/**
	 * Maps an uppercase CFOP description to a sequential ID in first-seen order, e.g. "VENDA" gets
	 * 1, the next new description 2, and a repeated "VENDA" keeps 1.
	 */
	private Map<String, Long> naturezaOperacaoID = Maps.newLinkedHashMap();
	
	private List<NotaFiscal> notas = Lists.newArrayList();
	private List<ItemNotaFiscal> itensNotaFiscal = Lists.newArrayList();
	private List<NotaFiscalConsumidor> notaConsumidor = Lists.newArrayList();
	private List<NotaFiscalEntrada> notasEntrada = Lists.newArrayList();
	private List<ItemNotaFiscalEntrada> itensNotaEntrada = Lists.newArrayList();
	private List<DocumentoFiscal> documentosFiscais = Lists.newArrayList();
	private List<ItemDocumentoFiscal> itensDocumentoFiscal = Lists.newArrayList();
	private List<FormaPagamentoNF> formapgtoNF = Lists.newArrayList();
	private List<CupomFiscal> sats = Lists.newArrayList();
	private List<Produto> produtos = Lists.newArrayList();
	private List<ClienteFornecedor> listaCliFor = Lists.newArrayList();
	private List<String> erros = Lists.newArrayList();
	private List<Cte> ctes = Lists.newArrayList();
	private IProgressMonitor monitor;
	/**
	 * Passed unchanged to Bloco0, together with perfil below.
	 */
	private String finalidade = "0";
	private String perfil = "A";
	private List<FormaPagamentoNFC> formapgtoNFC = Lists.newArrayList();
	/**
	 * Scratch values overwritten for each item in preencherListas; they carry nothing between
	 * calls.
	 */
	private String natOp;
	private String unidade;
	private String unidadeDescricao;
	/**
	 * Stays "014" unless the constructor finds the start date on or after 01/01/2021; the value is
	 * handed to Bloco0.
	 */
	private String leiaute = "014";

	/**
	 * Abre o arquivo de destino e carrega os documentos do período selecionado.
	 * 
	 * @param dialog fornece as datas inicial e final do período
	 * @param destino é o caminho do arquivo a ser gerado
	 * @param monitor é o monitor de progresso da geração
	 * @throws IOException
	 */
	public GeradorSpedFiscal(SelecaoDataArquivosVendasPeriodoDialog dialog, String destino, IProgressMonitor monitor) throws IOException {
		// The static counter, record map and writer are reset before anything else, so output from
		// an earlier run does not leak into this file; FileWriter truncates an existing file at
		// this path.
		Bloco.contLinhaGeral = new Long(1);
		Bloco.registros = new LinkedHashMap<>();
		Bloco.write = new BufferedWriter(new FileWriter(destino));
		this.dataInicial = dialog.getDtInicial();
		this.dataFinal = dialog.getDtFinal();
		this.monitor = monitor;
		// With the module absent the field becomes null, and both preencherListas and the blocks
		// receive that null.
		this.notas = ModuloHelper.containsNotaFiscal() ? new NotaFiscalService().getNotasFiscaisPeriodo(this.dataInicial,	this.dataFinal) : null;
		this.notaConsumidor = ModuloHelper.containsNotaFiscalConsumidor() ? new NotaFiscalConsumidorService().getNotasFiscaisPeriodo(this.dataInicial, this.dataFinal) : null;
		// Entry notes and the generic fiscal documents are loaded without any module check.
		this.notasEntrada = new NotaFiscalEntradaService().getNotasFiscaisEntradaPeriodo(this.dataInicial, this.dataFinal);
		this.sats = ModuloHelper.containsCupomFiscalSAT() ? new CupomFiscalService().findCuponsFiscaisPeriodo(this.dataInicial, this.dataFinal) : null;
		this.ctes = ModuloHelper.containsConhecimentoTransporte() ? new CteService().getCtesPeriodo(this.dataInicial, this.dataFinal) : null;
		this.documentosFiscais = new DocumentoFiscalService().getDocumentosFiscaisPeriodo(this.dataInicial, this.dataFinal);
		try {
			// períodos a partir de 01/01/2021 usam o leiaute 016
			if(!dataInicial.before(DateHelper.parseToDate("01/01/2021"))) {
				this.leiaute = "016";
			}
		} catch (ParseException e) {
		}

	}
    
	@Override
	public void gerarBloco() throws IOException {
		// Must run first, because the maps and lists handed to the block constructors below are
		// filled here and the blocks get these same references.
		preencherListas();
		List<Bloco> listaBloco = Lists.newArrayList();
		// Resets the static record list shared by all blocks before any of them adds to it.
		Bloco.setListaRegistro(new ArrayList<>());
		
		// Blocks are generated in this exact order, with Bloco9 added last.
		listaBloco.add(new Bloco0(finalidade, empresa, dataInicial, dataFinal, medidasID, produtos, listaCliFor, perfil,notas, naturezaOperacaoID, ctes, leiaute));
		listaBloco.add(new BlocoB());
		listaBloco.add(new BlocoC(notas, notaConsumidor, notasEntrada,naturezaOperacaoID, sats, documentosFiscais));
		listaBloco.add(new BlocoD(ctes, documentosFiscais));
		listaBloco.add(new BlocoE(empresa, dataInicial, dataFinal));
		listaBloco.add(new BlocoG());
		listaBloco.add(new BlocoH(produtos,medidasID,dataInicial));
		listaBloco.add(new BlocoK());
		listaBloco.add(new Bloco1(formapgtoNF, formapgtoNFC));
		listaBloco.add(new Bloco9());

		// Set before the loop so every block's generation can report to the same monitor.
		Bloco.setMonitor(this.monitor);
		
		log.info("Gerando blocos...");
		for (Bloco bloco : listaBloco) {
			bloco.gerarBloco();
		}

		log.info("Gravando blocos...");
		// Writing happens only after every block has been generated; the file is still open
		// afterwards.
		Bloco.printAllBlocs();
	}

	private void preencherListas() {
		log.info("Carregando listas...");
		
		// Both counters start at 1; natOpID supplies the next nature ID and advances only when a
		// new description is stored.
		Long UnidadeID = new Long(1);
		Long natOpID = new Long(1);

		if (notas != null) {
			for (NotaFiscal nf : notas) {
				// Items, units and products are collected only from notes accepted by
				// RegistroC170.geraC170 and having return code "100".
				if (RegistroC170.geraC170(nf)) {
					if(nf.getCodigoRetorno().equals("100")) {
					for (ItemNotaFiscal item : nf.getItensNotaFiscal()) {
						itensNotaFiscal.add(item);

						// Only products that have a unit-of-measure object register a unit here.
						if (item.getProduto().getUnidadeMedidaComercial() != null) {
							unidade = item.getProduto().getUnidadeMedidaComercial() != null ? item.getProduto()	.getUnidadeMedidaComercial().getSigla().toUpperCase() : item.getProduto().getUnidadeComercial().toUpperCase();
							unidadeDescricao = item.getProduto().getUnidadeMedidaComercial() != null ? item.getProduto().getUnidadeMedidaComercial().getDescricao().toUpperCase() : item.getProduto().getUnidadeComercial().toUpperCase();
							if (!medidasID.containsKey(unidade)) {
								medidasID.put(unidade, unidadeDescricao);
								UnidadeID += 1;
							}
						}
					}
					for (ItemNotaFiscal item : nf.getItensNotaFiscal()) {
						// Duplicate detection relies on Produto equality, so one product bought on
						// several notes is listed once.
						if (!produtos.contains(item.getProduto())) {
							produtos.add(item.getProduto());
						}
					}
					if(nf.getCodigoRetorno().equals("100") || nf.getCodigoRetorno().equals("101") || nf.getCodigoRetorno().equals("110")|| nf.getCodigoRetorno().equals("102")) {
						for (ItemNotaFiscal item : nf.getItensNotaFiscal()) {
							if (item.getCfop() != null) {
								natOp = item.getCfop().getDescricao().toUpperCase();
								// Natures from these notes are recorded only when SpedHelper
								// judges the note to be an electronic one.
								if (SpedHelper.isNotaFiscalEletronica(nf)) {
									if (!naturezaOperacaoID.containsKey(natOp)) {
										naturezaOperacaoID.put(natOp, natOpID);
										natOpID += 1;
									}
								}
							}
						}
					}
				}
				}
				// Card payments are gathered from every note in the period, whatever its return
				// code or the geraC170 result.
				for (FormaPagamentoNF forma : nf.getFormasPagamento()) {
					if (forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
						formapgtoNF.add(forma);
					}
				}
				// The recipient becomes a participant only for return code "100", independently of
				// the geraC170 check above.
				if (!listaCliFor.contains(nf.getDestinatario()) && nf.getCodigoRetorno().equals("100") ) {
					listaCliFor.add(nf.getDestinatario());
				}
			}
		}
		if (notaConsumidor != null) {
			// Consumer notes contribute nothing but their credit and debit card payments.
			for (NotaFiscalConsumidor nfc : notaConsumidor) {
				for (FormaPagamentoNFC forma : nfc.getFormasPagamentos()) {
					if (forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)){
						formapgtoNFC.add(forma);
					}
				}
			}
		}
		if (notasEntrada != null) {
			for (NotaFiscalEntrada nfEntrada : notasEntrada) {
				// When the first item has no product, the whole note is skipped, its supplier
				// included; otherwise items without a product are skipped one by one below.
				if(nfEntrada.getItensNotaFiscalEntrada() != null && !nfEntrada.getItensNotaFiscalEntrada().isEmpty() && nfEntrada.getItensNotaFiscalEntrada().get(0).getProduto() == null) {
					continue;
				}
				
				for (ItemNotaFiscalEntrada item : nfEntrada.getItensNotaFiscalEntrada()) {
					
					if(item.getProduto() == null) {
						continue;
					}
					
					itensNotaEntrada.add(item);
					
					// Here the key prefers the plain unit string while the description prefers the
					// unit object, e.g. string "un" with object description "Unidade" gives "UN"
					// mapped to "UNIDADE".
					unidade = item.getProduto().getUnidadeComercial() != null ? item.getProduto().getUnidadeComercial().toUpperCase() : item.getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase();
					unidadeDescricao = item.getProduto().getUnidadeMedidaComercial() != null ? item.getProduto().getUnidadeMedidaComercial().getDescricao().toUpperCase() : item.getProduto().getUnidadeComercial().toUpperCase();
					
					if (!medidasID.containsKey(unidade)) {
						medidasID.put(unidade, unidadeDescricao);
						UnidadeID += 1;
					}
					if(item.getProduto() != null) {
						if (!produtos.contains(item.getProduto())) {
							produtos.add(item.getProduto());
						}
					}
				}
				if (nfEntrada.getFornecedor() != null) {
					// The supplier of the entry note is added as a participant when it is set.
					if (!listaCliFor.contains(nfEntrada.getFornecedor())) {
						listaCliFor.add(nfEntrada.getFornecedor());
					}
				}
			}
		}
		
		if(ctes != null) {
			for (Cte cte : ctes) {
				ClienteFornecedor destinatario = null;
				
				// A CT-e yields a participant only with return code "100"; the taker type picks
				// which party it is, and any type not listed falls back to the tomador itself.
				if(cte.getCodigoRetorno() != null && cte.getCodigoRetorno().equals("100")) {
					if(cte.getTipoTomador().equals(TipoTomadorCteEnum.DESTINATARIO)){
						destinatario = cte.getDestinatario();
					}
					else if(cte.getTipoTomador().equals(TipoTomadorCteEnum.EXPEDIDOR)){
						destinatario = cte.getExpeditor();
					}
					else if(cte.getTipoTomador().equals(TipoTomadorCteEnum.RECEBEDOR)){
						destinatario = cte.getRecebedor();
					}
					else if(cte.getTipoTomador().equals(TipoTomadorCteEnum.REMETENTE)){
						destinatario = cte.getRemetente();
					}
					else{
						destinatario = cte.getTomador();
					}
				}
	
				// Null is checked because a CT-e with another return code leaves destinatario
				// unset.
				if (destinatario!=null && !listaCliFor.contains(destinatario)) {
					listaCliFor.add(destinatario);
				}
			}
		}
		
		if(documentosFiscais != null){
			for (DocumentoFiscal doc : documentosFiscais) {
				
				// Only documents flagged as fiscal notes contribute items, units, products and
				// natures.
				if(doc.isNotaFiscal()){
					for (ItemDocumentoFiscal item : doc.getItensDocumento()) {
						itensDocumentoFiscal.add(item);
						
						if(item.getProduto() != null) {
							// The item's own unit of measure takes precedence over the product's
							// units.
							if(item.getUnidadeMedida() != null){
								unidade = item.getUnidadeMedida().getSigla().toUpperCase();
								unidadeDescricao = item.getUnidadeMedida().getDescricao().toUpperCase();
								if (!medidasID.containsKey(unidade)) {
									medidasID.put(unidade, unidadeDescricao);
									UnidadeID += 1;
								}
							}else {
								unidade = item.getProduto().getUnidadeComercial() != null ? item.getProduto().getUnidadeComercial().toUpperCase() : item.getProduto().getUnidadeMedidaComercial().getSigla().toUpperCase();
								unidadeDescricao = item.getProduto().getUnidadeMedidaComercial() != null ? item.getProduto().getUnidadeMedidaComercial().getDescricao().toUpperCase() : item.getProduto().getUnidadeComercial().toUpperCase();
								if (!medidasID.containsKey(unidade)) {
									medidasID.put(unidade, unidadeDescricao);
									UnidadeID += 1;
								}
							}

							
							if (!produtos.contains(item.getProduto())) {
								produtos.add(item.getProduto());
							}
						}
						
						// Unlike sales notes there is no electronic-note check here, and IDs
						// continue the same natOpID sequence, e.g. if notes produced IDs 1 and 2,
						// the first new description here gets 3.
						if (item.getCfop() != null) {
							natOp = item.getCfop().getDescricao().toUpperCase();
							if (!naturezaOperacaoID.containsKey(natOp)) {
								naturezaOperacaoID.put(natOp, natOpID);
								natOpID += 1;
							}
						}
					}
				}
			}
			
			// Suppliers are taken from every document, including those not flagged as fiscal
			// notes.
			for (DocumentoFiscal doc : documentosFiscais) {
				if(doc.getFornecedor() != null){
					ClienteFornecedor fornecedor = doc.getFornecedor();
					if (!listaCliFor.contains(fornecedor)) {
						listaCliFor.add(fornecedor);
					}
				}
			}
		}

	}

	@Override
	public void fecharArquivo() throws IOException {
		// Closing the BufferedWriter flushes whatever printAllBlocs buffered, so output is
		// complete only after this call.
		Bloco.write.close();
	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public List<String> getErros() {
		return erros;
	}

}
