/*
 * Collects the application's modal pickers. Each public method either loads candidates from a
 * service class or takes a list from the caller, shows them in a JFace list dialog or a
 * purpose-built dialog, and returns what the user chose, or null when the dialog is not closed
 * with OK. Most list pickers are built by createFilteringDialog, which installs a
 * PrefixFilterMatcher with accent folding. Typed public wrappers usually delegate to private
 * helpers that return Object, then cast the result. The only shared state is a static flag that
 * must be raised immediately before the CST ICMS list is built. A few methods put a password
 * dialog or a yes/no confirmation in front of writing a new seller into a document.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.services.BordaPizzaService;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.AtributoGradeService;
import br.com.velvonor.ecf.aplicacao.services.ContadorService;
import br.com.velvonor.ecf.aplicacao.services.GradeService;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.EntregadorService;
import br.com.velvonor.ecf.aplicacao.services.EquipamentoService;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.GrupoDespesaReceitaService;
import br.com.velvonor.ecf.aplicacao.services.GrupoImpressaoService;
import br.com.velvonor.ecf.aplicacao.services.InformacaoNutricionalService;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.services.MoedaService;
import br.com.velvonor.ecf.aplicacao.services.MotoristaService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.NaturezaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.PaisService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ParametroProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.SaborPizzaService;
import br.com.velvonor.ecf.aplicacao.services.ServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.services.ServicoService;
import br.com.velvonor.ecf.aplicacao.services.SubServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.services.TamanhoPizzaService;
import br.com.velvonor.ecf.aplicacao.services.TransportadorService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.aplicacao.services.UnidadeMedidaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.services.ValeService;
import br.com.velvonor.ecf.aplicacao.services.VeiculoCteService;
import br.com.velvonor.ecf.aplicacao.utils.WinspoolExt;
import br.com.velvonor.ecf.aplicacao.utils.WinspoolUtilExt;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.ItemAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.cst.TipoCSTEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.ItemNotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.TipoAtributoGradeEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNfse;
import br.com.velvonor.ecf.dominio.modelo.servico.SubServicoNfse;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.taxaEntrega.TaxaEntrega;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.vale.Vale;
import br.com.velvonor.ecf.telas.dialogs.CadastroGrupoDespesasReceitasDialog;
import br.com.velvonor.ecf.telas.dialogs.CadastroNaturezaDialog;
import br.com.velvonor.ecf.telas.dialogs.ContratoSistemaDialog;
import br.com.velvonor.ecf.telas.dialogs.NCMTreeDialog;
import br.com.velvonor.ecf.telas.dialogs.ParcelamentoContaPagarReceberDialog;
import br.com.velvonor.ecf.telas.dialogs.SelecionarLoteValidadePedidoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionAdicionalProdutoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionClienteDialogOptimized;
import br.com.velvonor.ecf.telas.dialogs.SelectionContaBancariaDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionContaDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionDepartamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionAtributoGradeDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionEquipamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionGrupoImpressaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionMarcaDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionOrigemDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionProdutoShortDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionRemoverPagamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionServicoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionSubdepartamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.SelectionTabelaPrecoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.selectionLists.PrefixFilterMatcher;
import br.com.velvonor.ecf.telas.dialogs.selectionLists.SelectionContaPagarReceberDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ClienteFornecedorEditorInput;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.ibm.icu.math.BigDecimal;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Holder of static dialog helpers only. Every dialog is parented to ShellHelper.getActiveShell()
 * and creates SWT widgets, so these methods must run on the SWT UI thread.
 */
public final class DialogHelper {

    // Set just before opening the CST ICMS list to also offer CST 61; reset after use
    private static boolean isProdutoDerivadoPetroleo = false;

    /**
     * Dispatches on the selector type to one of four pickers. The result is cast unchecked to T,
     * so a caller that assigns it to the wrong type gets a ClassCastException at the call site,
     * not here. CLIENTE_FORNECEDOR_N_CADASTRADO opens an editor and yields null. Any selector type
     * not listed also returns null.
     */
    public static <T> T openDialog(ContentSelectorHelper.SelectorType selectorDialogType) {
	switch (selectorDialogType) {
	case FUNCIONARIO:
	    return (T) openFuncionarioSelectionDialog();
	case CLIENTE_FORNECEDOR:
	    return (T) openClienteFornecedorAllTipoSelectionDialog();
	case CLIENTE_FORNECEDOR_N_CADASTRADO:
	    return openClienteFornecedorEditor();
	case PRODUTO:
	    return (T) openProdutoSelectionDialog(true);
	default:
	    break;
	}
	return null;
    }

