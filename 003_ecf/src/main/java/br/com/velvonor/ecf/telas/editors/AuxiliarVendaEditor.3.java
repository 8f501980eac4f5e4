package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarVendaEditorInput;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

@SuppressWarnings({ "restriction" })
public class AuxiliarVendaEditor extends VelvonorEditor {

private Logger log = Logger.getLogger(AuxiliarVendaEditor.class);

private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
private AuxiliarVendaViewModel viewModel;
private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
private Text txtProdutoEan;
private TableViewer tvProdutosVenda;
private Text txtCliente;
private Text txtVendedor;
private Section sctnCliente;
private Text txtCnpj;
private Text txtTabelaPreco;
private ImageHyperlink btnInfCliente;
private Label lblValorPrazo;
private Button btnLimparTaxaEntrega;
private BigDecimal totalAPrazoComDesconto = BigDecimal.ZERO;
public ComboViewer cvTipoTaxa;
private Image imagemAtual = ResourceManager.getPluginImage("produto/produtoGenerico.png");
private Composite compositeDetalhesIndiv_1;
private Composite compositeTotalPrazo;

// Clearing the client also clears the CPF and name and unlocks the fields for a new entry; the
// client info button is disabled until another client is chosen.
public void limparCliente() {
    viewModel.getAuxiliarVenda().setClienteFornecedor(null);
    viewModel.getAuxiliarVenda().setCpfCliente(null);
    viewModel.getAuxiliarVenda().setNomeCliente(null);
    txtCliente.setEnabled(true);
    txtCnpj.setEnabled(true);
    btnInfCliente.setEnabled(false);
    initDataBindings();
}

private void criarTotalizadorAPrazo(Composite compositeDetalhesIndiv) {
    // The title label goes in compositeDetalhesIndiv_1 while the total box goes in the parameter,
    // so the two may sit in different parents.
    Label lblTotalAPrazo = new Label(compositeDetalhesIndiv_1, SWT.NONE);
    lblTotalAPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
    formToolkit.adapt(lblTotalAPrazo, true, true);
    lblTotalAPrazo.setText("TOTAL A PRAZO");

    compositeTotalPrazo = formToolkit.createComposite(compositeDetalhesIndiv, SWT.BORDER);
    compositeTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    formToolkit.paintBordersFor(compositeTotalPrazo);
    GridLayout gl_compositeTotalPrazo = new GridLayout(1, false);
    gl_compositeTotalPrazo.verticalSpacing = 0;
    compositeTotalPrazo.setLayout(gl_compositeTotalPrazo);
    // The box and its label share the same background so the total reads as one block in either
    // colour scheme.
    compositeTotalPrazo.setBackground(
				PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada()
					? SWTResourceManager.getColor(19)
					: SWTResourceManager.getColor(33, 55, 166));

    lblValorPrazo = new Label(compositeTotalPrazo, SWT.RIGHT);
    lblValorPrazo.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
    lblValorPrazo.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
    formToolkit.adapt(lblValorPrazo, true, true);
    lblValorPrazo.setText("R$0,00");
    lblValorPrazo.setForeground(
			    PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada()
				    ? SWTResourceManager.getColor(36)
				    : SWTResourceManager.getColor(SWT.COLOR_WHITE));
    lblValorPrazo.setBackground(
				PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada()
					? SWTResourceManager.getColor(19)
					: SWTResourceManager.getColor(33, 55, 166));
    GridLayout layout = new GridLayout(1, false);
}

private void criarSelecaoTabPreco(Composite composite) {
    Composite compositeVendedorTaxaServicoRodape_1 = new Composite(composite, SWT.NONE);
    compositeVendedorTaxaServicoRodape_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(compositeVendedorTaxaServicoRodape_1);
    formToolkit.paintBordersFor(compositeVendedorTaxaServicoRodape_1);
    GridLayout gl_compositeVendedorTaxaServicoRodape_1 = new GridLayout(3, false);
    gl_compositeVendedorTaxaServicoRodape_1.verticalSpacing = 0;
    gl_compositeVendedorTaxaServicoRodape_1.marginHeight = 0;
    compositeVendedorTaxaServicoRodape_1.setLayout(gl_compositeVendedorTaxaServicoRodape_1);

    Label lblTabelaDePreo = new Label(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
    lblTabelaDePreo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
    lblTabelaDePreo.setText("TAB PREÇO");
    lblTabelaDePreo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NONE));
    formToolkit.adapt(lblTabelaDePreo, true, true);

