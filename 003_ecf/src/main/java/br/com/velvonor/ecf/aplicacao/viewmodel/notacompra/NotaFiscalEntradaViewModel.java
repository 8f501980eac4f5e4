/*
 * Turns a supplier's electronic invoice into a purchase note, posts it to stock, cash, bank and
 * payables, and can later undo all of it. The note being edited is the inherited
 * notaFiscalEntrada; import, save and delete all read and change it. setDadosBasicosNota copies
 * header, supplier, installments and items from the parsed NotaFiscal. salvarNotaEntrada then runs
 * a chain of dialogs that ends in stock movements, price and validity histories and a payable or
 * paid account. excluirNotaCompra reverses those records, and NotaDestinada status marks each
 * access key as lançada or não lançada. Two methods upload the imported XML in background jobs and
 * report back on the display thread.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel.notacompra;

import br.com.velvonor.ecf.api.EnviarXmlApiJob;
import br.com.velvonor.ecf.api.SiegApi;
import br.com.velvonor.ecf.aplicacao.commands.ImpressaoEtiquetaCommand;
import br.com.velvonor.ecf.aplicacao.commands.SuprimentoCaixaCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.nfe.EntradaSaidaEnum;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoVendaProdutoService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.KitProdutoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaDestinadaViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.estoque.OrigemMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.StatusNotaDestinadaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.AtualizacaoPrecoCustoNotaCompra;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.DuplicataNotaEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.FinalidadeNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.telas.dialogs.AtualizarPrecoCustoNotaCompraDialog;
import br.com.velvonor.ecf.telas.dialogs.PreferenciaFinanceiroDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalCompraEditorInput;
import br.com.velvonor.ecf.telas.jobs.ISchedulingRuleHelper;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.OrigemMercadoriaEnum;
import br.com.velvonor.importacao.web.model.nfe.common.Duplicata;
import br.com.velvonor.importacao.web.model.nfe.common.Entidade;
import br.com.velvonor.importacao.web.model.nfe.common.ItemNotaFiscal;
import br.com.velvonor.importacao.web.model.nfe.common.NotaFiscal;
import br.com.velvonor.importacao.web.model.nfe.common.SituacaoNota;
import br.com.velvonor.importacao.web.model.nfe.common.TipoOperacao;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Extends the service, so the note under edit, salvar(), remover(), find() and the inherited
 * produtosItens list are all shared with NotaFiscalEntradaService.
 */
public class NotaFiscalEntradaViewModel extends NotaFiscalEntradaService {

	/**
	 * Receives the save and delete failures and the outcome of the XML uploads.
	 */
	private Logger log = Logger.getLogger(NotaFiscalEntradaViewModel.class);

	/**
	 * These three are created fresh at the start of salvarNotaEntrada and excluirNotaCompra;
	 * gerarMovimentacao reads movimentacaoCaixa, so it must only run after one of those has set
	 * it.
	 */
	private ProdutoService serviceProduto;
	private MovimentacaoCaixaService movimentacaoCaixa;
	private MovimentoEstoqueService movimentoEstoqueService;

	/**
	 * Created on demand inside the delete and payment branches, not at construction.
	 */
	private MovimentacaoBancariaService serviceMovBancaria;
	private MovimentacaoBancariaService movBancariaService;
	private MovimentacaoCaixaService serviceMovCaixa;
	/**
	 * Filled by salvarNotaEntrada and handed to both the cost dialog and
	 * descontarValorDoItemDeBonificacao.
	 */
	private List<ItemNotaFiscalEntrada> itensEstoqueNaoGerado = Lists.newArrayList();
	private BigDecimal valoresProdutoBonificacao = BigDecimal.ZERO;
	private boolean isBonificacao = false;

	// ---------------------------------------------------------
	// Métodos de cadastro
	// ---------------------------------------------------------

	public void importarNotaFiscal(String chaveAcesso) {
		// A new importer is bound to this view model on each call, so no import state carries over
		// between access keys.
		ImportacaoNotaFiscal importacaoNotaFiscal = new ImportacaoNotaFiscal(
				this);
		importacaoNotaFiscal.importarNotaFiscal(chaveAcesso);
	}

	
	/**
	 * Same as importarNotaFiscal, with the importer's cadastroFacil flag switched on before it
	 * runs.
	 */
	public void importarNotaFiscalCadastroFacil(String chaveAcesso) {
		ImportacaoNotaFiscal importacaoNotaFiscal = new ImportacaoNotaFiscal(
				this);
		importacaoNotaFiscal.setCadastroFacil(true);
		importacaoNotaFiscal.importarNotaFiscal(chaveAcesso);		
	}

	/**
	 * Steps run in a set order: the supplier is saved and put on the note before setarItensNota,
	 * because the item loop looks up supplier-product links by notaFiscalEntrada.getFornecedor().
	 * Calling setarItensNota first would find no links.
	 */
	public void setDadosBasicosNota(NotaFiscal nf) {
		// The logged-in company is the note's cliente, since it is the recipient of the supplier's
		// note.
		notaFiscalEntrada.setCliente(EmpresaHelper.getEmpresaLogada()
				.getCliFor());
		notaFiscalEntrada.setEmpresa(EmpresaHelper.getEmpresaLogada());
		notaFiscalEntrada.setChaveAcesso(nf.getChaveAcesso());
		notaFiscalEntrada.setNaturezaOperacao(nf.getNaturezaOperacao());
		notaFiscalEntrada.setNumero(nf.getNumero());
		notaFiscalEntrada.setEspecie("NFE");
		notaFiscalEntrada.setSerie(nf.getSerie());
		notaFiscalEntrada.setDataEmissao(nf.getDataEmissao());
		notaFiscalEntrada.setValorTotalNF(nf.getValorTotalNF());
		// When the XML has no payment form the string "2" is stored; otherwise the enum's code is
		// turned into a string.
		notaFiscalEntrada.setFormaPagamento(nf.getFormaPagamento() == null
				? "2" : String.valueOf(nf.getFormaPagamento().getCodigo()));
		notaFiscalEntrada.setTipoOperacao(nf.getTipoOperacao().getCodigo());
		notaFiscalEntrada.setValorSeguro(nf.getTotais().getValorTotalSeguro());
		notaFiscalEntrada.setValorPis(nf.getTotais().getValorTotalPis());
		notaFiscalEntrada.setValorOutrasDespesas(nf.getTotais()
				.getValorTotalOutrasDespesas());
		notaFiscalEntrada.setValorIpi(nf.getTotais().getValorTotalIpi());
		notaFiscalEntrada.setValorIcms(nf.getTotais().getValorTotalIcms());
		notaFiscalEntrada.setValorIcmsST(nf.getTotais().getValorTotalIcmsST());
		notaFiscalEntrada.setValorFrete(nf.getTotais().getValorTotalFrete());
		notaFiscalEntrada.setValorDesconto(nf.getTotais()
				.getValorTotalDescontos());
		notaFiscalEntrada.setValorCofins(nf.getTotais().getValorTotalCofins());
		notaFiscalEntrada.setValorTotal(nf.getTotais().getValorTotalProdutos());
		notaFiscalEntrada.setBaseCalculoIcms(nf.getTotais()
				.getValorTotalBcIcms());
		notaFiscalEntrada.setBaseCalculoIcmsST(nf.getTotais()
				.getValorTotalBcIcmsST());
		notaFiscalEntrada.setModelo(nf.getModelo());
		// The note's nature is derived from the items' CFOPs by the inherited
		// buscarCfopByDescricao, not read from the header.
		notaFiscalEntrada.setNatureza(buscarCfopByDescricao(nf.getItens()));
		
		// importarCliFor may return an existing record or a new unsaved one; saving here covers
		// both.
		ClienteFornecedor clifor = importarCliFor(nf.getEmitente());
		getRepository().saveFornecedor(clifor);
		
		// Must come after the save so the note refers to the persisted supplier.
		notaFiscalEntrada.setFornecedor(clifor);
		setarDuplicatas(nf);
		// Rebuilds the whole item list, which also re-runs the supplier-product lookup and any
		// reactivation prompt.
		setarItensNota(nf);		
	}

	/**
	 * Finds the issuer by CPF/CNPJ across all companies and returns that record as is. Only when
	 * none exists is a new supplier built from the XML; it is returned unsaved, and the caller
	 * persists it.
	 */
	public static ClienteFornecedor importarCliFor(Entidade entidade) {
		// The lookup ignores the logged-in company, so a supplier registered by another company is
		// reused instead of duplicated.
		ClienteFornecedor fornecedor = new ClienteFornecedorService().getClienteFornecedorTodasEmpresas(entidade.getCpfCnpj());
		if(fornecedor != null){
			return fornecedor;
		}
		
		ClienteFornecedor cliFornecedor = new ClienteFornecedor();
		cliFornecedor.setAtivo(true);
		// A null or empty trade name falls back to the legal name, so nomeFantasia is always
		// filled from the XML.
		if (entidade.getNomeFantasia() != null
				&& !entidade.getNomeFantasia().isEmpty()) {
			cliFornecedor.setNomeFantasia(replaceSpecialChar(entidade
					.getNomeFantasia()));
		} else {
			cliFornecedor.setNomeFantasia(replaceSpecialChar(entidade
					.getRazaoSocial()));
		}
		cliFornecedor.setRazaoSocial(replaceSpecialChar(entidade
				.getRazaoSocial()));
		cliFornecedor.setInscricaoEstadual(entidade.getInscricaoEstadual());

		// Any non-empty state registration makes the supplier an ICMS contributor; null or empty
		// makes it ISENTO.
		if (cliFornecedor.getInscricaoEstadual() != null
				&& !cliFornecedor.getInscricaoEstadual().isEmpty()) {
			cliFornecedor.setContribuicaoIcms(ContribuicaoICMSEnum.CONTRIBUINTE);
		} else {
			cliFornecedor.setContribuicaoIcms(ContribuicaoICMSEnum.ISENTO);
		}
		// "F" when CpfValidator accepts the document as a CPF, otherwise "J"; tipoCadastro is then
		// fixed to "F" for every imported issuer.
		cliFornecedor.setTipoRegistro(CpfValidator.isCPF(entidade.getCpfCnpj()) ? "F" : "J");
		cliFornecedor.setTipoCadastro("F");
		cliFornecedor.setCpfCnpj(entidade.getCpfCnpj());
		cliFornecedor.setEmail(entidade.getEmail());
		cliFornecedor
				.setBairro(replaceSpecialChar(entidade.getEndereco().getBairro()));
		cliFornecedor.setCep(entidade.getEndereco().getCep());
		// The street line is split on commas: "Rua A, 123" gives endereco "Rua A" and numero "
		// 123", which onlyNumber reduces to digits. A line with no comma keeps numero empty, and
		// any text after a second comma is dropped.
		String logradouro = entidade.getEndereco().getLogradouro()
				.replace("&nbsp;&nbsp;", "");
		String numero = "";
		String[] ruaNumero = logradouro.split(",");

		logradouro = replaceSpecialChar(ruaNumero[0]);
		if (ruaNumero.length > 1) {
			numero = ruaNumero[1];
		}
				
		cliFornecedor.setEndereco(logradouro.trim());
		// A number containing "S/N" is stored as "0".
		if (numero.contains("S/N")) {
			cliFornecedor.setNumero("0");
		} else {
			cliFornecedor.setNumero(FormatterHelper.onlyNumber(numero));
		}
		cliFornecedor.setTelefone(entidade.getEndereco().getFoneFax());
		// Long.valueOf throws NumberFormatException when the municipality code is not numeric,
		// which aborts the import.
		Municipio municipio = new MunicipioService().getByCodigoIBGE(Long
				.valueOf(entidade.getEndereco().getCodMunicipio()));
		cliFornecedor.setMunicipio(municipio);
		
		return cliFornecedor;
	}
	