    /**
     * Opens the ClienteFornecedor editor on a new, empty ClienteFornecedor in the active workbench
     * page, under the editor id shown. It returns null on every path, so the record being created
     * is never handed back to the caller. It requires an active workbench window and page. If the
     * editor fails to initialise, the PartInitException is reported through NotifierHelper and
     * printed.
     */
    public static <T> T openClienteFornecedorEditor() {
	final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	final ClienteFornecedorEditorInput fei = new ClienteFornecedorEditorInput(new ClienteFornecedor());
	try {
	    activePage.openEditor(fei, "br.com.velvonor.ecf.fornecedorEditor");
	} catch (final PartInitException e) {
	    NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao abrir o editor ClienteFornecedor", e);
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * Multi-select product picker over a list the caller has already built; each row is labelled
     * with getCodDescricaoNcm. Unlike most helpers here it does not return null: OK yields the
     * chosen products and cancel yields an empty list, so callers can only tell a cancel apart by
     * the list size.
     */
    private static Object openProdutoSelectionDialog(List<Produto> produtos) {
	final List<Produto> produtosSelecionado = Lists.newArrayList();
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Produto produto = (Produto) element;
		return produto.getCodDescricaoNcm();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(produtos.toArray());
	elsd.setMultipleSelection(true);
	elsd.setTitle("Produtos");
	elsd.setMessage("Selecione um produto ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    // getResult holds plain Objects, so each one is cast back to Produto into a list created
	    // fresh for this call.
	    for (final Object produto : elsd.getResult()) {
		produtosSelecionado.add((Produto) produto);
	    }
	    return produtosSelecionado;
	}
	return produtosSelecionado;
    }

    /**
     * Single-product picker backed by SelectionProdutoShortDialog over rows of Object[].
     * mostrarKit is forwarded unchanged to the dialog. It returns the dialog's product on OK and
     * null otherwise.
     */
    private static Produto openProdutoUnicoSelectionDialog(List<Object[]> produtos, boolean mostrarKit) {
	final SelectionProdutoShortDialog spd = new SelectionProdutoShortDialog(produtos, mostrarKit);
	if (spd.open() == Window.OK) {
	    return spd.getProduto();
	}
	return null;
    }

    /**
     * Multi-select form. It uses the constructor overload with an extra true between the rows and
     * mostrarKit, and reads getProdutosSelecionados. It returns null on cancel.
     */
    private static List<Produto> openProdutoMultipleSelectionDialog(List<Object[]> produtos, boolean mostrarKit) {
	final SelectionProdutoShortDialog spd = new SelectionProdutoShortDialog(produtos, true, mostrarKit);
	if (spd.open() == Window.OK) {
	    return spd.getProdutosSelecionados();
	}
	return null;
    }

    /**
     * Defaults mostrarKit to true for callers that pass only the rows.
     */
    private static List<Produto> openProdutoMultipleSelectionDialog(List<Object[]> produtos) {
	return openProdutoMultipleSelectionDialog(produtos, true);
    }

    /**
     * Here the dialog builds its own product list from department, brand, subdepartment and a date
     * range, instead of receiving rows. Both trailing booleans are true. The parameter order is
     * department, brand, subdepartment; the public openProdutosMultipleSelectionDialog reorders
     * its arguments to match before calling.
     */
    private static List<Produto> openProdutoMultipleSelectionDialog(Departamento departamento, Marca marca, Subdepartamento subdepartamento, Date dataInicial, Date dataFinal) {
	final SelectionProdutoShortDialog spd = new SelectionProdutoShortDialog(departamento, marca, subdepartamento, dataInicial, dataFinal, true, true);
	if (spd.open() == Window.OK) {
	    return spd.getProdutosSelecionados();
	}
	return null;
    }

    /**
     * Same filters as the date-range helper, plus a third trailing true, which is the constructor
     * form used by the promotion picker. It returns null on cancel.
     */
    private static List<Produto> openProdutoPromocaoMultipleSelectionDialog(Departamento departamento, Marca marca, Subdepartamento subdepartamento, Date dataInicial, Date dataFinal) {
	final SelectionProdutoShortDialog spd = new SelectionProdutoShortDialog(departamento, marca, subdepartamento, dataInicial, dataFinal, true, true, true);
	if (spd.open() == Window.OK) {
	    return spd.getProdutosSelecionados();
	}
	return null;
    }

    /**
     * Single-product picker that passes a TipoValorSelecaoProdutoEnum and a false flag to the
     * dialog. openSelecaoProdutoValorPrecoCompra reaches it with PRECO_COMPRA.
     */
    private static Produto openProdutoUnicoSelectionDialog(List<Object[]> produtos, TipoValorSelecaoProdutoEnum tipoValor) {

	final SelectionProdutoShortDialog spd = new SelectionProdutoShortDialog(produtos, tipoValor, false);
	if (spd.open() == Window.OK) {
	    return spd.getProduto();
	}
	return null;
    }

    /**
     * Wraps SelectionServicoDialog. The public callers decide whether the list holds every service
     * or only the result of findOnlyServico.
     */
    private static Servico openServicoSelectionDialog(List<Servico> servicos) {
	final SelectionServicoDialog ssd = new SelectionServicoDialog(servicos);
	if (ssd.open() == Window.OK) {
	    return ssd.getServico();
	}
	return null;
    }

    /**
     * Picks one item from the services already on a service invoice. Each row reads the
     * description, then " - ", then the net value passed through the shared currency formatter.
     * Only the first selected element is returned, or null on cancel.
     */
    public static Object openItemServicoSelectionDialog(List<ItemNotaFiscalServico> itensServicos) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final ItemNotaFiscalServico servico = (ItemNotaFiscalServico) element;
		return servico.getDescricaoServico() + " - " + FormatterHelper.getCurrencyFormatter().format(servico.getValorServicoLiquido());
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);

	elsd.setElements(itensServicos.toArray());
	elsd.setTitle("Serviços");
	elsd.setMessage("Selecione um serviço ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Same picker shape as the service-invoice item picker, but over ItemAuxiliarServico entries,
     * with the same label layout, title and message.
     */
    public static Object openItemAuxiliarServicoSelectionDialog(List<ItemAuxiliarServico> itensServicos) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final ItemAuxiliarServico servico = (ItemAuxiliarServico) element;
		return servico.getDescricaoServico() + " - " + FormatterHelper.getCurrencyFormatter().format(servico.getValorServicoLiquido());
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);

	elsd.setElements(itensServicos.toArray());
	elsd.setTitle("Serviços");
	elsd.setMessage("Selecione um serviço ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Builds the ICMS CST list for the logged company's tax regime: Simples Nacional companies get
     * the CSOSN table and all others get the CST table. When isProdutoDerivadoPetroleo has been
     * raised and the company is Simples Nacional, the ICMS code "61" is appended to that list and
     * the flag is lowered, so a later ordinary call does not see it.
     */
    private static Object openListSelectionCSTICMS() {
	final CSTService cstService = new CSTService();
	final List<CST> csts = cstService.findByImposto("ICMS", (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario()
		.isSimplesNacional() ? TipoCSTEnum.CSOSN : TipoCSTEnum.CST));
	if (isProdutoDerivadoPetroleo && EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
	    csts.add(cstService.findByCodigo("61", "ICMS"));
	    isProdutoDerivadoPetroleo = false;
	}
	// Uses a plain ElementListSelectionDialog instead of createFilteringDialog, so typing in the
	// filter follows the default JFace matcher rather than PrefixFilterMatcher. Rows read "code -
	// description".
	final ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((CST) element).getCodigo() + " - " + ((CST) element).getDescricao();
	    }
	});
	final Object[] array = csts.toArray();
	elsd.setElements(array);
	elsd.setTitle("CSTs ICMS");
	elsd.setMessage("Selecione um CST ou filtre pelo código");
	// IDialogConstants.OK_ID and Window.OK are both 0 in JFace, so this check is equivalent to the
	// Window.OK checks used elsewhere in this class.
	if (elsd.open() == IDialogConstants.OK_ID) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Generic CST picker for any tax name. For example, tipoImposto "PIS" fetches
     * findByImposto("PIS") and titles the dialog "CSTs PIS". There is no CSOSN switch and no extra
     * code is appended here.
     */
    private static Object openListSelectionCST(String tipoImposto) {
	final CSTService cstService = new CSTService();
	final List<CST> csts = cstService.findByImposto(tipoImposto);

	final ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((CST) element).getCodigo() + " - " + ((CST) element).getDescricao();
	    }
	});
	final Object[] array = csts.toArray();
	elsd.setElements(array);
	elsd.setTitle("CSTs " + tipoImposto);
	elsd.setMessage("Selecione um CST ou filtre pelo código");
	if (elsd.open() == IDialogConstants.OK_ID) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * CFOP picker over a supplied list, using the default JFace filter;
     * openNaturezaCfopSelectionDialog feeds it every CFOP. openSelecaoCfop differs: it uses the
     * prefix filter, the getCodigoDescricao label and a fixed list size.
     */
    private static Object openListSelectionCFOP(List<CFOP> cfopList) {
	final ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((CFOP) element).getCodigo() + " - " + ((CFOP) element).getDescricao();
	    }
	});
	elsd.setElements(cfopList.toArray());
	elsd.setTitle("CFOPs");
	elsd.setMessage("Selecione um CFOP ou filtre pelo código");
	if (elsd.open() == IDialogConstants.OK_ID) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Image-file chooser. SWT's FileDialog.open returns the chosen path, or null on cancel, and
     * that result replaces the initial empty string. Only the png, jpg, jpeg and jpe patterns are
     * offered as filters.
     */
    private static Object openFilesSelectionDialog() {
	String caminho = "";
	final FileDialog file = new FileDialog(ShellHelper.getActiveShell());
	file.setFilterExtensions(new String[] { "*.png", "*.jpg", "*.jpeg", "*.jpe" });
	caminho = file.open();
	return caminho;
    }

    /**
     * Employee picker. Rows show getCodigoNome, followed by " - " and the function when one is
     * set; an employee with no function shows only code and name.
     */
    private static Object openFuncionarioSelectionDialog(List<Funcionario> funcionario) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Funcionario funcionario = (Funcionario) element;
		return funcionario.getCodigoNome() + (funcionario.getFuncao() != null ? " - " + funcionario.getFuncao() : "");
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(funcionario.toArray());
	elsd.setTitle("Funcionário");
	elsd.setMessage("Selecione um funcionário ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Tare picker labelled with internal code and description. Returns the first selection cast to
     * Tara, or null on cancel.
     */
    public static Tara openTaraSelectionDialog(List<Tara> taras) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Tara tara = (Tara) element;
		return tara.getCodigoInterno() + " - " + tara.getDescricao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(taras.toArray());
	elsd.setTitle("Tara");
	elsd.setMessage("Selecione uma tara ou filtre pela descrição");
	if (elsd.open() == Window.OK) {
	    return (Tara) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Picks a service-order type from the caller's list; rows are labelled with number and
     * description.
     */
    public static Tipo openTipoOrdemServico(List<Tipo> tipos) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Tipo tipo = (Tipo) element;
		return tipo.getNumero() + " - " + tipo.getDescricao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(tipos.toArray());
	elsd.setTitle("Tipos");
	elsd.setMessage("Selecione um tipo ou filtre pela descrição");
	if (elsd.open() == Window.OK) {
	    return (Tipo) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Country picker; rows are labelled with the entity id and the name.
     */
    private static Object openPaisSelectionDialog(List<Pais> pais) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((Pais) element).getId() + " - " + ((Pais) element).getNome();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(pais.toArray());
	elsd.setTitle("País");
	elsd.setMessage("Selecione um país ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Voucher picker. Each row joins the employee's code and name, the formatted date and the
     * formatted value. Every Vale shown must have a funcionario and a valor, because the label
     * reads both while rendering.
     */
    private static Object openValeSelectionDialog(List<Vale> vales) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Vale vale = (Vale) element;
		return vale.getFuncionario().getCodigoNome() + ", " + FormatterHelper.formatDate(vale.getDataVale()) + ", " + FormatterHelper.formatarValorMonetario(vale.getValor().toString());
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(vales.toArray());
	elsd.setTitle("Vales");
	elsd.setMessage("Selecione um vale ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Department picker that delegates to SelectionDepartamentoDialog.
     */
    public static Departamento openDepartamentoSelectionDialog(List<Departamento> departamento) {
	final SelectionDepartamentoDialog spd = new SelectionDepartamentoDialog(departamento);
	if (spd.open() == Window.OK) {
	    return spd.getDepartamento();
	}
	return null;
    }

    /**
     * Queries the grids for the given department on every call and lets the user pick one by
     * title.
     */
    public static Grade openGradeSelecionDialog(Departamento departamento) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((Grade) element).getTitulo();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(new GradeService().findAllForDepartamento(departamento).toArray());
	elsd.setTitle("Grade");
	elsd.setMessage("Selecione uma grade ou filtre pelo título");
	if (elsd.open() == Window.OK) {
	    return (Grade) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Row attributes: findAllLinhas paired with LINHA. The column entry point pairs findAllColunas
     * with COLUNA, and both go through the same private helper.
     */
    public static AtributoGrade openAtributoGradeLinhasSelecionDialog() {
	return openAtributoGradeSelecionDialog(new AtributoGradeService().findAllLinhas(), TipoAtributoGradeEnum.LINHA);
    }

    public static AtributoGrade openAtributoGradeColunasSelecionDialog() {
	return openAtributoGradeSelecionDialog(new AtributoGradeService().findAllColunas(), TipoAtributoGradeEnum.COLUNA);
    }

    /**
     * Shared by the row and column entry points; tipo tells SelectionAtributoGradeDialog which
     * kind of attribute it is showing.
     */
    private static AtributoGrade openAtributoGradeSelecionDialog(List<AtributoGrade> atributos, TipoAtributoGradeEnum tipo) {
	final SelectionAtributoGradeDialog sagd = new SelectionAtributoGradeDialog(atributos, tipo);
	if (sagd.open() == Window.OK) {
	    return sagd.getAtributoGrade();
	}
	return null;
    }

    /**
     * Equipment picker. clienteFornecedor may be null, which is how the no-argument overload calls
     * it, together with the full findAll(true) list.
     */
    public static Equipamento openEquipamentoSelecionDialog(List<Equipamento> equipamentos, ClienteFornecedor clienteFornecedor) {
	final SelectionEquipamentoDialog sed = new SelectionEquipamentoDialog(equipamentos, clienteFornecedor);
	if (sed.open() == Window.OK) {
	    return sed.getEquipamentoSelecionado();
	}
	return null;
    }

    /**
     * Subdepartment picker. departamento is handed to the dialog and may be null, as the
     * no-argument public variant passes.
     */
    private static Object openSubdepartamentoSelectionDialog(List<Subdepartamento> subdepartamento, Departamento departamento) {
	final SelectionSubdepartamentoDialog spd = new SelectionSubdepartamentoDialog(subdepartamento, departamento);
	if (spd.open() == Window.OK) {
	    return spd.getSubdepartamento();
	}
	return null;
    }

    /**
     * Accountant picker labelled with getNomeExibicao; returns the first selection or null.
     */
    private static Object openContadorSelectionDialog(List<Contador> contador) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Contador contador = (Contador) element;
		return contador.getNomeExibicao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(contador.toArray());
	elsd.setTitle("Contador");
	elsd.setMessage("Selecione um contador ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Unit-of-measure picker labelled with getNomeExibicao; the result is cast back to
     * UnidadeMedida.
     */
    public static UnidadeMedida openUnidadeMedidaSelectionDialog(List<UnidadeMedida> unidadeMedida) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final UnidadeMedida unidade = (UnidadeMedida) element;
		return unidade.getNomeExibicao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(unidadeMedida.toArray());
	elsd.setTitle("Unidade de Medida");
	elsd.setMessage("Selecione uma unidade de medida ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return (UnidadeMedida) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * CEST picker over the given list, labelled with getNomeExibicao.
     */
    public static CEST openCESTSelectionDialog(List<CEST> cest) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final CEST cest = (CEST) element;
		return cest.getNomeExibicao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(cest.toArray());
	elsd.setTitle("CEST");
	elsd.setMessage("Selecione um CEST ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return (CEST) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Brand picker that delegates to SelectionMarcaDialog; returns null on cancel.
     */
    public static Marca openMarcaSelectionDialog(List<Marca> marcas) {
	final SelectionMarcaDialog spd = new SelectionMarcaDialog(marcas);
	if (spd.open() == Window.OK) {
	    return spd.getMarca();
	}
	return null;
    }

    /**
     * Origin picker that delegates to SelectionOrigemDialog; returns null on cancel.
     */
    public static Origem openOrigemSelectionDialog(List<Origem> origem) {
	final SelectionOrigemDialog spd = new SelectionOrigemDialog(origem);
	if (spd.open() == Window.OK) {
	    return spd.getOrigem();
	}
	return null;
    }

    /**
     * Loads every price table on each call and labels them by name, using the generic filtering
     * list rather than SelectionTabelaPrecoDialog.
     */
    public static TabelaPreco openTabelaPrecoProdutoCustomDialog() {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final TabelaPreco tabela = (TabelaPreco) element;
		return tabela.getNome();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(new TabelaPrecoService().findAll().toArray());
	elsd.setTitle("Tabela de preço");
	elsd.setMessage("Selecione uma tabela de preço ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return (TabelaPreco) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Uses the custom price-table dialog; atualizarTabelas is passed through unchanged.
     */
    private static Object openTabelaPrecoSelectionDialog(List<TabelaPreco> tabelasPreco, boolean atualizarTabelas) {
	final SelectionTabelaPrecoDialog spd = new SelectionTabelaPrecoDialog(tabelasPreco, atualizarTabelas);
	if (spd.open() == Window.OK) {
	    return spd.getTabelaPreco();
	}
	return null;
    }

    /**
     * Multi-select picker for nutritional information. OK returns the selected entries; cancel
     * returns null. This differs from the product multi-picker, which returns an empty list on
     * cancel.
     */
    private static List<InformacaoNutricional> openInformacoesNutricionaisSelectionDialog(List<InformacaoNutricional> informacoesNutricionais) {
	final List<InformacaoNutricional> selecionadas = Lists.newArrayList();
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final InformacaoNutricional info = (InformacaoNutricional) element;
		return info.getDescricao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(informacoesNutricionais.toArray());
	elsd.setTitle("Informações Nutricionais");
	elsd.setMessage("Selecione um produto e suas informações nutricionais ou filtre pelo nome");
	elsd.setMultipleSelection(true);
	if (elsd.open() == Window.OK) {
	    for (final Object selection : elsd.getResult()) {
		selecionadas.add((InformacaoNutricional) selection);
	    }
	    return selecionadas;
	}
	return null;
    }

    /**
     * Opens CadastroNaturezaDialog with the given list and reduces its selection to the first
     * element. It returns null when that selection is null or empty, or when the dialog is
     * cancelled.
     */
    private static Object openNaturezaSelectionDialog(List<Natureza> naturezas) {
	final CadastroNaturezaDialog cnd = new CadastroNaturezaDialog(naturezas);
	if (cnd.open() == Window.OK) {
	    return (cnd.getNaturezaSelecionada() != null) && !cnd.getNaturezaSelecionada().isEmpty() ? cnd.getNaturezaSelecionada().get(0) : null;
	}
	return null;
    }

    /**
     * Multi-select form of the nature dialog, chosen by the extra true. It returns the dialog's
     * selection list exactly as the dialog holds it.
     */
    private static List<Natureza> openNaturezasSelectionDialog(List<Natureza> naturezas) {
	final CadastroNaturezaDialog cnd = new CadastroNaturezaDialog(naturezas, true);
	if (cnd.open() == Window.OK) {
	    return cnd.getNaturezaSelecionada();
	}
	return null;
    }

    /**
     * Same single-result reduction, but the dialog is built from a nature type instead of a
     * prepared list.
     */
    private static Natureza openNaturezaSelectionFromTipoDialog(TipoNaturezaEnum tipoNatureza) {
	final CadastroNaturezaDialog cnd = new CadastroNaturezaDialog(tipoNatureza);
	if (cnd.open() == Window.OK) {
	    return (cnd.getNaturezaSelecionada() != null) && !cnd.getNaturezaSelecionada().isEmpty() ? cnd.getNaturezaSelecionada().get(0) : null;
	}
	return null;
    }

    /**
     * Expense/revenue group picker through CadastroGrupoDespesasReceitasDialog. Returns the
     * dialog's selected group on OK.
     */
    private static Object openGrupoDespesaReceitaSelectionDialog(List<GrupoDespesaReceita> grupos) {
	final CadastroGrupoDespesasReceitasDialog grupo = new CadastroGrupoDespesasReceitasDialog(grupos);
	if (grupo.open() == Window.OK) {
	    return grupo.getGrupoSelecionado();
	}
	return null;
    }

    /**
     * Table picker. The message tells users that * acts as a wildcard; "*" is also the default
     * prefix that createFilteringDialog hands to PrefixFilterMatcher.
     */
    private static Object openMesaSelecionDialog(List<Mesa> mesas) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Mesa mesa = (Mesa) element;
		return mesa.getNumeroDescricao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(mesas.toArray());
	elsd.setTitle("Lista de mesas");
	elsd.setMessage("Selecione uma mesa (utilize * como caracter coringa)");
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Consumption-card picker labelled with getDescricaoCartao.
     */
    private static Object openCartaoConsumoSelecionDialog(List<CartaoConsumo> cartoes) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final CartaoConsumo cartao = (CartaoConsumo) element;
		return cartao.getDescricaoCartao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(cartoes.toArray());
	elsd.setTitle("Lista de cartões de consumo");
	elsd.setMessage("Selecione uma cartão de consumo");
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Single product from the sellable-product query. mostrarKits drives both the query and the
     * dialog.
     */
    public static Produto openProdutoSelectionDialog(boolean mostrarKits) {
	return openProdutoUnicoSelectionDialog(new ProdutoService().findAllComercializadoForSelectioDialog(mostrarKits), mostrarKits);
    }

    /**
     * Single product from rows supplied by the caller, with mostrarKit fixed to false.
     */
    public static Produto openProdutoSelectionDialogList(List<Object[]> produtos) {

	return openProdutoUnicoSelectionDialog(produtos, false);
    }

    /**
     * Public entry for choosing one string from a list; name becomes the dialog title.
     */
    public static String openSelectionDialogList(List<String> list, String name) {
	return openSelectionDialog(list, name);
    }

    /**
     * Each string is its own label. Single selection is set explicitly, and the first result is
     * returned as a string, or null on cancel.
     */
    private static String openSelectionDialog(List<String> list, String name) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return (String) element;
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(list.toArray());
	elsd.setTitle(name);
	elsd.setMessage("Selecione um elemento");
	elsd.setMultipleSelection(false);
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult().toString();
	}
	return null;
    }

    /**
     * Casts the Object result of the price-table helper back to TabelaPreco.
     */
    public static TabelaPreco openTabelasPrecoSelectionDialogList(List<TabelaPreco> tabelasPreco, boolean atualizarTabelas) {
	return (TabelaPreco) openTabelaPrecoSelectionDialog(tabelasPreco, atualizarTabelas);
    }

    /**
     * Product picker in purchase-price mode over findAllForSelectioDialog(false), the same query
     * the multi-picker uses with mostrarKit false.
     */
    public static Produto openSelecaoProdutoValorPrecoCompra() {

	return openProdutoUnicoSelectionDialog(new ProdutoService().findAllForSelectioDialog(false), TipoValorSelecaoProdutoEnum.PRECO_COMPRA);
    }

    /**
     * Unwraps each client-to-price-table link into its TabelaPreco and shows the tables in the
     * custom dialog with atualizarTabelas false.
     */
    public static TabelaPreco openClienteFornecedorTabelasPrecoSelectionDialogList(List<ClienteFornecedorTabelaPreco> tabelasPreco) {
	final List<TabelaPreco> tabelas = new ArrayList<TabelaPreco>();
	for (final ClienteFornecedorTabelaPreco tabelaPreco : tabelasPreco) {
	    tabelas.add(tabelaPreco.getTabelaPreco());
	}
	return (TabelaPreco) openTabelaPrecoSelectionDialog(tabelas, false);
    }

    /**
     * Single client taken from the multi-select client dialog. The first element of the returned
     * selection is used, and null comes back only when the dialog was cancelled.
     */
    public static ClienteFornecedor openClienteSelectionDialogList(List<ClienteFornecedor> clientes) {
	final List<ClienteFornecedor> listaCliente = openMultiClienteSelectionDialogList(clientes);
	if (listaCliente != null) {
	    return listaCliente.get(0);
	}
	return null;
    }

    /**
     * Limits the list to the logged user's employee only when all three conditions hold: the
     * company preference shows only linked clients, the user has an employee, and the user may not
     * view all clients. Otherwise every client is offered. Both paths pass no tipoCadastro and
     * somenteBloqueados false.
     */
    public static ClienteFornecedor openClienteSelectionDialogOptimizedValidaCarteiraCliente() {
	if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirApenasClientesVinculadosAoFuncionario() && (UsuarioHelper.getUsuarioLogado().getFuncionario() != null) && !UsuarioHelper.getUsuarioLogado().isVisualizarTodosClientes()) {
	    return DialogHelper.openClienteSelectionDialogOptimized(null, UsuarioHelper.getUsuarioLogado().getFuncionario(), false);
	} else {
	    return DialogHelper.openClienteSelectionDialogOptimized(null, null, false);
	}
    }

    /**
     * Shows the system contract dialog and reports true only when it closes with OK; any other
     * return code counts as not accepted.
     */
    public static boolean isContratoSistemaAceito() {
	final ContratoSistemaDialog dialog = new ContratoSistemaDialog();
	dialog.open();
	if ((dialog != null) && (dialog.getReturnCode() == Window.OK)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * No type filter, no employee filter, and blocked and unblocked entries alike.
     */
    public static ClienteFornecedor openClienteSelectionDialogOptimized() {
	return openClienteSelectionDialogOptimized(null, null, false);
    }

    /**
     * Opens the optimized client dialog. This class passes tipoCadastro as "C/CF", "F/CF", "FVP"
     * or null; funcionario narrows the list to that employee's clients when given.
     */
    public static ClienteFornecedor openClienteSelectionDialogOptimized(String tipoCadastro, Funcionario funcionario, boolean somenteBloqueados) {
	final SelectionClienteDialogOptimized scd = new SelectionClienteDialogOptimized(tipoCadastro, funcionario, somenteBloqueados);
	if (scd.open() == Window.OK) {
	    return scd.getClienteFornecedor();
	}
	return null;
    }

    /**
     * Same optimized dialog with somenteBloqueados fixed to false;
     * openClienteFornecedorAllFornecedorValeSelectionDialog calls it with "FVP".
     */
    public static ClienteFornecedor openClienteFornecedorValeSelectionDialogOptimized(String tipoCadastro, Funcionario funcionario) {
	final SelectionClienteDialogOptimized scd = new SelectionClienteDialogOptimized(tipoCadastro, funcionario, false);
	if (scd.open() == Window.OK) {
	    return scd.getClienteFornecedor();
	}
	return null;
    }

    /**
     * List-based client dialog in multi-select mode. Returns the selected clients on OK, or null.
     */
    public static List<ClienteFornecedor> openMultiClienteSelectionDialogList(List<ClienteFornecedor> clientes) {
	final SelectionClienteDialog scd = new SelectionClienteDialog(clientes, true);
	if (scd.open() == Window.OK) {
	    return scd.getClientesFornecedoresSelecionados();
	}
	return null;
    }

    /**
     * Account picker through SelectionContaBancariaDialog over a given list. Three public wrappers
     * feed it different account queries.
     */
    public static Conta openContaSelectionDialogList(List<Conta> contas) {
	final SelectionContaBancariaDialog scd = new SelectionContaBancariaDialog(contas);
	if (scd.open() == Window.OK) {
	    return scd.getConta();
	}
	return null;
    }

    /**
     * Multi product picker. The same mostrarKit drives both findAllForSelectioDialog and the
     * dialog.
     */
    public static List<Produto> openProdutoMultipleSelectionDialog(boolean mostrarKit) {
	return openProdutoMultipleSelectionDialog(new ProdutoService().findAllForSelectioDialog(mostrarKit), mostrarKit);
    }

    public static List<Produto> openProdutosMultipleSelectionDialog(List<Object[]> list) {
	return openProdutoMultipleSelectionDialog(list);
    }

    /**
     * The public parameter order is department, subdepartment, brand. The private helper expects
     * department, brand, subdepartment, so the arguments are reordered in this call.
     */
    public static List<Produto> openProdutosMultipleSelectionDialog(Departamento departamento, Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal) {
	return openProdutoMultipleSelectionDialog(departamento, marca, subdepartamento, dataInicial, dataFinal);
    }

    /**
     * Same argument reordering as the plain date-range picker, but for the promotion variant.
     */
    public static List<Produto> openProdutosPromocaoMultipleSelectionDialog(Departamento departamento, Subdepartamento subdepartamento, Marca marca, Date dataInicial, Date dataFinal) {
	return openProdutoPromocaoMultipleSelectionDialog(departamento, marca, subdepartamento, dataInicial, dataFinal);
    }

    /**
     * Offers every service from ServicoService.findAll.
     */
    public static Servico openServicoSelectionDialog() {
	return openServicoSelectionDialog(new ServicoService().findAll());
    }

    /**
     * Offers only the findOnlyServico subset in the same dialog.
     */
    public static Servico openOnlyServicoSelectionDialog() {
	return openServicoSelectionDialog(new ServicoService().findOnlyServico());
    }

    /**
     * Every product in the generic multi-select list. The cast is safe because the helper returns
     * a List<Produto> on both OK and cancel.
     */
    public static List<Produto> openProdutosSelectionDialog() {
	return (List<Produto>) openProdutoSelectionDialog(new ProdutoService().findAll());
    }

    /**
     * Same generic list, limited to the given company's products.
     */
    public static List<Produto> openProdutosSelectionByEmpresaDialog(Empresa empresa) {
	return (List<Produto>) openProdutoSelectionDialog(new ProdutoService().findAllByEmpresa(empresa));
    }

    /**
     * Generic multi-select over a product list supplied by the caller.
     */
    public static List<Produto> openProdutosSelectionDialog(List<Produto> produtos) {
	return (List<Produto>) openProdutoSelectionDialog(produtos);
    }

    /**
     * ICMS CST list for the company's regime, opened without raising the derived-product flag.
     */
    public static CST openCSTICMSSelectionDialog() {
	return (CST) openListSelectionCSTICMS();
    }

    /**
     * Raises the static flag immediately before building the list, so code "61" is added for
     * Simples Nacional companies. The flag is shared by every caller, so setting it and reading it
     * must stay back to back on the UI thread.
     */
    public static CST openCSTICMSSimplesDerivadoPetroledoSelectionDialog() {
	isProdutoDerivadoPetroleo = true;
	return (CST) openListSelectionCSTICMS();
    }

    /**
     * CST list for any tax name, cast back to CST.
     */
    public static CST openCSTSelectionDialog(String imposto) {
	return (CST) openListSelectionCST(imposto);
    }

    /**
     * Every voucher on record.
     */
    public static Vale openValeSelectionDialog() {
	return (Vale) openValeSelectionDialog(new ValeService().findAll());
    }

    /**
     * Only vouchers with the given status and employee.
     */
    public static Vale openValeFuncionarioSelectionDialog(Status status, Funcionario funcionario) {
	return (Vale) openValeSelectionDialog(new ValeService().findAllValesStatusFuncionario(status, funcionario));
    }

    /**
     * CFOP picker with the default JFace filter over every CFOP.
     */
    public static CFOP openNaturezaCfopSelectionDialog() {
	return (CFOP) openListSelectionCFOP(new CFOPService().findAll());
    }

    /**
     * Every nature, single result.
     */
    public static Natureza openNaturezaSelectionDialog() {
	return (Natureza) openNaturezaSelectionDialog(new NaturezaService().findAll());
    }

    /**
     * Every nature, multi-select.
     */
    public static List<Natureza> openNaturezasSelectionDialog() {
	return openNaturezasSelectionDialog(new NaturezaService().findAll());
    }

    /**
     * Nature picker driven by a nature type instead of a list.
     */
    public static Natureza openNaturezaSelectionDialog(TipoNaturezaEnum tipoNatureza) {
	return openNaturezaSelectionFromTipoDialog(tipoNatureza);
    }

    /**
     * Every expense/revenue group.
     */
    public static GrupoDespesaReceita openGrupoDespesaReceitaSelectionDialog() {
	return (GrupoDespesaReceita) openGrupoDespesaReceitaSelectionDialog(new GrupoDespesaReceitaService().findAll());
    }

    /**
     * Clients of a state and municipality, reduced to a single result from the multi-select
     * dialog.
     */
    public static ClienteFornecedor openClienteFornecedorByEstadoMunicipio(Estado estado, Municipio municipio) {
	return openClienteSelectionDialogList(new ClienteFornecedorService().findAllByEstadoMunicipio(estado, municipio));
    }

    /**
     * Same state and municipality query, keeping every selected client.
     */
    public static List<ClienteFornecedor> openMultiClienteFornecedorByEstadoMunicipio(Estado estado, Municipio municipio) {
	return openMultiClienteSelectionDialogList(new ClienteFornecedorService().findAllByEstadoMunicipio(estado, municipio));
    }

    /**
     * Opens the same unfiltered optimized dialog as openClientesFornecedoresSelectionDialog.
     */
    public static ClienteFornecedor openClienteFornecedorAllTipoSelectionDialog() {
	return openClienteSelectionDialogOptimized(null, null, false);
    }

    /**
     * Optimized dialog with the "FVP" type filter.
     */
    public static ClienteFornecedor openClienteFornecedorAllFornecedorValeSelectionDialog() {
	return openClienteFornecedorValeSelectionDialogOptimized("FVP", null);
    }

    /**
     * Loads findAllTipo into the multi-select client dialog.
     */
    public static List<ClienteFornecedor> openMultiClienteFornecedorAllTipoSelectionDialog() {
	return openMultiClienteSelectionDialogList(new ClienteFornecedorService().findAllTipo());
    }

    /**
     * Optimized dialog with the "C/CF" type filter.
     */
    public static ClienteFornecedor openClientesSelectionDialog() {
	return openClienteSelectionDialogOptimized("C/CF", null, false);
    }

    public static ClienteFornecedor openClientesFornecedoresSelectionDialog() {
	return openClienteSelectionDialogOptimized(null, null, false);
    }

    /**
     * Optimized dialog with the "F/CF" type filter.
     */
    public static ClienteFornecedor openFornecedoresSelectionDialog() {
	return openClienteSelectionDialogOptimized("F/CF", null, false);
    }

    /**
     * Clients with no seller assigned, in the multi-select dialog.
     */
    public static List<ClienteFornecedor> openClientesFornecedoresSelectionSemVendendorDialog() {
	return openMultiClienteSelectionDialogList(new ClienteFornecedorService().findAllSemVendedor());
    }

    /**
     * Accounts from getContasEmpresa.
     */
    public static Conta openContaSelectionDialog() {
	return openContaSelectionDialogList(new ContaService().getContasEmpresa());
    }

    /**
     * Every origin.
     */
    public static Origem openOrigemSelectionDialog() {
	return openOrigemSelectionDialog(new OrigemService().findAll());
    }

    /**
     * Bank accounts from getContasBancariasEmpresa, shown in the same dialog as
     * openContaSelectionDialog.
     */
    public static Conta openContasBancariaSelectionDialog() {
	return openContaSelectionDialogList(new ContaService().getContasBancariasEmpresa());
    }

    /**
     * PIX-enabled bank accounts of the company, in the same dialog.
     */
    public static Conta openContasBancariaPixSelectionDialog() {
	return openContaSelectionDialogList(new ContaService().getContasBancariasEmpresaPix());
    }

    /**
     * Equipment from findAll(true), with no client attached.
     */
    public static Equipamento openEquipamentoSelecionDialog() {
	return openEquipamentoSelecionDialog(new EquipamentoService().findAll(true), null);
    }

    /**
     * Only equipment linked to the client; the client is also passed to the dialog.
     */
    public static Equipamento openEquipamentoVinculadoSelecionDialog(ClienteFornecedor clienteFornecedor) {
	return openEquipamentoSelecionDialog(new EquipamentoService().findAllVinculados(clienteFornecedor), clienteFornecedor);
    }

    /**
     * Every brand.
     */
    public static Marca openMarcaSelectionDialog() {
	return openMarcaSelectionDialog(new MarcaService().findAll());
    }

    /**
     * Every department.
     */
    public static Departamento openDepartamentoSelectionDialog() {
	return openDepartamentoSelectionDialog(new DepartamentoService().findAll());
    }

    /**
     * Every currency, through the list picker further down.
     */
    public static Moeda openMoedaSelectionDialog() {
	return openMoedaSelectionDialog(new MoedaService().findAll());
    }

    /**
     * Every subdepartment, with no department given to the dialog.
     */
    public static Subdepartamento openSubdepartamentoSelectionDialog() {
	return (Subdepartamento) openSubdepartamentoSelectionDialog(new SubdepartamentoService().findAll(), null);
    }

    /**
     * Every accountant.
     */
    public static Contador openContadorSelectionDialog() {
	return (Contador) openContadorSelectionDialog(new ContadorService().findAll());
    }

    /**
     * Active subdepartments of the department. When there are none it falls back to every
     * subdepartment, but still passes the department to the dialog.
     */
    public static Subdepartamento openSubdepartamentoSelectionDialog(Departamento departamento) {
	List<Subdepartamento> listSubdepartamento = new SubdepartamentoService().findByDepartamentoAtivo(departamento);

	if (listSubdepartamento.isEmpty()) {
	    listSubdepartamento = new SubdepartamentoService().findAll();
	}

	return (Subdepartamento) openSubdepartamentoSelectionDialog(listSubdepartamento, departamento);
    }

    /**
     * Every unit of measure.
     */
    public static UnidadeMedida openUnidadeMedidaSelectionDialog() {
	return openUnidadeMedidaSelectionDialog(new UnidadeMedidaService().findAll());
    }

    /**
     * Every CEST.
     */
    public static CEST openCESTSelectionDialog() {
	return openCESTSelectionDialog(new CESTService().findAll());
    }

    /**
     * Every nutritional information entry, in multi-select.
     */
    public static List<InformacaoNutricional> openInformacoesNutricionaisSelectionDialog() {
	return openInformacoesNutricionaisSelectionDialog(new InformacaoNutricionalService().findAll());
    }

    /**
     * Every table except the one given.
     */
    public static Mesa openMesaSelecionDialog(Mesa mesaExclusao) {
	return openMesaSelectionDialog(new MesaService().findAll(), mesaExclusao);
    }

    /**
     * Every table, with nothing excluded.
     */
    public static Mesa openMesaSelecionDialog() {
	return openMesaSelectionDialog(new MesaService().findAll(), null);
    }

    /**
     * Drops the table whose id compares equal to mesaExclusao's id; for example, ids 1, 2 and 3
     * with exclusion id 2 leave 1 and 3. The stream collects into a new list, so the caller's list
     * is not modified.
     */
    public static Mesa openMesaSelectionDialog(List<Mesa> mesas, Mesa mesaExclusao) {
	if (mesaExclusao != null) {
	    mesas = mesas.stream().filter(mesa -> mesa.getId().compareTo(mesaExclusao.getId()) != 0).collect(Collectors.toList());
	}
	return (Mesa) openMesaSelecionDialog(mesas);
    }

    /**
     * Occupied tables for an import into an account. The account's table is passed to the service
     * when it has one, otherwise the no-argument query is used.
     */
    public static Mesa openMesaImportacao(ContaGourmet contaOrigem) {
	if (contaOrigem.getMesa() != null) {
	    return (Mesa) openMesaSelecionDialog(new MesaService().findAllOcupadas(contaOrigem.getMesa()));
	} else {
	    return (Mesa) openMesaSelecionDialog(new MesaService().findAllOcupadas());
	}
    }

    /**
     * Transfer candidates come from findMesasTransferencia for the given table.
     */
    public static Mesa openMesaTransferencia(Mesa mesa) {
	return (Mesa) openMesaTransferencia(new MesaService().findMesasTransferencia(mesa));
    }

    /**
     * Every consumption card.
     */
    public static CartaoConsumo openCartaoConsumoSelecionDialog() {
	return (CartaoConsumo) openCartaoConsumoSelecionDialog(new CartaoConsumoService().findAll());
    }

    /**
     * Cards in use, passing the source account's card to the service when one is set.
     */
    public static CartaoConsumo openCartaoConsumoImportacao(ContaGourmet contaOrigem) {
	if (contaOrigem.getCartaoConsumo() != null) {
	    return (CartaoConsumo) openCartaoConsumoSelecionDialog(new CartaoConsumoService().findAllEmUso(contaOrigem.getCartaoConsumo()));
	} else {
	    return (CartaoConsumo) openCartaoConsumoSelecionDialog(new CartaoConsumoService().findAllEmUso());
	}
    }

    /**
     * Value mode handed to the product picker; each constant carries a Portuguese label returned
     * by getDescricao.
     */
    public static enum TipoValorSelecaoProdutoEnum {

	PRECO_COMPRA("Valor compra"), PRECO_VENDA("Valor venda");

	private String descricao;

	private TipoValorSelecaoProdutoEnum(String descricao) {
	    this.descricao = descricao;
	}

	public String getDescricao() {
	    return descricao;
	}
    }

    /**
     * Anonymous subclass that replaces the list's filter matcher. fFilteredList only exists once
     * super.createDialogArea has run, so the swap must come after that call. A null prefix becomes
     * "", and normalizeFilterText sets whether accents are ignored when matching.
     */
    public static ElementListSelectionDialog createFilteringDialog(Shell shell, final LabelProvider labelProvider, final String prefix, boolean normalizeFilterText) {
	return new ElementListSelectionDialog(shell, labelProvider) {
	    @Override
	    protected Control createDialogArea(Composite parent) {
		final Control c = super.createDialogArea(parent);
		fFilteredList.setFilterMatcher(new PrefixFilterMatcher(fFilteredList.getLabelProvider(), prefix == null ? "" : prefix).setIgnoreAccents(normalizeFilterText));
		return c;
	    }
	};
    }

    /**
     * Opens the installment editor for a bill split into qtdParcelas. Returns its installments on
     * OK, or null on cancel.
     */
    public static List<ContaPagarReceber> openParcelamentoContaPagarReceber(ContaPagarReceber conta, int qtdParcelas) {
	final ParcelamentoContaPagarReceberDialog dialog = new ParcelamentoContaPagarReceberDialog(conta, qtdParcelas);

	if (dialog.open() == Window.OK) {
	    return dialog.getParcelas();
	}

	return null;
    }

    /**
     * Before the dialog receives parcelas, a new ContaPagarReceber is built from each entry. OK
     * returns the dialog's installments. Cancel returns those prebuilt objects when the input had
     * any, and null when it was empty; for example, three existing installments and a cancel give
     * back the three objects built before the dialog opened.
     */
    public static List<ContaPagarReceber> openParcelamentoContaPagarReceber(ContaPagarReceber conta, int qtdParcelas, List<ContaPagarReceber> parcelas) {
	final List<ContaPagarReceber> parcelasTemp = parcelas.stream().map(parcela -> new ContaPagarReceber(parcela)).collect(Collectors.toList());

	final ParcelamentoContaPagarReceberDialog dialog = new ParcelamentoContaPagarReceberDialog(conta, qtdParcelas, parcelas);

	if (dialog.open() == Window.OK) {
	    return dialog.getParcelas();
	}

	if (!parcelas.isEmpty()) {
	    return parcelasTemp;
	}

	return null;
    }

    /**
     * Every employee, through the labelled list picker.
     */
    public static Funcionario openFuncionarioSelectionDialog() {
	return (Funcionario) openFuncionarioSelectionDialog(new FuncionarioService().findAll());
    }

    /**
     * Every country.
     */
    public static Pais openPaisSelectionDialog() {
	return (Pais) openPaisSelectionDialog(new PaisService().findAll());
    }

    /**
     * Returns the chosen image path, or null when the file dialog was cancelled.
     */
    public static String openFileSelectionDialog() {
	return (String) openFilesSelectionDialog();
    }

    /**
     * Default used by most pickers here: "*" prefix with accent-insensitive filtering.
     */
    public static ElementListSelectionDialog createFilteringDialog(Shell shell, final LabelProvider labelProvider) {
	return createFilteringDialog(shell, labelProvider, "*", true);
    }

    /**
     * NCM tree picker. Returns the selected NCM on OK, or null.
     */
    public static NCM openNCMTreeDialog() {
	NCMTreeDialog dialog = null;

	dialog = new NCMTreeDialog();

	if (dialog.open() == Window.OK) {

	    return dialog.getNCMSelecionado();

	}

	return null;
    }

    /**
     * Vehicle picker over any list, returning Object. The active, traction and trailer wrappers
     * cast its result to VeiculoCte.
     */
    public static Object openVeiculoSelectionDialog(List<VeiculoCte> veiculos) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final VeiculoCte v = (VeiculoCte) element;
		return v.getDadosVeiculo();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Veículos");
	elsd.setMessage("Selecione um veículo");
	elsd.setElements(veiculos.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * CT-e picker; rows show number, formatted issue date and access key.
     */
    private static Cte openCTESelectionDialog(List<Cte> findAll) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Cte v = (Cte) element;
		return v.getNumero() + " - " + FormatterHelper.formatDate(v.getDataEmissao()) + " - " + v.getChaveAcesso();
	    }
	};

	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("CT-e");
	elsd.setMessage("Selecione um CT-e");
	elsd.setElements(findAll.toArray());
	if (elsd.open() == Window.OK) {
	    return (Cte) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Active vehicles only.
     */
    public static VeiculoCte openVeiculoSelectionDialog() {
	return (VeiculoCte) openVeiculoSelectionDialog(new VeiculoCteService().findAllAtivo());
    }

    /**
     * Every CT-e.
     */
    public static Cte openCTESelectionDialog() {
	return openCTESelectionDialog(new CteService().findAll());
    }

    /**
     * Traction vehicles only.
     */
    public static VeiculoCte openVeiculoTracaoSelectionDialog() {
	return (VeiculoCte) openVeiculoSelectionDialog(new VeiculoCteService().findAllTracao());
    }

    /**
     * Trailer vehicles only.
     */
    public static VeiculoCte openVeiculoReboqueSelectionDialog() {
	return (VeiculoCte) openVeiculoSelectionDialog(new VeiculoCteService().findAllReboque());
    }

    /**
     * Every driver.
     */
    public static Motorista openMotoristaSelectionDialog() {
	return (Motorista) openMotoristaSelectionDialog(new MotoristaService().findAll());

    }

    /**
     * Every municipality in the country list.
     */
    public static Municipio openMunicipioSelectionDialog() {
	return (Municipio) openMunicipioSelectionDialog(new MunicipioService().findAll());

    }

    /**
     * Only municipalities of the given state.
     */
    public static Municipio openMunicipioByEstadoSelectionDialog(Estado estado) {
	return (Municipio) openMunicipioSelectionDialog(new MunicipioService().findByEstado(estado));
    }

    /**
     * Every state.
     */
    public static Estado openEstadoSelectionDialog() {
	return (Estado) openEstadoSelectionDialog(new EstadoService().findAll());

    }

    /**
     * Every company except the one logged in.
     */
    public static Empresa openEmpresaSelectionDialog() {
	return (Empresa) openEmpresaSelectionDialog(new EmpresaService().findAllEmpresaExceto(EmpresaHelper.getEmpresaLogada()));
    }

    /**
     * Every company, including the logged one.
     */
    public static Empresa openAllEmpresaSelectionDialog() {
	return (Empresa) openEmpresaSelectionDialog(new EmpresaService().findAll());
    }

    /**
     * Every product parameter.
     */
    public static ParametroProduto openParametroProdutoSelectionDialog() {
	return (ParametroProduto) openParametroProdutoSelectionDialog(new ParametroProdutoService().findAll());
    }

    /**
     * Every NCM-based tax parameter.
     */
    public static TributacaoPorNCM openTributacaoNCMSelectionDialog() {
	return (TributacaoPorNCM) openTributacaoNCMSelectionDialog(new TributacaoPorNCMService().findAll());
    }

    /**
     * Prefix-filtered CFOP picker over every CFOP.
     */
    public static CFOP openCfopSelectionDialog() {
	return openSelecaoCfop(new CFOPService().findAll());
    }

    /**
     * Prefix-filtered CFOP picker over the CT-e CFOP subset.
     */
    public static CFOP openCfopCteSelectionDialog() {
	return openSelecaoCfop(new CFOPService().getCfopCte());
    }

    /**
     * Public generic entry for choosing a sale item to cancel.
     */
    public static <T> Object openCancelarItensVenda(List<T> listItens) {
	return openCancelarItemVenda(listItens);
    }

    /**
     * Active print groups only.
     */
    public static GrupoImpressao openGrupoImpressaoSelecionDialog() {
	return openGrupoImpressaoDialog(new GrupoImpressaoService().findAllAtivos());
    }

    /**
     * Print groups supplied by the caller.
     */
    public static GrupoImpressao openGrupoImpressaoSelecionDialog(List<GrupoImpressao> listaImpressoras) {
	return openGrupoImpressaoDialog(listaImpressoras);
    }

    /**
     * SelectionGrupoImpressaoDialog over the given groups; returns null on cancel.
     */
    public static GrupoImpressao openGrupoImpressaoDialog(List<GrupoImpressao> listaImpressoras) {
	final SelectionGrupoImpressaoDialog dialog = new SelectionGrupoImpressaoDialog(listaImpressoras);

	if (dialog.open() == Window.OK) {
	    return dialog.getGrupoImpressao();
	}
	return null;
    }

    /**
     * Driver picker labelled with getDadosMotorista.
     */
    private static Object openMotoristaSelectionDialog(List<Motorista> motoristas) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Motorista m = (Motorista) element;
		return m.getDadosMotorista();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Motoristas");
	elsd.setMessage("Selecione um motorista ou filtre por nome");
	elsd.setElements(motoristas.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Municipality picker labelled with the municipality and its state code.
     */
    private static Object openMunicipioSelectionDialog(List<Municipio> municipio) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Municipio m = (Municipio) element;
		return m.getMunicipioSiglaEstado();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Município");
	elsd.setMessage("Selecione um município ou filtre por nome");
	elsd.setElements(municipio.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * State picker; rows read "name - abbreviation".
     */
    private static Object openEstadoSelectionDialog(List<Estado> estado) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Estado m = (Estado) element;
		return m.getNome() + " - " + m.getSigla();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Estado");
	elsd.setMessage("Selecione um estado ou filtre por nome");
	elsd.setElements(estado.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Company picker labelled with company name and formatted CNPJ.
     */
    private static Object openEmpresaSelectionDialog(List<Empresa> empresa) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Empresa m = (Empresa) element;
		return m.getRazaoCnpjFormatado();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Empresa");
	elsd.setMessage("Selecione uma empresa ou filtre por nome");
	elsd.setElements(empresa.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Rows join the product's code and description with " - CFOP " and the CFOP code, so every
     * ParametroProduto shown must have both a produto and a cfop.
     */
    private static Object openParametroProdutoSelectionDialog(List<ParametroProduto> parametros) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final ParametroProduto m = (ParametroProduto) element;
		return m.getProduto().getCodigoDescricao() + " - CFOP " + m.getCfop().getCodigo();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Parâmetros de Produto");
	elsd.setMessage("Selecione um parâmetro ou filtre por produto");
	elsd.setElements(parametros.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Rows join the NCM number with " - CFOP " and the CFOP code, so every entry must have a cfop.
     */
    private static Object openTributacaoNCMSelectionDialog(List<TributacaoPorNCM> tributacao) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final TributacaoPorNCM m = (TributacaoPorNCM) element;
		return m.getNumeroNcm() + " - CFOP " + m.getCfop().getCodigo();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Parâmetros por NCM");
	elsd.setMessage("Selecione um parâmetro ou filtre por NCM");
	elsd.setElements(tributacao.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Transfer list picker with the same labels and wildcard hint as the table picker. It is
     * protected rather than private, unlike the other list helpers.
     */
    protected static Object openMesaTransferencia(List<Mesa> mesas) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Mesa mesa = (Mesa) element;
		return mesa.getNumeroDescricao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Lista de mesas");
	elsd.setMessage("Selecione uma mesa (utilize * como caracter coringa)");
	elsd.setElements(mesas.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Labels three kinds of sale item by their getDadosItem. Any other element type shows a fixed
     * "not implemented" text instead of failing, and can still be selected and returned.
     */
    private static <T> Object openCancelarItemVenda(List<T> listaItens) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		if (element instanceof ProdutoAuxiliarVenda) {
		    return ((ProdutoAuxiliarVenda) element).getDadosItem();
		} else if (element instanceof ItemNotaFiscalConsumidor) {
		    return ((ItemNotaFiscalConsumidor) element).getDadosItem();
		} else if (element instanceof ItemCupomFiscal) {
		    return ((ItemCupomFiscal) element).getDadosItem();
		}
		return "Não implementado. Verifique com o suporte!";
	    }
	};

	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	element.setElements(listaItens.toArray());
	element.setMessage("Selecione o item a ser cancelado");
	element.setTitle("Itens para Cancelamento");

	if (element.open() == Window.OK) {
	    return element.getFirstResult();
	}

	return null;
    }

    /**
     * Picks a service-invoice payment to remove. Rows show the form description and the value's
     * own string form after "R$", not the currency formatter.
     */
    public static <T> FormaPagamentoNFS openSelecaoFormaPagamento(List<T> listaItens) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final FormaPagamentoNFS fp = (FormaPagamentoNFS) element;
		return fp.getForma().getDescricaoForma() + " | R$ " + fp.getValorPago();
	    }
	});
	element.setElements(listaItens.toArray());
	element.setMessage("Selecione a forma de pagamento a ser removida");
	element.setTitle("Forma de pagamento para ser removida");
	if (element.open() == Window.OK) {
	    return (FormaPagamentoNFS) element.getFirstResult();
	}

	return null;
    }

    /**
     * Loads the company's payable bills and removes, for each entry of contasRemoveList, the first
     * element equal to it. The rest are offered for multi-selection. A null or empty removal list
     * skips the filtering.
     */
    public static List<ContaPagarReceber> openSelecaoContasPagar(List<ContaPagarReceber> contasRemoveList) {
	final List<ContaPagarReceber> contasPagar = new ContaPagarReceberService().findContasAPagarEmpresa();
	if ((contasRemoveList != null) && !contasRemoveList.isEmpty()) {
	    for (final ContaPagarReceber conta : contasRemoveList) {
		contasPagar.remove(conta);
	    }
	}
	final SelectionContaDialog scd = new SelectionContaDialog(contasPagar, true);
	if (scd.open() == Window.OK) {
	    return scd.getContasSelecionadas();
	}
	return null;
    }

    /**
     * Receivable counterpart of the payable picker, with the same removal-by-equals step.
     */
    public static List<ContaPagarReceber> openSelecaoContasReceber(List<ContaPagarReceber> contasRemoveList) {
	final List<ContaPagarReceber> contasReceber = new ContaPagarReceberService().findContasAReceberEmpresa();
	if ((contasRemoveList != null) && !contasRemoveList.isEmpty()) {
	    for (final ContaPagarReceber conta : contasRemoveList) {
		contasReceber.remove(conta);
	    }
	}
	final SelectionContaDialog scd = new SelectionContaDialog(contasReceber, true);
	if (scd.open() == Window.OK) {
	    return scd.getContasSelecionadas();
	}
	return null;
    }

    /**
     * Auxiliary-service payment to remove, with the same label layout as the invoice payment
     * picker.
     */
    public static <T> FormaPagamentoAuxiliarServico openSelecaoFormaPagamentoAuxiliarServico(List<T> listaItens) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final FormaPagamentoAuxiliarServico fp = (FormaPagamentoAuxiliarServico) element;
		return fp.getForma().getDescricaoForma() + " | R$ " + fp.getValorPago();
	    }
	});
	element.setElements(listaItens.toArray());
	element.setMessage("Selecione a forma de pagamento a ser removida");
	element.setTitle("Forma de pagamento para ser removida");
	if (element.open() == Window.OK) {
	    return (FormaPagamentoAuxiliarServico) element.getFirstResult();
	}

	return null;
    }

    /**
     * Prefix-filtered CFOP picker over any list. setSize(100, 25) sets the list's width and height
     * in characters.
     */
    public static <T> CFOP openSelecaoCfop(List<T> listaCfops) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final CFOP cfop = (CFOP) element;
		return cfop.getCodigoDescricao();
	    }
	});
	element.setElements(listaCfops.toArray());
	element.setMessage("Selecione um CFOP ou filtre pelo código");
	element.setTitle("CFOPs");
	element.setSize(100, 25);
	if (element.open() == Window.OK) {
	    return (CFOP) element.getFirstResult();
	}

	return null;
    }

    /**
     * Insurer picker labelled by name; returns the first selection or null.
     */
    public static <T> Seguradora openSelecaoSeguradora(List<T> seguradoras) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Seguradora seguradora = (Seguradora) element;
		return seguradora.getNome();
	    }
	});
	element.setElements(seguradoras.toArray());
	element.setMessage("Selecione uma seguradora ou filtre pelo código");
	element.setTitle("Seguradoras");
	if (element.open() == Window.OK) {
	    return (Seguradora) element.getFirstResult();
	}

	return null;
    }

    /**
     * When the company preference enables seller change, a TROCAR_VENDEDOR password dialog must
     * close with OK first; otherwise the flow goes straight to selection. Null means the password
     * step, the employee pick or the confirmation was not completed.
     */
    public static IDocFiscal openTrocaFuncionario(IDocFiscal documentoFiscal) {
	if (PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()) {
	    final SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TROCAR_VENDEDOR);
	    if (dialog.open() == Window.OK) {
		return selectFuncionario(documentoFiscal);
	    }
	} else {
	    return selectFuncionario(documentoFiscal);
	}
	return null;
    }

    /**
     * Lets the user pick an employee, then asks a question that names the current and new
     * employee, or only the new one when none is set. It returns the same document it received, or
     * null when no employee was picked or the answer was not yes.
     */
    private static IDocFiscal selectFuncionario(IDocFiscal documentoFiscal) {
	final Funcionario funcNovo = openFuncionarioSelectionDialog();
	final Funcionario funcAntigo = documentoFiscal.getFuncionario();
	if (funcNovo != null) {
	    final String texto = funcAntigo == null ? String.format("Deseja adicionar o vendedor [%s]?", funcNovo.getCodigoNome())
		    : String.format("Deseja trocar o funcionário [%s] por [%s]?", funcAntigo.getCodigoNome(), funcNovo.getCodigoNome());
	    // A return value of YES_ID is treated as the "yes" answer. Only then is the new funcionario
	    // written to the document.
	    if (MessageHelper.openQuestionWarnYesNo(texto) == IDialogConstants.YES_ID) {
		documentoFiscal.setFuncionario(funcNovo);
		return documentoFiscal;
	    }
	}
	return null;
    }

    /**
     * Same seller-change flow for a client's assigned seller, except that the caller decides
     * through exigirSenha whether the password is asked.
     */
    public static ClienteFornecedor openTrocaFuncionarioCadastroCliente(ClienteFornecedor clifor, boolean exigirSenha) {
	if (exigirSenha) {
	    final SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TROCAR_VENDEDOR);
	    if (dialog.open() == Window.OK) {
		return selectFuncionarioCadastroCliente(clifor);
	    }
	} else if (!exigirSenha) {
	    return selectFuncionarioCadastroCliente(clifor);
	}
	return null;
    }

    /**
     * Confirms the change with the same old/new wording; writes the seller into clifor and returns
     * it only on YES, otherwise null.
     */
    private static ClienteFornecedor selectFuncionarioCadastroCliente(ClienteFornecedor clifor) {
	final Funcionario funcNovo = openFuncionarioSelectionDialog();
	final Funcionario funcAntigo = clifor.getFuncionario();
	if (funcNovo != null) {
	    final String texto = funcAntigo == null ? String.format("Deseja adicionar o vendedor [%s]?", funcNovo.getCodigoNome())
		    : String.format("Deseja trocar o funcionário [%s] por [%s]?", funcAntigo.getCodigoNome(), funcNovo.getCodigoNome());
	    if (MessageHelper.openQuestionWarnYesNo(texto) == IDialogConstants.YES_ID) {
		clifor.setFuncionario(funcNovo);
		return clifor;
	    }
	}
	return null;
    }

    /**
     * Service-order version of the seller change; the caller decides whether a password is
     * required.
     */
    public static OrdemServico openTrocaFuncionarioOrdemServico(OrdemServico ordemServico, boolean exigirSenha) {
	if (exigirSenha) {
	    final SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TROCAR_VENDEDOR);
	    if (dialog.open() == Window.OK) {
		return selectFuncionarioOrdemServico(ordemServico);
	    }
	} else if (!exigirSenha) {
	    return selectFuncionarioOrdemServico(ordemServico);
	}
	return null;
    }

    /**
     * Reads and writes the seller through getVendedor and setVendedor instead of the funcionario
     * accessors; returns the order only on YES.
     */
    private static OrdemServico selectFuncionarioOrdemServico(OrdemServico ordemServico) {
	final Funcionario funcNovo = openFuncionarioSelectionDialog();
	final Funcionario funcAntigo = ordemServico.getVendedor();
	if (funcNovo != null) {
	    final String texto = funcAntigo == null ? String.format("Deseja adicionar o vendedor [%s]?", funcNovo.getCodigoNome())
		    : String.format("Deseja trocar o funcionário [%s] por [%s]?", funcAntigo.getCodigoNome(), funcNovo.getCodigoNome());
	    if (MessageHelper.openQuestionWarnYesNo(texto) == IDialogConstants.YES_ID) {
		ordemServico.setVendedor(funcNovo);
		return ordemServico;
	    }
	}
	return null;
    }

    /**
     * Every transporter.
     */
    public static Transportador openTransportadorSelectionDialog() {

	return (Transportador) openTransportadorSelectionDialog(new TransportadorService().findAll());

    }

    /**
     * Uses the default JFace filter; rows show trade name and CNPJ.
     */
    private static Object openTransportadorSelectionDialog(List<Transportador> transportadores) {

	final ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Transportador clifor = (Transportador) element;
		return clifor.getNomeFantasia() + " - " + clifor.getCnpj();
	    }
	});
	element.setElements(transportadores.toArray());
	element.setMessage("Selecione um transportador");
	element.setTitle("Transportadoras");
	if (element.open() == Window.OK) {
	    return element.getFirstResult();
	}
	return null;
    }

    /**
     * Single user among all users: the first element of the returned list, or null on cancel. The
     * initial empty list is simply replaced by the helper's result.
     */
    public static Usuario openUsuarioSelecionDialog() {
	List<Usuario> listaUsuarios = Lists.newArrayList();
	listaUsuarios = openUsuarioSelecionDialog(new UsuarioService().getAllUsuarios(), false);

	if ((listaUsuarios != null) && !listaUsuarios.isEmpty()) {
	    return listaUsuarios.get(0);
	}

	return null;
    }

    /**
     * Every user except the logged one, in multi-select; null on cancel.
     */
    public static List<Usuario> openUsuarioMultiSelectionDialog() {
	List<Usuario> listaUsuarios = Lists.newArrayList();
	listaUsuarios = openUsuarioSelecionDialog(new UsuarioService().findAllUsuariosExceto(UsuarioHelper.getUsuarioLogado()), true);
	return listaUsuarios;
    }

    /**
     * Every user, in multi-select.
     */
    public static List<Usuario> openTodosUsuarioMultiSelectionDialog() {
	List<Usuario> listaUsuarios = Lists.newArrayList();
	listaUsuarios = openUsuarioSelecionDialog(new UsuarioService().findAll(), true);
	return listaUsuarios;
    }

    /**
     * Shared user picker. OK returns the selected users, cancel returns null, and multiSelection
     * switches between single and multiple choice.
     */
    private static List<Usuario> openUsuarioSelecionDialog(List<Usuario> listaUsuarios, boolean multiSelection) {
	final List<Usuario> listaUsuariosSelecionados = Lists.newArrayList();

	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Usuario usuario = (Usuario) element;
		return usuario.getNome();
	    }
	});
	element.setElements(listaUsuarios.toArray());
	element.setMultipleSelection(multiSelection);
	element.setMessage("Selecione o usuário desejado");
	element.setTitle("Selecione o usuário");
	if (element.open() == Window.OK) {
	    for (final Object selection : element.getResult()) {
		listaUsuariosSelecionados.add((Usuario) selection);
	    }
	    return listaUsuariosSelecionados;
	}
	return null;
    }

    /**
     * Vehicles of every transporter.
     */
    public static Veiculo openVeiculoTransportadorSelectionDialog() {

	return openVeiculoTransportadorSelectionDialog(new TransportadorService().findAllVeiculos());

    }

    /**
     * Default JFace filter; rows show the plate and the ANTT code.
     */
    public static Veiculo openVeiculoTransportadorSelectionDialog(List<Veiculo> veiculos) {

	final ElementListSelectionDialog element = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Veiculo vei = (Veiculo) element;
		return vei.getPlaca() + " - " + vei.getCodigoAntt();
	    }
	});
	element.setElements(veiculos.toArray());
	element.setMessage("Selecione um veículo");
	element.setTitle("Veiculos cadastrados");
	if (element.open() == Window.OK) {
	    return (Veiculo) element.getFirstResult();
	}
	return null;
    }

    /**
     * Printers listed by WinspoolUtilExt.getListPrinter.
     */
    public static WinspoolExt.PRINTER_INFO_2 openImpressoraSelecionDialog() {
	return (WinspoolExt.PRINTER_INFO_2) openImpressoraSelecionDialog(WinspoolUtilExt.getListPrinter());
    }

    /**
     * Rows show the driver name, or the printer name when the driver name is empty;
     * StringUtils.isEmpty treats null as empty too. For example, driver "" and printer "Caixa"
     * shows "Caixa".
     */
    private static Object openImpressoraSelecionDialog(List<WinspoolExt.PRINTER_INFO_2> listaImpressoras) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final WinspoolExt.PRINTER_INFO_2 printer = (WinspoolExt.PRINTER_INFO_2) element;
		return StringUtils.isEmpty(printer.pDriverName) ? printer.pPrinterName : printer.pDriverName;
	    }
	});
	element.setElements(listaImpressoras.toArray());
	element.setMessage("Selecione a impressora desejada");
	element.setTitle("Selecione a impressora");
	if (element.open() == Window.OK) {
	    return element.getFirstResult();
	}

	return null;
    }

    /**
     * Accounts returned by findAllBoleto.
     */
    public static Conta openContaCorrenteSelectionDialog() {
	return (Conta) openContaCorrenteSelectionDialog(new ContaService().findAllBoleto());
    }

    /**
     * Current-account picker labelled with getStringBoleto.
     */
    private static Object openContaCorrenteSelectionDialog(List<Conta> contascorrente) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Conta contaCorrente = (Conta) element;
		return contaCorrente.getStringBoleto();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(contascorrente.toArray());
	elsd.setTitle("Contas Corrente");
	elsd.setMessage("Selecione uma conta corrente ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return (Conta) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Password gate controlled by the company preference. It only returns the chosen employee;
     * nothing is confirmed or written anywhere.
     */
    public static Funcionario openSelectionTrocaVendedor() {

	if (PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()) {
	    final SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TROCAR_VENDEDOR);
	    if (ssd.open() != Window.OK) {
		return null;
	    }
	}
	return DialogHelper.openFuncionarioSelectionDialog();
    }

    /**
     * Every product add-on, through the custom add-on dialog.
     */
    public static AdicionalProduto openAdicionalProdutoSelecionDialog() {
	return (AdicionalProduto) openAdicionalProdutoSelectionDialog(new AdicionalProdutoService().findAll());
    }

    /**
     * SelectionAdicionalProdutoDialog over the given add-ons; returns null on cancel.
     */
    private static Object openAdicionalProdutoSelectionDialog(List<AdicionalProduto> adicionais) {
	final SelectionAdicionalProdutoDialog spd = new SelectionAdicionalProdutoDialog(adicionais);

	if (spd.open() == Window.OK) {
	    return spd.getAdicionalProduto();
	}
	return null;
    }

    /**
     * Same gate as the preference-driven variant, but exigirSenha from the caller decides whether
     * the password is asked.
     */
    public static Funcionario openSelectionTrocaVendedor(boolean exigirSenha) {

	if (exigirSenha) {
	    final SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TROCAR_VENDEDOR);
	    if (ssd.open() != Window.OK) {
		return null;
	    }
	}
	return DialogHelper.openFuncionarioSelectionDialog();
    }

    /**
     * Address picker labelled with the full address.
     */
    public static Endereco openEnderecoSelectionDialogList(List<Endereco> enderecos) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Endereco endereco = (Endereco) element;
		return endereco.getEnderecoCompleto();
	    }
	});
	element.setElements(enderecos.toArray());
	element.setMessage("Selecione um endereço");
	element.setTitle("Selecione um endereço");
	if (element.open() == Window.OK) {
	    return (Endereco) element.getFirstResult();
	}

	return null;
    }

    /**
     * Every delivery person.
     */
    public static Entregador openEntregadorSelectionDialog() {
	return openEntregadorSelectionDialog(new EntregadorService().findAll());
    }

    /**
     * Delivery-person picker labelled by name.
     */
    public static Entregador openEntregadorSelectionDialog(List<Entregador> entregador) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Entregador entregador = (Entregador) element;
		return entregador.getNome();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(entregador.toArray());
	elsd.setTitle("Entregador");
	elsd.setMessage("Selecione um entregador ou filtre pelo nome");
	if (elsd.open() == Window.OK) {
	    return (Entregador) elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Both branches are cast to Object so the conditional has one type even though ICU's
     * BigDecimal.ZERO and getValor may differ; the concatenation then uses that object's toString.
     * With isSemValor true the row reads "description | R$ 0".
     */
    public static AdicionalProduto openSelecaoAdicionalProduto(List<AdicionalProduto> adicionais) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final AdicionalProduto ap = (AdicionalProduto) element;
		return ap.getDescricao() + " | R$ " + (ap.isSemValor() ? (Object) BigDecimal.ZERO : (Object) ap.getValor());
	    }
	});
	element.setElements(adicionais.toArray());
	element.setMessage("Selecione o adicional a ser removido");
	element.setTitle("Adicional para ser removido");
	if (element.open() == Window.OK) {
	    return (AdicionalProduto) element.getFirstResult();
	}

	return null;
    }

    /**
     * Delivery item picker labelled with the description including add-ons.
     */
    public static ItemDelivery openSelecaoItemDelivery(List<ItemDelivery> itens) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final ItemDelivery ap = (ItemDelivery) element;
		return ap.getDescricaoComAdicionais();
	    }
	});
	element.setElements(itens.toArray());
	element.setMessage("Selecione um item do delivery");
	element.setTitle("Itens delivery");
	if (element.open() == Window.OK) {
	    return (ItemDelivery) element.getFirstResult();
	}
	return null;
    }

    /**
     * Rows show id and total. NumberFormat.getCurrencyInstance() follows the JVM default locale,
     * not FormatterHelper.
     */
    public static Delivery openSelecaoDelivery(List<Delivery> deliveries) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Delivery d = (Delivery) element;
		return d.getId().toString() + " - " + NumberFormat.getCurrencyInstance().format(d.getValorTotal());
	    }
	});
	element.setElements(deliveries.toArray());
	element.setMessage("Selecione um delivery");
	element.setTitle("Deliveries");
	if (element.open() == Window.OK) {
	    return (Delivery) element.getFirstResult();
	}
	return null;
    }

    /**
     * Tax benefits returned by findAllVigenteByEstadoLogado.
     */
    public static ParametroBeneficioFiscal openBeneficioFiscalSelecionDialog() {
	return (ParametroBeneficioFiscal) openBeneficioFiscalSelecionDialog(new ParametroBeneficioFiscalService().findAllVigenteByEstadoLogado());
    }

    /**
     * Benefit picker labelled with code and description.
     */
    private static Object openBeneficioFiscalSelecionDialog(List<ParametroBeneficioFiscal> beneficiosFiscais) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final ParametroBeneficioFiscal ap = (ParametroBeneficioFiscal) element;
		return ap.getCodigoDescricao();
	    }
	});
	element.setElements(beneficiosFiscais.toArray());
	element.setMessage("Selecione o benefício fiscal");
	element.setTitle("Selecione o benefício fiscal");
	if (element.open() == Window.OK) {
	    return element.getFirstResult();
	}

	return null;
    }

    /**
     * Delivery-fee picker labelled with description and value.
     */
    public static TaxaEntrega openSelecaoTaxaEntrega(List<TaxaEntrega> taxas) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final TaxaEntrega ap = (TaxaEntrega) element;
		return ap.getDescricaoValor();
	    }
	});
	element.setElements(taxas.toArray());
	element.setMessage("Selecione uma taxa de entrega");
	element.setTitle("Taxa de Entrega");
	if (element.open() == Window.OK) {
	    return (TaxaEntrega) element.getFirstResult();
	}

	return null;
    }

    /**
     * Flavours in the order the service returns them, alphabetical by its name.
     */
    public static SaborPizza openSelecaoSaborPizza() {
	return openSelecaoSaborPizza(new SaborPizzaService().findAllByOrdemAlfabetica());
    }

    /**
     * Flavour picker labelled by description.
     */
    public static SaborPizza openSelecaoSaborPizza(List<SaborPizza> sabores) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final SaborPizza ap = (SaborPizza) element;
		return ap.getDescricao();
	    }
	});
	element.setElements(sabores.toArray());
	element.setMessage("Selecione um sabor de pizza");
	element.setTitle("Sabor de pizza");
	if (element.open() == Window.OK) {
	    return (SaborPizza) element.getFirstResult();
	}

	return null;
    }

    /**
     * Every pizza size.
     */
    public static TamanhoPizza openSelecaoTamanhoPizza() {
	return openSelecaoTamanhoPizza(new TamanhoPizzaService().findAll());
    }

    /**
     * Size picker labelled with description and value.
     */
    public static TamanhoPizza openSelecaoTamanhoPizza(List<TamanhoPizza> tamanhos) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final TamanhoPizza ap = (TamanhoPizza) element;
		return ap.getDescricaoValor();
	    }
	});
	element.setElements(tamanhos.toArray());
	element.setMessage("Selecione um tamanho de pizza");
	element.setTitle("Tamanhos de pizza");
	if (element.open() == Window.OK) {
	    return (TamanhoPizza) element.getFirstResult();
	}

	return null;
    }

    /**
     * Every pizza crust.
     */
    public static BordaPizza openSelecaoBordaPizza() {
	return openSelecaoBordaPizza(new BordaPizzaService().findAll());
    }

    /**
     * Crust picker labelled with description and value.
     */
    public static BordaPizza openSelecaoBordaPizza(List<BordaPizza> bordas) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final BordaPizza ap = (BordaPizza) element;
		return ap.getDescricaoValor();
	    }
	});
	element.setElements(bordas.toArray());
	element.setMessage("Selecione uma borda de pizza");
	element.setTitle("Bordas de pizza");
	if (element.open() == Window.OK) {
	    return (BordaPizza) element.getFirstResult();
	}

	return null;
    }

    /**
     * The dialog loads its own bills; both flags are false.
     */
    public static ContaPagarReceber openContaPagarReceberSelecionDialog() {
	final SelectionContaPagarReceberDialog dialog = new SelectionContaPagarReceberDialog(false, false);

	if (dialog.open() == Window.OK) {
	    return dialog.getContaSelecionada();
	}

	return null;
    }

    /**
     * With both dates set, bills for that range are preloaded from the view model. If either date
     * is null it behaves like the no-argument variant; for example, a start date alone gives the
     * unfiltered dialog.
     */
    public static ContaPagarReceber openContaPagarReceberSelecionDialog(Date dataInicial, Date dataFinal) {
	final SelectionContaPagarReceberDialog dialog;

	if ((dataInicial != null) && (dataFinal != null)) {
	    dialog = new SelectionContaPagarReceberDialog(new ContaPagarReceberViewModel().findContasPagarReceberForSelectioDialog(dataInicial, dataFinal), false, false);
	} else {
	    dialog = new SelectionContaPagarReceberDialog(false, false);
	}

	if (dialog.open() == Window.OK) {
	    return dialog.getContaSelecionada();
	}

	return null;
    }

    /**
     * Gathers payments from whichever of the three document types matches. Any other IDocFiscal
     * leaves the list empty before the dialog opens.
     */
    public static IFormaPagamento openSelectionRemoverPagamentoDialog(IDocFiscal documentoFiscal) {
	final List<IFormaPagamento> pagamentos = Lists.newArrayList();
	if (documentoFiscal instanceof AuxiliarVenda) {
	    final AuxiliarVenda auxVenda = (AuxiliarVenda) documentoFiscal;
	    pagamentos.addAll(auxVenda.getFormasPagamento());
	}

	if (documentoFiscal instanceof NotaFiscalConsumidor) {
	    final NotaFiscalConsumidor nfce = (NotaFiscalConsumidor) documentoFiscal;
	    pagamentos.addAll(nfce.getFormasPagamentos());
	}

	if (documentoFiscal instanceof CupomFiscal) {
	    final CupomFiscal cupom = (CupomFiscal) documentoFiscal;
	    pagamentos.addAll(cupom.getFormasPagamentos());
	}

	final SelectionRemoverPagamentoDialog spd = new SelectionRemoverPagamentoDialog(pagamentos);

	if (spd.open() == Window.OK) {
	    return spd.getPagamento();
	}
	return null;
    }

    /**
     * Municipalities served by the given NFS-e provider, taken from the enum.
     */
    public static MunicipiosProvedoresNFSeEnum openMunicipioProvedoresNFSeSelecionDialog(ProvedorNFSeEnum provedor) {
	return (MunicipiosProvedoresNFSeEnum) openMunicipioProvedoresNFSeSelecionDialog(MunicipiosProvedoresNFSeEnum.getMunicipiosByProvedor(provedor));
    }

    /**
     * Municipality picker labelled with municipality and state.
     */
    private static Object openMunicipioProvedoresNFSeSelecionDialog(List<MunicipiosProvedoresNFSeEnum> municipiosNfse) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final MunicipiosProvedoresNFSeEnum nfse = (MunicipiosProvedoresNFSeEnum) element;
		return nfse.getMunicipioAndUf();
	    }
	});
	element.setElements(municipiosNfse.toArray());
	element.setMessage("Selecione o município do emitente");
	element.setTitle("Selecione o município do emitente");
	if (element.open() == Window.OK) {
	    return element.getFirstResult();
	}
	return null;
    }

    /**
     * Generic picker over JSON objects. Each row is the string value of the member named
     * descricaoLabel, so every object must carry that member as a primitive. modelo is appended to
     * "Selecione um " for both title and message; for example, "produto" gives "Selecione um
     * produto".
     */
    public static JsonObject openJsonObjectSelectionDialog(List<JsonObject> list, final String descricaoLabel, final String modelo) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final JsonObject fp = (JsonObject) element;
		return fp.get(descricaoLabel).getAsString();
	    }
	});
	element.setElements(list.toArray());
	element.setMessage("Selecione um ".concat(modelo));
	element.setTitle("Selecione um ".concat(modelo));
	if (element.open() == Window.OK) {
	    return (JsonObject) element.getFirstResult();
	}

	return null;
    }

    /**
     * Multi-select over every BandeiraCartaoEnum constant. OK returns the chosen brands; cancel
     * returns null.
     */
    public static List<BandeiraCartaoEnum> openBandeiraSelectionDialog() {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final BandeiraCartaoEnum bandeira = (BandeiraCartaoEnum) element;
		return bandeira.getDescricaoForma();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setElements(BandeiraCartaoEnum.values());
	elsd.setMultipleSelection(true);
	elsd.setTitle("Bandeiras");
	elsd.setMessage("Selecione um departamento ou filtre pelo nome");
	final List<BandeiraCartaoEnum> listBandeiras = new ArrayList<BandeiraCartaoEnum>();
	if (elsd.open() == Window.OK) {
	    for (final Object bandeiraEnum : elsd.getResult()) {
		listBandeiras.add(BandeiraCartaoEnum.class.cast(bandeiraEnum));
	    }
	    return listBandeiras;
	}
	return null;
    }

    /**
     * Bank accounts obtained through ContaViewModel.
     */
    public static Conta openContaBancariaSelectionDialog() {
	return (Conta) openContaBancariaSelectionDialog(new ContaViewModel().getContasBancariasEmpresa());
    }

    /**
     * Bank-account picker labelled with code and description.
     */
    private static Object openContaBancariaSelectionDialog(List<Conta> contas) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((Conta) element).getCodigoDescricao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Contas Bancárias");
	elsd.setMessage("Selecione uma conta bancária");
	elsd.setElements(contas.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Offers only the subset of payment forms returned by the enum's integration list method, not
     * every constant.
     */
    public static FormaPagamentoEnum openFormaPagamentoEnumSelectionDialog() {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final FormaPagamentoEnum fp = (FormaPagamentoEnum) element;
		return fp.getDescricaoForma();
	    }
	});
	element.setElements(FormaPagamentoEnum.getFormasPagamentoIntegracaoProVendas().toArray());
	element.setMessage("Selecione uma forma de pagamento");
	element.setTitle("Selecione uma forma de pagamento");
	if (element.open() == Window.OK) {
	    return (FormaPagamentoEnum) element.getFirstResult();
	}

	return null;
    }

    /**
     * Offers the getBandeiras subset rather than every enum constant.
     */
    public static BandeiraCartaoEnum openBandeiraCartaoEnumSelectionDialog() {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final BandeiraCartaoEnum fp = (BandeiraCartaoEnum) element;
		return fp.getDescricaoForma();
	    }
	});
	element.setElements(BandeiraCartaoEnum.getBandeiras().toArray());
	element.setMessage("Selecione uma bandeira cartão");
	element.setTitle("Selecione uma bandeira cartão");
	if (element.open() == Window.OK) {
	    return (BandeiraCartaoEnum) element.getFirstResult();
	}

	return null;
    }

    /**
     * Every card machine.
     */
    public static MaquinaCartao openMaquinaCartaoSelectionDialog() {
	return (MaquinaCartao) openMaquinaCartaoSelectionDialog(new MaquinaCartaoService().findAll());
    }

    /**
     * Card-machine picker labelled with code and description.
     */
    private static Object openMaquinaCartaoSelectionDialog(List<MaquinaCartao> maquinaCartao) {
	final LabelProvider labelProvider = new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		return ((MaquinaCartao) element).getCodigoDescricao();
	    }
	};
	final ElementListSelectionDialog elsd = createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);
	elsd.setTitle("Máquina Cartão");
	elsd.setMessage("Selecione uma máquina de cartão");
	elsd.setElements(maquinaCartao.toArray());
	if (elsd.open() == Window.OK) {
	    return elsd.getFirstResult();
	}
	return null;
    }

    /**
     * Every NFS-e service, labelled with code and description.
     */
    public static ServicoNfse openServiceNFSeSelectionDialog() {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final ServicoNfse snf = (ServicoNfse) element;
		return snf.getCodigoDescricaoServico();
	    }
	});
	element.setElements(new ServicoNFSeService().findAll().toArray());
	element.setMessage("Selecione um serviço");
	element.setTitle("Selecione um serviço");
	if (element.open() == Window.OK) {
	    return (ServicoNfse) element.getFirstResult();
	}

	return null;
    }

    /**
     * Only the sub-services of the given NFS-e service.
     */
    public static SubServicoNfse openSubServiceNFSeSelectionDialog(ServicoNfse servico) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final SubServicoNfse snf = (SubServicoNfse) element;
		return snf.getCodigoDescricaoServico();
	    }
	});
	element.setElements(new SubServicoNFSeService().findSubServicoByServico(servico).toArray());
	element.setMessage("Selecione um sub serviço");
	element.setTitle("Selecione um sub serviço");
	if (element.open() == Window.OK) {
	    return (SubServicoNfse) element.getFirstResult();
	}

	return null;
    }

    /**
     * CNAEs taken from the logged company's parameters, not from a service query.
     */
    public static CNAE openCnaeSelectionDialog() {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final CNAE cne = (CNAE) element;
		return cne.getCodigoDescricao();
	    }
	});
	element.setElements(EmpresaHelper.getParametrosEmpresaLogada().getCnaes().toArray());
	element.setMessage("Selecione um cnae");
	element.setTitle("Selecione um cnae");
	if (element.open() == Window.OK) {
	    return (CNAE) element.getFirstResult();
	}

	return null;
    }

    /**
     * Currency picker labelled by description.
     */
    public static Moeda openMoedaSelectionDialog(List<Moeda> moedas) {
	final ElementListSelectionDialog element = createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
	    @Override
	    public String getText(Object element) {
		final Moeda moeda = (Moeda) element;
		return moeda.getDescricao();
	    }
	});
	element.setElements(moedas.toArray());
	element.setMessage("Selecione uma moeda");
	element.setTitle("Selecione uma moeda");
	if (element.open() == Window.OK) {
	    return (Moeda) element.getFirstResult();
	}

	return null;
    }

    /**
     * Casts the lot/expiry dialog's result back to ControleValidadeProduto.
     */
    public static ControleValidadeProduto openControleLoteValidadeSelectionDialogList(List<ControleValidadeProduto> controleValidade) {
	return (ControleValidadeProduto) DialogHelper.openControleLoteValidadeSelectionDialog(controleValidade);
    }

    /**
     * SelecionarLoteValidadePedidoDialog over the given lots. Returns the chosen control on OK, or
     * null.
     */
    public static Object openControleLoteValidadeSelectionDialog(List<ControleValidadeProduto> listaLotesValidade) {
	final SelecionarLoteValidadePedidoDialog dialog = new SelecionarLoteValidadePedidoDialog(listaLotesValidade);
	if (dialog.open() == Window.OK) {
	    return dialog.getControleValidade();
	}
	return null;
    }

}