    txtTabelaPreco = new Text(compositeVendedorTaxaServicoRodape_1, SWT.BORDER);
    txtTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NONE));
    txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtTabelaPreco.setMessage("Digite o código e pressione enter / F5");
    formToolkit.adapt(txtTabelaPreco, true, true);
    txtTabelaPreco.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
				    // Lookup runs on Enter or Tab and only for non-empty text.
				    if (e.character == SWT.CR || e.character == SWT.TAB) {
						if (txtTabelaPreco.getText() != null && !txtTabelaPreco.getText().isEmpty()) {
						    TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtTabelaPreco.getText());
						    ClienteFornecedor cliente = viewModel.getAuxiliarVenda().getClienteFornecedor();
						    if (tabela != null) {
								if (cliente != null) {
								    // The typed table is used at once only when the selected
								    // client already has it linked.
								    for (ClienteFornecedorTabelaPreco tab : cliente.getCliforTabelasPreco()) {
										if (tab.getTabelaPreco().equals(tabela)) {
										    selecionarTabelaPreco(tabela);
										    txtTabelaPreco.selectAll();
										    return;
										}
								    }
								    // An unlinked table is linked to the client and the client
								    // saved before the table is applied; if the user refuses,
								    // nothing changes.
								    if (MessageHelper.openConfirm("A tabela " + tabela.getNome()
											    + " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {
										ClienteFornecedorTabelaPreco tab = new ClienteFornecedorTabelaPreco(cliente, tabela);
										cliente.getCliforTabelasPreco().add(tab);
										new ClienteFornecedorService().salvar(cliente);
										selecionarTabelaPreco(tabela);
										txtTabelaPreco.selectAll();
								    }
								} else {
								    selecionarTabelaPreco(tabela);
								    txtTabelaPreco.selectAll();
								}
						    } else {
							MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
						    }
						} 
				    }
				}
			});

    new Label(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
    new Label(compositeVendedorTaxaServicoRodape_1, SWT.NONE);

    // Clearing the delivery fee sets it to zero, then recalculates totals before rebinding and
    // redrawing the table so the shown values match.
    btnLimparTaxaEntrega.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
				    viewModel.getAuxiliarVenda().setValorTaxaEntrega(BigDecimal.ZERO);
				    recalcularValorTotal();
				    calcularTotalPago();
				    initDataBindings();
				    atualizarDadosTabela();
				    tvProdutosVenda.refresh();
				}
			});
    btnLimparTaxaEntrega.setImage(ImageEnum.ICONE_LIMPAR.getImage());
    atualizarDadosTabela();
}

private void selecionarTabelaPreco(TabelaPreco tabela) {
	// Changing the table can reprice items already added, so confirmation is asked only when the
	// list is not empty.
	if (!viewModel.getAuxiliarVenda().getProdutos().isEmpty()) {
	    if (!MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
			return;
		}
	}
	SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
	// The password dialog opens only when the company preference requires it; otherwise the table
	// is applied directly.
	if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()
				|| cid.open() == Window.OK) {
	    if (tabela != null) {
			viewModel.setarTabelaPreco(tabela);
	    }
	    if(!viewModel.getAuxiliarVenda().getProdutos().isEmpty()) {
	    	   atualizarDadosTabela();	
	    	}else { 
	    		initDataBindings();
	    	}
	}
    	
    	// The table is refreshed even when the user cancels the password dialog.
    	atualizarDadosTabela();
}