	/**
	 * Normalizes the text with FormatterHelper, then turns the entities "&amp;" into "&" and
	 * "&ccedil;" into "ç".
	 */
	public static String replaceSpecialChar(String dados){		
		return FormatterHelper
				.normalizarString(dados)
				.replace("&amp;", "&")
				.replaceAll("&ccedil;", "ç");
	}

	/**
	 * Always replaces the note's installment list, even with an empty one, so re-importing never
	 * keeps stale installments. Each installment starts unpaid.
	 */
	public void setarDuplicatas(NotaFiscal nf) {
		List<DuplicataNotaEntrada> duplicatasEntrada = Lists.newArrayList();
		
		if (!nf.getDuplicatas().isEmpty()) {
			for (Duplicata d : nf.getDuplicatas()) {
				DuplicataNotaEntrada duplicata = new DuplicataNotaEntrada();
				duplicata.setNotaFiscalEntrada(notaFiscalEntrada);
				duplicata.setDataVencimento(d.getDataVencimento());
				duplicata.setNumeroDuplicata(d.getNumero());
				duplicata.setValor(d.getValor());
				duplicata.setPago(false);
				duplicatasEntrada.add(duplicata);
			}
		}
		notaFiscalEntrada.setDuplicatas(duplicatasEntrada);
	}

		/**
		 * Rebuilds the note items from the XML. Each item is linked to a product through the
		 * supplier code the supplier has registered. If the product is inactive and the user
		 * declines to reactivate it, the link is deleted and the item is left unlinked. YES_ID is
		 * "yes".
		 */
		public void setarItensNota(NotaFiscal nf) {
		
		// Built fresh and set on the note at the end, so items from an earlier import are
		// discarded.
		List<ItemNotaFiscalEntrada> itensEntrada = Lists.newArrayList();

		if (!nf.getItens().isEmpty()) {

			for (ItemNotaFiscal i : nf.getItens()) {
				ItemNotaFiscalEntrada item = new ItemNotaFiscalEntrada();

				// A new service per item; the key is the note's supplier plus the supplier's own
				// item code.
				ProdutoFornecedor produtoFornecedor = new ProdutoFornecedorService()
						.getProdutoCodigoInternoFornecedor(
								notaFiscalEntrada.getFornecedor(),
								i.getCodigo());

				if (produtoFornecedor != null) {
					// Only inactive linked products trigger a question; active ones are linked
					// directly.
					if (!produtoFornecedor.getProduto().isAtivo()) {
						int reativar = MessageHelper
								.openQuestionWarnYesNo("O produto "
										+ produtoFornecedor.getProduto()
												.getDescricao()
										+ " está desativado.\nDeseja reativar o produto?");
						// Any answer other than yes, including closing the dialog, deletes the
						// link.
						if (reativar != IDialogConstants.YES_ID) {
							new ProdutoFornecedorService()
									.excluir(produtoFornecedor);
						} else {
							Produto p = produtoFornecedor.getProduto();
							// The product is refreshed before it is reactivated, so the save
							// writes the current database state with only ativo changed.
							EntityManagerHelper.refresh(p);
							p.setAtivo(true);
							new ProdutoService().saveOrUpdate(p);
							item.setProduto(produtoFornecedor.getProduto());
							addProdutoItem(produtoFornecedor.getProduto());
						}
					} else {
						item.setProduto(produtoFornecedor.getProduto());
						addProdutoItem(produtoFornecedor.getProduto());
					}
				}

				item.setDescricaoProduto(i.getDescricao());
				item.setPosicaoItem(i.getPosicaoItem());
				item.setNotaFiscalEntrada(notaFiscalEntrada);
				item.setQuantidade(i.getQuantidadeComercial());
				item.setQuantidadeTributada(i.getQuantidadeTributado());
				item.setCodigoInterno(i.getCodigo());
	
				// Finalidade is null at import time, so a 5929 item becomes 1556; the other codes
				// follow the first-digit rule in getCFOPEntradaByCFOPSaida.
				item.setCfop(getCFOPEntradaByCFOPSaida(i.getCfop(), null));
				item.setNcm(i.getNcm());
				item.setValorDesconto(i.getValorDesconto());
				item.setValorUnitario(i.getValorUnitarioComercial());
				item.setValorUnitarioTributado(i.getValorUnitarioTributado());
				// The item total is net of discount: an item value of 100.00 with a 10.00 discount
				// gives 90.00.
				item.setValorTotal(i.getValorItem().subtract(i.getValorDesconto()));
				// EAN values containing "GTIN" are not copied, so the item's EAN field stays
				// unset; both checks throw if the XML gives no EAN string at all.
				if(!i.getEanComercial().contains("GTIN")){
					item.setEanComercial(i.getEanComercial());					
				}
				if(!i.getEanTributado().contains("GTIN")){
					item.setEanTributado(i.getEanTributado());					
				}
				
				item.setUnidadeComercial(i.getUnidadeComercial());
				item.setUnidadeTributado(i.getUnidadeTributada());

				// PIS and COFINS share one CST field: the PIS code is used when present, otherwise
				// the COFINS code, looked up under type "PIS".
				item.setCstPisCofins(new CSTService().findByCodigo(
						i.getCstPis() != null ? i.getCstPis()
								: i.getCstCofins(), "PIS"));
				item.setOrigemMercadoria(i.getOrigemMercadoria());

				// ICMS and IPI CSTs are looked up by code under their own tax type; the values,
				// bases and rates are copied from the XML.
				item.setCstIcms(new CSTService().findByCodigo(i.getCstIcms(),
						"ICMS"));
				item.setValorBCIcms(i.getValorBCIcms());
				item.setAliquotaIcms(i.getAliquotaIcms());
				item.setValorIcms(i.getValorIcms());
				item.setValorBCIcmsSt(i.getValorBCIcmsSt());
				item.setAliquotaIcmsSt(i.getAliquotaIcmsSt());
				item.setValorIcmsSt(i.getValorIcmsSt());

				item.setCstIpi(new CSTService().findByCodigo(i.getCstIpi(),
						"IPI"));
				item.setValorBCIpi(i.getValorBCIpi());
				item.setAliquotaIpi(i.getAliquotaIpi());
				item.setValorIpi(i.getValorIpi());

				item.setValorFrete(i.getValorFrete());
				item.setValorOutrasDespesas(i.getValorOutrasDespesas());
				itensEntrada.add(item);
			}
		}
		notaFiscalEntrada.setItensNotaFiscalEntrada(itensEntrada);
	}

	/**
	 * Appends each linked product to the inherited produtosItens list, which it does not clear
	 * first, and returns that same list; items without a product are skipped.
	 */
	public List<Produto> produtosNotaEntrada(NotaFiscalEntrada notaEntrada) {
		for (ItemNotaFiscalEntrada item : notaEntrada
				.getItensNotaFiscalEntrada()) {
			if (item.getProduto() != null) {
				produtosItens.add(item.getProduto());
			}
		}
		return produtosItens;
	}

	/**
	 * Writes the purchase-price history for one item from the cost dialog. The value is the
	 * dialog's cost, not the XML unit price, and the date is the note's issue date.
	 */
	public void geraHistoricoPrecoCompraProduto(
			AtualizacaoPrecoCustoNotaCompra item) {
		HistoricoPrecoCompraProdutoService service = new HistoricoPrecoCompraProdutoService();
		// Reference is the access key followed by the item position, e.g. key K and position 4
		// give "K4". A history with that reference is updated instead of a new one being created.
		HistoricoPrecoCompraProduto historico = service.findHistoricoByReferencia(item
				.getItemNotaCompra().getNotaFiscalEntrada()
				.getChaveAcesso()
				.concat(item.getItemNotaCompra().getPosicaoItem()
						.toString()));
		
		// With no history for that reference, a new one is created and filled below.
		if(historico == null){
			historico = new HistoricoPrecoCompraProduto();
		}
		
		historico.setData(getNotaFiscalEntrada().getDataEmissao());
		historico.setEmpresa(EmpresaHelper.getEmpresaLogada());
		historico.setFornecedor(getNotaFiscalEntrada().getFornecedor());
		historico.setNotaEntrada(getNotaFiscalEntrada());
		historico.setProduto(item.getItemNotaCompra().getProduto());
		historico.setQuantidade(item.getQuantidade());
		// The service is created again for the save; the lookup instance above is not reused.
		historico.setValorUnitario(item.getCusto());
		
		new HistoricoPrecoCompraProdutoService().salvar(historico);
	}

