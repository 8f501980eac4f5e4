package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroKitProdutosCommand;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.telas.dialogs.InformarBeneficioFiscalDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.TrocoValeCompraDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescricaoItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitarioItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Sales screen of the point of sale. It builds the item table, the totals panel, the footer with
 * seller, service and delivery fees and price table, and the toolbar buttons, all bound to an
 * AuxiliarVendaViewModel.
 */
public class AuxiliarVendaEditor extends VelvonorEditor {
	private Logger log = Logger.getLogger(AuxiliarVendaEditor.class);

	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private AuxiliarVendaViewModel viewModel;

	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	/**
	 * When true, the NFC-e/SAT and CF-e SAT emission buttons are not created in addComponents.
	 */
	private boolean isOrigem;

	private ProdutoAuxiliarVenda itemSelecionado;

	/**
	 * Font size shared by the section titles Descrição, Entrada de dados, Itens da venda and
	 * Imagem do produto.
	 */
	private final Integer sizeLabelGroup = 9;

	private Text txtProdutoEan;
	private Text txtDescricaoProduto;

	private TableViewer tvProdutosVenda;
	private Table tableVenda;

	private Text txtPrecoUnitario;
	private Text txtQuantidade;
	private Text txtSubTotal;

	private ImageHyperlink btnLimparCliente;

	private Text txtCliente;

	private Label lblLogo;

	private Text txtVendedor;
	private Button btnLimparVendedor;

	private Label lblTotalPago;
	private Label lblValorJuros;
	private Section sctnCliente;

	private Label lblTroco;
	private Button btnDesconto;
	private Button btnCancelarItem;
	private Button btnProdutos;
	/**
	 * Static, so it holds the button created by the most recently built editor of this class.
	 */
	private static Button btnPagamento;

	private Button btnCliente;
	private Button btnVendedor;
	private Button btnRemoverPagto;

	private Button btnNovaVenda;
	private Button btnSelecionarTabelaPreco;
	private Button btnLimparTabelaPreco;
	private Text txtCnpj;

	private Text txtValorTotal;
	private Text txtTabelaPreco;

	private Button btnEmissaoNFCeSat;

	private Composite compositeRodape;

	private ImageHyperlink btnInfCliente;

	/**
	 * Starts non-null. The change-voucher button sets it to null when its dialog is cancelled and
	 * recreates it on the next use.
	 */
	private MovimentacaoCreditoEntrada valeTroco = new MovimentacaoCreditoEntrada();

	private Button btnValeTroco;
	private Text txtTaxaServico;
	private Button btnLimparTaxaServico;

	private Label lblTotalDescontos;
	private Button btnEmissaoCfeSat;
	private Text txtTaxaEntrega;
	private Button btnLimparTaxaEntrega;
	private Label lblTaxaDeEntrega;
	public ComboViewer cvTipoTaxa;

	private Image imagemAtual = ResourceManager.getPluginImage("produto/produtoGenerico.png");
	private TableViewerColumn tvcDescricao;
	private TableViewerColumn tvcValorUnitario;
	private TableViewerColumn tvcValorPrazo;
	private TableViewerColumn tvcQuantidade;
	private TableViewerColumn tvcDesconto;
	private Label lblTroco_1;
	private Composite compositeLogo;
	/**
	 * One shared instance. The full-screen toggle and the selection listener put it back on
	 * compositeLogo to show the image area again, so its widthHint must stay as set in
	 * addComponents.
	 */
	private GridData gdCompositeLogo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
	private Composite compositeDetalhesIndiv_1;
	private Composite cmpTotalPago;
	private Label lblTotalPago_1;
	private Composite cmpTroco;
	private Composite cmpDescontos;
	private Composite compositeInfoCliente;
	private Label lblDescontos;
	private Label lblJurosacrscimo;
	private Label lblSeparator;
	private Label lblTotalItens;
	private Label lblTotalItensValor;
	private Label lblClienteCad;
	private Label lblCnpj;
	private ImageHyperlink linkIconRemoverDesconto;
	private Composite compositeProdutos;