public void selecionarTabelaPreco() {
    TabelaPreco selecionado;
    // A client with linked tables chooses only among those; otherwise all company tables are
    // offered.
    if (viewModel.getAuxiliarVenda().getClienteFornecedor() != null
				&& !viewModel.getAuxiliarVenda().getClienteFornecedor().getCliforTabelasPreco().isEmpty()) {
		selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
						serviceTabelaPreco.findAll(viewModel.getAuxiliarVenda().getClienteFornecedor()), false);
	} else {
	    selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
	}
    if (selecionado != null) {
		selecionarTabelaPreco(selecionado);
    }
}

private Image getImagemProduto(Produto produto, int width, int height, int size) {
    Image pluginImage = ResourceManager.getPluginImage("produto/produtoGenerico.png");
    // Square images are scaled to 100 by 100 and others to 265 by 120; the width, height and size
    // arguments are not used here.
    final int widthDefault = 265, heightDefault = 120, sizeDefault = 100;
    if (produto != null && produto.getImagemProduto() != null) {
        ByteArrayInputStream baots = new ByteArrayInputStream(produto.getImagemProduto());
        pluginImage = new Image(Display.getCurrent(), baots);
        if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
            pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
        } else {
            pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
        }
    }
    // The last image built is kept in imagemAtual, including the generic image when the product
    // has none.
    imagemAtual = pluginImage;
    return pluginImage;
}

// Unlike getImagemProduto, this uses the given size for square images and the given width and
// height for others.
private Image getImagemProdutoLabel(Image image, int width, int height, int size) {
    Image pluginImage = image;
    if (pluginImage != null) {
        if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
            pluginImage = ImageHelper.resizeImagem(pluginImage, size, size);
        } else {
            pluginImage = ImageHelper.resizeImagem(pluginImage, width, height);
        }
    }
    return pluginImage;
}

/**
 * Recarregar o editor
 */
public void recarregarEditor() {
    limparAuxiliar();
    // The editor is reopened first; activation runs later on the UI thread so the reopened editor
    // can be found.
    Display.getDefault().asyncExec(() -> {
			final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page != null) {
			    final IEditorPart editor = page.findEditor(new AuxiliarVendaEditorInput());
			    if (editor != null) {
					page.activate(editor);
			    }
			}
	    });
}


/**
 * Limpar os dados auxiliar
 */
private void limparAuxiliar() {
    EditorHelper.reabrirEditor(getEditorInput(), new AuxiliarVendaEditorInput(),
            "br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor");
}


/**
 *
 * Abrir o dialog com a observação do cliente selecionado
 */
public void openObservacaoClienteDialog() {
    // With no client selected there is nothing to show, so the dialog is not opened.
    if (viewModel.getAuxiliarVenda().getClienteFornecedor() == null) {
	return;
	}
	ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getAuxiliarVenda().getClienteFornecedor());
    dialog.open();
}

/**
 *
 * Limpar os dados do auxiliar de vendas
 */
public void novoAuxiliar() {
    // The dialog result must be 2 to continue; any other answer keeps the current sale.
    if (MessageHelper.openQuestionYesNo("Todos os dados serão perdidos, deseja realmente iniciar uma nova venda?") != 2) {
		return;
	}
    limparAuxiliar();
    // Focus returns to the product code field only while the widget still exists after the reopen.
    if (txtProdutoEan != null && !txtProdutoEan.isDisposed()) {
		txtProdutoEan.forceFocus();
	}
}

// Assumes a non-null seller; the client section is expanded after the seller is set.
public void settarVendedor(Funcionario vendedor) {
    txtVendedor.setText(vendedor.getNome());
    sctnCliente.setExpanded(true);
}

/**
 * Abrir o dialog para lançar o desconto por produto selecionado individualmente.
 */