	/**
	 * Builds a new, unsaved product from a note item, including its first purchase-price history.
	 * Nothing is persisted here.
	 */
	public Produto duplicarProduto(ItemNotaFiscalEntrada item) {
		Produto produto = new Produto();

		produto.setCodigoInterno(item.getCodigoInterno());
		produto.setDescricao(item.getDescricaoProduto());
		produto.setEanComercial(item.getEanComercial());
		produto.setUnidadeComercial(item.getUnidadeComercial());
		// A new product starts with zero in quantidadeMinima, the field that stock posting and
		// deletion adjust.
		produto.setQuantidadeMinima(BigDecimal.ZERO);
		setarDadosAnvisaDoItemNotaEntradaParaOProduto(item, produto);
		produto.setValorCompra(item.getValorUnitario());
		produto.setUsarCstsNcms(true);

		// The first current NCM with that number is used; when none is found, the item's NCM is
		// passed through preencherZeroEsquerda with length 8.
		List<NCM> ncmList = new NCMService().findAllVigenteByNumero(item.getNcm());
		if (ncmList != null && !ncmList.isEmpty()) {
			NCM ncm = ncmList.get(0);
			produto.setNcm(ncm != null ? ncm.getNumero() : "");
		} else {
			produto.setNcm(FormatterHelper.preencherZeroEsquerda(item.getNcm(), 8));
		}

		// Only the first character of the origin goes to OrigemMercadoriaEnum.getOrigem; an
		// unknown code leaves the product's origin untouched, and an empty string throws.
		if (item.getOrigemMercadoria() != null) {
			OrigemMercadoriaEnum origem = OrigemMercadoriaEnum
					.getOrigem(item.getOrigemMercadoria()
							.substring(0, 1));
			if (origem != null) {
				produto.setOrigemMercadoria(origem);
			}
		}

		// The history's date has its time cleared and uses the same access-key-plus-position
		// reference as geraHistoricoPrecoCompraProduto.
		HistoricoPrecoCompraProduto historico = new HistoricoPrecoCompraProduto();
		historico.setProduto(produto);
		historico.setData(DateHelper.zerarHoras(item.getNotaFiscalEntrada()
				.getDataEmissao()));
		historico.setEmpresa(EmpresaHelper.getEmpresaLogada());
		historico.setValorUnitario(produto.getValorCompra());
		// With a note lacking an access key or an item lacking a position, this line throws.
		historico.setReferencia(item.getNotaFiscalEntrada().getChaveAcesso()
				.concat(item.getPosicaoItem().toString()));
		produto.getHistoricoCompra().add(historico);

		return produto;
	}

	/**
	 * Copies each non-null medicine field from the item. The product is marked as a medicine only
	 * if at least one was copied; otherwise the flag is left as it was.
	 */
	private void setarDadosAnvisaDoItemNotaEntradaParaOProduto(
			ItemNotaFiscalEntrada itemNotaFiscalEntrada, Produto produto) {
		boolean liberarAbaMedicacao = false;

		if (itemNotaFiscalEntrada.getCodigoProdutoAnvisa() != null) {
			produto.setCodigoProdutoAnvisa(itemNotaFiscalEntrada
					.getCodigoProdutoAnvisa());
			liberarAbaMedicacao = true;
		}

		if (itemNotaFiscalEntrada.getPrecoMaximoConsumidor() != null) {
			produto.setPrecoMaximoConsumidor(itemNotaFiscalEntrada
					.getPrecoMaximoConsumidor());
			liberarAbaMedicacao = true;
		}

		if (itemNotaFiscalEntrada.getMotivoInsencaoAnvisa() != null) {
			produto.setMotivoInsencaoAnvisa(itemNotaFiscalEntrada
					.getMotivoInsencaoAnvisa());
			liberarAbaMedicacao = true;
		}

		if (itemNotaFiscalEntrada.getNumeroLote() != null) {
			produto.setNumeroLote(itemNotaFiscalEntrada.getNumeroLote());
			liberarAbaMedicacao = true;
		}

		if (itemNotaFiscalEntrada.getQuantidadeLote() != null) {
			produto.setQuantidadeLote(itemNotaFiscalEntrada.getQuantidadeLote());
			liberarAbaMedicacao = true;
		}

		if (itemNotaFiscalEntrada.getCodigoAgregacao() != null) {
			produto.setCodigoAgregacao(itemNotaFiscalEntrada
					.getCodigoAgregacao());
			liberarAbaMedicacao = true;
		}

		if (itemNotaFiscalEntrada.getDataFabricacaoProdutoMedicamento() != null) {
			produto.setDataFabricacaoProdutoMedicamento(itemNotaFiscalEntrada
							.getDataFabricacaoProdutoMedicamento());
			liberarAbaMedicacao = true;
		}

		if (itemNotaFiscalEntrada.getDataValidadeProdutoMedicamento() != null) {
			produto.setDataValidadeProdutoMedicamento(itemNotaFiscalEntrada
							.getDataValidadeProdutoMedicamento());
			liberarAbaMedicacao = true;
		}

		if (liberarAbaMedicacao) {
			produto.setProdutoMedicamento(true);
		}
	}

	// ---------------------------------------------------------
	// Métodos para salvar nota Fiscal
	// ---------------------------------------------------------