	@Override
	protected void addComponents(Composite compositeTop) {
		GridLayout gl_compositeTop = new GridLayout(7, false);
		gl_compositeTop.marginHeight = 0;
		gl_compositeTop.verticalSpacing = 0;
		compositeTop.setLayout(gl_compositeTop);
		GridData gdCompositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositeTop.heightHint = 450;
		compositeTop.setLayoutData(gdCompositeTop);

		/**
		 * ****************************************************** COMPOSITE TOPO
		 * ******************************************************
		 */
		Composite compositeTopo = new Composite(compositeTop, SWT.NONE);
		compositeTopo.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeTopo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1));
		compositeTopo.setLayout(new GridLayout(5, false));
		formToolkit.adapt(compositeTopo);
		formToolkit.paintBordersFor(compositeTopo);
		compositeTopo.setBackground(SWTResourceManager.getColor(116, 139, 252));

		/**
		 * ******************************************************* LABEL LOGO
		 * ******************************************************
		 */
		Label lblLogoEmpresa = new Label(compositeTopo, SWT.NONE);
		lblLogoEmpresa.setBackground(SWTResourceManager.getColor(116, 139, 252));
		GridData gd_lblLogoEmpresa = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_lblLogoEmpresa.horizontalIndent = 40;
		lblLogoEmpresa.setLayoutData(gd_lblLogoEmpresa);
		lblLogoEmpresa.setImage(ImageHelper.resizeImagem(ResourceManager.getPluginImage("about/germantechfullroxo.png"), 150, 50));
		formToolkit.adapt(lblLogoEmpresa, true, true);
		lblLogoEmpresa.setBackground(SWTResourceManager.getColor(116, 139, 252));

		/**
		 * ******************************************************* COMPOSITE
		 * DETALHE HOMOLOGACAO
		 * ******************************************************
		 */
		Composite compositeMsgHologacao = new Composite(compositeTopo, SWT.NONE);
		compositeMsgHologacao.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeMsgHologacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositeMsgHologacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 2, 1));
		GridLayout gl_compositeMsgHologacao = new GridLayout(2, false);
		compositeMsgHologacao.setLayout(gl_compositeMsgHologacao);
		formToolkit.adapt(compositeMsgHologacao);
		formToolkit.paintBordersFor(compositeMsgHologacao);
		compositeMsgHologacao.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeMsgHologacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblAmbiente = new Label(compositeMsgHologacao, SWT.NONE);
		lblAmbiente.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblAmbiente.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 7, SWT.NORMAL));
		formToolkit.adapt(lblAmbiente, true, true);
		lblAmbiente.setText("AMBIENTE");
		lblAmbiente.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblAmbiente.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite compositeEmpresa = new Composite(compositeMsgHologacao, SWT.NONE);
		compositeEmpresa.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeEmpresa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gdCompositeEmpresa = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		gdCompositeEmpresa.horizontalIndent = 35;
		compositeEmpresa.setLayoutData(gdCompositeEmpresa);
		GridLayout glCompositeEmpresa = new GridLayout(2, false);
		glCompositeEmpresa.marginHeight = 1;
		compositeEmpresa.setLayout(glCompositeEmpresa);
		formToolkit.adapt(compositeEmpresa);
		formToolkit.paintBordersFor(compositeEmpresa);
		compositeEmpresa.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeEmpresa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblUsuario = new Label(compositeEmpresa, SWT.NONE);
		lblUsuario.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblUsuario.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblUsuario.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 7, SWT.NORMAL));
		formToolkit.adapt(lblUsuario, true, true);
		lblUsuario.setText("USUÁRIO:");
		lblUsuario.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblUsuario.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblEmpresaNome = new Label(compositeEmpresa, SWT.NONE);
		lblEmpresaNome.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblEmpresaNome.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblEmpresaNome.setFont(SWTResourceManager.getFont("Segoe UI Black", 7, SWT.BOLD));
		lblEmpresaNome.setText(UsuarioHelper.getUsuarioLogado().getNome());

		Label lblMsgHomologSection = new Label(compositeMsgHologacao, SWT.NONE);
		lblMsgHomologSection.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblMsgHomologSection.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblMsgHomologSection.setFont(SWTResourceManager.getFont("Segoe UI Black", 7, SWT.BOLD));
		formToolkit.adapt(lblMsgHomologSection, true, true);
		lblMsgHomologSection.setText("EMISSÃO NORMAL");
		lblMsgHomologSection.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblMsgHomologSection.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblDataAtual = new Label(compositeMsgHologacao, SWT.NONE);
		lblDataAtual.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblDataAtual.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataAtual.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 7, SWT.NORMAL));
		GridData gdLblDataAtual = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblDataAtual.horizontalIndent = 40;
		lblDataAtual.setLayoutData(gdLblDataAtual);
		formToolkit.adapt(lblDataAtual, true, true);
		lblDataAtual.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblDataAtual.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Atualiza a data e hora a cada segundo enquanto o label existir
		Runnable atualizarData = new Runnable() {
			@Override
			public void run() {
				if (!lblDataAtual.isDisposed()) {
					LocalDateTime now = LocalDateTime.now();
					DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE, dd 'de' MMMM 'de' yyyy. HH:mm:ss");
					String formattedDate = now.format(formatter);
					lblDataAtual.setText(formattedDate);

					// timerExec runs the runnable on the UI thread, so Display.getCurrent() is not
					// null here and the runnable can schedule itself again.
					Display.getCurrent().timerExec(1000, this);
				}
			}
		};

		// The first call runs right away, so the date shows before the first one-second tick.
		atualizarData.run();

		/**
		 * ******************************************************* COMPOSITE
		 * PINTAR TABELA ******************************************************
		 */

		Composite compositeAlterarCor = new Composite(compositeTopo, SWT.NONE);
		compositeAlterarCor.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeAlterarCor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		GridLayout glCompositeAlterarCor = new GridLayout(1, false);
		glCompositeAlterarCor.marginLeft = 20;
		glCompositeAlterarCor.marginWidth = 0;
		compositeAlterarCor.setLayout(glCompositeAlterarCor);
		formToolkit.adapt(compositeAlterarCor);
		formToolkit.paintBordersFor(compositeAlterarCor);
		compositeAlterarCor.setBackground(SWTResourceManager.getColor(116, 139, 252));

		ImageHyperlink linkIconAlterarCor = formToolkit.createImageHyperlink(compositeAlterarCor, SWT.TRANSPARENT);
		linkIconAlterarCor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		linkIconAlterarCor.setImage(ResourceManager.getPluginImage("pdv/alterarCor16.png"));
		linkIconAlterarCor.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Receives the new state, which is the negation of the current preference, before
				// the preference itself is flipped and saved below.
				alterarCor(!PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());

				PreferenciaHelper.getPreferenciaEmpresaLogada().setCorPdvAlterada(!PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());
				new PreferenciaService().salvarPreferencia(PreferenciaHelper.getPreferenciaEmpresaLogada());

				// These branches read the preference after the flip. The table stays disabled
				// while the Produtos button is disabled, such as during payment, and is enabled
				// otherwise.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() == false) {
					desativarTabela();
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() && !btnProdutos.getEnabled()) {
					tvProdutosVenda.getTable().setEnabled(false);
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() && btnProdutos.getEnabled()) {
					tvProdutosVenda.getTable().setEnabled(true);
				}

			}
		});
		linkIconAlterarCor.setToolTipText("Alterar cor da tabela e campos");

		formToolkit.adapt(linkIconAlterarCor, true, true);

		Composite compositeTelaCheia = new Composite(compositeTopo, SWT.NONE);
		compositeTelaCheia.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeTelaCheia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		GridLayout glCompositeTelaCheia = new GridLayout(1, false);
		glCompositeTelaCheia.marginRight = 20;
		glCompositeTelaCheia.marginWidth = 20;
		compositeTelaCheia.setLayout(glCompositeTelaCheia);
		formToolkit.adapt(compositeTelaCheia);
		formToolkit.paintBordersFor(compositeTelaCheia);
		compositeTelaCheia.setBackground(SWTResourceManager.getColor(116, 139, 252));

		/**
		 * ******************************************************* HYPERLINK
		 * TELA CHEIA ******************************************************
		 */
		ImageHyperlink linkIconTelaCheia = formToolkit.createImageHyperlink(compositeTelaCheia, SWT.TRANSPARENT);
		linkIconTelaCheia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		linkIconTelaCheia.setImage(ResourceManager.getPluginImage("pdv/telaCheia16.png"));

		linkIconTelaCheia.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// True when the shell is not yet full screen, so this is the state being switched
				// to. With it, the product image is shown.
				boolean isTelaCheia = !PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getFullScreen();

				if (isTelaCheia) {
					compositeLogo.setLayoutData(gdCompositeLogo);
					lblLogo.setImage(getImagemProdutoLabel(imagemAtual != null ? imagemAtual : ResourceManager.getPluginImage("produto/produtoGenerico.png"), 265, 120, 100));
				} else {
					GridData gdCompositeSemLogo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
					gdCompositeSemLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
					// A height of 1 collapses the product image area while keeping the width of
					// the details column.
					gdCompositeSemLogo.heightHint = 1;
					compositeLogo.setLayoutData(gdCompositeSemLogo);
				}
				// The image area changed size, so the parent and the table need a new layout
				// before the toggle is applied.
				lblLogo.getParent().layout(true);
				tableVenda.layout(true);

				alterarTelaCheia(isTelaCheia);
				tvProdutosVenda.refresh();

				compositeProdutos.redraw();
				sctnCliente.redraw();
			}
		});
		linkIconTelaCheia.setToolTipText("Aumentar ou reduzir a tela");

		formToolkit.adapt(linkIconTelaCheia, true, true);

		/**
		 * ******************************************************** SECTION
		 * DESCRICAO PRODUTO
		 * ******************************************************
		 */
		Section sctnItem = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnItem.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdgrpItem = new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1);
		gdgrpItem.heightHint = 60;
		gdgrpItem.widthHint = 850;
		sctnItem.setLayoutData(gdgrpItem);
		formToolkit.paintBordersFor(sctnItem);
		sctnItem.setText("Descrição");

		/**
		 * ******************************************************** COMPOSITE
		 * DESCRICAO PRODUTO
		 * ******************************************************
		 */
		Composite compositeItem = formToolkit.createComposite(sctnItem, SWT.NONE);
		formToolkit.paintBordersFor(compositeItem);
		sctnItem.setClient(compositeItem);
		GridLayout gl_compositeItem = new GridLayout(1, false);
		gl_compositeItem.verticalSpacing = 0;
		compositeItem.setLayout(gl_compositeItem);

		/**
		 * ******************************************************** TEXT
		 * DESCRICAO PRODUTO
		 * ******************************************************
		 */
		txtDescricaoProduto = new Text(compositeItem, SWT.BORDER);
		txtDescricaoProduto.setEditable(false);
		txtDescricaoProduto.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.BOLD));
		GridData gdtxtDescricaoProduto = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		gdtxtDescricaoProduto.heightHint = 48;
		gdtxtDescricaoProduto.widthHint = 300;
		txtDescricaoProduto.setLayoutData(gdtxtDescricaoProduto);
		formToolkit.adapt(txtDescricaoProduto, true, true);
		txtDescricaoProduto.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtDescricaoProduto.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(SWT.COLOR_WHITE) : SWTResourceManager.getColor(33, 55, 166));

		Section sctnEan = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEan.setText("Entrada de dados");
		sctnEan.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdgrpEan = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdgrpEan.heightHint = 60;
		sctnEan.setLayoutData(gdgrpEan);
		formToolkit.paintBordersFor(sctnEan);

		/**
		 * ******************************************************** COMPOSITE
		 * CODIGO PRODUTO
		 * ******************************************************
		 */
		Composite compositeEan = formToolkit.createComposite(sctnEan, SWT.NONE);
		formToolkit.paintBordersFor(compositeEan);
		sctnEan.setClient(compositeEan);
		GridLayout gl_compositeEan = new GridLayout(1, false);
		gl_compositeEan.verticalSpacing = 0;
		compositeEan.setLayout(gl_compositeEan);

		/**
		 * ******************************************************** TEXT CODIGO
		 * PRODUTO ******************************************************
		 */
		txtProdutoEan = new Text(compositeEan, SWT.BORDER);
		txtProdutoEan.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.NORMAL));
		GridData gdtxtProdutoEan = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		gdtxtProdutoEan.heightHint = 48;
		gdtxtProdutoEan.widthHint = 100;
		txtProdutoEan.setLayoutData(gdtxtProdutoEan);

		/**
		 * ******************************************************** ADICIONAR
		 * PRODUTO ATRAVES DO TXT
		 * ******************************************************
		 */
		txtProdutoEan.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Enter always triggers a search, even with an empty field. Tab triggers one only
				// when some text was typed, so tabbing out of an empty field does nothing.
				if (e.character == SWT.CR || (e.character == SWT.TAB && txtProdutoEan.getText() != null && !txtProdutoEan.getText().isEmpty())) {
					try {
						buscarAdicionarProduto();
					} catch (NumberFormatException nfe) {
						log.error("Ocorreu um erro ao manipular a quantidade informada do produto", nfe);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", "Quantidade informada é inválida", ExceptionHelper.getStackTrace(nfe));
						txtProdutoEan.selectAll();
					} catch (Exception e2) {
						log.error("Ocorreu um erro ao adicionar o produto", e2);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
					}
				}
			}
		});

		formToolkit.adapt(txtProdutoEan, true, true);
		txtProdutoEan.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtProdutoEan.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(SWT.COLOR_WHITE) : SWTResourceManager.getColor(33, 55, 166));

		Section sctnProdutos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnProdutos.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdsctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdsctnProdutos.widthHint = 120;
		sctnProdutos.setLayoutData(gdsctnProdutos);
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Itens da venda");

		/**
		 * ******************************************************** COMPOSITE
		 * TABELA VENDAS ******************************************************
		 */
		compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		GridLayout gl_compositeProdutos = new GridLayout(2, true);
		gl_compositeProdutos.horizontalSpacing = 0;
		gl_compositeProdutos.marginHeight = 0;
		gl_compositeProdutos.verticalSpacing = 0;
		compositeProdutos.setLayout(gl_compositeProdutos);

		tvProdutosVenda = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutosVenda.setContentProvider(ArrayContentProvider.getInstance());
		tableVenda = tvProdutosVenda.getTable();
		tableVenda.setLinesVisible(false);
		tableVenda.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		tableVenda.setHeaderVisible(true);
		tableVenda.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		tableVenda.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 0) : SWTResourceManager.getColor(SWT.COLOR_WHITE));

		/**
		 * ******************************************************** REMOVER ITEM
		 * ******************************************************
		 */
		tableVenda.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Delete removes the first selected item. A password is asked only when the
				// company preference requires it for cancelling items.
				if (e.keyCode == SWT.DEL) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					try {
						if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
							SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
							if (cid.open() == Dialog.OK) {
								removerProduto((ProdutoAuxiliarVenda) selecao.getFirstElement());
							}
						} else {
							removerProduto((ProdutoAuxiliarVenda) selecao.getFirstElement());
						}
					} catch (Exception e1) {
						log.error("Ocorreu um erro ao remover um produto da tabela", e1);
					}
				}
			}
		});

		formToolkit.paintBordersFor(tableVenda);
		// This listener also recomputes the totals using the fee type in the combo. The second
		// listener added further down only refreshes the product details, so both run on each
		// selection.
		tvProdutosVenda.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				try {
					IStructuredSelection selection = (IStructuredSelection) tvProdutosVenda.getSelection();
					itemSelecionado = (ProdutoAuxiliarVenda) selection.getFirstElement();

					/**
					 * ******************************************************** SETAR
					 * DADOS DO PRODUTO QUANDO CLICADO
					 * ******************************************************
					 */
					if (itemSelecionado != null) {
						setDadosProduto(itemSelecionado);

						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isTelaCheia()) {
							compositeLogo.setLayoutData(gdCompositeLogo);
							lblLogo.setImage(getImagemProdutoLabel(imagemAtual != null ? imagemAtual : ResourceManager.getPluginImage("produto/produtoGenerico.png"), 265, 120, 100));
						} else {
							GridData gdCompositeSemLogo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
							gdCompositeSemLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
							gdCompositeSemLogo.heightHint = 1;
							compositeLogo.setLayoutData(gdCompositeSemLogo);
						}

						// Holds the combo text at this moment. It is empty while no fee type is
						// selected.
						String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

						recalcularValorTotal(tipoTaxaSelecionado);
						calcularTotalPago(tipoTaxaSelecionado);
					}
				} catch (Exception e) {
					log.error("Ocorreu um erro ao atualizar os dados da tabela de produtos", e);
				}
			}
		});
		Menu menu = new Menu(tableVenda);
		tableVenda.setMenu(menu);

		// The tax benefit menu entry exists only for companies outside Simples Nacional.
		if (!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
			MenuItem mntmInformarBenefFiscal = new MenuItem(menu, SWT.NONE);
			mntmInformarBenefFiscal.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					try {
						ProdutoAuxiliarVenda itemSelecionado = (ProdutoAuxiliarVenda) selecao.getFirstElement();

						// The dialog starts with the code already on the item. The item changes
						// only when the dialog is confirmed with OK.
						InformarBeneficioFiscalDialog infBenefDialog = new InformarBeneficioFiscalDialog(itemSelecionado.getProduto(), false,
								itemSelecionado.getCodigoBeneficioFiscal());
						if (infBenefDialog.open() == Dialog.OK) {
							itemSelecionado.setCodigoBeneficioFiscal(infBenefDialog.getCodigoBeneficioFiscal());
						}
					} catch (Exception e1) {
						log.error("Ocorreu um erro ao informar o beneficio fiscal no produto.", e1);
					}
				}
			});
			mntmInformarBenefFiscal.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
			mntmInformarBenefFiscal.setText("Informar Benefício fiscal");

		}

		MenuItem mntmRemoverItem = new MenuItem(menu, SWT.NONE);
		mntmRemoverItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
					return;
				}

				try {
					ProdutoAuxiliarVenda itemSelecionado = (ProdutoAuxiliarVenda) selecao.getFirstElement();

					if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
						SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
						if (cid.open() == Dialog.OK) {
							removerProduto(itemSelecionado);
						}
					} else {
						removerProduto(itemSelecionado);
					}
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao remover o produto.", e1);
				}
			}
		});
		mntmRemoverItem.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverItem.setText("Remover item");

		MenuItem mntmDescontoProduto = new MenuItem(menu, SWT.NONE);
		mntmDescontoProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
					return;
				}

				try {
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
						SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
						if (cid.open() == Dialog.OK) {
							abrirDialogDescontoPorProduto((ProdutoAuxiliarVenda) selecao.getFirstElement());
						}
					} else {
						abrirDialogDescontoPorProduto((ProdutoAuxiliarVenda) selecao.getFirstElement());
					}
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao dar desconto diretamente no produto", e1);
				}
			}
		});
		mntmDescontoProduto.setImage(ImageEnum.ICONE_PROMOCAO_PEQUENO.getImage());
		mntmDescontoProduto.setText("Desc. em porcentagem");

		// Only users whose role allows product editing get this entry. Kits open the kit register,
		// and other items reload the product by id before the product editor opens.
		if (UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
			MenuItem mntmEditarItem = new MenuItem(menu, SWT.NONE);
			mntmEditarItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						MessageHelper.openInformation("Nenhum produto selecionado!");
						return;
					}

					ProdutoAuxiliarVenda item = (ProdutoAuxiliarVenda) selecao.getFirstElement();

					if (item.isKitProduto()) {
						OpenCadastroKitProdutosCommand openCadastroKitProduto = new OpenCadastroKitProdutosCommand();
						openCadastroKitProduto.setKitProduto(item.getKitProduto());
						openCadastroKitProduto.executeCommand();
					} else {
						ProdutoEditorInput pei = new ProdutoEditorInput(new ProdutoService().findById(item.getProduto().getId()));
						EditorHelper.abrirEditor(pei, "br.com.velvonor.ecf.produtoEditor");
					}
				}
			});
			mntmEditarItem.setImage(ImageCache.getImage("produto/produto16.png"));
			mntmEditarItem.setText("Visualizar produto");
		}

		// Both price table entries exist only when the preference for per-product price tables is
		// on.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			MenuItem mntmAlterarTabPreco = new MenuItem(menu, SWT.NONE);
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					ProdutoAuxiliarVenda prod = ((ProdutoAuxiliarVenda) selecao.getFirstElement());

					// Products with no price table end the action without a dialog or a
					// recalculation.
					if (prod == null || prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
						return;
					}

					TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false);

					// Price and line total change only after a table is chosen and the password is
					// confirmed. The totals below are refreshed even when either step is
					// cancelled.
					if (tabelaPrecoPadrao != null) {
						SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
						if (cid.open() == Dialog.OK) {
							prod.setValor(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
							// Line total is unit value times quantity, for example 2.50 × 3 =
							// 7.50.
							prod.setValorTotal(prod.getValor().multiply(prod.getQuantidade()));
						}
					}
					atualizarValorTotal(prod);
					atualizarDadosTabela();
				}
			});

			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");
			mntmAlterarTabPreco.setToolTipText("Selecione a tabela de preço.");

			MenuItem mntmRemoverTabPreco = new MenuItem(menu, SWT.NONE);
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ProdutoAuxiliarVenda prod = ((ProdutoAuxiliarVenda) selecao.getFirstElement());

					if (prod != null) {
						// Goes back to the product's commercial unit value rounded to two
						// decimals, for example 10.456 becomes about 10.46, and recomputes the
						// line total from it.
						prod.setValor(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
						prod.setValorTotal(prod.getValor().multiply(prod.getQuantidade()));
						atualizarValorTotal(prod);
						atualizarDadosTabela();
						verificarFuncoesBotoes();
					}
				}
			});
			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
			mntmRemoverTabPreco.setToolTipText("Remove a tabela de preço selecionada.");
		}

		GridData gdtableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdtableProdutos.minimumHeight = 70;
		tableVenda.setLayoutData(gdtableProdutos);

		/**
		 * ******************************************************** TABELA CODIGO
		 * INTERNO DO PRODUTO
		 * ******************************************************
		 */
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((ProdutoAuxiliarVenda) element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setText("Código");
		tblclmnCodigo.setWidth(100);

		/**
		 * ******************************************************** TABELA DE
		 * DESCRICAO ******************************************************
		 */
		tvcDescricao = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((ProdutoAuxiliarVenda) element).getDescricaoProduto().toUpperCase();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setText("Descrição");
		tvcDescricao.setEditingSupport(new EditarDescricaoItemAuxiliarVenda(tvProdutosVenda, true));
		tblclmnDescricao.setWidth(270);

		/**
		 * ******************************************************** TABELA DE
		 * VALOR UNITARIO ******************************************************
		 */
		tvcValorUnitario = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
				return formatter.format(((ProdutoAuxiliarVenda) element).getValorUnitario());
			}
		});
		TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
		tblclmnValorUnitario.setText("Preço Unit");
		tvcValorUnitario.setEditingSupport(new EditarValorUnitarioItemAuxiliarVenda(tvProdutosVenda, this, viewModel, true));
		tblclmnValorUnitario.setWidth(110);

		/**
		 * ******************************************************** TABELA DE
		 * VALOR UNITARIO A PRAZO
		 * ******************************************************
		 */
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			tblclmnValorUnitario.setText("Preço à Vista");
			tvcValorPrazo = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
			tvcValorPrazo.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(final Object element) {
					DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
					return formatter.format(((ProdutoAuxiliarVenda) element).getValorPrazo());
				}
			});
			TableColumn tblclmnValorPrazo = tvcValorPrazo.getColumn();
			tblclmnValorPrazo.setText("Preço a Prazo");
			tvcValorPrazo.setEditingSupport(new EditarValorUnitarioItemAuxiliarVenda(tvProdutosVenda, this, viewModel, true));
			tblclmnValorPrazo.setWidth(110);
		}

		/**
		 * ******************************************************** TABELA DE
		 * QUANTIDADE ******************************************************
		 */
		tvcQuantidade = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
				return formatter.format(((ProdutoAuxiliarVenda) element).getQuantidade());
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setText("Qtde");
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemAuxiliarVenda(tvProdutosVenda, this, viewModel, true));
		tblclmnQuantidade.setWidth(80);

		/**
		 * ******************************************************** TABELA DE
		 * DESCONTO ******************************************************
		 */
		tvcDesconto = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {

				// Sales made on credit terms show the on-credit discount, and all other sales show
				// the regular discount.
				BigDecimal valorDesconto = ((ProdutoAuxiliarVenda) element).getAuxiliarVenda().isVendaAPrazo() ? ((ProdutoAuxiliarVenda) element).getValorDescontoPrazo()
						: ((ProdutoAuxiliarVenda) element).getValorDesconto();

				return formatarBigDecimal(valorDesconto);
			}
		});
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setText("Desc.");
		tvcDesconto.setEditingSupport(new EditarDescontoItemAuxiliarVenda(tvProdutosVenda, this, viewModel, true));
		tblclmnDesconto.setWidth(110);

		/**
		 * ******************************************************** TABELA DE
		 * VALOR TOTAL ******************************************************
		 */
		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				ProdutoAuxiliarVenda item = ProdutoAuxiliarVenda.class.cast(element);
				return formatarBigDecimal(item.getValorTotal());
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setText("Valor Total");
		tblclmnValorTotal.setWidth(190);

		/**
		 * ******************************************************** Ordenar
		 * itens na tabela
		 * ******************************************************
		 */
		tvProdutosVenda.setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				ProdutoAuxiliarVenda item = ProdutoAuxiliarVenda.class.cast(element);

				// Category is the negated position, so higher positions sort first. For example,
				// positions 1, 2 and 3 give -1, -2 and -3 and show as 3, 2, 1. Items without a
				// position get 1 and go after every positioned item, as long as positions are
				// positive.
				if (item.getPosicaoItem() != null)
					return item.getPosicaoItem().intValue() * -1;
				else
					return 1;
			}
		});

		cmpDescontos = new Composite(compositeProdutos, SWT.NONE);
		cmpDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(cmpDescontos);
		formToolkit.paintBordersFor(cmpDescontos);
		GridLayout gl_cmpDescontos = new GridLayout(9, false);

		cmpDescontos.setLayout(gl_cmpDescontos);
		cmpDescontos.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblJurosacrscimo = new Label(cmpDescontos, SWT.NONE);
		lblJurosacrscimo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblJurosacrscimo, true, true);
		lblJurosacrscimo.setText("JUROS (ACRÉSCIMO):");
		lblJurosacrscimo.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblJurosacrscimo.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblValorJuros = new Label(cmpDescontos, SWT.NONE);
		lblValorJuros.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD));
		formToolkit.adapt(lblValorJuros, true, true);
		lblValorJuros.setText("+R$0,00");
		lblValorJuros.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(15, 0, 224) : SWTResourceManager.getColor(2));
		lblValorJuros.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblSeparator = new Label(cmpDescontos, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gd_lblSeparator = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSeparator.heightHint = 10;
		lblSeparator.setLayoutData(gd_lblSeparator);
		formToolkit.adapt(lblSeparator, true, true);

		lblDescontos = new Label(cmpDescontos, SWT.NONE);
		lblDescontos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		lblDescontos.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblDescontos, true, true);
		lblDescontos.setText("DESCONTOS:");
		lblDescontos.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDescontos.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblTotalDescontos = new Label(cmpDescontos, SWT.NONE);
		lblTotalDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		lblTotalDescontos.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalDescontos, true, true);
		lblTotalDescontos.setText("-R$0,00");
		lblTotalDescontos.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(3) : SWTResourceManager.getColor(255, 196, 17));
		lblTotalDescontos.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		linkIconRemoverDesconto = formToolkit.createImageHyperlink(cmpDescontos, SWT.TRANSPARENT);
		linkIconRemoverDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		linkIconRemoverDesconto.setImage(ImageEnum.ICONE_LIMPAR_PEQUENO.getImage());

		linkIconRemoverDesconto.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {

				// Discounts are cleared on every item first. Then the amount paid and the total
				// are recomputed, and only after that is the table reloaded, so the labels match
				// the new values.
				ProdutoHelper.removerTodosDescontosAuxiliarVenda(viewModel.getAuxiliarVenda().getProdutos());

				calcularTotalPago();
				recalcularValorTotal();
				setInputTabela();
				atualizarDadosTabela();

			}
		});
		linkIconRemoverDesconto.setToolTipText("Remove todos os descontos da venda.");

		Label label = new Label(cmpDescontos, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.heightHint = 10;
		label.setLayoutData(gd_label);
		formToolkit.adapt(label, true, true);

		lblTotalItens = new Label(cmpDescontos, SWT.NONE);
		GridData gd_lblTotalItens = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTotalItens.horizontalIndent = 5;
		lblTotalItens.setLayoutData(gd_lblTotalItens);
		lblTotalItens.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalItens, true, true);
		lblTotalItens.setText("QTD. ITENS:");
		lblTotalItens.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalItens.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblTotalItensValor = new Label(cmpDescontos, SWT.NONE);
		GridData gd_lblTotalItensValor = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		lblTotalItensValor.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalItensValor, true, true);
		lblTotalItensValor.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalItensValor.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		compositeInfoCliente = new Composite(compositeProdutos, SWT.NONE);
		compositeInfoCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(compositeInfoCliente);
		formToolkit.paintBordersFor(compositeInfoCliente);
		GridLayout gl_compositeInfoCliente = new GridLayout(7, false);
		compositeInfoCliente.setLayout(gl_compositeInfoCliente);
		compositeInfoCliente.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositeInfoCliente.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		Label lblSeparatorCliente = new Label(compositeInfoCliente, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gd_lblSeparatorCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSeparatorCliente.heightHint = 10;
		lblSeparatorCliente.setLayoutData(gd_lblSeparatorCliente);
		formToolkit.adapt(lblSeparatorCliente, true, true);

		lblCnpj = new Label(compositeInfoCliente, SWT.NONE);
		lblCnpj.setText("CPF/CNPJ:");
		lblCnpj.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblCnpj.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************* CAMPO CPF/CNPJ
		 * ******************************************************
		 */
		txtCnpj = new NumberTextField(compositeInfoCliente, SWT.NONE);
		txtCnpj.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		GridData gdtxtCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCnpj.widthHint = 85;
		txtCnpj.setLayoutData(gdtxtCnpj);
		formToolkit.adapt(txtCnpj, true, true);
		txtCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Validation runs only when something was typed, so leaving the field empty never
				// triggers it.
				if (!txtCnpj.getText().isEmpty()) {
					validacaoCpfCnpj();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtCnpj.selectAll();
			}
		});

		txtCnpj.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtCnpj.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		btnLimparCliente = formToolkit.createImageHyperlink(compositeInfoCliente, SWT.TRANSPARENT);
		btnLimparCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnLimparCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCliente.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {

				// The customer cannot be removed while a customer-credit or crediário payment is
				// present, because such a payment depends on the customer.
				if (verificarFormaPagamentoCrediarioCredito()) {
					NotifierHelper.notifyWarn("Atenção!", "Para remover ou trocar o cliente, não pode haver forma de pagamento Crédito de Cliente/Crediário.\nVerifique!");
					return;
				}
				viewModel.getAuxiliarVenda().setClienteFornecedor(null);
				viewModel.getAuxiliarVenda().setCpfCliente(null);
				viewModel.getAuxiliarVenda().setNomeCliente(null);
				txtCliente.setEditable(true);
				txtCnpj.setEditable(true);
				btnInfCliente.setEnabled(false);
				// Removing the customer also drops the price table when price tables are in use,
				// so the prices no longer follow that customer.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					/**
					 * remover a tabela do viewModel e atualizar os dados da tabela e total
					 */
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
				// Binds again so the cleared customer fields show in the view.
				initDataBindings();
			}
		});
		btnLimparCliente.setToolTipText("Remover cliente inserido.");

		formToolkit.adapt(btnLimparCliente, true, true);
		btnLimparCliente.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		btnLimparCliente.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblClienteCad = new Label(compositeInfoCliente, SWT.NONE);
		lblClienteCad.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gd_lblClienteCad = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblClienteCad.horizontalIndent = 10;
		lblClienteCad.setLayoutData(gd_lblClienteCad);
		formToolkit.adapt(lblClienteCad, true, true);
		lblClienteCad.setText("CLIENTE:");
		lblClienteCad.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblClienteCad.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************* CAMPO CLIENTE
		 * ******************************************************
		 */
		txtCliente = new Text(compositeInfoCliente, SWT.NONE);
		txtCliente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCliente, true, true);
		txtCliente.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// All typed or pasted text is forced to upper case before it enters the field.
				e.text = e.text.toUpperCase();
			}
		});

		txtCliente.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtCliente.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************* BTN INF CLIENTE
		 * ******************************************************
		 */
		btnInfCliente = formToolkit.createImageHyperlink(compositeInfoCliente, SWT.TRANSPARENT);
		btnInfCliente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		btnInfCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnInfCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfCliente.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				openObservacaoClienteDialog();
			}

		});

		btnInfCliente.setEnabled(false);
		btnInfCliente.setToolTipText("Mostrar observações do cliente");

		formToolkit.adapt(btnInfCliente, true, true);

		btnInfCliente.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		btnInfCliente.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************** ATUALIZAR
		 * DADOS DO PRODUTO QUANDO SELECIONAR
		 * ******************************************************
		 */
		tvProdutosVenda.addSelectionChangedListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) tvProdutosVenda.getSelection();
			itemSelecionado = (ProdutoAuxiliarVenda) selection.getFirstElement();

			if (itemSelecionado != null) {
				try {
					setDadosProduto(itemSelecionado);
				} catch (Exception e) {
					log.error("Ocorreu um erro ao iserir os dados do produto na tabela", e);
				}
			}
		});

		/**
		 * ******************************************************** SECTION
		 * DETALHES INDIVIDUAIS DO PRODUTO
		 * ******************************************************
		 */
		Section sctnDetalhesIndiv = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnDetalhesIndiv.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdgrpDetalhesIndiv = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2);
		gdgrpDetalhesIndiv.minimumWidth = 140;
		sctnDetalhesIndiv.setLayoutData(gdgrpDetalhesIndiv);
		sctnDetalhesIndiv.setBackground(SWTResourceManager.getColor(204, 229, 255));
		formToolkit.paintBordersFor(sctnDetalhesIndiv);
		sctnDetalhesIndiv.setText("Imagem do produto");

		/**
		 * ******************************************************** COMPOSITE
		 * DETALHES INDIVIDUAIS DO PRODUTO
		 * ******************************************************
		 */
		compositeDetalhesIndiv_1 = formToolkit.createComposite(sctnDetalhesIndiv, SWT.NONE);
		formToolkit.paintBordersFor(compositeDetalhesIndiv_1);
		sctnDetalhesIndiv.setClient(compositeDetalhesIndiv_1);
		GridLayout gl_compositeDetalhesIndiv_1 = new GridLayout(1, false);
		gl_compositeDetalhesIndiv_1.marginHeight = 0;
		gl_compositeDetalhesIndiv_1.verticalSpacing = 0;
		compositeDetalhesIndiv_1.setLayout(gl_compositeDetalhesIndiv_1);

		compositeLogo = new Composite(compositeDetalhesIndiv_1, SWT.NONE);
		// The width must be set before the shared GridData is attached. Later toggles reuse this
		// same width.
		gdCompositeLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
		compositeLogo.setLayoutData(gdCompositeLogo);
		compositeLogo.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeLogo);
		formToolkit.paintBordersFor(compositeLogo);

		lblLogo = new Label(compositeLogo, SWT.NONE);
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblLogo, true, true);

		Composite compositeQuantidadePreco = new Composite(compositeDetalhesIndiv_1, SWT.NONE);
		compositeQuantidadePreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeQuantidadePreco);
		GridLayout gl_compositeQuantidadePreco = new GridLayout(2, false);
		gl_compositeQuantidadePreco.marginHeight = 0;
		gl_compositeQuantidadePreco.marginWidth = 1;
		compositeQuantidadePreco.setLayout(gl_compositeQuantidadePreco);

		Label lblQuantidade = new Label(compositeQuantidadePreco, SWT.NONE);
		lblQuantidade.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblQuantidade, true, true);
		lblQuantidade.setText("QTD");
		lblQuantidade.setForeground(SWTResourceManager.getColor(2));

		Label lblPrecoUnitario = new Label(compositeQuantidadePreco, SWT.NONE);
		lblPrecoUnitario.setText("PREÇO UNITÁRIO");
		lblPrecoUnitario.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblPrecoUnitario, true, true);
		lblPrecoUnitario.setForeground(SWTResourceManager.getColor(2));

		/**
		 * ******************************************************* CAMPO
		 * QUANTIDADE ******************************************************
		 */
		txtQuantidade = new Text(compositeQuantidadePreco, SWT.BORDER | SWT.RIGHT);
		GridData gd_txtQuantidade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtQuantidade.widthHint = 80;
		txtQuantidade.setLayoutData(gd_txtQuantidade);
		txtQuantidade.setEditable(false);
		txtQuantidade.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		formToolkit.adapt(txtQuantidade, true, true);
		txtQuantidade.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtQuantidade.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************* CAMPO PRECO
		 * UNITARIO ******************************************************
		 */
		txtPrecoUnitario = new Text(compositeQuantidadePreco, SWT.BORDER | SWT.RIGHT);
		txtPrecoUnitario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPrecoUnitario.setEditable(false);
		txtPrecoUnitario.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		formToolkit.adapt(txtPrecoUnitario, true, true);
		txtPrecoUnitario.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtPrecoUnitario.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************** LABEL
		 * SUBTOTAL PRODUTO
		 * ******************************************************
		 */

		Label lblSubTotal = new Label(compositeDetalhesIndiv_1, SWT.NONE);
		lblSubTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSubTotal.setText("SUBTOTAL");
		lblSubTotal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblSubTotal, true, true);
		lblSubTotal.setForeground(SWTResourceManager.getColor(2));

		/**
		 * ******************************************************** CAMPO
		 * SUB-TOTAL ******************************************************
		 */
		txtSubTotal = new Text(compositeDetalhesIndiv_1, SWT.BORDER | SWT.RIGHT);
		txtSubTotal.setEditable(false);
		txtSubTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtSubTotal.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		formToolkit.adapt(txtSubTotal, true, true);
		txtSubTotal.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtSubTotal.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************** LABEL VALOR
		 * TOTAL VENDA ******************************************************
		 */
		Label lblValorTotal = new Label(compositeDetalhesIndiv_1, SWT.NONE);
		lblValorTotal.setText("TOTAL DA VENDA");
		lblValorTotal.setForeground(SWTResourceManager.getColor(2));
		lblValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblValorTotal, true, true);

		/**
		 * ******************************************************* CAMPO VALOR
		 * TOTAL ******************************************************
		 */
		txtValorTotal = new Text(compositeDetalhesIndiv_1, SWT.BORDER | SWT.RIGHT);
		txtValorTotal.setFont(SWTResourceManager.getFont("Arial Black", 30, SWT.NORMAL));
		GridData gd_txtValorTotal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValorTotal.heightHint = 60;
		txtValorTotal.setLayoutData(gd_txtValorTotal);
		txtValorTotal.setEditable(false);
		formToolkit.adapt(txtValorTotal, true, true);
		txtValorTotal.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtValorTotal.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			criarTotalizadorAPrazo(compositeDetalhesIndiv_1);
		}

		Composite composite_1 = new Composite(compositeDetalhesIndiv_1, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);

		lblTotalPago_1 = new Label(composite_1, SWT.NONE);
		lblTotalPago_1.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalPago_1, true, true);
		lblTotalPago_1.setText("TOTAL PAGO");
		lblTotalPago_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalPago_1.setForeground(SWTResourceManager.getColor(2));

		lblTroco_1 = new Label(composite_1, SWT.NONE);
		lblTroco_1.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTroco_1, true, true);
		lblTroco_1.setText("TROCO");
		lblTroco_1.setForeground(SWTResourceManager.getColor(2));
		lblTroco_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		btnValeTroco = new Button(composite_1, SWT.NONE);
		btnValeTroco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		btnValeTroco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TrocoValeCompraDialog dialog = new TrocoValeCompraDialog(viewModel.getAuxiliarVenda().getClienteFornecedor(), viewModel.getAuxiliarVenda().getTroco());

				// The dialog opens only when there is change to give. Cancelling it discards the
				// voucher. A customer picked in the dialog becomes the sale's customer.
				if (viewModel.getAuxiliarVenda().getTroco().compareTo(BigDecimal.ZERO) > 0) {
					if (valeTroco == null) {
						valeTroco = new MovimentacaoCreditoEntrada();
					}

					if (dialog.open() == Dialog.OK) {
						valeTroco = dialog.getValeTroco();
						if (dialog.getClifor() != null) {
							viewModel.getAuxiliarVenda().setClienteFornecedor(dialog.getClifor());
							setarDadosCliente(dialog.getClifor());
							NotifierHelper.notifySuccess("Vale-troco gerado", "Seu vale-troco foi gerado com sucesso.");
						}
					} else {
						valeTroco = null;
						NotifierHelper.notifyWarn("Vale-troco cancelado", "Seu vale-troco foi cancelado e removido da venda.");
					}
				}
			}
		});

		formToolkit.adapt(btnValeTroco, true, true);
		btnValeTroco.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		btnValeTroco.setToolTipText("Troco em vale-compra");
		btnValeTroco.setEnabled(false);

		cmpTotalPago = new Composite(composite_1, SWT.BORDER);
		cmpTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(cmpTotalPago);
		formToolkit.paintBordersFor(cmpTotalPago);
		GridLayout gl_cmpTotalPago = new GridLayout(1, false);
		cmpTotalPago.setLayout(gl_cmpTotalPago);

		cmpTotalPago.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		cmpTotalPago.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		lblTotalPago = new Label(cmpTotalPago, SWT.RIGHT);
		lblTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		lblTotalPago.setText("R$0,00");
		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		formToolkit.adapt(lblTotalPago, true, true);
		lblTotalPago.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalPago.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		cmpTroco = new Composite(composite_1, SWT.BORDER);
		cmpTroco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(cmpTroco);
		formToolkit.paintBordersFor(cmpTroco);
		cmpTroco.setLayout(new GridLayout(2, false));

		cmpTroco.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		cmpTroco.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		lblTroco = new Label(cmpTroco, SWT.RIGHT);
		lblTroco.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 1));
		lblTroco.setText("R$0,00");
		lblTroco.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		formToolkit.adapt(lblTroco, true, true);
		lblTroco.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(3) : SWTResourceManager.getColor(255, 196, 17));
		lblTroco.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************** SECTION
		 * RODAPE ******************************************************
		 */
		sctnCliente = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD));
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 6, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setExpanded(false);
		sctnCliente.setText("Rodapé");

		/**
		 * ******************************************************** COMPOSITE
		 * RODAPE
		 * ******************************************************
		 */
		compositeRodape = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeRodape);
		sctnCliente.setClient(compositeRodape);
		GridLayout gl_compositeRodape = new GridLayout(6, false);
		gl_compositeRodape.marginHeight = 0;
		gl_compositeRodape.verticalSpacing = 0;
		compositeRodape.setLayout(gl_compositeRodape);

		Composite compositeVendedorTaxaServicoRodape = new Composite(compositeRodape, SWT.NONE);
		compositeVendedorTaxaServicoRodape.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(compositeVendedorTaxaServicoRodape);
		formToolkit.paintBordersFor(compositeVendedorTaxaServicoRodape);
		GridLayout gl_compositeVendedorTaxaServicoRodape = new GridLayout(7, false);
		gl_compositeVendedorTaxaServicoRodape.marginHeight = 0;
		gl_compositeVendedorTaxaServicoRodape.verticalSpacing = 0;
		compositeVendedorTaxaServicoRodape.setLayout(gl_compositeVendedorTaxaServicoRodape);

		Label lblVendedor = new Label(compositeVendedorTaxaServicoRodape, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblVendedor.setText("VENDEDOR");
		lblVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblVendedor, true, true);

		Label lblTaxaDeServio = new Label(compositeVendedorTaxaServicoRodape, SWT.NONE);
		lblTaxaDeServio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblTaxaDeServio, true, true);
		lblTaxaDeServio.setText("TAXA SERV.");

		lblTaxaDeEntrega = new Label(compositeVendedorTaxaServicoRodape, SWT.NONE);
		lblTaxaDeEntrega.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblTaxaDeEntrega, true, true);
		lblTaxaDeEntrega.setText("TAXA ENTREGA");

		/**
		 * ******************************************************* CAMPO
		 * VENDEDOR ******************************************************
		 */
		txtVendedor = new Text(compositeVendedorTaxaServicoRodape, SWT.BORDER);
		txtVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		txtVendedor.setEnabled(false);
		txtVendedor.setEditable(false);
		GridData gd_txtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVendedor.widthHint = 150;
		txtVendedor.setLayoutData(gd_txtVendedor);
		formToolkit.adapt(txtVendedor, true, true);
		txtVendedor.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});

		btnLimparVendedor = new Button(compositeVendedorTaxaServicoRodape, SWT.NONE);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));

		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtVendedor.setText("");
				viewModel.getAuxiliarVenda().setVendedor(null);
			}
		});

		formToolkit.adapt(btnLimparVendedor, true, true);
		btnLimparVendedor.setToolTipText("Remove o vendedor selecionado.");

		txtTaxaServico = new MoneyTextField(compositeVendedorTaxaServicoRodape, SWT.BORDER);

		GridData gdTxtTaxaServico = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTaxaServico.widthHint = 50;

		txtTaxaServico.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {

				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
				// Order matters here. Service fees are applied to the items for the chosen fee
				// type, then the delivery fee item is inserted, and only then are the total and
				// the amount paid recomputed.
				viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);

				viewModel.inserirTaxaEntregaItem(viewModel.getAuxiliarVenda());
				recalcularValorTotal(tipoTaxaSelecionado);
				calcularTotalPago(tipoTaxaSelecionado);
				initDataBindings();

				tvProdutosVenda.refresh();

			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaServico.selectAll();

			}
		});
		txtTaxaServico.setLayoutData(gdTxtTaxaServico);
		formToolkit.adapt(txtTaxaServico, true, true);

		cvTipoTaxa = new ComboViewer(compositeVendedorTaxaServicoRodape, SWT.READ_ONLY);
		cvTipoTaxa.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoTaxa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
				return tipo.getSimbolo();
			}
		});
		// The fee type combo lists every TipoTaxaServicoPreferenciaEnum value, shown by its
		// symbol.
		cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
		cvTipoTaxa.addSelectionChangedListener(event -> {
			String tipoTaxaSelecionado1 = cvTipoTaxa.getCombo().getText();
			viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado1);

			viewModel.inserirTaxaEntregaItem(viewModel.getAuxiliarVenda());
			recalcularValorTotal(tipoTaxaSelecionado1);
			calcularTotalPago(tipoTaxaSelecionado1);
			initDataBindings();
			tvProdutosVenda.refresh();
		});
		Combo comboTipoTaxa = cvTipoTaxa.getCombo();

		formToolkit.adapt(comboTipoTaxa, true, true);
		GridData gdcomboTipoTaxa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcomboTipoTaxa.widthHint = 15;
		comboTipoTaxa.setLayoutData(gdcomboTipoTaxa);

		// Read only once, while the screen is being built. The final recalculation at the end of
		// this method uses this value.
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		btnLimparTaxaServico = new Button(compositeVendedorTaxaServicoRodape, SWT.NONE);
		btnLimparTaxaServico.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The sale's fee is set to zero and then the fee is removed from each item, before
				// the totals are recomputed.
				viewModel.getAuxiliarVenda().setTaxaServico(BigDecimal.ZERO);
				viewModel.removerTaxaServicoItens();
				recalcularValorTotal();
				calcularTotalPago();
				initDataBindings();

				tvProdutosVenda.refresh();

			}
		});

		btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTaxaServico, true, true);
		btnLimparTaxaServico.setToolTipText("Remove a taxa de serviço inserida.");

		// Taxa de entrega
			txtTaxaEntrega = new MoneyTextField(compositeVendedorTaxaServicoRodape, SWT.BORDER);
			GridData gd_txtTaxaEntrega = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_txtTaxaEntrega.widthHint = 50;
			txtTaxaEntrega.setLayoutData(gd_txtTaxaEntrega);
			txtTaxaEntrega.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {

				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
				atualizarDadosTabela(tipoTaxaSelecionado);

				recalcularValorTotal(tipoTaxaSelecionado);
				calcularTotalPago(tipoTaxaSelecionado);
				initDataBindings();

				tvProdutosVenda.refresh();

			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaEntrega.selectAll();
			}
		});
			formToolkit.adapt(txtTaxaEntrega, true, true);

		btnLimparTaxaEntrega = new Button(compositeVendedorTaxaServicoRodape, SWT.NONE);
		formToolkit.adapt(btnLimparTaxaEntrega, true, true);
		btnLimparTaxaEntrega.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparTaxaEntrega.setToolTipText("Remove a taxa de entrega inserida.");

		Composite compositeDataPdv = new Composite(compositeRodape, SWT.NONE);
		compositeDataPdv.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
		formToolkit.adapt(compositeDataPdv);
		formToolkit.paintBordersFor(compositeDataPdv);
		GridLayout gl_compositeDataPdv = new GridLayout(1, false);
		gl_compositeDataPdv.marginWidth = 0;
		gl_compositeDataPdv.verticalSpacing = 0;
		gl_compositeDataPdv.marginHeight = 0;
		compositeDataPdv.setLayout(gl_compositeDataPdv);

		/**
		 * ******************************************************* BTN DATA PDV
		 * ******************************************************
		 */
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getAlterarDataPdv()) {
			Button btnDataPdv = new Button(compositeDataPdv, SWT.NONE);
			btnDataPdv.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
			btnDataPdv.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {

					br.com.velvonor.ecf.telas.dialogs.SelecaoDataAuxiliarVendaDialog dialog = new br.com.velvonor.ecf.telas.dialogs.SelecaoDataAuxiliarVendaDialog("Alterar a data da auxiliar de venda, impossibilita a emissão de NFC-e.");
					if (dialog.open() == Dialog.OK) {
						viewModel.getAuxiliarVenda().setDataVenda(dialog.getDataAuxiliar());
						dialog.setDataAlterada(true);
						System.out.println("Alterado? " + dialog.isDataAlterada());
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {

				}

			});

			btnDataPdv.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/agenda/compromisso16.png"));
			btnDataPdv.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
			formToolkit.adapt(btnDataPdv, true, true);
			btnDataPdv.setToolTipText("Alterar a data da venda.");
		}

		Button btnObservacoes = new Button(compositeRodape, SWT.NONE);
		btnObservacoes.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		btnObservacoes.setText("OBS");
		btnObservacoes.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {

				ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getAuxiliarVenda().getObservacoes(), "Observações serão exibidas somente no comprovante do auxiliar de venda");
				if (dialog.open() == Dialog.OK) {
					viewModel.getAuxiliarVenda().setObservacoes(dialog.getObservacao());
				}

			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});

		btnObservacoes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		btnObservacoes.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(btnObservacoes, true, true);
		btnObservacoes.setToolTipText("Insira uma observação sobre a venda.");

		new Label(compositeRodape, SWT.NONE);

		Composite compositeObservacao = new Composite(compositeRodape, SWT.NONE);
		compositeObservacao.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
		formToolkit.adapt(compositeObservacao);
		formToolkit.paintBordersFor(compositeObservacao);
		GridLayout gl_compositeObservacao = new GridLayout(1, false);
		gl_compositeObservacao.marginWidth = 0;
		gl_compositeObservacao.verticalSpacing = 0;
		gl_compositeObservacao.marginHeight = 0;
		compositeObservacao.setLayout(gl_compositeObservacao);

		new Label(compositeRodape, SWT.NONE);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			Composite compositeTabelaPreco = new Composite(compositeObservacao, SWT.NONE);
			compositeTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(compositeTabelaPreco);
			formToolkit.paintBordersFor(compositeTabelaPreco);
			GridLayout gl_compositeTabelaPreco = new GridLayout(3, false);
			gl_compositeTabelaPreco.verticalSpacing = 0;
			gl_compositeTabelaPreco.marginHeight = 0;
			compositeTabelaPreco.setLayout(gl_compositeTabelaPreco);

			Label lblTabelaDePreo = new Label(compositeTabelaPreco, SWT.NONE);
			lblTabelaDePreo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			lblTabelaDePreo.setText("TABELA DE PREÇO");
			lblTabelaDePreo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
			formToolkit.adapt(lblTabelaDePreo, true, true);

			/**
			 * ******************************************************* CAMPO TAB
			 * PRECO ATRAVES DO TXT
			 * ******************************************************
			 */
			txtTabelaPreco = new Text(compositeTabelaPreco, SWT.BORDER);
			txtTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
			txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			txtTabelaPreco.setMessage("Digite o código e pressione enter / F5");
			formToolkit.adapt(txtTabelaPreco, true, true);
			txtTabelaPreco.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Enter and Tab both require a non-empty code here, unlike the product code
					// field.
					if ((e.character == SWT.CR || e.character == SWT.TAB) && txtTabelaPreco.getText() != null && !txtTabelaPreco.getText().isEmpty()) {
						TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtTabelaPreco.getText());

						ClienteFornecedor cliente = viewModel.getAuxiliarVenda().getClienteFornecedor();

						if (tabela != null) {
							if (cliente != null) {
								// The table is applied right away only when it is already linked
								// to the selected customer.
								for (ClienteFornecedorTabelaPreco tab : cliente.getCliforTabelasPreco()) {
									if (tab.getTabelaPreco().equals(tabela)) {
										selecionarTabelaPreco(tabela);
										txtTabelaPreco.selectAll();
										return;
									}
								}

								// If the user agrees, the link is added to the customer and saved
								// before the table is applied. Without the link the table is not
								// applied.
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
							// An unknown code only reports an error. The current table stays as it
							// is.
							MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
						}
					}
				}
			});

			btnSelecionarTabelaPreco = new Button(compositeTabelaPreco, SWT.NONE);
			btnSelecionarTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
			btnSelecionarTabelaPreco.setText("| F5");
			btnSelecionarTabelaPreco.setImage(ResourceManager.getPluginImage("pdv/tabelaPrecos16.png"));
			btnSelecionarTabelaPreco.setToolTipText("Insira uma tabela de preço.");

			/**
			 * ******************************************************* BOTAO TAB
			 * PRECO ******************************************************
			 */
			formToolkit.adapt(btnSelecionarTabelaPreco, true, true);
			btnSelecionarTabelaPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selecionarTabelaPreco();
				}
			});

			btnLimparTabelaPreco = new Button(compositeTabelaPreco, SWT.NONE);
			btnLimparTabelaPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			btnLimparTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));

			/**
			 * ******************************************************* BOTAO LIMPAR
			 * TAB PRECO ******************************************************
			 */
			formToolkit.adapt(btnLimparTabelaPreco, true, true);
			btnLimparTabelaPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					/**
					 * remover a tabela do viewModel e atualizar os dados da tabela e total
					 */
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
			});
			btnLimparTabelaPreco.setToolTipText("Remove a tabela de preço inserida.");
		}


		btnLimparTaxaEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Sets the delivery fee to zero and recomputes the total and the amount paid.
				viewModel.getAuxiliarVenda().setValorTaxaEntrega(BigDecimal.ZERO);
				recalcularValorTotal();
				calcularTotalPago();
				initDataBindings();

				tvProdutosVenda.refresh();

			}
		});

		btnLimparTaxaEntrega.setToolTipText("Remove a taxa de entrega inserida.");
		// Runs only after the fee widgets above exist.
		verificarTipoTaxaVenda();



		/**
		 * ******************************************************* CONFIGURACAO DE
		 * EVENTOS/IMAGEM/LOGO ******************************************************
		 */

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isTelaCheia()) {
			// On start in full screen the generic product image is shown. Otherwise the image area
			// is collapsed to a height of 1.
			compositeLogo.setLayoutData(gdCompositeLogo);
			lblLogo.setImage(ResourceManager.getPluginImage("produto/produtoGenerico.png"));
		} else {
			GridData gdCompositeSemLogo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
			gdCompositeSemLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
			gdCompositeSemLogo.heightHint = 1;
			compositeLogo.setLayoutData(gdCompositeSemLogo);
		}

		// The preference value is compared to the exact string "contingencia".
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getFormaNfce().equals("contingencia")) {
			lblMsgHomologSection.setText("Emissão em Contingência Offline");
		} else if (PreferenciaHelper.getAmbienteNfc().equals(AmbienteEnum.HOMOLOGACAO)) {
			lblMsgHomologSection.setText("Emissão em ambiente de homologação. SEM VALOR FISCAL!");
		} else if (PreferenciaHelper.getAmbienteNfc().equals(AmbienteEnum.HOMOLOGACAO)) {
			lblMsgHomologSection.setText("Emissão normal");
		}

		setInputTabela();
		// A failure here is logged with its message only, and building the screen goes on.
		try {
			recalcularValorTotal();
			calcularTotalPago();
		} catch (Exception e3) {
			log.error("Erro ao calcular totais da tela: " + e3.getMessage());
		}


		// Save is enabled only when the amount received covers the sale total, for example 50.00
		// received against 49.90.
		btnSalvar.setEnabled(viewModel.getAuxiliarVenda().getValorRecebido().compareTo(viewModel.getAuxiliarVenda().getValor()) >= 0);

		if (viewModel.getAuxiliarVenda().getVendedor() != null) {
			settarVendedor(viewModel.getAuxiliarVenda().getVendedor());
		}

		if (viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
			txtCliente.setEditable(false);
			txtCnpj.setEditable(false);
			btnInfCliente.setEnabled(true);
		}

		// Emission is offered when the NFC-e or SAT module is present. The label and icon follow
		// NFC-e when that module exists.
		if ((ModuloHelper.containsNotaFiscalConsumidor() || ModuloHelper.containsCupomFiscalSAT()) && !isOrigem) {
			btnEmissaoNFCeSat = addBotao(ModuloHelper.containsNotaFiscalConsumidor() ? "NFC-e | F11" : "SAT | F11", new Action() {
				@Override
				public void run() {
					// When stock validation fails, the sale goes back to an editable state with
					// payment available and emission is not attempted.
					if (!validarQuantidadeEstoque(viewModel.getAuxiliarVenda())) {
						ativarDesativarAtalhos(false);
						ativarCamposVenda();
						ativarTabela();
						btnPagamento.setEnabled(true);
						btnPagamento.redraw();
						btnRemoverPagto.setEnabled(false);
						return;
					}

					bloquearDesbloquearBotoesFinalizacao(btnEmissaoNFCeSat);
					emitirNFCeSat();
				}
			}, ModuloHelper.containsNotaFiscalConsumidor() ? "assets/nfc/nfceLogo32.png" : "assets/sat/cfeSatLogo32.png", true);
			// Emission starts enabled only when there are items and the amount received covers the
			// total.
			setEnableBtnEmissaoNFceSat(!viewModel.getAuxiliarVenda().getProdutos().isEmpty() && viewModel.getAuxiliarVenda().getValorRecebido().compareTo(viewModel.getAuxiliarVenda().getValor()) >= 0);
		}

		// A separate CF-e SAT button appears only when both the NFC-e and SAT modules are present.
		if (ModuloHelper.containsNotaFiscalConsumidor() && ModuloHelper.containsCupomFiscalSAT() && !isOrigem) {
			btnEmissaoCfeSat = addBotao("CF-e SAT", new Action() {
				@Override
				public void run() {
					if (!validarQuantidadeEstoque(viewModel.getAuxiliarVenda())) {
						ativarDesativarAtalhos(false);
						ativarCamposVenda();
						ativarTabela();
						btnPagamento.setEnabled(true);
						btnPagamento.redraw();
						btnRemoverPagto.setEnabled(false);
						return;
					}

					bloquearDesbloquearBotoesFinalizacao(btnEmissaoCfeSat);
					emitirCFeSat();
				}
			}, "assets/sat/cfeSatLogo32.png", true);
			setEnableBtnEmissaoNFceSat(!viewModel.getAuxiliarVenda().getProdutos().isEmpty() && viewModel.getAuxiliarVenda().getValorRecebido().compareTo(viewModel.getAuxiliarVenda().getValor()) >= 0);
		}

		btnProdutos = addBotao("Prod. | F6", new Action() {
			@Override
			public void run() {
				validarSenhaBuscarProduto();
				alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());
			}

		}, "assets/produto/produto32.png", true);

		btnPagamento = addBotao("Pagto. | F7", new Action() {
			@Override
			public void run() {
				abrirFormaPagamento();
				alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());

			}

		}, "assets/venda/money32.png", true);

		btnCliente = addBotao("Cli. | F8", new Action() {

			@Override
			public void run() {
				// Any price table is dropped before a new customer is chosen, so prices do not
				// keep a table tied to the previous customer.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					/**
					 * remover a tabela do viewModel e atualizar os dados da tabela e total
					 */
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
				abrirSelecaoCliForDep();
			}
		}, "assets/fornecedor/fornecedor32.png", true);

		btnVendedor = addBotao("Vend. | F9", new Action() {
			@Override
			public void run() {
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario != null) {
					viewModel.getAuxiliarVenda().setVendedor(funcionario);
					settarVendedor(funcionario);
				}

			}

		}, "assets/funcionario/funcionario32.png", true);

		btnRemoverPagto = addBotao("Remov. Pagto. | F4", new Action() {
			@Override
			public void run() {
				removerFormaPagamentoAtalho();
				alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());

			}

		}, "assets/removerFormaPagamento/removerFormaPagamento32.png", true);

		btnCancelarItem = addBotao("Canc. item | F3", new Action() {
			@Override
			public void run() {
				cancelarItemAtalho();
			}

		}, "assets/funcoes/cancelar32.png", true);

		btnDesconto = addBotao("Desc. | F2", new Action() {
			@Override
			public void run() {
				abrirDialogDesconto();
			}

		}, "assets/produto/procomao32.png", true);

		btnNovaVenda = addBotao("Nova Venda | F10", new Action() {
			@Override
			public void run() {
				novoAuxiliar();
			}

		}, "assets/venda/pdv32.png", !ModuloHelper.containsNotaFiscalConsumidor() || !ModuloHelper.containsCupomFiscalSAT());

		// Checks every 100 000 ms, that is 100 s, and hides the menus while the window is full
		// screen. It schedules itself again on every run.
		final Runnable updateOcultarMenus = new Runnable() {
			@Override
			public void run() {

				if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getFullScreen()) {
					ApplicationWorkbenchWindowAdvisor.ocultarMenus(true);
				}

				Display.getCurrent().timerExec(100000, this);
			}
		};
		updateOcultarMenus.run();

		// The footer opens on its own when the sale already has a service or delivery fee, so
		// those values are visible.
		if (viewModel.getAuxiliarVenda().getTaxaServico() != null && viewModel.getAuxiliarVenda().getTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
			sctnCliente.setExpanded(true);
		}
		if (viewModel.getAuxiliarVenda().getValorTaxaEntrega() != null && viewModel.getAuxiliarVenda().getValorTaxaEntrega().compareTo(BigDecimal.ZERO) > 0) {
			sctnCliente.setExpanded(true);
		}

		// Uses the fee type read during construction. Service fees are applied first, then the
		// total is recomputed and bound, and only after that is the table refreshed.
		viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
		recalcularValorTotal(tipoTaxaSelecionado);
		initDataBindings();

		verificarFuncoesBotoes();
		setFocus();

		atualizarDadosTabela(tipoTaxaSelecionado);

	}

}
