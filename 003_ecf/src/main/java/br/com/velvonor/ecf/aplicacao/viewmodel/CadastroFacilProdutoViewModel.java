/*
 * Builds new product records from the items of an imported purchase note that are not yet linked
 * to a product of the note's supplier, lets a dialog pick and save them, and records the note as
 * registered. cadastroFacilAposImportar drives the flow: it stores the note, calls
 * criarListaProdutos, and then either asks to mark the note or opens CadastroFacilProdutoDialog
 * with this view model. A sequential code counter read from the logged company's preference is
 * shared by criarListaProdutos, atualizarCodigoSequencial and salvarProdutosSelecionados, which
 * writes it back. validarProdutosNovo must run before the save loop, because it creates the
 * ProdutoViewModel that loop reuses.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.CadastroFacilLancadoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.notacompra.NotaFiscalEntradaViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilImportarDadosEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilLancado;
import br.com.velvonor.ecf.telas.dialogs.CadastroFacilProdutoDialog;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class CadastroFacilProdutoViewModel extends CadastroFacilLancadoService {

	private Logger log = Logger.getLogger(CadastroFacilProdutoViewModel.class);

	private ProdutoViewModel produtoViewModel;
	private NotaFiscalEntrada notaEntrada;
	private CadastroFacilImportarDadosEnum importarDados;
	/**
	 * Next candidate sequential product code, or 0 when the company has no preference; it advances
	 * only when a code is actually assigned, and it is written back to the preference after a
	 * successful save.
	 */
	private int codigoSequencialAtual = PreferenciaHelper.getPreferenciaEmpresaLogada() != null
			? PreferenciaHelper.getPreferenciaEmpresaLogada().getCodigoSequencialAtual() : 0;
	private String chaveAcesso;

	private List<Produto> produtos;

	/**
	 * The import mode comes from the logged company's preference, or is NENHUM when there is none,
	 * so the flag checks in criarListaProdutos always have a value.
	 */
	public CadastroFacilProdutoViewModel() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null)
			this.importarDados = PreferenciaHelper.getPreferenciaEmpresaLogada().getCadastroFacilImportarDados();
		else
			this.importarDados = CadastroFacilImportarDadosEnum.NENHUM;
	}

	/**
	 * Keeps the given access key, which registrarLancamentoCadastroFacil prefers over the note's
	 * own key; the import mode is chosen as in the no-argument constructor.
	 */
	public CadastroFacilProdutoViewModel(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null)
			this.importarDados = PreferenciaHelper.getPreferenciaEmpresaLogada().getCadastroFacilImportarDados();
		else
			this.importarDados = CadastroFacilImportarDadosEnum.NENHUM;
	}

	/**
	 * When every item is already linked to a product, only offers to mark the note as registered
	 * (answer YES_ID means yes); otherwise opens the dialog with the note's access key.
	 */
	public void cadastroFacilAposImportar(NotaFiscalEntrada notaEntrada) {
		this.notaEntrada = notaEntrada;
		// The list must be built before the check, since an empty list means every item already
		// has a supplier link.
		criarListaProdutos();
		if (produtos.isEmpty()) {
			int retorno = MessageHelper.openQuestionYesNo(
					"Os cadastros para todos os produtos desta nota já foram realizados,\nDeseja marcá-la como cadastrada?");
			if (retorno == IDialogConstants.YES_ID) {
				registrarLancamentoCadastroFacil();
			}
		}
		else {
			// Stored so that the later registration records this note's key.
			this.chaveAcesso = notaEntrada.getChaveAcesso();
			new CadastroFacilProdutoDialog(this).open();
		}
	}

	/**
	 * An item counts as linked when a product is found for the note's supplier and the item's
	 * supplier code; a new service is created on each call, so criarListaProdutos makes one lookup
	 * per item.
	 */
	private boolean isItemVinculadoProduto(ItemNotaFiscalEntrada item) {
		ProdutoFornecedorService service = new ProdutoFornecedorService();
		if (service.getProdutoCodigoInternoFornecedor(item.getNotaFiscalEntrada().getFornecedor(),
				item.getCodigoInterno()) != null)
			return true;
		else
			return false;
	}

	/**
	 * Restarts from the counter stored in the preference, which drops the codes counted while
	 * building the list, then numbers the selected products in list order.
	 */
	public void atualizarCodigoSequencial(List<Produto> produtosSelecionados) {
		codigoSequencialAtual = PreferenciaHelper.getPreferenciaEmpresaLogada().getCodigoSequencialAtual();

		for (Produto selecionado : produtosSelecionados) {
			inserirCodigoSequencialNoProduto(selecionado);
		}
	}

	/**
	 * Pads the counter to the preference's digit count and assigns it only when no product already
	 * has that code; if the code is taken, the product keeps its code and the counter does not
	 * move, so the next product tries the same code again.
	 */
	public void inserirCodigoSequencialNoProduto(Produto produto) {
		String codigoAtual = FormatterHelper.preencherZeroEsquerda(String.valueOf(this.codigoSequencialAtual),
				PreferenciaHelper.getPreferenciaEmpresaLogada().getQtdDigitosGerador());

		if (new ProdutoViewModel().findByCodigoInterno(codigoAtual) == null) {
			produto.setCodigoInterno(codigoAtual);
			codigoSequencialAtual++;
		}
	}

	/**
	 * Rebuilds the list from scratch on each call, making one new product for each unlinked item
	 * and copying item data as the import mode allows.
	 */
	public void criarListaProdutos() {
		this.produtos = Lists.newArrayList();

		Produto produto;
		for (ItemNotaFiscalEntrada item : notaEntrada.getItensNotaFiscalEntrada()) {

			if (isItemVinculadoProduto(item)) {
				continue;
			}

			produto = new NotaFiscalEntradaViewModel().duplicarProduto(item);

			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getGerarCodigoSequencial())
				inserirCodigoSequencialNoProduto(produto);

			produto.setInfAdicional(item.getInfAdicional());
			produto.setUnidadeMedidaComercial(new UnidadeMedidaService().findBySigla(item.getUnidadeComercial()));
			produto.setValorCompra(item.getValorTotal());
			produto.setMargemLucroFixa(BigDecimal.ZERO);

			if (item.getValorUnitario().equals(new BigDecimal("0"))) {
				produto.setValorSugerido(item.getValorTotal());
			}
			produto.setValorSugerido(item.getValorUnitario());

			// Each import flag decides whether an item value is copied; when a flag is off, zero
			// is stored instead of the item value.
			if (CadastroFacilImportarDadosEnum.isImportarQuantidade(importarDados)) {
				produto.setQuantidadeMinima(item.getQuantidade());
			} else {
				produto.setQuantidadeMinima(BigDecimal.ZERO);
			}

			if (CadastroFacilImportarDadosEnum.isImportarValorUnitario(importarDados)) {
				produto.setValorCompra(item.getValorUnitario());
			} else {
				produto.setValorCompra(BigDecimal.ZERO);
			}

			if (CadastroFacilImportarDadosEnum.isImportarValorSugerido(importarDados)) {
				produto.setValorUnitarioComercial(item.getValorUnitario());
			} else {
				produto.setValorUnitarioComercial(BigDecimal.ZERO);
			}

			// NCM codes shorter than 8 characters are padded to 8 with preencherZeroEsquerda; a
			// code of 8 or more characters is kept as it is.
			if (item.getNcm().length() < 8)
				produto.setNcm(FormatterHelper.preencherZeroEsquerda(item.getNcm(), 8));
			else
				produto.setNcm(item.getNcm());

			// The supplier link ties the new product to the item's supplier code, which is what
			// isItemVinculadoProduto looks up on later imports from the same supplier.
			produto.addFornecedor(criarProdutoFornecedor(produto, item.getCodigoInterno()));

			// Relies on Produto.equals, so a product equal to one already collected is not added
			// twice.
			if (!this.produtos.contains(produto))
				this.produtos.add(produto);
		}
	}

	/**
	 * Uses the notaEntrada field for the supplier, so it needs a note to have been set first.
	 */
	private ProdutoFornecedor criarProdutoFornecedor(Produto produto, String codigoFornecedor) {
		ProdutoFornecedor fornecedor = new ProdutoFornecedor();

		fornecedor.setProduto(produto);
		fornecedor.setCodigoInternoFornecedor(codigoFornecedor);
		fornecedor.setClienteFornecedor(notaEntrada.getFornecedor());

		return fornecedor;
	}

	/**
	 * Stops at the first product that fails validation and returns CANCEL_STATUS rather than that
	 * product's own status; the new ProdutoViewModel stays in the field for the save loop.
	 */
	public IStatus validarProdutosNovo(List<Produto> produtos) {
		produtoViewModel = new ProdutoViewModel();

		for (Produto produto : produtos) {
			produtoViewModel.setProduto(produto);

			IStatus retorno = produtoViewModel.validarProduto();

			if (!retorno.isOK()) {
				return Status.CANCEL_STATUS;
			}
		}

		return Status.OK_STATUS;
	}

	public IStatus salvarProdutosSelecionados(List<Produto> produtos) {

		// Every product is validated before any is saved, so one invalid product blocks the whole
		// batch.
		IStatus retorno = validarProdutosNovo(produtos);
		if (!retorno.isOK())
			return Status.CANCEL_STATUS;

		for (Produto produto : produtos) {
			produtoViewModel.setProduto(produto);

			// The products were already validated above, so this save skips a second validation;
			// the loop returns at the first failed save, before the preference or the registration
			// is touched.
			retorno = produtoViewModel.salvarSemValidar();

			if (!retorno.isOK()) {
				return Status.CANCEL_STATUS;
			}
		}

		/* Salvar novo codigo sequencial na preferencia */
		Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
		// Persisting the counter lets the next import continue numbering after the codes used in
		// this batch.
		pref.setCodigoSequencialAtual(this.codigoSequencialAtual);

		new PreferenciaService().salvarPreferencia(pref);
		log.info("Alterado código sequencial atual para " + this.codigoSequencialAtual
				+ ". Preferência salva com sucesso");

		return registrarLancamentoCadastroFacil();
	}

	/**
	 * Fills a new record in the inherited cadastroFacilLancado field with the logged company, the
	 * access key and, when a note is known, its issue date and imported XML, then calls the
	 * inherited salvar; any exception is logged and turned into CANCEL_STATUS.
	 */
	private IStatus registrarLancamentoCadastroFacil() {
		try {
			cadastroFacilLancado = new CadastroFacilLancado();

			cadastroFacilLancado.setEmpresa(EmpresaHelper.getEmpresaLogada());

			cadastroFacilLancado.setChaveAcesso(this.chaveAcesso);
			// A key set by the constructor or by cadastroFacilAposImportar takes priority; the
			// note's key is used only when none was given.
			if (this.chaveAcesso == null)
				cadastroFacilLancado.setChaveAcesso(notaEntrada.getChaveAcesso());
			if (notaEntrada != null) {
				cadastroFacilLancado.setDataEmissao(notaEntrada.getDataEmissao());
				cadastroFacilLancado.setXmlImportado(notaEntrada.getXmlImportado());
			}

			salvar();
			log.info("Registrado o lançamento de cadastro fácil com sucesso.");
		} catch (Exception e) {
			log.error("Ocorreu um erro ao lançar o cadastro fácil", e);
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	public List<Produto> getProdutos() {
		return produtos;
	}

	public void setProdutos(List<Produto> produtos) {
		this.produtos = produtos;
	}

	public CadastroFacilImportarDadosEnum getNaoImportarDados() {
		return importarDados;
	}

	public void setImportarDados(CadastroFacilImportarDadosEnum naoImportarDados) {
		this.importarDados = naoImportarDados;
	}
}