	/**
	 * Método jobs de salvar a nota de compra
	 */
	public IStatus salvarNotaEntrada() {
		// Services are re-created per save so cash balances and product reads start from a new
		// service.
		serviceProduto = new ProdutoService();
		movimentacaoCaixa = new MovimentacaoCaixaService();
		movimentoEstoqueService = new MovimentoEstoqueService();

		try {
			// validar throws ValidationException, which the first catch shows as a dialog and
			// turns into CANCEL_STATUS.
			validar(this.getNotaFiscalEntrada());

			/***
			 * Validar e realizar caso necessário abertura de caixa
			 */
			if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. É necessário abrí-lo para lançar a Nota de Compra.")) {
				return Status.CANCEL_STATUS;
			}

			// One description is reused for the cash entry and every stock movement of this save.
			String motivo = "Lançamento de Nota Fiscal de Compra Nº"
					+ getNotaFiscalEntrada().getNumero()
					+ ": Entrada de mercadoria, Finalidade: "
					+ getNotaFiscalEntrada().getFinalidade().getDescricao();
			
			// Tri-state: null cancels the save, true means the note was already saved with pending
			// links, false means go on.
			Boolean isSalvarConcluir = vericaItensPendentes();
			if (isSalvarConcluir == null) {
				return Status.CANCEL_STATUS;
			}

			// itensEstoqueNaoGerado is an instance list that is rebuilt on each call. The contains
			// check keeps an item from being added twice. Items without a product, or whose stock
			// has already been generated, are left out, so stock is never posted twice.
			itensEstoqueNaoGerado.clear();
			for (ItemNotaFiscalEntrada item : getNotaFiscalEntrada().getItensNotaFiscalEntrada()) {
				if (item.getProduto() != null && !item.getEstoqueGerado() && !itensEstoqueNaoGerado.contains(item)) {
					itensEstoqueNaoGerado.add(item);
				}
			}
			
			// With no item left to post, the whole posting block is skipped and only the saves and
			// status update below run.
			if (!itensEstoqueNaoGerado.isEmpty()) {
				AtualizarPrecoCustoNotaCompraDialog dialog = new AtualizarPrecoCustoNotaCompraDialog(itensEstoqueNaoGerado);				
				
				// Cancelling the dialog stops before anything is persisted by this method.
				if (dialog.open() != Window.OK) {
					return Status.CANCEL_STATUS;
				}
				// The dialog's freight and expense value is added on top of any earlier extra, so
				// each save with postable items increases it.
				getNotaFiscalEntrada().setValorOutrasDespesasAdicional(getNotaFiscalEntrada().getValorOutrasDespesasAdicional().add(dialog.getFreteDespesa()));
				
				// Must run before the next salvar(), so the reduced note total is what is stored
				// and later charged to cash or accounts.
				descontarValorDoItemDeBonificacao(itensEstoqueNaoGerado);												
				// Saves before the money steps; a cancel further down still leaves this save in
				// place.
				salvar();
				
				// Selected items feed the validity and sale-price loops; all items from getItens()
				// feed the stock loop further down.
				List<AtualizacaoPrecoCustoNotaCompra> itens = dialog.getItensSelecionados();				
								
				/**
				 * Gera o lancamento da nota na base de vendas
				 */
				if (!isNotaEntradaRemessa()
						&& !getNotaFiscalEntrada().isMovCaixaGerada()
						&& MessageHelper
								.openQuestionYesNo("Deseja lançar no caixa o valor total da nota?") == IDialogConstants.YES_ID) {
					/***
					 * Verificando se o caixa possui dinheiro para realizar o lançamento.
					 */
					if (movimentacaoCaixa.getTotalEmCaixaFormas().compareTo(getNotaFiscalEntrada().getValorTotalNF()) < 0) {
						// Insufficient balance, measured with getTotalEmCaixaFormas, offers a cash
						// supply. Any result other than 1000 cancels; 1000 runs the supply command
						// and checks the balance again.
						int opcao = MessageHelper
								.openQuestionCustom(
										"Não foi possivel lançar a nota de compra, pois o caixa não possui dinheiro\n suficiente para pagá-la.",
										"Suprimento",
										ImageEnum.ICONE_DINHEIRO_PEQUENO
												.getImage(),
										"Cancelar",
										ImageEnum.ICONE_CANCELAR.getImage());
						// Reaching this cancel means the stock and prices below are not posted,
						// though the note was already saved.
						if (opcao != 1000) {
							return Status.CANCEL_STATUS;
						}
						new SuprimentoCaixaCommand().execute(null);
						
						// Still short after the supply, the save is cancelled.
						if (movimentacaoCaixa.getTotalEmCaixaFormas().compareTo(getNotaFiscalEntrada().getValorTotalNF()) < 0) {
							return Status.CANCEL_STATUS;
						}
					}
					// Sets movCaixaGerada so a later save of the same note does not ask about the
					// cash entry again.
					movimentacaoCaixa.gerarMovimentacaoEntradaNotaCompra(
							motivo, "C", getNotaFiscalEntrada().getValorTotalNF(),
							getNotaFiscalEntrada());
					getNotaFiscalEntrada().setMovCaixaGerada(true);
				}

				// Installments are either provisioned as payables or, if refused, paid at once
				// through baixarNota; a note without installments always goes to baixarNota.
				if (!getNotaFiscalEntrada().getDuplicatas().isEmpty()) {
					if (MessageHelper
							.openQuestionYesNo("Deseja provisionar as duplicatas?") == IDialogConstants.YES_ID) {
						provisionarDuplicata();
					} else {
						if (!baixarNota()) {
							return Status.CANCEL_STATUS;
						}
					}
				} else {
					if (!baixarNota()) {
						return Status.CANCEL_STATUS;
					}
				}

				/**
				 * Adiciona histórico de validade do produto
				 */
				for (AtualizacaoPrecoCustoNotaCompra item : itens) {
					// A validity record needs both a batch and an expiry date; items missing
					// either are skipped.
					if (item.getDataValidadeLoteProduto() != null
							&& item.getLoteProduto() != null) {
						ControleValidadeProduto validade = new ControleValidadeProduto();
						validade.setEmpresa(EmpresaHelper.getEmpresaLogada());
						validade.setFornecedor(getNotaFiscalEntrada()
								.getFornecedor());
						validade.setProduto(item.getItemNotaCompra()
								.getProduto());
						validade.setNotaFiscalEntrada(getNotaFiscalEntrada());
						validade.setLote(item.getLoteProduto());
						validade.setDataValidade(item
								.getDataValidadeLoteProduto());
						validade.setDataCompra(getNotaFiscalEntrada()
								.getDataEmissao());
						validade.setValorUnitario(item.getValorUnitario());
						validade.setQuantidadeComprada(item.getQuantidade());
						new ControleValidadeProdutoService().salvar(validade);
					}
				}

				/**
				 * Atribui o preço de venda do produto
				 */
				for (AtualizacaoPrecoCustoNotaCompra item : itens) {
					// Each selected item gets a sale-price history dated now and tied to this
					// note, so deletion can remove it.
					HistoricoPrecoVendaProduto historico = new HistoricoPrecoVendaProduto();
					historico.setData(new Date());
					historico.setEmpresa(EmpresaHelper.getEmpresaLogada());
					historico.setProduto(item.getItemNotaCompra().getProduto());
					historico.setValorUnitario(item.getValorVenda());
					historico.setNotaFiscalEntrada(getNotaFiscalEntrada());
					new HistoricoPrecoVendaProdutoService().salvar(historico);

					// The product is reloaded by id before the new sale price is set, so the save
					// writes current data.
					Produto p = serviceProduto.find(item.getItemNotaCompra().getProduto().getId());
					p.setValorUnitarioComercial(item.getValorVenda());

					// The minimum price is recomputed from the new sale price and the maximum
					// discount only when both exist.
					if (p.getValorUnitarioComercial() != null
							&& p.getDescontoMaximo() != null) {
						BigDecimal minVal = MoneyHelper.calcularValorMinimo(p.getValorUnitarioComercial(),
								p.getDescontoMaximo());
						p.setValorMinimo(minVal);
					}

					serviceProduto.setProduto(p);
					serviceProduto.saveOrUpdate();

					/*** Atualizar valor dos kits que estão inseridos */
					KitProdutoViewModel viewModelKitProduto = new KitProdutoViewModel();
					// Kits holding this product are repriced only if any exist and the user
					// confirms; a refusal leaves the kits at their old values.
					List<KitProduto> kits = viewModelKitProduto.findAllByProduto(p);
					if (!kits.isEmpty() && MessageHelper.openQuestionWarnYesNo(String.format(
							"O produto [%s] está inserido em um ou mais kits."
									+ "%nAo alterar o valor de venda o valor do kit também sofrerá alterações."
									+ "%nDeseja prosseguir?", p.getCodigoInterno())) == IDialogConstants.YES_ID) {
						viewModelKitProduto.atualizarValorkits(kits, p);
					}
				}

				/**
				 * Atualiza o estoque
				 */
				itens = dialog.getItens();
				// Every item from the dialog, selected or not, gets a stock entry and is marked as
				// posted; quantidadeMovimentada keeps the posted quantity that deletion later
				// reverses.
				for (AtualizacaoPrecoCustoNotaCompra item : itens) {
					movimentoEstoqueService.gerarMovimentacaoEstoque(getNotaFiscalEntrada()
									.getFornecedor(),
							item.getItemNotaCompra().getProduto(),
							item.getQuantidade(), new Date(), motivo, "E",
							OrigemMovimentoEnum.NOTA_ENTRADA);
					item.getItemNotaCompra().setEstoqueGerado(true);
					item.getItemNotaCompra().setQuantidadeMovimentada(
							item.getQuantidade());

					// The last purchase price is read before this note's history is written, so
					// the comparison below is against the previous note.
					HistoricoPrecoCompraProduto hist = new HistoricoPrecoCompraProdutoService()
							.findUltimoPrecoProduto(item.getItemNotaCompra()
									.getProduto());

					Produto p = serviceProduto.findById(item.getItemNotaCompra()
							.getProduto().getId());

					// Zero-value purchase histories dated today are removed before the new one is
					// added.
					removerHistoricoCompraDataAtualComValorZerado(p);

					/**
					 * Adiciona o novo preço de compra do produto
					 */
					geraHistoricoPrecoCompraProduto(item);

					// The cost is replaced only when the last price was zero or this note is not
					// older than it. With a last history on day 10, a note issued on day 8 keeps
					// the cost, one issued on day 12 updates it.
					if (hist != null) {
						if ((hist.getValorUnitario().compareTo(BigDecimal.ZERO) == 0)
								|| getNotaFiscalEntrada().getDataEmissao()
										.compareTo(hist.getData()) >= 0) {
							p.setValorCompra(item.getCusto());
						}
					} else {
						p.setValorCompra(item.getCusto());
					}
					
					/**
					 * Atualiza o percentual de lucro
					 */
					BigDecimal percentual = BigDecimal.ZERO;

					// With no cost, or a cost of zero, the margin is stored as zero, which keeps
					// calcularPercentualLucro from seeing a zero cost.
					if (p.getValorCompra() != null && p.getValorCompra().compareTo(BigDecimal.ZERO) > 0) {
						percentual = MoneyHelper.calcularPercentualLucro(p.getValorCompra(),
								p.getValorUnitarioComercial());
					}
					p.setPercentualLucro(percentual);
					
					/**
					 * Atualiza o valor sugerido dos itens selecionados
					 */
					if (dialog.getItensSelecionados().contains(item)) {
						// The suggested price is written only for items the user selected in the
						// dialog.
						p.setValorSugerido(item.getValorSugerido());
					}

					serviceProduto.setProduto(p);
					serviceProduto.saveOrUpdate();
				}
			}
			// Persists the stock flags, quantities and note total changed above; it also runs when
			// there was nothing to post.
			salvar();

			// Read after the save so accounts created by provisioning or baixarNota are included.
			List<ContaPagarReceber> contasByNFEntrada = new ContaPagarReceberService()
					.findContasDuplicataNotaEntrada(getNotaFiscalEntrada().getNumero(),
							getNotaFiscalEntrada().getFornecedor(),
							getNotaFiscalEntrada().getDataEmissao());

			// The access key is marked LANCADA, which releases it from the import lock checked in
			// validarImportacao.
			atualizaNotaDestinada(getNotaFiscalEntrada(),StatusNotaDestinadaEnum.LANCADA);
			// Clearing the edit lock and its user lets another user open the note.
			getNotaFiscalEntrada().setBloqueadoEdicao(false);
			getNotaFiscalEntrada().setUsuarioEdicao(null);
			// A note saved with pending links returns here, skipping the last salvar().
			if (isSalvarConcluir) {
				return Status.OK_STATUS;
			}

			// Remessa notes and notes that already have accounts skip this check.
			if (!isNotaEntradaRemessa() && contasByNFEntrada.isEmpty()) {
				getNotaFiscalEntrada().isMovCaixaGerada();
			}

			salvar();
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a entrada de produtos", e);
			NotifierHelper.notifyErro("Ocorreu um erro",
					"Erro ao salvar entrada de produto com nota: ", e);
			return Status.CANCEL_STATUS;
		}