public void abrirDialogDescontoPorProduto(ProdutoAuxiliarVenda prod) {
    // Both checks must pass before a discount can be entered.
    if (!verificaBtnDescontoCancelarItem()) {
		return;
	}
    if (!VendasHelper.isDescontoAutorizado(viewModel.getAuxiliarVenda())) {
		return;
	}

    // The authorised flag is set before the dialog opens, so it stays set even if the user
    // cancels.
    viewModel.getAuxiliarVenda().setDescontoAutorizado(true);
    LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(BigDecimal.ZERO, true);
    if (dlg.open() == Window.OK) {
		try {
		    BigDecimal descontoAnterior = prod.getValorDesconto();
		    // The fee type text is read before any recalculation so the table, paid total and
		    // grand total are all worked out with the same selection.
		    String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		    // The percentage from the dialog is turned into money on the item total and added to
		    // the existing discount, e.g. 5 on an item of 80,00 adds 4,00.
		    prod.setDesconto(prod.getDesconto().add(
							    MoneyHelper.dividir(prod.getValorTotal().multiply(dlg.getValor()), MoneyHelper.ONE_HUNDRED)));
		    // When the discounted price falls below the item minimum, only the discount value is
		    // put back to what it was before the dialog, so the item keeps no extra discount.
		    if (!viewModel.validarValorAbaixoMinimoItemAuxiliar(prod)) {
				prod.setValorDesconto(descontoAnterior);
			} 
		    atualizarDadosTabela(tipoTaxaSelecionado);
		    calcularTotalPago(tipoTaxaSelecionado);
		    recalcularValorTotal(tipoTaxaSelecionado);
		} catch (Exception e) {
		    log.error(e.getMessage());
		}
		setInputTabela();
    }
}

/**
 * Abrir dialog para lançar um desconto total independente dos produtos
 * vendidos
 */
public void abrirDialogDesconto() {
    List<ProdutoAuxiliarVenda> itens = viewModel.getAuxiliarVenda().getProdutos();
    String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
    if (!verificaBtnDescontoCancelarItem()) {
		return;
	}
    if (!VendasHelper.isDescontoAutorizado(viewModel.getAuxiliarVenda())) {
		return;
	}
    viewModel.getAuxiliarVenda().setDescontoAutorizado(true);
    // The dialog is seeded with the change amount only when it is positive; otherwise it starts at
    // zero.
    LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(
						    viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0
							    ? viewModel.getValorTroco()
							    : BigDecimal.ZERO);
    if (dlg.open() == Window.OK) {
		try {
		    VendasHelper.lancarDescontoItem(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL),
							    viewModel.getAuxiliarVenda().getValor(), viewModel.getAuxiliarVenda().getProdutos(),
							    viewModel.getAuxiliarVenda().getValor());
		    for (ProdutoAuxiliarVenda item : itens) {
				if (dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL)) {
				    // A percentage discount is worked out on totalAPrazoComDesconto rather than on
				    // the item value, e.g. 10 on a total of 200,00 sets 20,00; it replaces the
				    // item's discount, while a fixed value is added to what the item already had.
				    item.setDescontoVenda(MoneyHelper.multiplicar(totalAPrazoComDesconto,
									    MoneyHelper.dividir(dlg.getValor(), MoneyHelper.ONE_HUNDRED)));
				} else {
				    item.setDescontoVenda(item.getDescontoVenda().add(dlg.getValor()));
				}
				// With more than one item the loop stops after the first, so the whole-sale
				// discount lands on a single item; with exactly one item it runs once anyway.
				if (itens.size() > 1) break; // aplicando o desconto ao total,
								     // neste caso aplicando apenas no primeiro item
			}
		    // When any item ends below its minimum, every discount is cleared and the method
		    // returns before payment opens, so no partial discount remains.
		    if (!viewModel.validarValorAbaixoMinimoItensAuxiliar()) {
				viewModel.zerarDesconto();
				atualizarDadosTabela(tipoTaxaSelecionado);
				return;
			}
		    calcularTotalPago(tipoTaxaSelecionado);
		    recalcularValorTotal(tipoTaxaSelecionado);
		} catch (Exception e) {
		    log.error(e.getMessage());
		    return;
		}
		setInputTabela();
		atualizarDadosTabela(tipoTaxaSelecionado);
		abrirFormaPagamento();
		btnSalvar.forceFocus();
	}
    return;
}
}