		return Status.OK_STATUS;
	}

	/**
	 * True only when the note has a nature whose code is in this fixed list; a note without a
	 * nature is never treated as remessa. Remessa notes are not offered a cash entry.
	 */
	private boolean isNotaEntradaRemessa(){
		if (getNotaFiscalEntrada().getNatureza() != null && Arrays.asList(new String[] { "1904", "2904", "1924", "2924", "5917",
				"5908", "6908", "6917", "5904", "6905", "5905", "5415", "6904", "6415", "5910", "5911", "6910", "6911", "5912",
				"5914", "5915", "6912", "6914", "6915", "5554", "6554" }).contains(getNotaFiscalEntrada().getNatureza().getCodigo())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns CANCEL without a message for a note that was never saved. Deletion is refused when
	 * return notes are linked, or when stock control is on and reversing a posted quantity would
	 * drive the product below zero.
	 */
	private IStatus validarExcluirNotaCompra() {
		// A note without an id has nothing stored to reverse.
		if (getNotaFiscalEntrada().getId() == null) {
			return Status.CANCEL_STATUS;
		}

		// Any return note linked to this purchase blocks deletion, whatever its state.
		List<br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal> notasDevolucao = new NotaFiscalService()
				.findByNotaFiscalEntrada(notaFiscalEntrada);
		if (!notasDevolucao.isEmpty()) {
			MessageHelper
					.openError("Não é permitido excluir esta nota.\nMotivo: A nota de compra ja possui uma ou mais notas de devolução vinculadas. Para exclui-la, "
							+ "cancele as notas de devoluções geradas para concluir o processo.");
			return Status.CANCEL_STATUS;
		}

		/*** Validação de estoque */
		List<ItemNotaFiscalEntrada> itensNotaFiscal = getNotaFiscalEntrada()
				.getItensNotaFiscalEntrada();
		// With stock control off, the quantity check is skipped entirely.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
				.getControlarEstoque()) {
			// With quantidadeMinima 3 and a posted quantity of 5, the result is -2 and deletion is
			// refused.
			for (ItemNotaFiscalEntrada item : itensNotaFiscal) {
				if (item.getProduto() != null) {
					Produto p = new ProdutoService().findById(item.getProduto()
							.getId());
					// getQuantidadeMovimentada is set only after stock has been generated. Items
					// without a movement are skipped, as the deletion does not reverse them.
					if (item.getEstoqueGerado() && p.getQuantidadeMinima().subtract(
							item.getQuantidadeMovimentada() != null ? item
									.getQuantidadeMovimentada() : item.getQuantidade())
							.compareTo(BigDecimal.ZERO) < 0) {
						// The first product that would go negative stops the check and is named in
						// the error.
						MessageHelper
								.openError("Erro ao excluir nota. Produto "
										+ p.getDescricao()
										+ " ficará com estoque negativo!");
						return Status.CANCEL_STATUS;
					}
				}
			}
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Método jobs de excluir a nota de entrada
	 */
	public IStatus excluirNotaCompra() {
		// Same fresh services as in salvarNotaEntrada; the account branch below also uses
		// movimentacaoCaixa.
		serviceProduto = new ProdutoService();
		movimentacaoCaixa = new MovimentacaoCaixaService();
		movimentoEstoqueService = new MovimentoEstoqueService();

		try {
			// All blocking checks run before anything is removed.
			if(!validarExcluirNotaCompra().isOK()){
				return Status.CANCEL_STATUS;
			}

			// Supplier links are collected during the loop and removed only if the user chooses to
			// drop them.
			List<ItemNotaFiscalEntrada> itensNotaFiscal = getNotaFiscalEntrada()
					.getItensNotaFiscalEntrada();
			List<ProdutoFornecedor> produtosFornecedores = Lists
					.newArrayList();
			ClienteFornecedor fornecedor = getNotaFiscalEntrada().getFornecedor();

			HistoricoPrecoCompraProdutoService histPrecoCompraService = new HistoricoPrecoCompraProdutoService();
			HistoricoPrecoVendaProdutoService histPrecoVendaService = new HistoricoPrecoVendaProdutoService();
			ControleValidadeProdutoService validadeProdutoService = new ControleValidadeProdutoService();

			// Histories of this note are removed first, so the findUltimoPrecoProduto calls below
			// return the previous note's prices.
			histPrecoCompraService.removerHistoricoNotaFiscalEntrada(getNotaFiscalEntrada());
			histPrecoVendaService.removerHistoricoNotaFiscalEntrada(getNotaFiscalEntrada());
			validadeProdutoService.removerValidadeNotaFiscalEntrada(getNotaFiscalEntrada());

			/*** Removendo atualizações de produto na nota de entrada */
			for (ItemNotaFiscalEntrada item : itensNotaFiscal) {
				// Looked up for every item, linked or not, using the note's supplier and the
				// item's supplier code.
				ProdutoFornecedor prodForn = new ProdutoFornecedorService()
						.getProdutoCodigoInternoFornecedor(fornecedor,
								item.getCodigoInterno());
				if (prodForn != null) {
					produtosFornecedores.add(prodForn);
				}

				// Items without a product have nothing in stock or price to reverse.
				if (item.getProduto() != null) {
					Produto p = new ProdutoService().findById(item.getProduto()
							.getId());
					// Only posted items are reversed, with an "S" movement of the posted quantity
					// or, if none was recorded, the item quantity.
					if (item.getEstoqueGerado()) {
						movimentoEstoqueService.gerarMovimentacaoEstoque(getNotaFiscalEntrada()
								.getFornecedor(), item.getProduto(), item
								.getQuantidadeMovimentada() != null ? item
								.getQuantidadeMovimentada() : item
								.getQuantidade(), new Date(),
								"Cancelamento de Nota de Entrada Nº "
										+ getNotaFiscalEntrada().getNumero(),
								"S", OrigemMovimentoEnum.NOTA_ENTRADA);
		
						// The product's quantidadeMinima is lowered by the same quantity as the
						// movement: 10 minus 4 leaves 6.
						BigDecimal quantidade = p
								.getQuantidadeMinima()
								.subtract(
										item.getQuantidadeMovimentada() != null ? item
												.getQuantidadeMovimentada()
												: item.getQuantidade());
						p.setQuantidadeMinima(quantidade);
					}
					
					//Traria o historico do produto de um movimento anterior
					//Utilizado após a exclusão do historico atual do produto					
					HistoricoPrecoCompraProduto hist = histPrecoCompraService.findUltimoPrecoProduto(item.getProduto());
					if(hist != null){
						p.setValorCompra(hist.getValorUnitario());
					}
					
					// The sale price likewise goes back to the most recent remaining sale history,
					// if any.
					HistoricoPrecoVendaProduto histPrecoVenda = histPrecoVendaService
							.findUltimoPrecoProduto(item.getProduto());
					
					if(histPrecoVenda != null){
						p.setValorUnitarioComercial(histPrecoVenda.getValorUnitario());
					}
					
					// A fixed margin recomputes the suggested price from the restored cost; a
					// missing cost counts as zero.
					if(p.getMargemLucroFixa() != null){
						p.setValorSugerido(MoneyHelper.somarPercentualAoValorDuasCasas(p.getValorCompra() != null ? p.getValorCompra() : BigDecimal.ZERO, 
								 p.getMargemLucroFixa()));
					}
					
					// The margin here uses calcularPercentualDiferencaValores with sale price
					// first.
					BigDecimal percentual = BigDecimal.ZERO;					

					// The percentage stays zero when the product has no selling price.
					if (p.getValorUnitarioComercial() != null
							&& (p.getValorUnitarioComercial().compareTo(BigDecimal.ZERO) > 0)) {
						percentual = MoneyHelper.calcularPercentualDiferencaValores(p.getValorUnitarioComercial(),
								p.getValorCompra() != null ? p.getValorCompra() : BigDecimal.ZERO);
					}
					p.setPercentualLucro(percentual);					
					serviceProduto.setProduto(p);
					serviceProduto.saveOrUpdate();					
				}
			}			

			/*** Cancelando as contas das duplicatas da nota e estornando os pagamentos */
			List<ContaPagarReceber> contasDuplicatas = new ContaPagarReceberService()
					.findContasDuplicataNotaEntrada(
							getNotaFiscalEntrada().getNumero(), fornecedor, getNotaFiscalEntrada().getDataEmissao());
			// This description is used for the reversals of paid accounts.
			String motivo = "Cancelamento de Nota Fiscal de Compra Nº "
					+ getNotaFiscalEntrada().getNumero()
					+ ": Entrada de mercadoria, Finalidade: "
					+ getNotaFiscalEntrada().getFinalidade().getDescricao();	
			
			// With no accounts from installments, the note's own cash entry, if any, is reversed.
			if (contasDuplicatas == null || contasDuplicatas.isEmpty()) {
				// The same link question follows in both branches; only the reversal work differs.
				gerarEstornoMovimentacaoCaixa();

				// Answer code YES_ID means "yes": passing null keeps the supplier-product links.
				// Passing the collected list removes them along with the note.
				if (MessageHelper.openQuestionYesNo("Deseja manter o vínculo entre produtos e itens do fornecedor?") == IDialogConstants.YES_ID) {
					remover(null);
				} else {
					remover(produtosFornecedores);
				}
			} else {
				// Every account found is cancelled and detached from the note; only paid ones also
				// get a reversal.
				for (ContaPagarReceber conta : contasDuplicatas) {
					// An account counts as paid only when payment date, payment account and amount
					// paid are all set.
					if (conta.getDataPagamento() != null
							&& conta.getContaBaixa() != null
							&& conta.getValorPago() != null) {
						serviceMovBancaria = new MovimentacaoBancariaService();
						serviceMovCaixa = new MovimentacaoCaixaService();
						// Cash payments are found by account and reversed for their full amount;
						// others are treated as bank and reversed through the bank service.
						if (conta.isCaixaContaBaixa()) {
							MovimentacaoCaixa movCaixa = serviceMovCaixa
									.findByContasPagarReceber(conta);
							if (movCaixa != null) {
								movimentacaoCaixa.gerarEstornoNotaCompra(
										movCaixa, motivo,
										movCaixa.getValor());
							}
						} else {
							// Conta bancária
							movBancariaService = new MovimentacaoBancariaService();
							MovimentacaoBancaria movimentacaoOrigemB = movBancariaService
									.findMovimentacaoBancariaConta(conta, null);

							if (movimentacaoOrigemB != null) {
								movBancariaService.gerarEstornoContaReceber(
										movimentacaoOrigemB, motivo,
										movimentacaoOrigemB.getValor(), conta,
										null);
							}
						}
					}

					// Detaching the note before saving means later lookups by note no longer
					// return this account.
					conta.setNotaFiscalEntrada(null);
					conta.setCancelada(true);
					
					// The cancellation is recorded in the account's history with the note number.
					HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.CANCELAMENTO);
					historico.setDescricao(String.format("Conta cancelada pois a nota de compra Nº%s foi cancelada", getNotaFiscalEntrada().getNumero()));				
					conta.addHistorico(historico);						
					
					new ContaPagarReceberService().salvar(conta);
				}

				// Same choice as above: yes keeps the supplier-product links, no deletes them with
				// the note.
				if (MessageHelper.openQuestionYesNo("Deseja manter o vinculo entre produtos e itens do fornecedor?") == IDialogConstants.YES_ID) {
					remover(null);
				} else {
					remover(produtosFornecedores);
				}
			}			

			// The access key goes back to NAO_LANCADA so the note can be imported again.
			atualizaNotaDestinada(getNotaFiscalEntrada(),
					StatusNotaDestinadaEnum.NAO_LANCADA);
			return Status.OK_STATUS;

		} catch (Exception e) {
			log.error("Ocorreu um erro ao excluir a entrada de produto com nota fiscal eletrônica.", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao excluir entrada de produto com nota: ", e);
			return Status.CANCEL_STATUS;
		}		
	}	

	/**
	 * Finds the single cash entry made for this note and reverses its full value; with none found
	 * it logs and returns without changes.
	 */
	private void gerarEstornoMovimentacaoCaixa() {
		/**
		 * Estorna a movimentação de caixa gerada pelo lançamento da nota.
		 */
		log.debug("Verificando se a nota foi movimentada no caixa...");

		// Replaces the shared cash service field rather than using a local instance.
		movimentacaoCaixa = new MovimentacaoCaixaService();
		MovimentacaoCaixa movimentacoesOrigem = movimentacaoCaixa
				.findByNotaCompra(getNotaFiscalEntrada());
		// Notes never sent to cash, or paid by account, have no entry here.
		if (movimentacoesOrigem == null) {
			log.info("Não será feito estorno da movimentação de caixa pois a nota fiscal de compra não foi lançado no caixa!");
			return;
		}

		String motivo = "Exclusão de Nota Fiscal de Compra Nº"
				+ getNotaFiscalEntrada().getNumero()
				+ ": Entrada de mercadoria, Finalidade: "
				+ getNotaFiscalEntrada().getFinalidade().getDescricao();
		// The reversal uses the original entry's value, not the note total, so a note total
		// changed after posting does not affect it.
		movimentacaoCaixa.gerarEstornoNotaCompra(movimentacoesOrigem, motivo, movimentacoesOrigem.getValor());

		log.debug("Estornada a movimentação de caixa gerada pela nota fiscal de compra");
	}

	/**
	 * Static, so other screens can open a purchase note without a view model; the editor is chosen
	 * by its id string.
	 */
	public static void abrirEditorNotaCompra(NotaFiscalEntrada notaEntrada) {
		NotaFiscalCompraEditorInput input = new NotaFiscalCompraEditorInput(notaEntrada);
		String id = "br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor";
		EditorHelper.abrirEditor(input, id);
	}

	// Metodos de verificacao de notas importadas

	public IStatus validarImportacao(NotaFiscal nf) {

		// Only the issuer's outgoing notes are accepted, because for this company they are
		// purchases. Notes issued to another recipient can go ahead only after confirmation. In
		// openQuestionWarnYesNo, NO_ID is "no".
		if (nf.getTipoOperacao().equals(TipoOperacao.ENTRADA)) {
			MessageHelper
					.openErrorStatus("Nota fiscal eletrônica de entrada",
							"Só é permitida a importação de nota fiscal eletrônica de saída");
			return Status.CANCEL_STATUS;
		} else {
			// The recipient must resolve to the logged-in company's record; a missing record
			// counts as a mismatch.
			ClienteFornecedor clifor = new ClienteFornecedorService()
					.getClienteFornecedorEmpresaLogada(nf.getDestinatario()
							.getCpfCnpj());
			if (!(clifor != null && clifor.equals(EmpresaHelper
					.getEmpresaLogada().getCliFor()))) {
				int status = MessageHelper
						.openQuestionWarnYesNo("A nota fiscal de compra informada foi emitida por um CNPJ diferente da empresa logada, deseja prosseguir ?");
				// Only an explicit NO_ID cancels; any other answer lets the import go on.
				if (status == IDialogConstants.NO_ID) {
					return Status.CANCEL_STATUS;
				}
			}

			// The cancellation check runs after the recipient question, so the user may answer it
			// before learning the note was cancelled.
			if (nf.getSituacao().equals(SituacaoNota.CANCELADA)) {
				NotifierHelper.notifyErro("Ocorreu um erro",
						"Nota fiscal eletrônica cancelada pelo emitente!");
				return Status.CANCEL_STATUS;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Same checks as the XML overload, on an already-built note, plus the NotaDestinada check that
	 * stops two users from launching one access key.
	 */
	public IStatus validarImportacao(NotaFiscalEntrada notaEntrada) {
		// The stored operation type is a code string, so it is compared with the enum's code.
		if (notaEntrada.getTipoOperacao().equals(TipoOperacao.ENTRADA.getCodigo())) {
			MessageHelper
					.openErrorStatus("Nota fiscal eletrônica de entrada",
							"Só é permitida a importação de nota fiscal eletrônica de saída");
			return Status.CANCEL_STATUS;
		} else {
			// The recipient here is the note's cliente, set to the logged-in company at import.
			ClienteFornecedor clifor = new ClienteFornecedorService().getClienteFornecedorEmpresaLogada(notaEntrada.getCliente().getCpfCnpj());
			if (!(clifor != null && clifor.equals(EmpresaHelper.getEmpresaLogada().getCliFor()))) {
				log.warn("A nota fiscal de compra informada foi emitida por um CNPJ diferente da empresa logada!");
				if ((MessageHelper
						.openQuestionWarnYesNo("A nota fiscal de compra informada foi emitida por um CNPJ diferente da empresa logada, deseja prosseguir?")) == IDialogConstants.NO_ID) {
					return Status.CANCEL_STATUS;
				}

			}

			// A NotaDestinada in any status other than NAO_LANCADA blocks the import, which
			// includes a note already marked LANCADA.
			NotaDestinada notaDest = new NotaDestinadaViewModel()
					.findByChaveAcesso(notaEntrada.getChaveAcesso());

			// The message names the user stored on that record.
			if (notaDest != null
					&& !notaDest.getStatus().equals(
							StatusNotaDestinadaEnum.NAO_LANCADA)) {
				MessageHelper
						.openMultiStatus(
								IStatus.WARNING,
								"Importação de Nota Fiscal",
								String.format(
										"A nota de compra já está em processo de lançamento pelo usuário %s",
										notaDest.getUsuario().getNome()),
								"Não será permitido a importação caso outro usuário esteja importando");
				return Status.CANCEL_STATUS;
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Only the access key of the argument is used for the lookup. A found record takes the given
	 * status; when none exists a new one is built from this view model's current note and is
	 * always saved as LANCADA, whatever status was passed.
	 */
	public void atualizaNotaDestinada(NotaFiscalEntrada nota,
			StatusNotaDestinadaEnum status) {

		NotaDestinadaViewModel notaDestinadaViewModel = new NotaDestinadaViewModel();

		// The lookup goes by access key only, so each key maps to at most the one record found.
		NotaDestinada notaDest = notaDestinadaViewModel
				.findByChaveAcesso(nota.getChaveAcesso());

		if (notaDest != null) {
			notaDestinadaViewModel.setNotaDestinada(notaDest);
			notaDestinadaViewModel.atualizarStatusNota(status);
		} else {
			// The new record is marked as imported and carries no NSU.
			NotaDestinada novaNotaDest = new NotaDestinada();

			novaNotaDest.setChaveAcesso(getNotaFiscalEntrada()
					.getChaveAcesso());
			novaNotaDest.setCpfCnpj(getNotaFiscalEntrada()
					.getCliente().getCpfCnpj());
			novaNotaDest.setDataEmissao(getNotaFiscalEntrada()
					.getDataEmissao());
			novaNotaDest.setDataLancamento(getNotaFiscalEntrada()
					.getDataImportacao());
			novaNotaDest.setDataResp(getNotaFiscalEntrada()
					.getDataEmissao());
			novaNotaDest.setImportada(true);
			novaNotaDest.setNsu(null);
			novaNotaDest.setNumero(getNotaFiscalEntrada().getNumero());
			novaNotaDest.setRazaoSocial(getNotaFiscalEntrada()
					.getFornecedor().getRazaoSocial());
			novaNotaDest.setStatus(StatusNotaDestinadaEnum.LANCADA);
			novaNotaDest.setTipoOperacao(EntradaSaidaEnum.SAIDA);
			novaNotaDest.setValor(getNotaFiscalEntrada().getValorTotalNF());
			novaNotaDest
					.setUsuario(UsuarioHelper.getUsuarioLogado());
			novaNotaDest.setEmpresa(EmpresaHelper.getEmpresaLogada());

			notaDestinadaViewModel.salvar(novaNotaDest);
		}

	}

	/**
	 * Only linked items go to label printing. Unlinked ones are listed together in one error
	 * dialog. With no linked item at all, nothing is printed.
	 */
	public void gerarEtiquetasItens(NotaFiscalEntrada nota) {
		List<ItemNotaFiscalEntrada> itens = Lists.newArrayList();
		List<String> ListError = Lists.newArrayList();

		for (ItemNotaFiscalEntrada item : nota
				.getItensNotaFiscalEntrada()) {
			// Unlinked items are logged as warnings and collected for the message.
			if (item.getProduto() == null) {
				log.warn(item.getDescricaoProduto() + " não possuí produto vinculado.");
				ListError.add(item.getDescricaoProduto()
						+ " não possuí produto vinculado. Não será gerada etiqueta.");
			} else {
				itens.add(item);
			}
		}

		// The dialog is shown even when some items are printable, before printing starts.
		if (!ListError.isEmpty()) {
			MessageHelper.openErrorMultiStatus(
					"Não será gerada etiquetas para os seguintes itens:",
					ListError);
		}

		// With an empty list the command is never built.
		if (itens.isEmpty()) {
			log.error("A nota fiscal importada não possuí nenhum produto vinculado. Não será gerado etiquetas para os itens.");
			NotifierHelper.notifyErro("Ocorreu um erro",
					"A nota não possuí produtos vinculados");
			return;
		}

		try {
			// The command receives the item list, and its ExecutionException is logged and
			// notified instead of rethrown.
			ImpressaoEtiquetaCommand command = new ImpressaoEtiquetaCommand(itens);
			command.execute(null);

		} catch (ExecutionException e1) {
			log.error("Ocorreu um erro ao gerar as etiquetas dos itens da nota fiscal de compra.", e1);
			NotifierHelper.notifyErro("Ocorreu um erro",
					"Não foi possível gerar as etiquetas", e1);
		}
	}

	/**
	 * GERA UMA CONTA JÁ PAGA, ABATENDO O CAIXA E GERANDO MOVIMENTAÇÃO DO VALOR
	 */
	public boolean baixarNota() {

		// Any exception returns false, which salvarNotaEntrada treats as a cancel.
		try {
			// The preference's nature, group and account are only starting values; the dialog's
			// choices are used.
			Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
			Natureza natureza = pref.getNaturezaNotaCompra();
			GrupoDespesaReceita grupo = pref.getGrupoReceitaDespesaNotaCompra();
			Conta conta = pref.getContaPadraoNotaCompra();

			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();

			// Cancelling the dialog returns true without creating any account, so the save carries
			// on unpaid.
			PreferenciaFinanceiroDialog pfd = new PreferenciaFinanceiroDialog(
					natureza, grupo, conta);

			// The account is paid in full at once: value and amount paid both equal the note
			// total, and the due date is the issue date.
			if (pfd.open() == Window.OK) {

				contaPagarReceber.setNatureza(pfd.getNatureza());
				contaPagarReceber.setContaBaixa(pfd.getContaBaixa());
				contaPagarReceber.setGrupoDespesaReceita(pfd.getGrupoDespesa());
				contaPagarReceber.setDataPagamento(pfd.getData());
				contaPagarReceber.setDataVencimento(notaFiscalEntrada
						.getDataEmissao());
				contaPagarReceber.setDtEmissaoNfe(notaFiscalEntrada
						.getDataEmissao());
				contaPagarReceber.setNumeroNfe(notaFiscalEntrada.getNumero());
				contaPagarReceber.setTipo(PagarReceberEnum.PAGAR);
				contaPagarReceber.setClienteFornecedor(notaFiscalEntrada
						.getFornecedor());
				contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
				contaPagarReceber.setOrigem(new OrigemService()
						.findByDescricao("NF-e".toString()));
				contaPagarReceber
						.setObservacao("Conta oriunda da importação de nota fiscal de compra");
				// This total already excludes bonus items if descontarValorDoItemDeBonificacao ran
				// earlier in the save.
				contaPagarReceber.setValor(notaFiscalEntrada.getValorTotalNF());
				contaPagarReceber.setValorPago(notaFiscalEntrada
						.getValorTotalNF());
				contaPagarReceber
						.setNumeroDocumento(new ContaPagarReceberViewModel()
								.getProximoNumDocumento());
				contaPagarReceber.setNotaFiscalEntrada(notaFiscalEntrada);
				contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);

				// The account object is passed on to the movement; cash or bank is decided by the
				// account chosen in the dialog.
				IStatus statusMovimentacao = gerarMovimentacao(contaPagarReceber);
				if (!statusMovimentacao.equals(Status.CANCEL_STATUS)) {
					notaFiscalEntrada.setMovCaixaGerada(true);
					return true;
				}

				// A cancelled movement clears movCaixaGerada and returns false, which stops the
				// save.
				notaFiscalEntrada.setMovCaixaGerada(false);
				return false;
			}
			// Reached only when the dialog was cancelled.
			return true;
		} catch (Exception e) {
			log.error(e);
			return false;
		}
	}

	/**
	 * Pays the account from cash or from a bank account. Only the cash branch can cancel, when the
	 * balance stays below the note total after the supply offer.
	 */
	private IStatus gerarMovimentacao(ContaPagarReceber contaPagarReceber) {
		// Which branch runs depends on whether the chosen payment account is the cash account.
		if (contaPagarReceber.isCaixaContaBaixa()) {
			/***
			 * Verificando se o caixa possui dinheiro para realizar o lançamento.
			 */
			if (movimentacaoCaixa.getTotalEmCaixa().compareTo(
					getNotaFiscalEntrada().getValorTotalNF()) < 0) {
				// This check uses getTotalEmCaixa. A result of 1000 runs the supply command; any
				// other result cancels.
				int opcao = MessageHelper
						.openQuestionCustom(
								"Não foi possivel lançar a nota de compra, pois o caixa não possui dinheiro\n suficiente para pagá-la.",
								"Suprimento",
								ImageEnum.ICONE_DINHEIRO_PEQUENO.getImage(),
								"Cancelar",
								ImageEnum.ICONE_CANCELAR.getImage());
				if (opcao != 1000) {
					return Status.CANCEL_STATUS;
				}

				// After the supply the balance is checked again; still short means cancel.
				new SuprimentoCaixaCommand().executeCommand();

				if (movimentacaoCaixa.getTotalEmCaixa().compareTo(
						getNotaFiscalEntrada().getValorTotalNF()) < 0) {
					return Status.CANCEL_STATUS;
				}
			}

			// A new cash service records the payment, and its description combines the note number
			// and the nature.
			serviceMovCaixa = new MovimentacaoCaixaService();
			String motivo = "NF-e de compra Nº"
					+ notaFiscalEntrada.getNumero()
					+ ", "
					+ contaPagarReceber.getNatureza()
							.getDescricao();
			serviceMovCaixa.gerarMovimentacaoContaPagar(
					"Pagamento de conta: " + motivo,
					contaPagarReceber.getValorPago(), contaPagarReceber, null,
					FormaPagamentoEnum.DINHEIRO);

		} else {
			// Conta bancária
			serviceMovBancaria = new MovimentacaoBancariaService();

			// The bank movement is a debit for the amount paid, dated on the payment date and
			// linked to the account.
			MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
			movimentacaoBancaria.setDataMovimentacao(contaPagarReceber
					.getDataPagamento());
			movimentacaoBancaria.setObservacao(contaPagarReceber
					.getObservacao());
			movimentacaoBancaria
					.setOrigem(OrigemMovimentacaoBancariaEnum.PAGAMENTO_CONTA);
			movimentacaoBancaria.setTipoMovimentacao("D");
			movimentacaoBancaria.setClienteFornecedor(contaPagarReceber
					.getClienteFornecedor());
			movimentacaoBancaria.setConta(contaPagarReceber.getContaBaixa());
			movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
			movimentacaoBancaria.setValor(contaPagarReceber.getValorPago());
			movimentacaoBancaria.setObservacao(contaPagarReceber
					.getObservacao());
			movimentacaoBancaria.setContaPagarReceber(contaPagarReceber);

			serviceMovBancaria
					.setMovimentacaoBancaria(movimentacaoBancaria);
			serviceMovBancaria.salvar();
		}
		// OK is also returned by the bank branch, which never checks a balance.
		return Status.OK_STATUS;
	}

	/**
	 * JÁ PROVISIONA AS DUPLICATAS DA NOTA
	 */
	public void provisionarDuplicata() {

		// Errors are only logged, and the caller never learns of them, so the save can finish with
		// some or no installments provisioned.
		try {
			// A missing nature or group ends the method silently with no accounts created.
			Natureza natureza = buscarNatureza();
			if (natureza == null) {
				return;
			}

			GrupoDespesaReceita grupo = buscarGrupoDespesaReceita();
			if (grupo == null) {
				return;
			}

			// Each installment becomes one payable due on its own date for its own value, with the
			// next document number.
			for (DuplicataNotaEntrada d : notaFiscalEntrada.getDuplicatas()) {
				ContaPagarReceber contaPagarReceber = new ContaPagarReceber();

				contaPagarReceber.setNatureza(natureza);
				contaPagarReceber.setDataVencimento(d.getDataVencimento());
				contaPagarReceber.setDtEmissaoNfe(notaFiscalEntrada
						.getDataEmissao());
				contaPagarReceber.setNumeroNfe(notaFiscalEntrada.getNumero());
				contaPagarReceber.setTipo(PagarReceberEnum.PAGAR);
				contaPagarReceber.setClienteFornecedor(notaFiscalEntrada
						.getFornecedor());
				contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
				contaPagarReceber.setOrigem(new OrigemService()
						.findByDescricao("NF-e".toString()));
				contaPagarReceber.setGrupoDespesaReceita(grupo);
				contaPagarReceber
						.setObservacao("Duplicata oriunda da importação de nota fiscal de compra");
				contaPagarReceber.setValor(d.getValor());
				contaPagarReceber
						.setNumeroDocumento(new ContaPagarReceberViewModel()
								.getProximoNumDocumento());
				contaPagarReceber.setNotaFiscalEntrada(notaFiscalEntrada);
				contaPagarReceber.setFormaPagamento(FormaPagamentoEnum.DUPLICATA);
				// The installment number must parse as an integer, e.g. "001" becomes 1; text such
				// as "1/2" throws, and accounts already saved in the loop stay saved.
				contaPagarReceber.setNrParcela(Integer.parseInt(d
						.getNumeroDuplicata()));

				new ContaPagarReceberService().salvar(contaPagarReceber);
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Uses the company preference when set; otherwise asks the user, and returns null if the
	 * selection dialog gives nothing.
	 */
	private Natureza buscarNatureza() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada()
						.getNaturezaNotaCompra() != null) {
			return PreferenciaHelper.getPreferenciaEmpresaLogada()
					.getNaturezaNotaCompra();
		}

		Natureza naturezaSelecionada = DialogHelper
				.openNaturezaSelectionDialog();
		if (naturezaSelecionada != null) {
			return naturezaSelecionada;
		}

		return null;
	}

	/**
	 * Same pattern as buscarNatureza, for the expense group.
	 */
	private GrupoDespesaReceita buscarGrupoDespesaReceita() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada()
						.getGrupoReceitaDespesaNotaCompra() != null) {
			return PreferenciaHelper.getPreferenciaEmpresaLogada()
					.getGrupoReceitaDespesaNotaCompra();
		}

		GrupoDespesaReceita grupoSelecionado = DialogHelper
				.openGrupoDespesaReceitaSelectionDialog();
		if (grupoSelecionado != null) {
			return grupoSelecionado;
		}

		return null;
	}

	/**
	 * When every item is linked, returns false without a dialog. Otherwise a result of 1000 saves
	 * the note and marks it LANCADA, returning true, or null if that save throws; 1001 returns
	 * false; anything else returns null.
	 */
	private Boolean vericaItensPendentes() {
		if (!isTodosItensVinculados()) {
			int ret = MessageHelper
					.openQuestionCustom(
							"Existem itens ainda sem vínculo na nota.\nDeseja salvar a nota mesmo assim?",
							"Em espera",
							ImageEnum.ICONE_RELOGIO_PEQUENO.getImage(),
							"Concluir",
							ImageEnum.ICONE_OK.getImage(),
							"Cancelar",
							null);
			// This save happens before stock posting, so the note is stored even if a later step
			// cancels.
			if (ret == 1000) {
				try {
					salvar();					
					atualizaNotaDestinada(getNotaFiscalEntrada(),StatusNotaDestinadaEnum.LANCADA);
				} catch (Exception e) {
					log.error("Ocorreu um erro ao salvar a entrada de produtos", e);
					NotifierHelper.notifyErro("Ocorreu um erro",
							"Erro ao salvar entrada de produto com nota: ", e);
					return null;
				}
				return true;
			} else if (ret == 1001) {
				// The note is saved through the full flow despite unlinked items; unlinked items
				// are left out of stock.
				return false;
			} else {
				return null;
			}
		}
		// Also reached when all items are linked.
		return false;
	}

	/**
	 * An empty item list counts as fully linked.
	 */
	private boolean isTodosItensVinculados() {
		for (ItemNotaFiscalEntrada item : getNotaFiscalEntrada()
				.getItensNotaFiscalEntrada()) {

			if (item.getProduto() == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same upload without the success notice; failures are still notified.
	 */
	public void enviarXmlApiVelvonorSilent(NotaFiscalEntrada notaFiscal) {
		enviarXmlApiVelvoNor(notaFiscal, false);
	}

	/**
	 * Uploads the imported XML in the background. Success and failure are reported on the display
	 * thread, and the success notice only if requested.
	 */
	public void enviarXmlApiVelvoNor(NotaFiscalEntrada notaFiscal, final boolean mostrarNotificacaoSucesso) {
		if (notaFiscal == null)
			return;
		// The note is reloaded so the stored XML is used instead of the possibly partial object
		// passed in.
		notaFiscal = findNotaFiscal(notaFiscal);
		String xmlEnvio = notaFiscal.getXmlImportado();

		// Final, so the listener can read the job's error list.
		final EnviarXmlApiJob job = new EnviarXmlApiJob(xmlEnvio);

		// done runs on a job thread, so all notification work is posted to the display thread.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (event.getResult().isOK()) {
							log.info("O XML foi enviado com sucesso para a API da German Tech");
							if (mostrarNotificacaoSucesso) {
								NotifierHelper.notifySuccess("Enviado com sucesso", "O XML foi enviado com sucesso para a API da German Tech.");
							}
						} else {
							// The first error collected by the job is shown when there is one;
							// otherwise a generic message asks to check the integration settings.
							if(!job.getErros().isEmpty()){
								NotifierHelper.notifyErro("XML não foi enviado à API", job.getErros().get(0));
							}else{
								NotifierHelper.notifyErro("XML não foi enviado à API", "O XML não foi enviado para a API da German Tech. Verifique os parâmetros de integração informados!");
							}							
						}
					}
				});
			}
		});

		// Jobs that share the default rule run one after another instead of at the same time.
		job.setRule(ISchedulingRuleHelper.getDefaultRule());
		job.schedule();
	}	

	/**
	 * Maps an outgoing CFOP to the matching incoming one. Three codes have fixed answers; 5929
	 * depends on finalidade, with null or any finalidade other than REVENDA or MATERIA_PRIMA
	 * giving 1556. Otherwise the first digit 5, 6 or 7 becomes 1, 2 or 3, so "6102" gives "2102".
	 */
	public String getCFOPEntradaByCFOPSaida(String cfopSaida,
			FinalidadeNota finalidade) {
		// A null code throws here; the rule below also expects at least four characters.
		if (cfopSaida.equals("6107")) {
			return "2101";
		} else if (cfopSaida.equals("5405")) {
			return "1411";
		} else if (cfopSaida.equals("5929")) {
			if (finalidade != null) {
				if (finalidade.equals(FinalidadeNota.REVENDA)) {
					return "1102";
				} else if (finalidade.equals(FinalidadeNota.MATERIA_PRIMA)) {
					return "1101";
				} else {
					return "1556";
				}
			} else {
				return "1556";
			}
		}

		// Only the first four characters are kept after the swap, so a longer code is cut to four.
		if (cfopSaida.substring(0, 1).equals("5")) {
			return "1" + cfopSaida.substring(1, 4);
		} else if (cfopSaida.substring(0, 1).equals("6")) {
			return "2" + cfopSaida.substring(1, 4);
		} else if (cfopSaida.substring(0, 1).equals("7")) {
			return "3" + cfopSaida.substring(1, 4);
		}

		// Codes starting with any other digit come back unchanged.
		return cfopSaida;
	}

	/**
	 * Uploads the stored XML through SiegApi in a background job, then reports the result on the
	 * display thread.
	 */
	public void enviarXmlApiSieg(NotaFiscalEntrada nota,
			final boolean mostrarNotificacaoSucesso) {
		if (nota == null)
			return;
		// Reloaded by id, so a note that was never saved cannot be sent.
		nota = find(nota.getId());
		final String xmlEnvio = nota.getXmlImportado();

		// The job's status is whatever SiegApi returns; the monitor only shows progress text.
		Job jobEnviarXmlApi = new Job("Enviando XML para API SIEG") {
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Enviando o XML da NF-e para a API da SIEG.",
						IProgressMonitor.UNKNOWN);
				monitor.subTask("Aguarde o envio do XML\nObs: Pode levar alguns segundos (depende da velocidade da internet)");

				SiegApi siegApi = new SiegApi();
				return siegApi.enviarXmlApiSieg(xmlEnvio);
			}
		};

		// Unlike the other upload, failure always shows one generic message.
		jobEnviarXmlApi.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (event.getResult().isOK()) {
							log.info("O XML foi enviado com sucesso para a API da SIEG");
							if (mostrarNotificacaoSucesso) {
								NotifierHelper
										.notifySuccess("Enviado com sucesso",
												"O XML foi enviado com sucesso para a API da SIEG.");
							}
						} else {
							NotifierHelper
									.notifyErro(
											"XML não foi enviado à API",
											"O XML não foi enviado para a API da SIEG. Verifique os parâmetros de integração informados!");
						}
					}
				});

			}
		});

		// Shares the default rule with the other upload, so the two do not overlap.
		jobEnviarXmlApi.setRule(ISchedulingRuleHelper.getDefaultRule());
		jobEnviarXmlApi.schedule();
	}		
	
	/**
	 * Adds up the totals of the bonus, donation and gift items (CFOP 1910/2910/5910/6910) and
	 * subtracts that sum from the note total, so the cash and finance entries leave those items
	 * out. The accumulator and the flag are instance fields, reset on each call; the list holds
	 * only items whose stock was not generated yet, so a later save on the same view model
	 * subtracts only the items it posts.
	 */
	private void descontarValorDoItemDeBonificacao(List<ItemNotaFiscalEntrada> itensEstoqueNaoGerado){
		//Descontando do valor total dos itens na nota se houver algum item com cfop's de bonificacao
		valoresProdutoBonificacao = BigDecimal.ZERO;
		// The accumulator and flag are reset first, so a second call does not add to the previous
		// sum.
		isBonificacao = false;
		for (ItemNotaFiscalEntrada item : itensEstoqueNaoGerado) {					
			//1910 = Entrada de bonificação, doação ou brinde.
			//2910 = Entrada de bonificação, doação ou brinde.
			//5910 = Remessa em bonificação, doação ou brinde.
			//6910 = Remessa em bonificação, doação ou brinde.
			if (item.getCfop().equals("1910") || item.getCfop().equals("2910") || item.getCfop().equals("5910") || item.getCfop().equals("6910")) {
				valoresProdutoBonificacao = valoresProdutoBonificacao.add(item.getValorTotal()); 
				isBonificacao = true;
			} 
		}		
		
		// Example: a note of 1000.00 with one 1910 item totalling 150.00 becomes 850.00; with no
		// bonus item the total is untouched.
		if(isBonificacao){
			notaFiscalEntrada.setValorTotalNF(notaFiscalEntrada.getValorTotalNF().subtract(valoresProdutoBonificacao));					
		}							
	}
	
	/**
	 * Deletes this product's purchase histories dated today whose value is zero; non-zero
	 * histories from today are kept.
	 */
	private void removerHistoricoCompraDataAtualComValorZerado(Produto p){
		HistoricoPrecoCompraProdutoService service = new HistoricoPrecoCompraProdutoService();
		List<HistoricoPrecoCompraProduto> historicoAExcluir = Lists.newArrayList();
		// Null entries in the returned list are skipped.
		for (HistoricoPrecoCompraProduto hist : service.findPrecoCompraProdutoPorData(p, new Date())) {
			if (hist != null) {
				if (hist.getValorUnitario().compareTo(BigDecimal.ZERO) == 0) {
					historicoAExcluir.add(hist);
				}

			}
		}

		// Removal happens after the scan, so the list being read is not changed while it is
		// walked.
		for (int i = 0; i < historicoAExcluir.size(); i++) {
			service.remover(historicoAExcluir.get(i));
		}
	}
}
