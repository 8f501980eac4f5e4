/*
 * Builds an Eclipse editor that shows a dashboard for one customer or supplier held in a
 * DashboardClienteViewModel. The left panel holds contact facts, and a tab folder holds sales,
 * services and recent-documents tabs. init must run first, because it passes the customer from the
 * editor input to the view model, and createPartControl reads that customer for the title, the
 * image and every panel. criarPainelInformativo builds all widgets and ends with initDataBinding,
 * which ties labels and tables to view-model properties through one DataBindingContext kept in a
 * field. The toolbar actions either rebind the existing widgets or swap in a new view model and
 * rebuild the whole body. The period radio buttons write the view model's tipoFiltro and rebind
 * one tab.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.aplicacao.services.OrdemServicoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DashboardClienteViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DashboardClienteViewModel.TipoFiltroPeriodoEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoVendaCliente;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.servico.HistoricoServicoCliente;
import br.com.velvonor.ecf.telas.editors.editorsInput.DashboardClienteEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrcamentoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoEditorInput;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.ISWTObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Read-only dashboard editor: it is never dirty and never saves. The widget fields below are
 * assigned while the panel is built and are read later by the binding methods, so those methods
 * only work once the widgets exist. atualizarPainel reassigns all of these fields when it rebuilds
 * the panel.
 */
public class DashboardClienteEditor extends EditorPart {

	/**
	 * Public constant holding this editor's id, so callers can refer to the editor without
	 * repeating the literal.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.DashboardClienteEditor";
	/**
	 * Status dot icons are loaded once, when the class is initialised, and are shared by every
	 * instance. The status columns of the Historico tab return them from getImage, one colour per
	 * status.
	 */
	private static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	private static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	private static final Image ICONE_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	private static final Image ICONE_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
	/**
	 * The current binding context. initDataBinding replaces it, and atualizarBind disposes the old
	 * one first. bindingVendas and bindingServico add bindings to whichever context this field
	 * holds when they run.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Creates and adapts most widgets so they get form colours and borders. It is built together
	 * with the editor object, before any widget exists.
	 */
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Source of every value shown. The field is not final, because acaoSelecionarCliente replaces
	 * it. Observables made before such a swap keep pointing at the old instance until the panel is
	 * rebuilt and rebound.
	 */
	private DashboardClienteViewModel viewModel;
	/**
	 * Shared background for the eight summary cards and their labels. The cards set it explicitly
	 * on every label.
	 */
	private Color colorBg = SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
	/**
	 * Toolbar actions. The constructor builds them, and createPartControl adds them to the form
	 * toolbar.
	 */
	private Action acaoAtualizar;
	private Action acaoSelecionarCliente;
	/**
	 * Scrolled form. Its head shows the customer name and image, and its body hosts compositeForm.
	 */
	private ScrolledForm form;
	/**
	 * Root of everything that criarPainelInformativo builds. Disposing it disposes the
	 * notifications panel, the tab folder and every widget the fields below point at.
	 */
	private Composite compositeForm;
	private TabFolder tabFolder;
	/**
	 * Value labels of the summary cards. The quantity and time labels get a text when they are
	 * created, while the money and ticket labels start empty. The bindings in bindingVendas and
	 * bindingServico drive all of them afterwards.
	 */
	private Label lblQuantidadeTotalVendas;
	private Label lblValorTotalVendas;
	private Label lblTicketMedioVendas;
	private Label lblQuantidadeTotalServicos;
	private Label lblValorTotalServicos;
	private Label lblTicketMedioServico;
	private Label lblTempoUltimaVenda;
	private Label lblTempoUltimoServico;
	/**
	 * The two ranking viewers show Object[] rows; the other five show domain objects. Each
	 * viewer's input is set only in the binding methods.
	 */
	private TableViewer tvRankingProduto;
	private TableViewer tvHistoricoVendas;
	private TableViewer tvHistoricoServicos;
	private TableViewer tvRankingServico;
	private TableViewer tvUltimosPedidos;
	private TableViewer tvUltimasOrdensServicos;
	private TableViewer tvUltimosOrcamentos;

	/**
	 * Create the editor.
	 */
	public DashboardClienteEditor() {
		// Actions are built before the view model exists. This works because their run methods
		// read viewModel only when triggered, long after the constructor returns.
		createActions();
		// Starts with an empty view model. init fills in the customer before createPartControl
		// reads it.
		viewModel = new DashboardClienteViewModel();
	}

	/**
	 * Create contents of the editor part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// A plain one-column container wraps the scrolled form, so the form can grab all available
		// width and height through its GridData.
		Composite container = new Composite(parent, SWT.NONE);
		formToolkit.adapt(container);
		formToolkit.paintBordersFor(container);
		container.setLayout(new GridLayout(1, false));

		// The form comes from the toolkit, so its head and body get form styling; everything else
		// is added to its body.
		form = formToolkit.createScrolledForm(container);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(form);
		// A one-column grid body. criarPainelInformativo adds compositeForm as its single cell.
		form.getForm().getBody().setLayout(new GridLayout(1, false));

		// The header text is drawn large, bold and dark blue so the customer name stands out above
		// the tabs.
		form.getForm().getHead().setFont(SWTResourceManager.getFont("Segoe UI Semibold", 16, SWT.BOLD));
		form.getForm().getHead().setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
		// The title uses the customer name upper-cased by StringUtils.upperCase, which returns
		// null instead of throwing for a null name. getClienteFornecedor must already return a
		// customer here, which is why init has to run before this method.
		form.setText("Informações de " + StringUtils.upperCase(viewModel.getClienteFornecedor().getNome()));
		// The small customer photo appears beside the title in the form head.
		form.getForm().setImage(viewModel.getClienteFornecedor().getFotoClientePequeno());
		form.getForm().setSeparatorVisible(true);
		// Expanding both ways lets the content fill the visible area. setMinSize, called later,
		// decides when scroll bars appear instead.
		form.setExpandHorizontal(true);
		form.setExpandVertical(true);

		// Builds the body widgets and their first bindings. It needs form to exist, because the
		// panel is added to the form body.
		criarPainelInformativo();

		// Actions are added after the panel is built. update(true) forces the toolbar to show the
		// two new items at once.
		form.getToolBarManager().add(acaoAtualizar);
		form.getToolBarManager().add(acaoSelecionarCliente);
		form.getToolBarManager().update(true);
	}


	/**
	 * Builds the two-column root panel: notifications in column one, tab folder in column two. It
	 * runs at first display and again from atualizarPainel after the old root has been disposed,
	 * so it creates every widget from scratch and assumes no earlier state.
	 */
	private void criarPainelInformativo() {
		compositeForm = formToolkit.createComposite(form.getForm().getBody(), SWT.NONE);
		formToolkit.paintBordersFor(compositeForm);
		compositeForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The two columns are not equal width; each column takes the size its content asks for,
		// and the tab folder grabs the extra space.
		compositeForm.setLayout(new GridLayout(2, false));
		compositeForm.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Order decides grid placement: the notifications panel takes the first cell and the tab
		// folder the second.
		boardNotificacoes();

		boardTabFolder();

		// The content and the minimum size are set only after all children exist, so computeSize
		// measures the finished tree. A window smaller than that size then scrolls instead of
		// squeezing the cards.
		form.setContent(compositeForm);
		form.setMinSize(form.getContent().computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Each scroll step and each page step moves the view by 15 pixels.
		form.getVerticalBar().setPageIncrement(15);
		form.getVerticalBar().setIncrement(15);
		// Binding comes last, once every label and viewer field refers to a live widget, because
		// the binding methods use those fields directly. The returned context is not kept here,
		// since initDataBinding already stores it in the field.
		initDataBinding();
	}

	//Painel de notificações do lado esquerdo
	private void boardNotificacoes() {
		// Two-column grid in which each fact is an icon in column one and its text in column two.
		// The minimum sizes of 230 high and 280 wide keep the panel from shrinking when few facts
		// are present.
		Composite compositeNotificacoes = new Composite(compositeForm, SWT.NONE);
		formToolkit.paintBordersFor(compositeNotificacoes);
		GridData gdCompositeNotificacoes = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gdCompositeNotificacoes.minimumHeight = 230;
		gdCompositeNotificacoes.minimumWidth = 280;
		compositeNotificacoes.setLayoutData(gdCompositeNotificacoes);
		compositeNotificacoes.setLayout(new GridLayout(2, false));
		compositeNotificacoes.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Today's date spans both columns. The pattern gives the full weekday name, a two-digit
		// day, the word de, the full month name, de again and a four-digit year. It is computed
		// only when the panel is built, so it does not change while the editor stays open.
		Label lblLocalData = formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
		lblLocalData.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		lblLocalData.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblLocalData.setText(FormatterHelper.formatDataMask(new Date(), "EEEEEE',' dd 'de' MMMM 'de' yyyy"));

		// Two empty labels fill one whole row, leaving a blank line between the date and the facts
		// below.
		formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);
		formToolkit.createLabel(compositeNotificacoes, "", SWT.NONE);

		// Each mensagem method adds exactly two labels or none, so the two-column grid stays
		// aligned whichever facts are missing.
		mensagemDataAnviversario(compositeNotificacoes);

		mensagemTelefone(compositeNotificacoes);

		mensagemCelular(compositeNotificacoes);

		mensagemEmail(compositeNotificacoes);

		mensagemMunicipio(compositeNotificacoes);

		mensagemDataUltimaVenda(compositeNotificacoes);

		mensagemDataUltimoServico(compositeNotificacoes);
	}
	
	/**
	 * Adds the birthday row only when a birth date exists. The pattern drops the year and shows
	 * weekday, day and month name.
	 */
	private void mensagemDataAnviversario(Composite composite) {
		if (viewModel.getClienteFornecedor().getDataNascimento() == null)
			return;
		Label lblImagemAniversario = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemAniversario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblImagemAniversario.setImage(ResourceManager.getPluginImage("bolo/bolo16.png"));
		
		Label lblDataAniversario = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblDataAniversario.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblDataAniversario.setText("Aniversário: " + FormatterHelper.formatDataMask(viewModel.getClienteFornecedor().getDataNascimento(), "EEEEEE',' dd 'de' MMMM"));
	}
	
	/**
	 * StringUtils.isBlank treats null, empty and whitespace-only text alike, so formatarTelefone
	 * only ever receives non-blank text.
	 */
	private void mensagemTelefone(Composite composite) {
		if (StringUtils.isBlank(viewModel.getClienteFornecedor().getTelefone()))
			return;
		Label lblImagemTelefone = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblImagemTelefone.setImage(ResourceManager.getPluginImage("funcoes/telefone16.png"));

		Label lblTelefone = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblTelefone.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblTelefone.setText("Telefone: " + FormatterHelper.formatarTelefone(viewModel.getClienteFornecedor().getTelefone()));
	}
	
	/**
	 * Same rule as the phone row, and it uses the same telephone icon for the mobile number.
	 */
	private void mensagemCelular(Composite composite) {
		if (StringUtils.isBlank(viewModel.getClienteFornecedor().getCelular()))
			return;
		Label lblImagemCelular = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemCelular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblImagemCelular.setImage(ResourceManager.getPluginImage("funcoes/telefone16.png"));

		Label lblCelular = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblCelular.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblCelular.setText("Celular: " + FormatterHelper.formatarTelefone(viewModel.getClienteFornecedor().getCelular()));
	}
	
	/**
	 * The e-mail is shown as stored, without formatting, prefixed with its label.
	 */
	private void mensagemEmail(Composite composite) {
		if (StringUtils.isBlank(viewModel.getClienteFornecedor().getEmail()))
			return;
		Label lblImagemEmail = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblImagemEmail.setImage(ResourceManager.getPluginImage("funcoes/enviar_email16.png"));

		Label lblEmail = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblEmail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblEmail.setText("E-mail: " + viewModel.getClienteFornecedor().getEmail());
	}
	
	/**
	 * Only a null municipality is skipped. getMunicipioSiglaEstado supplies the whole text, with
	 * no prefix label.
	 */
	private void mensagemMunicipio(Composite composite) {
		if (viewModel.getClienteFornecedor().getMunicipio() == null)
			return;
		Label lblImagemMunicipio = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblImagemMunicipio.setImage(ResourceManager.getPluginImage("mdfe/map16.png"));

		Label lblMunicipio = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblMunicipio.setText(viewModel.getClienteFornecedor().getMunicipio().getMunicipioSiglaEstado());
	}
	
	/**
	 * Read from the view model only while the panel is being built. The refresh action rebinds the
	 * cards but does not rebuild this panel, so this row only changes through atualizarPainel.
	 */
	private void mensagemDataUltimaVenda(Composite composite) {
		Date dataUltimaVenda = viewModel.getDataUltimaVenda();
		if (dataUltimaVenda == null)
			return;
		Label lblImagemDataUltimaVenda = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemDataUltimaVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblImagemDataUltimaVenda.setImage(ResourceManager.getPluginImage("venda/vendas16.png"));

		Label lblDataUltimaVenda = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblDataUltimaVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// DateFormat.getDateInstance uses the default locale's medium date style, the same as the
		// table date columns.
		lblDataUltimaVenda.setText("Última venda: " + DateFormat.getDateInstance().format(dataUltimaVenda));
	}
	
	/**
	 * Same timing rule as the last-sale row: the date is read once per panel build.
	 */
	private void mensagemDataUltimoServico(Composite composite) {
		Date dataUltimoServico = viewModel.getDataUltimoServico();
		if (dataUltimoServico == null)
			return;
		Label lblImagemDataUltimoServico = formToolkit.createLabel(composite, "", SWT.NONE);
		lblImagemDataUltimoServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblImagemDataUltimoServico.setImage(ResourceManager.getPluginImage("servico/servico16.png"));

		Label lblDataUltimoServico = formToolkit.createLabel(composite, "", SWT.WRAP);
		lblDataUltimoServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblDataUltimoServico.setText("Último serviço: " + DateFormat.getDateInstance().format(dataUltimoServico));
	}
	
	/**
	 * The tab folder sits in column two of compositeForm and spans two rows of it.
	 */
	private void boardTabFolder() {
		tabFolder = new TabFolder(compositeForm, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		// This empty label fills column one of the second row, the only free cell left beside the
		// two-row tab folder, so the grid has no gap there.
		new Label(compositeForm, SWT.NONE);

		// Tabs appear in the order they are created: Vendas, Serviços, Historico.
		createTabitemVendas();

		createTabitemServicos();

		createTabitemHistorico();
	}
	
	/**
	 * Two-column grid: the filter and the cards span both columns, and the history and ranking
	 * tables sit side by side below them.
	 */
	private void createTabitemVendas() {
		TabItem tabItemVendas = new TabItem(tabFolder, SWT.NONE);
		tabItemVendas.setText("Vendas");
		tabItemVendas.setImage(ResourceManager.getPluginImage("venda/vendas16.png"));

		Composite compositeVendas = new Composite(tabFolder, SWT.NONE);
		tabItemVendas.setControl(compositeVendas);
		formToolkit.paintBordersFor(compositeVendas);
		compositeVendas.setLayout(new GridLayout(2, false));

		createSectionFiltroVendas(compositeVendas);

		createCardsTotalizadoresVendas(compositeVendas);

		createSectionHistoricoVendas(compositeVendas);

		createSectionRankingProdutos(compositeVendas);
	}

	/**
	 * The six radio buttons share one parent composite, which SWT treats as one radio group, so
	 * only one can be selected. Todas starts selected each time the panel is built.
	 */
	private void createSectionFiltroVendas(Composite composite) {
		Section sctnFiltroVendas = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnFiltroVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnFiltroVendas);
		sctnFiltroVendas.setText("Filtro");

		Composite compositeFiltroVendas = formToolkit.createComposite(sctnFiltroVendas, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltroVendas);
		sctnFiltroVendas.setClient(compositeFiltroVendas);
		compositeFiltroVendas.setLayout(new GridLayout(6, false));

		Button btnTodas = new Button(compositeFiltroVendas, SWT.RADIO);
		btnTodas.setSelection(true);
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends widgetSelected to the button that loses selection as well as to the
				// one that gains it. This check ignores the losing one, so each click rebinds only
				// once.
				if (!((Button) e.widget).getSelection())
					return;
				// Writes the view model's tipoFiltro field. The services filter writes the same
				// field, so the last click on either tab decides its value for both tabs.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.GERAL;
				// Rebinds only the sales widgets, so their labels and tables read the view model
				// again with the new tipoFiltro. The new bindings are added to the current
				// bindingContext.
				bindingVendas();
			}
		});
		btnTodas.setText("Todas");
		btnTodas.setToolTipText("Buscar por todas as vendas (ignorando o período)");
		formToolkit.adapt(btnTodas, true, true);

		Button btnMes = new Button(compositeFiltroVendas, SWT.RADIO);

		btnMes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same guard as Todas: only the newly selected button acts.
				if (!((Button) e.widget).getSelection())
					return;
				// The 30-day choice, taking the same path as Todas with MES.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.MES;
				bindingVendas();
			}
		});
		btnMes.setText("30 dias");
		btnMes.setToolTipText("Buscar por todas as vendas em um período de 30 dias");
		formToolkit.adapt(btnMes, true, true);

		Button btnBimestre = new Button(compositeFiltroVendas, SWT.RADIO);
		btnBimestre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 60-day choice, written to the same shared tipoFiltro.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.BIMESTRE;
				bindingVendas();
			}
		});
		btnBimestre.setText("60 dias");
		btnBimestre.setToolTipText("Buscar por todas as vendas em um período de 60 dias");
		formToolkit.adapt(btnBimestre, true, true);

		Button btnTrimestre = new Button(compositeFiltroVendas, SWT.RADIO);
		btnTrimestre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 90-day choice.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.TRIMESTRE;
				bindingVendas();
			}
		});
		btnTrimestre.setText("90 dias");
		btnTrimestre.setToolTipText("Buscar por todas as vendas em um período de 90 dias");
		formToolkit.adapt(btnTrimestre, true, true);

		Button btnQuadrimestre = new Button(compositeFiltroVendas, SWT.RADIO);
		btnQuadrimestre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 120-day choice.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.QUADRIMESTRE;
				bindingVendas();
			}
		});
		btnQuadrimestre.setText("120 dias");
		btnQuadrimestre.setToolTipText("Buscar por todas as vendas em um período de 120 dias");
		formToolkit.adapt(btnQuadrimestre, true, true);

		Button btnSemestre = new Button(compositeFiltroVendas, SWT.RADIO);
		btnSemestre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 180-day choice, the longest period offered.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.SEMESTRE;
				bindingVendas();
			}
		});
		btnSemestre.setText("180 dias");
		btnSemestre.setToolTipText("Buscar por todas as vendas em um período de 180 dias");
		formToolkit.adapt(btnSemestre, true, true);
	}

	/**
	 * A four-column grid puts the four cards in one row, and that row spans both columns of the
	 * tab.
	 */
	private void createCardsTotalizadoresVendas(Composite composite) {
		Composite compositeTotalizadores = new Composite(composite, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadores);
		compositeTotalizadores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		compositeTotalizadores.setLayout(new GridLayout(4, false));

		createGroupQuantidadeTotalVendas(compositeTotalizadores);

		createGroupValorTotalVendas(compositeTotalizadores);

		createGroupTicketMedioVendas(compositeTotalizadores);

		createGroupDataUltimaVendas(compositeTotalizadores);
	}

	/**
	 * Card for the number of sales: title, separator, then a large value label. The value is set
	 * here and then driven by the binding in bindingVendas. getQuantidadeTotalVendas must not
	 * return null at this point, because toString is called on it.
	 */
	private void createGroupQuantidadeTotalVendas(Composite composite) {
		Composite compositeQuantidadeTotalVendas = new Composite(composite, SWT.NONE);
		GridData gdCompositeQuantidadeTotalVendasDiario = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Fixed hints of 200 by 80 give all eight cards the same size.
		gdCompositeQuantidadeTotalVendasDiario.widthHint = 200;
		gdCompositeQuantidadeTotalVendasDiario.heightHint = 80;
		compositeQuantidadeTotalVendas.setLayoutData(gdCompositeQuantidadeTotalVendasDiario);
		formToolkit.adapt(compositeQuantidadeTotalVendas);
		formToolkit.paintBordersFor(compositeQuantidadeTotalVendas);
		compositeQuantidadeTotalVendas.setLayout(new GridLayout(1, false));
		// setBackground comes after formToolkit.adapt, because adapt applies the toolkit's own
		// background; in the reverse order the card colour would be overwritten. The same order is
		// kept for every label below.
		compositeQuantidadeTotalVendas.setBackground(colorBg);

		Label lblTituloQuantidadeTotalVendas = new Label(compositeQuantidadeTotalVendas, SWT.NONE);
		lblTituloQuantidadeTotalVendas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTituloQuantidadeTotalVendas, true, true);
		lblTituloQuantidadeTotalVendas.setText("QUANTIDADE TOTAL DE VENDAS");
		lblTituloQuantidadeTotalVendas.setBackground(colorBg);

		// A horizontal separator line between the card title and its value.
		Label lblDivisor = new Label(compositeQuantidadeTotalVendas, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblDivisor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDivisor, true, true);

		lblQuantidadeTotalVendas = new Label(compositeQuantidadeTotalVendas, SWT.NONE);
		lblQuantidadeTotalVendas.setFont(SWTResourceManager.getFont("Segoe UI", 18, SWT.BOLD));
		lblQuantidadeTotalVendas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblQuantidadeTotalVendas, true, true);
		lblQuantidadeTotalVendas.setText(viewModel.getQuantidadeTotalVendas().toString());
		lblQuantidadeTotalVendas.setBackground(colorBg);
	}

	/**
	 * Card for the total sales amount. Its value label starts empty until bindingVendas fills it
	 * with text from bigDecimalToMoneyStringConverter.
	 */
	private void createGroupValorTotalVendas(Composite composite) {
		Composite compositeValorTotalVendas = new Composite(composite, SWT.NONE);
		GridData gdCompositeValorTotalVendas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCompositeValorTotalVendas.widthHint = 200;
		gdCompositeValorTotalVendas.heightHint = 80;
		compositeValorTotalVendas.setLayoutData(gdCompositeValorTotalVendas);
		formToolkit.adapt(compositeValorTotalVendas);
		formToolkit.paintBordersFor(compositeValorTotalVendas);
		compositeValorTotalVendas.setLayout(new GridLayout(1, false));
		compositeValorTotalVendas.setBackground(colorBg);

		Label lblTituloValorTotalVendas = new Label(compositeValorTotalVendas, SWT.NONE);
		lblTituloValorTotalVendas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTituloValorTotalVendas, true, true);
		lblTituloValorTotalVendas.setText("VALOR TOTAL DE VENDAS");
		lblTituloValorTotalVendas.setBackground(colorBg);

		Label lblDivisor = new Label(compositeValorTotalVendas, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblDivisor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDivisor, true, true);

		lblValorTotalVendas = new Label(compositeValorTotalVendas, SWT.NONE);
		lblValorTotalVendas.setFont(SWTResourceManager.getFont("Segoe UI", 18, SWT.BOLD));
		lblValorTotalVendas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblValorTotalVendas, true, true);
		lblValorTotalVendas.setBackground(colorBg);
	}

	/**
	 * Card for the average sale amount. It is filled only by the valorMedioVendas binding.
	 */
	private void createGroupTicketMedioVendas(Composite composite) {
		Composite compositeTicketMedioVendas = new Composite(composite, SWT.NONE);
		GridData gdCompositeTicketMedioVendas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCompositeTicketMedioVendas.widthHint = 200;
		gdCompositeTicketMedioVendas.heightHint = 80;
		compositeTicketMedioVendas.setLayoutData(gdCompositeTicketMedioVendas);
		formToolkit.adapt(compositeTicketMedioVendas);
		formToolkit.paintBordersFor(compositeTicketMedioVendas);
		compositeTicketMedioVendas.setLayout(new GridLayout(1, false));
		compositeTicketMedioVendas.setBackground(colorBg);

		Label lblTituloTicketMedioVendas = new Label(compositeTicketMedioVendas, SWT.NONE);
		lblTituloTicketMedioVendas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTituloTicketMedioVendas, true, true);
		lblTituloTicketMedioVendas.setText("TICKET MÉDIO DE VENDAS");
		lblTituloTicketMedioVendas.setBackground(colorBg);

		Label lblDivisor = new Label(compositeTicketMedioVendas, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblDivisor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDivisor, true, true);

		lblTicketMedioVendas = new Label(compositeTicketMedioVendas, SWT.NONE);
		lblTicketMedioVendas.setFont(SWTResourceManager.getFont("Segoe UI", 18, SWT.BOLD));
		lblTicketMedioVendas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTicketMedioVendas, true, true);
		lblTicketMedioVendas.setBackground(colorBg);
	}
	/**
	 * Card for the time since the last sale. It starts with getDescricaoTempoUltimaVenda, and the
	 * binding on the same property takes over afterwards.
	 */
	private void createGroupDataUltimaVendas(Composite composite) {
		Composite compositeTempoUltimaVenda = new Composite(composite, SWT.NONE);
		GridData gdCompositeTempoUltimaVenda = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCompositeTempoUltimaVenda.widthHint = 200;
		gdCompositeTempoUltimaVenda.heightHint = 80;
		compositeTempoUltimaVenda.setLayoutData(gdCompositeTempoUltimaVenda);
		formToolkit.adapt(compositeTempoUltimaVenda);
		formToolkit.paintBordersFor(compositeTempoUltimaVenda);
		compositeTempoUltimaVenda.setLayout(new GridLayout(1, false));
		compositeTempoUltimaVenda.setBackground(colorBg);

		Label lblTituloTempoUltimaVenda = new Label(compositeTempoUltimaVenda, SWT.NONE);
		lblTituloTempoUltimaVenda.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTituloTempoUltimaVenda, true, true);
		lblTituloTempoUltimaVenda.setText("ÚLTIMA VENDA ");
		lblTituloTempoUltimaVenda.setBackground(colorBg);

		Label lblDivisor = new Label(compositeTempoUltimaVenda, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblDivisor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDivisor, true, true);

		lblTempoUltimaVenda = new Label(compositeTempoUltimaVenda, SWT.NONE);
		lblTempoUltimaVenda.setFont(SWTResourceManager.getFont("Segoe UI", 18, SWT.BOLD));
		lblTempoUltimaVenda.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTempoUltimaVenda, true, true);
		lblTempoUltimaVenda.setText(viewModel.getDescricaoTempoUltimaVenda());
		lblTempoUltimaVenda.setBackground(colorBg);
	}

	/**
	 * Table of HistoricoVendaCliente rows. ArrayContentProvider accepts the observable list set as
	 * input later, since that list is a java.util.List. How many rows appear depends on the list
	 * the view model returns.
	 */
	private void createSectionHistoricoVendas(Composite composite) {
		Section sctnHistoricoVendas = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnHistoricoVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoVendas);
		sctnHistoricoVendas.setText("Últimas 10 vendas");

		Composite compositeHistoricoVendas = formToolkit.createComposite(sctnHistoricoVendas, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistoricoVendas);
		sctnHistoricoVendas.setClient(compositeHistoricoVendas);
		compositeHistoricoVendas.setLayout(new GridLayout(1, false));

		tvHistoricoVendas = new TableViewer(compositeHistoricoVendas, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableHistoricoVendas = tvHistoricoVendas.getTable();
		tableHistoricoVendas.setLinesVisible(true);
		tableHistoricoVendas.setHeaderVisible(true);
		tableHistoricoVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableHistoricoVendas);
		tvHistoricoVendas.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcOrigem = new TableViewerColumn(tvHistoricoVendas, SWT.NONE);
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast assumes every row is a HistoricoVendaCliente, which holds as long as
				// the input is the historicoVendasClienteFornecedor list. A null type shows as an
				// empty cell.
				HistoricoVendaCliente hist = (HistoricoVendaCliente) element;
				if (hist.getTipo() != null)
					return hist.getTipo();
				return "";
			}
		});
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(75);
		tblclmnOrigem.setText("Origem");

		TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(tvHistoricoVendas, SWT.NONE);
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoVendaCliente hist = (HistoricoVendaCliente) element;
				// The document number is shown with toString, so it carries no grouping or
				// padding.
				if (hist.getNumeroDocumento() != null)
					return hist.getNumeroDocumento().toString();
				return "";
			}
		});
		TableColumn tblclmnNumeroDocumento = tvcNumeroDocumento.getColumn();
		tblclmnNumeroDocumento.setWidth(50);
		tblclmnNumeroDocumento.setText("Nº Doc.");

		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoVendas, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoVendaCliente hist = (HistoricoVendaCliente) element;
				// Only this column also guards against a null row; the others check only the field
				// value.
				if ((hist != null) && (hist.getDataEmissao() != null))
					return DateFormat.getDateInstance().format(hist.getDataEmissao());
				return "";
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(72);
		tblclmnData.setText("Data");

		TableViewerColumn tvcValor = new TableViewerColumn(tvHistoricoVendas, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoVendaCliente hist = (HistoricoVendaCliente) element;
				// getCurrencyInstance formats with the default locale's currency symbol and
				// decimal places. A null value gives an empty cell.
				if (hist.getValorVenda() != null)
					return NumberFormat.getCurrencyInstance().format(hist.getValorVenda());
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(85);
		tblclmnValor.setText("Valor produtos");

		TableViewerColumn tvcValorDesconto = new TableViewerColumn(tvHistoricoVendas, SWT.NONE);
		tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoVendaCliente hist = (HistoricoVendaCliente) element;
				// The discount uses the same currency formatting as the value column.
				if (hist.getValorDesconto() != null)
					return NumberFormat.getCurrencyInstance().format(hist.getValorDesconto());
				return "";
			}
		});
		TableColumn tblclmnValorDesconto = tvcValorDesconto.getColumn();
		tblclmnValorDesconto.setWidth(60);
		tblclmnValorDesconto.setText("Desconto");

		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvHistoricoVendas, SWT.NONE);
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoVendaCliente hist = (HistoricoVendaCliente) element;
				// The net value is read from its own field rather than computed from the value and
				// discount columns.
				if (hist.getValorLiquidoVenda() != null)
					return NumberFormat.getCurrencyInstance().format(hist.getValorLiquidoVenda());
				return "";
			}
		});
		TableColumn tblclmnValorLiquido = tvcValorLiquido.getColumn();
		tblclmnValorLiquido.setWidth(80);
		tblclmnValorLiquido.setText("Valor total");

		// An icon label in the section title bar. Giving it the title bar gradient colour keeps it
		// from showing as a plain box on the bar.
		Label lblImagemvenda = new Label(sctnHistoricoVendas, SWT.NONE);
		formToolkit.adapt(lblImagemvenda, true, true);
		sctnHistoricoVendas.setTextClient(lblImagemvenda);
		lblImagemvenda.setImage(ResourceManager.getPluginImage("venda/vendas16.png"));
		lblImagemvenda.setBackground(sctnHistoricoVendas.getTitleBarGradientBackground());
		// This refresh runs before any input is set, so the table is still empty. Rows arrive when
		// bindingVendas sets the input.
		tvHistoricoVendas.refresh();
	}
	
	/**
	 * Table of Object[] rows, top entries first. Columns read index 3 for the quantity, index 1
	 * for the internal code and index 2 for the description; index 0 is not displayed.
	 */
	private void createSectionRankingProdutos(Composite composite) {
		Section sctnRankingProduto = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnRankingProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnRankingProduto);
		sctnRankingProduto.setText("Top 10 produtos");

		Composite compositeRankingProduto = formToolkit.createComposite(sctnRankingProduto, SWT.NONE);
		formToolkit.paintBordersFor(compositeRankingProduto);
		sctnRankingProduto.setClient(compositeRankingProduto);
		compositeRankingProduto.setLayout(new GridLayout(1, false));

		tvRankingProduto = new TableViewer(compositeRankingProduto, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableHistoricoVendas = tvRankingProduto.getTable();
		tableHistoricoVendas.setLinesVisible(true);
		tableHistoricoVendas.setHeaderVisible(true);
		tableHistoricoVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableHistoricoVendas);
		tvRankingProduto.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcImagem = new TableViewerColumn(tvRankingProduto, SWT.NONE);
		// update is overridden instead of getText, so the image is chosen by row position rather
		// than content: row 0 gets gold, row 1 silver, row 2 bronze, and later rows no image. The
		// medals therefore follow the order of the view model's list.
		tvcImagem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				// Clears the text so this column shows only the medal and nothing derived from the
				// row array.
				cell.setText("");
				if (tvRankingProduto.getTable().indexOf((TableItem) cell.getItem()) == 0)
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaOuro16.png"));
				if (tvRankingProduto.getTable().indexOf((TableItem) cell.getItem()) == 1)
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaPrata16.png"));
				if (tvRankingProduto.getTable().indexOf((TableItem) cell.getItem()) == 2)
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaBronze16.png"));
			}
		});
		TableColumn tblclmnImagem = tvcImagem.getColumn();
		tblclmnImagem.setWidth(25);
		tblclmnImagem.setText("");
		
		TableViewerColumn tvcQuantidadeVendido = new TableViewerColumn(tvRankingProduto, SWT.NONE);
		tvcQuantidadeVendido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// The default locale's number format is used, so large counts get grouping
				// separators; for example 1234 shows with a grouping mark after the 1. A null
				// quantity gives an empty cell.
				if (obj != null && obj[3] != null)
					return NumberFormat.getInstance().format(obj[3]);
				return "";
			}
		});
		TableColumn tblclmnQuantidadeVendido = tvcQuantidadeVendido.getColumn();
		tblclmnQuantidadeVendido.setWidth(40);
		tblclmnQuantidadeVendido.setText("Qtde");

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvRankingProduto, SWT.NONE);
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Index 1 must be non-null, since toString is called on it without a check.
				if (obj != null)
					return obj[1].toString();
				return "";
			}
		});
		TableColumn tblclmnCodigoInterno = tvcCodigoInterno.getColumn();
		tblclmnCodigoInterno.setWidth(90);
		tblclmnCodigoInterno.setText("Código interno");

		TableViewerColumn tvcDescricaoProduto = new TableViewerColumn(tvRankingProduto, SWT.NONE);
		tvcDescricaoProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// The description at index 2 follows the same rule: it must be non-null.
				if (obj != null)
					return obj[2].toString();
				return "";
			}
		});
		TableColumn tblclmnDescricaoProduto = tvcDescricaoProduto.getColumn();
		tblclmnDescricaoProduto.setWidth(220);
		tblclmnDescricaoProduto.setText("Descricao");

		// The product icon is placed in the ranking section's title bar, in the same way as the
		// history section.
		Label lblImagemProduto = new Label(sctnRankingProduto, SWT.NONE);
		formToolkit.adapt(lblImagemProduto, true, true);
		sctnRankingProduto.setTextClient(lblImagemProduto);
		lblImagemProduto.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
		lblImagemProduto.setBackground(sctnRankingProduto.getTitleBarGradientBackground());
		tvRankingProduto.refresh();
	}
	
	/**
	 * Services tab with the same layout as the sales tab: the filter and the cards span both
	 * columns, and the history and ranking tables sit below.
	 */
	private void createTabitemServicos() {
		TabItem tabItemServicos = new TabItem(tabFolder, SWT.NONE);
		tabItemServicos.setText("Serviços");
		tabItemServicos.setImage(ResourceManager.getPluginImage("servico/servico16.png"));

		Composite compositeServicos = new Composite(tabFolder, SWT.NONE);
		tabItemServicos.setControl(compositeServicos);
		formToolkit.paintBordersFor(compositeServicos);

		compositeServicos.setLayout(new GridLayout(2, false));

		createSectionFiltroServicos(compositeServicos);

		createCardsTotalizadoresServicos(compositeServicos);

		createSectionHistoricoServico(compositeServicos);

		createSectionRankingServicos(compositeServicos);
	}
	
	/**
	 * A second radio group under its own parent, independent in the UI from the sales group but
	 * writing the same view-model field.
	 */
	private void createSectionFiltroServicos(Composite composite) {
		Section sctnFiltroServicos = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnFiltroServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnFiltroServicos);
		sctnFiltroServicos.setText("Filtro");

		Composite compositeFiltroServicos = formToolkit.createComposite(sctnFiltroServicos, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltroServicos);
		sctnFiltroServicos.setClient(compositeFiltroServicos);
		compositeFiltroServicos.setLayout(new GridLayout(6, false));

		Button btnTodas = new Button(compositeFiltroServicos, SWT.RADIO);
		btnTodas.setSelection(true);
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Ignores the deselection event, as in the sales filter.
				if (!((Button) e.widget).getSelection())
					return;
				// Shares tipoFiltro with the sales filter, so choosing here also changes the value
				// the sales tab last rebound with.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.GERAL;
				// Rebinds only the services cards and tables, adding the bindings to the current
				// context.
				bindingServico();
			}
		});
		btnTodas.setText("Todas");
		btnTodas.setToolTipText("Buscar por todos os serviços (ignorando o período)");
		formToolkit.adapt(btnTodas, true, true);

		Button btnMes = new Button(compositeFiltroServicos, SWT.RADIO);
		btnMes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 30-day choice for services.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.MES;
				bindingServico();
			}
		});
		btnMes.setText("30 dias");
		btnMes.setToolTipText("Buscar por todos os serviços em um período de 30 dias");
		formToolkit.adapt(btnMes, true, true);

		Button btnBimestre = new Button(compositeFiltroServicos, SWT.RADIO);
		btnBimestre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 60-day choice.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.BIMESTRE;
				bindingServico();
			}
		});
		btnBimestre.setText("60 dias");
		btnBimestre.setToolTipText("Buscar por todos os serviços em um período de 60 dias");
		formToolkit.adapt(btnBimestre, true, true);

		Button btnTrimestre = new Button(compositeFiltroServicos, SWT.RADIO);
		btnTrimestre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 90-day choice.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.TRIMESTRE;
				bindingServico();
			}
		});
		btnTrimestre.setText("90 dias");
		btnTrimestre.setToolTipText("Buscar por todos os serviços em um período de 90 dias");
		formToolkit.adapt(btnTrimestre, true, true);

		Button btnQuadrimestre = new Button(compositeFiltroServicos, SWT.RADIO);
		btnQuadrimestre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 120-day choice.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.QUADRIMESTRE;
				bindingServico();
			}
		});
		btnQuadrimestre.setText("120 dias");
		btnQuadrimestre.setToolTipText("Buscar por todos os serviços em um período de 120 dias");
		formToolkit.adapt(btnQuadrimestre, true, true);

		Button btnSemestre = new Button(compositeFiltroServicos, SWT.RADIO);
		btnSemestre.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!((Button) e.widget).getSelection())
					return;
				// The 180-day choice.
				viewModel.tipoFiltro = TipoFiltroPeriodoEnum.SEMESTRE;
				bindingServico();
			}
		});
		btnSemestre.setText("180 dias");
		btnSemestre.setToolTipText("Buscar por todos os serviços em um período de 180 dias");
		formToolkit.adapt(btnSemestre, true, true);
	}
	
	/**
	 * The four services cards in one row spanning both tab columns, as on the sales tab.
	 */
	private void createCardsTotalizadoresServicos(Composite composite) {
		Composite compositeTotalizadoresServicos = new Composite(composite, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadoresServicos);
		compositeTotalizadoresServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		compositeTotalizadoresServicos.setLayout(new GridLayout(4, false));

		createGroupQuantidadeTotalServicos(compositeTotalizadoresServicos);

		createGroupValorTotalServicos(compositeTotalizadoresServicos);

		createGroupTicketMedioServicos(compositeTotalizadoresServicos);

		createGroupDataUltimoServico(compositeTotalizadoresServicos);
	}
	
	/**
	 * Card for the number of services. getQuantidadeTotalServicos must be non-null here, because
	 * toString is called on it before any binding exists.
	 */
	private void createGroupQuantidadeTotalServicos(Composite composite) {
		Composite compositeQuantidadeTotalServicos = new Composite(composite, SWT.NONE);
		GridData gdCompositeQuantidadeTotalServicos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCompositeQuantidadeTotalServicos.widthHint = 200;
		gdCompositeQuantidadeTotalServicos.heightHint = 80;
		compositeQuantidadeTotalServicos.setLayoutData(gdCompositeQuantidadeTotalServicos);
		formToolkit.adapt(compositeQuantidadeTotalServicos);
		formToolkit.paintBordersFor(compositeQuantidadeTotalServicos);
		compositeQuantidadeTotalServicos.setLayout(new GridLayout(1, false));
		compositeQuantidadeTotalServicos.setBackground(colorBg);

		Label lblTituloQuantidadeTotalServicos = new Label(compositeQuantidadeTotalServicos, SWT.NONE);
		lblTituloQuantidadeTotalServicos.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTituloQuantidadeTotalServicos, true, true);
		lblTituloQuantidadeTotalServicos.setText("QUANTIDADE TOTAL DE SERVIÇOS");
		lblTituloQuantidadeTotalServicos.setBackground(colorBg);

		Label lblDivisor = new Label(compositeQuantidadeTotalServicos, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblDivisor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDivisor, true, true);

		lblQuantidadeTotalServicos = new Label(compositeQuantidadeTotalServicos, SWT.NONE);
		lblQuantidadeTotalServicos.setFont(SWTResourceManager.getFont("Segoe UI", 18, SWT.BOLD));
		lblQuantidadeTotalServicos.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblQuantidadeTotalServicos, true, true);
		lblQuantidadeTotalServicos.setText(viewModel.getQuantidadeTotalServicos().toString());
		lblQuantidadeTotalServicos.setBackground(colorBg);
	}

	
	/**
	 * Card for the total services amount, filled only by the valorTotalServicos binding.
	 */
	private void createGroupValorTotalServicos(Composite composite) {
		Composite compositeValorTotalServico = new Composite(composite, SWT.NONE);
		GridData gdCompositeValorTotalServico = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCompositeValorTotalServico.widthHint = 200;
		gdCompositeValorTotalServico.heightHint = 80;
		compositeValorTotalServico.setLayoutData(gdCompositeValorTotalServico);
		formToolkit.adapt(compositeValorTotalServico);
		formToolkit.paintBordersFor(compositeValorTotalServico);
		compositeValorTotalServico.setLayout(new GridLayout(1, false));
		compositeValorTotalServico.setBackground(colorBg);

		Label lblTituloValorTotalServico = new Label(compositeValorTotalServico, SWT.NONE);
		lblTituloValorTotalServico.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTituloValorTotalServico, true, true);
		lblTituloValorTotalServico.setText("VALOR TOTAL DE SERVIÇOS");
		lblTituloValorTotalServico.setBackground(colorBg);

		Label lblDivisor = new Label(compositeValorTotalServico, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblDivisor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDivisor, true, true);

		lblValorTotalServicos = new Label(compositeValorTotalServico, SWT.NONE);
		lblValorTotalServicos.setFont(SWTResourceManager.getFont("Segoe UI", 18, SWT.BOLD));
		lblValorTotalServicos.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblValorTotalServicos, true, true);
		lblValorTotalServicos.setBackground(colorBg);
	}
	
	/**
	 * Card for the average service amount. Its locals reuse the sales names, but it sets
	 * lblTicketMedioServico.
	 */
	private void createGroupTicketMedioServicos(Composite composite) {
		Composite compositeTicketMedioVendas = new Composite(composite, SWT.NONE);
		GridData gdCompositeTicketMedioVendas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCompositeTicketMedioVendas.widthHint = 200;
		gdCompositeTicketMedioVendas.heightHint = 80;
		compositeTicketMedioVendas.setLayoutData(gdCompositeTicketMedioVendas);
		formToolkit.adapt(compositeTicketMedioVendas);
		formToolkit.paintBordersFor(compositeTicketMedioVendas);
		compositeTicketMedioVendas.setLayout(new GridLayout(1, false));
		compositeTicketMedioVendas.setBackground(colorBg);

		Label lblTituloTicketMedioVendas = new Label(compositeTicketMedioVendas, SWT.NONE);
		lblTituloTicketMedioVendas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTituloTicketMedioVendas, true, true);
		lblTituloTicketMedioVendas.setText("TICKET MÉDIO DE SERVIÇOS");
		lblTituloTicketMedioVendas.setBackground(colorBg);

		Label lblDivisor = new Label(compositeTicketMedioVendas, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblDivisor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDivisor, true, true);

		lblTicketMedioServico = new Label(compositeTicketMedioVendas, SWT.NONE);
		lblTicketMedioServico.setFont(SWTResourceManager.getFont("Segoe UI", 18, SWT.BOLD));
		lblTicketMedioServico.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTicketMedioServico, true, true);
		lblTicketMedioServico.setBackground(colorBg);
	}
	
	/**
	 * Card for the time since the last service, started from getDescricaoTempoUltimoServico and
	 * then driven by its binding.
	 */
	private void createGroupDataUltimoServico(Composite composite) {
		Composite compositeTempoUltimoServico = new Composite(composite, SWT.NONE);
		GridData gdCompositeTempoUltimoServico = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCompositeTempoUltimoServico.widthHint = 200;
		gdCompositeTempoUltimoServico.heightHint = 80;
		compositeTempoUltimoServico.setLayoutData(gdCompositeTempoUltimoServico);
		formToolkit.adapt(compositeTempoUltimoServico);
		formToolkit.paintBordersFor(compositeTempoUltimoServico);
		compositeTempoUltimoServico.setLayout(new GridLayout(1, false));
		compositeTempoUltimoServico.setBackground(colorBg);

		Label lblTituloTempoUltimoServico = new Label(compositeTempoUltimoServico, SWT.NONE);
		lblTituloTempoUltimoServico.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTituloTempoUltimoServico, true, true);
		lblTituloTempoUltimoServico.setText("ÚLTIMO SERVIÇO ");
		lblTituloTempoUltimoServico.setBackground(colorBg);

		Label lblDivisor = new Label(compositeTempoUltimoServico, SWT.HORIZONTAL | SWT.SEPARATOR);
		lblDivisor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDivisor, true, true);

		lblTempoUltimoServico = new Label(compositeTempoUltimoServico, SWT.NONE);
		lblTempoUltimoServico.setFont(SWTResourceManager.getFont("Segoe UI", 18, SWT.BOLD));
		lblTempoUltimoServico.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(lblTempoUltimoServico, true, true);
		lblTempoUltimoServico.setText(viewModel.getDescricaoTempoUltimoServico());
		lblTempoUltimoServico.setBackground(colorBg);
	}
	
	/**
	 * Table of HistoricoServicoCliente rows. The date comes first and the origin last, unlike the
	 * sales history.
	 */
	private void createSectionHistoricoServico(Composite composite) {
		Section sctnHistoricoServicos = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnHistoricoServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoServicos);
		sctnHistoricoServicos.setText("Últimos 10 serviços");

		Composite compositeHistoricoServicos = formToolkit.createComposite(sctnHistoricoServicos, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistoricoServicos);
		sctnHistoricoServicos.setClient(compositeHistoricoServicos);
		compositeHistoricoServicos.setLayout(new GridLayout(1, false));

		tvHistoricoServicos = new TableViewer(compositeHistoricoServicos, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableHistoricoServicos = tvHistoricoServicos.getTable();
		tableHistoricoServicos.setLinesVisible(true);
		tableHistoricoServicos.setHeaderVisible(true);
		tableHistoricoServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableHistoricoServicos);
		tvHistoricoServicos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The date cell guards against a null row and a null date; the other columns guard
				// only the field.
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				if ((hist != null) && (hist.getDataEmissao() != null))
					return DateFormat.getDateInstance().format(hist.getDataEmissao());
				return "";
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(70);
		tblclmnData.setText("Data");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				// A null description shows as an empty cell.
				if (hist.getDescricaoServico() != null)
					return hist.getDescricaoServico();
				return "";
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(150);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcValor = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				// Service amounts use the default locale's currency format, as in the sales
				// history.
				if (hist.getValorServico() != null)
					return NumberFormat.getCurrencyInstance().format(hist.getValorServico());
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(75);
		tblclmnValor.setText("Valor serviço");

		TableViewerColumn tvcValorDesconto = new TableViewerColumn(
				tvHistoricoServicos, SWT.NONE);
		tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				if (hist.getValorDesconto() != null)
					return NumberFormat.getCurrencyInstance().format(hist.getValorDesconto());
				return "";
			}
		});
		TableColumn tblclmnValorDesconto = tvcValorDesconto.getColumn();
		tblclmnValorDesconto.setWidth(60);
		tblclmnValorDesconto.setText("Desconto");

		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				// The net value is read from its own field, not computed from value and discount.
				if (hist.getValorLiquidoServico() != null)
					return NumberFormat.getCurrencyInstance().format(hist.getValorLiquidoServico());
				return "";
			}
		});
		TableColumn tblclmnValorLiquido = tvcValorLiquido.getColumn();
		tblclmnValorLiquido.setWidth(80);
		tblclmnValorLiquido.setText("Valor líquido");

		TableViewerColumn tvcOrigem = new TableViewerColumn(tvHistoricoServicos, SWT.NONE);
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoServicoCliente hist = (HistoricoServicoCliente) element;
				// The origin text is shown as stored.
				if (hist.getTipo() != null)
					return hist.getTipo();
				return "";
			}
		});
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(80);
		tblclmnOrigem.setText("Origem");

		Label lblImagemServico = new Label(sctnHistoricoServicos, SWT.NONE);
		formToolkit.adapt(lblImagemServico, true, true);
		sctnHistoricoServicos.setTextClient(lblImagemServico);
		lblImagemServico.setImage(ResourceManager.getPluginImage("servico/servico16.png"));
		lblImagemServico.setBackground(sctnHistoricoServicos.getTitleBarGradientBackground());
		tvHistoricoServicos.refresh();
	}
	
	/**
	 * The same layout as the product ranking: Object[] rows, with medals for the first three
	 * positions.
	 */
	private void createSectionRankingServicos(Composite composite) {
		Section sctnRankingServico = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnRankingServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnRankingServico);
		sctnRankingServico.setText("Top 10 serviços");

		Composite compositeRankingServico = formToolkit.createComposite(sctnRankingServico, SWT.NONE);
		formToolkit.paintBordersFor(compositeRankingServico);
		sctnRankingServico.setClient(compositeRankingServico);
		compositeRankingServico.setLayout(new GridLayout(1, false));

		tvRankingServico = new TableViewer(compositeRankingServico, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableRankingServico = tvRankingServico.getTable();
		tableRankingServico.setLinesVisible(true);
		tableRankingServico.setHeaderVisible(true);
		tableRankingServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableRankingServico);
		tvRankingServico.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcImagem = new TableViewerColumn(tvRankingServico, SWT.NONE);
		tvcImagem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				cell.setText("");
				if (tvRankingServico.getTable().indexOf((TableItem) cell.getItem()) == 0)
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaOuro16.png"));
				if (tvRankingServico.getTable().indexOf((TableItem) cell.getItem()) == 1)
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaPrata16.png"));
				if (tvRankingServico.getTable().indexOf((TableItem) cell.getItem()) == 2)
					cell.setImage(ResourceManager.getPluginImage("medalha/medalhaBronze16.png"));
			}
		});
		TableColumn tblclmnImagem = tvcImagem.getColumn();
		tblclmnImagem.setWidth(25);
		tblclmnImagem.setText("");

		TableViewerColumn tvcQuantidadeTotal = new TableViewerColumn(tvRankingServico, SWT.NONE);
		tvcQuantidadeTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The quantity at index 3 is shown through toString, without the number formatting
				// used in the product ranking. It must therefore be non-null.
				Object[] obj = (Object[]) element;
				if (obj != null)
					return obj[3].toString();
				return "";
			}
		});
		TableColumn tblclmnQuantidadeTotal = tvcQuantidadeTotal.getColumn();
		tblclmnQuantidadeTotal.setWidth(40);
		tblclmnQuantidadeTotal.setText("Qtde");

		TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvRankingServico, SWT.NONE);
		tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// The internal code at index 1 must be non-null.
				if (obj != null)
					return obj[1].toString();
				return "";
			}
		});
		TableColumn tblclmnCodigoInterno = tvcCodigoInterno.getColumn();
		tblclmnCodigoInterno.setWidth(90);
		tblclmnCodigoInterno.setText("Código interno");

		TableViewerColumn tvcDescricaoServico = new TableViewerColumn(tvRankingServico, SWT.NONE);
		tvcDescricaoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// The description at index 2 must be non-null.
				if (obj != null)
					return obj[2].toString();
				return "";
			}
		});
		TableColumn tblclmnDescricaoServico = tvcDescricaoServico.getColumn();
		tblclmnDescricaoServico.setWidth(220);
		tblclmnDescricaoServico.setText("Descricao");

		Label lblImagemServico = new Label(sctnRankingServico, SWT.NONE);
		formToolkit.adapt(lblImagemServico, true, true);
		sctnRankingServico.setTextClient(lblImagemServico);
		lblImagemServico.setImage(ResourceManager.getPluginImage("servico/servico16.png"));
		lblImagemServico.setBackground(sctnRankingServico.getTitleBarGradientBackground());
		tvRankingProduto.refresh();
	}
	
	/**
	 * GridLayout with equal columns set to true makes three equal-width columns, one section each
	 * for orders, service orders and quotes.
	 */
	private void createTabitemHistorico() {
		TabItem tabItemHistorico = new TabItem(tabFolder, SWT.NONE);
		tabItemHistorico.setText("Historico");
		tabItemHistorico.setImage(ResourceManager.getPluginImage("log/log16.png"));

		Composite compositeHistorico = new Composite(tabFolder, SWT.NONE);
		tabItemHistorico.setControl(compositeHistorico);
		formToolkit.paintBordersFor(compositeHistorico);
		compositeHistorico.setLayout(new GridLayout(3, true));

		createSectionUltimosPedidos(compositeHistorico);

		createSectionUltimasOrdensServico(compositeHistorico);

		createSectionUltimosOrcamentos(compositeHistorico);
	}

	/**
	 * Table of Pedido rows with status, number, creation date and total.
	 */
	private void createSectionUltimosPedidos(Composite composite) {
		Section sctnUltimosPedidos = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnUltimosPedidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnUltimosPedidos);
		sctnUltimosPedidos.setText("Últimos 10 pedidos");

		Composite compositeUltimosPedidos = formToolkit.createComposite(sctnUltimosPedidos, SWT.NONE);
		formToolkit.paintBordersFor(compositeUltimosPedidos);
		sctnUltimosPedidos.setClient(compositeUltimosPedidos);
		compositeUltimosPedidos.setLayout(new GridLayout(1, false));

		tvUltimosPedidos = new TableViewer(compositeUltimosPedidos, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableUltimosPedidos = tvUltimosPedidos.getTable();
		tableUltimosPedidos.setLinesVisible(true);
		tableUltimosPedidos.setHeaderVisible(true);
		tableUltimosPedidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableUltimosPedidos);
		tvUltimosPedidos.setContentProvider(ArrayContentProvider.getInstance());
		// A double-click opens the full order. The selected row is reloaded by id through
		// PedidoService, so the editor gets the record as fetched at that moment rather than the
		// row object held by the table. When SelectionHelper gives null, the click is ignored.
		tvUltimosPedidos.addDoubleClickListener((event) -> {
			Pedido pedido = (Pedido) SelectionHelper.getObject(tvUltimosPedidos.getSelection());
			if (pedido == null)
				return;
			pedido = new PedidoService().find(pedido.getId());
			// The order editor is opened by its id string through the shared abrirEditor helper.
			VelvonorEditor.abrirEditor(new PedidoEditorInput(pedido), "br.com.velvonor.ecf.telas.editors.PedidoEditor");
		});

		TableViewerColumn tvcStatus = new TableViewerColumn(tvUltimosPedidos, SWT.NONE);
		// The text is the status description. getImage chooses a dot: ABERTO green, CANCELADO red,
		// NOTA_GERADA yellow, any other status blue, and no icon when the description is blank.
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Pedido pedido = (Pedido) element;
				if (pedido != null)
					return pedido.getStatusPedido().getDescricao();
				return "";
			}

			@Override
			public Image getImage(Object element) {
				Pedido pedido = (Pedido) element;
				// getStatusPedido must be non-null for any row, since getDescricao is called on it
				// before the status comparisons.
				if ((pedido != null) && (!StringUtils.isBlank(pedido.getStatusPedido().getDescricao()))) {
					if (pedido.getStatusPedido().equals(Status.ABERTO))
						return ICONE_BOLA_VERDE;
					if (pedido.getStatusPedido().equals(Status.CANCELADO))
						return ICONE_BOLA_VERMELHA;
					if (pedido.getStatusPedido().equals(Status.NOTA_GERADA))
						return ICONE_BOLA_AMARELA;
					return ICONE_BOLA_AZUL;
				}
				return null;
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");

		TableViewerColumn tvcNumero = new TableViewerColumn(tvUltimosPedidos, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Pedido pedido = (Pedido) element;
				// A null order number gives an empty cell.
				return (pedido.getNumeroPedido() != null) ? pedido.getNumeroPedido().toString() : "";
			}
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(60);
		tblclmnNumero.setText("Número");

		TableViewerColumn tvcData = new TableViewerColumn(tvUltimosPedidos, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Pedido pedido = (Pedido) element;
				// The Emissão column shows the creation date from the record's log, so getLog and
				// its date must be present.
				if (pedido != null)
					return DateFormat.getDateInstance().format(pedido.getLog().getDataCadastro());
				return "";
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(75);
		tblclmnData.setText("Emissão");

		TableViewerColumn tvcValor = new TableViewerColumn(tvUltimosPedidos, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Pedido pedido = (Pedido) element;
				// A null total gives an empty cell; other totals use the currency format.
				if (pedido.getValorTotal() != null)
					return NumberFormat.getCurrencyInstance().format(pedido.getValorTotal());
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(75);
		tblclmnValor.setText("Valor total");

		Label lblImagemPedido = new Label(sctnUltimosPedidos, SWT.NONE);
		formToolkit.adapt(lblImagemPedido, true, true);
		sctnUltimosPedidos.setTextClient(lblImagemPedido);
		lblImagemPedido.setImage(ResourceManager.getPluginImage("pedido/pedido16.png"));
		lblImagemPedido.setBackground(sctnUltimosPedidos.getTitleBarGradientBackground());
		tvUltimosPedidos.refresh();
	}
	
	/**
	 * Table of OrdemServico rows, laid out like the orders table.
	 */
	private void createSectionUltimasOrdensServico(Composite composite) {
		Section sctnUltimasOrdensServico = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnUltimasOrdensServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnUltimasOrdensServico);
		sctnUltimasOrdensServico.setText("Últimas 10 ordens de serviço");

		Composite compositeUltimasOrdensServico = formToolkit.createComposite(sctnUltimasOrdensServico, SWT.NONE);
		formToolkit.paintBordersFor(compositeUltimasOrdensServico);
		sctnUltimasOrdensServico.setClient(compositeUltimasOrdensServico);
		compositeUltimasOrdensServico.setLayout(new GridLayout(1, false));

		tvUltimasOrdensServicos = new TableViewer(compositeUltimasOrdensServico, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableUltimasOrdensServicos = tvUltimasOrdensServicos.getTable();
		tableUltimasOrdensServicos.setLinesVisible(true);
		tableUltimasOrdensServicos.setHeaderVisible(true);
		tableUltimasOrdensServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableUltimasOrdensServicos);
		tvUltimasOrdensServicos.setContentProvider(ArrayContentProvider.getInstance());
		// Same pattern as the orders table: reload by id through OrdemServicoService, then open
		// the service order editor by id string.
		tvUltimasOrdensServicos.addDoubleClickListener((event) -> {
			OrdemServico ordemServico = (OrdemServico) SelectionHelper.getObject(tvUltimasOrdensServicos.getSelection());
			if (ordemServico == null)
				return;
			ordemServico = new OrdemServicoService().find(ordemServico.getId());
			VelvonorEditor.abrirEditor(new OrdemServicoEditorInput(ordemServico), "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor");
		});

		TableViewerColumn tvcStatus = new TableViewerColumn(tvUltimasOrdensServicos, SWT.NONE);
		// Uses the same status-to-colour rule as orders, read from getStatus, which must be
		// non-null for any row.
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				OrdemServico ordemServico = (OrdemServico) element;
				if (ordemServico != null)
					return ordemServico.getStatus().getDescricao();
				return "";
			}

			@Override
			public Image getImage(Object element) {
				OrdemServico ordemServico = (OrdemServico) element;
				if ((ordemServico != null) && (!StringUtils.isBlank(ordemServico.getStatus().getDescricao()))) {
					if (ordemServico.getStatus().equals(Status.ABERTO))
						return ICONE_BOLA_VERDE;
					if (ordemServico.getStatus().equals(Status.CANCELADO))
						return ICONE_BOLA_VERMELHA;
					if (ordemServico.getStatus().equals(Status.NOTA_GERADA))
						return ICONE_BOLA_AMARELA;
					return ICONE_BOLA_AZUL;
				}
				return null;
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");

		TableViewerColumn tvcNumero = new TableViewerColumn(tvUltimasOrdensServicos, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				OrdemServico ordemServico = (OrdemServico) element;
				// A null order number gives an empty cell.
				return (ordemServico.getNumeroOrdem() != null) ? ordemServico.getNumeroOrdem().toString() : "";
			}
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(60);
		tblclmnNumero.setText("Número");

		TableViewerColumn tvcData = new TableViewerColumn(tvUltimasOrdensServicos, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				OrdemServico ordemServico = (OrdemServico) element;
				// Unlike orders and quotes, this column uses the record's own emission date and
				// guards against it being null.
				if ((ordemServico != null) && (ordemServico.getDataEmissao() != null))
					return DateFormat.getDateInstance().format(ordemServico.getDataEmissao());
				return "";
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(75);
		tblclmnData.setText("Emissão");

		TableViewerColumn tvcValor = new TableViewerColumn(tvUltimasOrdensServicos, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				OrdemServico ordemServico = (OrdemServico) element;
				// A null total gives an empty cell.
				if (ordemServico.getValorTotal() != null)
					return NumberFormat.getCurrencyInstance().format(ordemServico.getValorTotal());
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(75);
		tblclmnValor.setText("Valor total");

		Label lblImagemOrdemServico = new Label(sctnUltimasOrdensServico, SWT.NONE);
		formToolkit.adapt(lblImagemOrdemServico, true, true);
		sctnUltimasOrdensServico.setTextClient(lblImagemOrdemServico);
		lblImagemOrdemServico.setImage(ResourceManager.getPluginImage("ordemServico/orcamentoManutencao16.png"));
		lblImagemOrdemServico.setBackground(sctnUltimasOrdensServico.getTitleBarGradientBackground());
		tvUltimasOrdensServicos.refresh();
	}
	
	/**
	 * Table of Orcamento rows, laid out like the other two history tables.
	 */
	private void createSectionUltimosOrcamentos(Composite composite) {
		Section sctnUltimosOrcamentos = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnUltimosOrcamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnUltimosOrcamentos);
		sctnUltimosOrcamentos.setText("Últimos 10 orçamentos");

		Composite compositeUltimosOrcamentos = formToolkit.createComposite(sctnUltimosOrcamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeUltimosOrcamentos);
		sctnUltimosOrcamentos.setClient(compositeUltimosOrcamentos);
		compositeUltimosOrcamentos.setLayout(new GridLayout(1, false));

		tvUltimosOrcamentos = new TableViewer(compositeUltimosOrcamentos, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableUltimosOrcamentos = tvUltimosOrcamentos.getTable();
		tableUltimosOrcamentos.setLinesVisible(true);
		tableUltimosOrcamentos.setHeaderVisible(true);
		tableUltimosOrcamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableUltimosOrcamentos);
		tvUltimosOrcamentos.setContentProvider(ArrayContentProvider.getInstance());
		// Reloads the quote by id through OrcamentoService and opens the quote editor.
		tvUltimosOrcamentos.addDoubleClickListener((event) -> {
			Orcamento orcamento = (Orcamento) SelectionHelper.getObject(tvUltimosOrcamentos.getSelection());
			if (orcamento == null)
				return;
			orcamento = new OrcamentoService().find(orcamento.getId());
			VelvonorEditor.abrirEditor(new OrcamentoEditorInput(orcamento), "br.com.velvonor.ecf.telas.editors.OrcamentoEditor");
		});

		TableViewerColumn tvcStatus = new TableViewerColumn(tvUltimosOrcamentos, SWT.NONE);
		// The status itself is checked for null here, so a quote without a status shows empty text
		// and no icon. The colour rule is the same as for the other tables.
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				if ((orcamento != null) && (orcamento.getStatusOrcamento() != null))
					return orcamento.getStatusOrcamento().getDescricao();
				return "";
			}

			@Override
			public Image getImage(Object element) {
				Orcamento orcamento = (Orcamento) element;
				if ((orcamento != null) && (orcamento.getStatusOrcamento() != null)) {
					if (orcamento.getStatusOrcamento().equals(Status.ABERTO))
						return ICONE_BOLA_VERDE;
					if (orcamento.getStatusOrcamento().equals(Status.CANCELADO))
						return ICONE_BOLA_VERMELHA;
					if (orcamento.getStatusOrcamento().equals(Status.NOTA_GERADA))
						return ICONE_BOLA_AMARELA;
					return ICONE_BOLA_AZUL;
				}
				return null;
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");

		TableViewerColumn tvcNumero = new TableViewerColumn(tvUltimosOrcamentos, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				// A null quote number gives an empty cell.
				return (orcamento.getNumeroOrcamento() != null) ? orcamento.getNumeroOrcamento().toString() : "";
			}
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(60);
		tblclmnNumero.setText("Número");

		TableViewerColumn tvcData = new TableViewerColumn(tvUltimosOrcamentos, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				// The Emissão column shows the log creation date, so getLog must be non-null.
				if (orcamento != null)
					return DateFormat.getDateInstance().format(orcamento.getLog().getDataCadastro());
				return "";
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(75);
		tblclmnData.setText("Emissão");

		TableViewerColumn tvcValor = new TableViewerColumn(tvUltimosOrcamentos, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Orcamento orcamento = (Orcamento) element;
				// A null row or total gives an empty cell.
				if ((orcamento != null) && (orcamento.getValorTotal() != null))
					return NumberFormat.getCurrencyInstance().format(orcamento.getValorTotal());
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(75);
		tblclmnValor.setText("Valor total");

		Label lblImagemOrcamento = new Label(sctnUltimosOrcamentos, SWT.NONE);
		formToolkit.adapt(lblImagemOrcamento, true, true);
		sctnUltimosOrcamentos.setTextClient(lblImagemOrcamento);
		lblImagemOrcamento.setImage(ResourceManager.getPluginImage("orcamento/orcamento16.png"));
		lblImagemOrcamento.setBackground(sctnUltimosOrcamentos.getTitleBarGradientBackground());
		tvUltimosOrcamentos.refresh();
	}

	/**
	 * Does nothing, so no widget is given focus when the editor is activated.
	 */
	@Override
	public void setFocus() {

	}

	/**
	 * The workbench calls this before createPartControl. The input is cast to
	 * DashboardClienteEditorInput, so any other input type fails with a ClassCastException. The
	 * customer is handed to the view model before setSite and setInput register the part.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		DashboardClienteEditorInput fei = (DashboardClienteEditorInput) input;
		viewModel.setClienteFornecedor(fei.getClienteFornecedor());
		setSite(site);
		setInput(input);
	}

	/**
	 * Always clean, so the workbench never offers to save this dashboard; doSave and doSaveAs are
	 * empty to match.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// Refresh rebinds the existing widgets through atualizarBind. It neither rebuilds widgets
		// nor replaces the view model, so the header and the notifications panel keep their texts.
		acaoAtualizar = new Action("Atualizar dashboard do cliente") {
			@Override
			public void run() {
				atualizarBind();
			}
		};
		acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		// Lets the user choose another customer. A cancelled dialog returns null and leaves
		// everything as it is.
		acaoSelecionarCliente = new Action("Trocar de cliente/fornecedor") {
			@Override
			public void run() {
				ClienteFornecedor clienteSelecionado = DialogHelper.openClientesFornecedoresSelectionDialog();
				if (clienteSelecionado == null)
					return;
				// A fresh view model replaces the old one instead of changing its customer. The
				// old bindings keep observing the old instance until atualizarPainel disposes
				// those widgets and binds the new ones.
				viewModel = new DashboardClienteViewModel();
				viewModel.setClienteFornecedor(clienteSelecionado);
				// The header is updated here because atualizarPainel rebuilds only the body
				// content, not the form head.
				form.setText("Informações de " + StringUtils.upperCase(viewModel.getClienteFornecedor().getNome()));
				form.getForm().setImage(viewModel.getClienteFornecedor().getFotoClientePequeno());
				// The rebuilt filter rows start with Todas selected again.
				atualizarPainel();
			}
		};
		acaoSelecionarCliente.setImageDescriptor(ImageEnum.ICONE_BUSCAR.getImageDescriptor());
	}

	/**
	 * Rebuilds the whole body for the current view model. Disposing compositeForm disposes all its
	 * children, including the tab folder; criarPainelInformativo then reassigns every widget field
	 * and binds again. The form must already exist when this is called.
	 */
	public void atualizarPainel() {
		if (compositeForm != null)
			compositeForm.dispose();
		criarPainelInformativo();
		// Lays out the new tree and then the form, because the new content replaced the old one
		// after the first layout pass.
		compositeForm.layout(true, true);
		form.layout(true, true);
		// atualizarBind disposes the context that criarPainelInformativo has just created and
		// makes another one over the same new widgets.
		atualizarBind();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Disposing the old context first removes its bindings, including any added by filter clicks,
	 * so they do not pile up across refreshes. The null check covers a call before any binding
	 * exists.
	 */
	private void atualizarBind() {
		if (bindingContext != null)
			bindingContext.dispose();
		bindingContext = initDataBinding();
	}

	// DATABIND
	protected DataBindingContext initDataBinding() {
		// The field is set before bindingVendas and bindingServico run, because they add their
		// bindings to this field rather than to a local.
		bindingContext = new DataBindingContext();
		bindingVendas();
		bindingServico();

		// The three Historico tables get observable lists over view model properties.
		// PojoProperties read through the getters, and a plain object fires no change events, so
		// new data only shows after another binding pass.
		IObservableList ultimosPedidosClienteFornecedorViewObserveValue = PojoProperties.list("ultimosPedidos").observe(viewModel);
		tvUltimosPedidos.setInput(ultimosPedidosClienteFornecedorViewObserveValue);

		IObservableList ultimasOrdensClienteFornecedorViewObserveValue = PojoProperties.list("ultimasOrdensServico").observe(viewModel);
		tvUltimasOrdensServicos.setInput(ultimasOrdensClienteFornecedorViewObserveValue);

		IObservableList ultimosOrcamentosClienteFornecedorViewObserveValue = PojoProperties.list("ultimosOrcamentos").observe(viewModel);
		tvUltimosOrcamentos.setInput(ultimosOrcamentosClienteFornecedorViewObserveValue);

		// Returns the same context stored in the field, so callers may either use the return value
		// or ignore it.
		return bindingContext;
	}

	/**
	 * Binds the four sales cards and the two sales tables to view model properties named as
	 * strings. Renaming a view model getter means updating these names too. Each call makes new
	 * observables, adds bindings to the current context and replaces the tables' input.
	 */
	protected void bindingVendas() {
		ISWTObservableValue lblQuantidadeTotalVendasObserveWidget = WidgetProperties.text().observe(lblQuantidadeTotalVendas);
		IObservableValue clienteViewModelQuantidadeTotalVendasObserveValue = PojoProperties.value("quantidadeTotalVendas").observe(viewModel);
		// Passing null strategies keeps the defaults, which copy the model value into the label as
		// soon as the binding is made.
		bindingContext.bindValue(lblQuantidadeTotalVendasObserveWidget, clienteViewModelQuantidadeTotalVendasObserveValue, null, null);

		ISWTObservableValue lblValorTotalVendasObserveWidget = WidgetProperties.text().observe(lblValorTotalVendas);
		IObservableValue clienteViewModelValorTotalVendasObserveValue = PojoProperties.value("valorTotalVendas").observe(viewModel);
		// Money values use DataBindHelper converters in both directions. The model-to-label
		// converter formats the BigDecimal. Labels are never edited, so the label-to-model
		// converter has no text to parse in practice.
		bindingContext.bindValue(lblValorTotalVendasObserveWidget, clienteViewModelValorTotalVendasObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		ISWTObservableValue lblValorMedioVendasObserveWidget = WidgetProperties.text().observe(lblTicketMedioVendas);
		IObservableValue clienteViewModelValorMedioVendasObserveValue = PojoProperties.value("valorMedioVendas").observe(viewModel);
		bindingContext.bindValue(lblValorMedioVendasObserveWidget, clienteViewModelValorMedioVendasObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		// The description of time since the last sale comes straight from the view model, with no
		// converter.
		ISWTObservableValue lblTempoUltimaVendaObserveWidget = WidgetProperties.text().observe(lblTempoUltimaVenda);
		IObservableValue clienteViewModelTempoUltimaVendaObserveValue = PojoProperties.value("descricaoTempoUltimaVenda").observe(viewModel);
		bindingContext.bindValue(lblTempoUltimaVendaObserveWidget, clienteViewModelTempoUltimaVendaObserveValue, null, null);

		// The ranking table reads Object[] rows from rankingProdutosVendidos; row order drives the
		// medal column.
		IObservableList produtosRankingClienteFornecedorViewObserveValue = PojoProperties.list("rankingProdutosVendidos").observe(viewModel);
		tvRankingProduto.setInput(produtosRankingClienteFornecedorViewObserveValue);

		// The history table reads HistoricoVendaCliente rows from
		// historicoVendasClienteFornecedor.
		IObservableList historicoVendasClienteFornecedorViewObserveValue = PojoProperties.list("historicoVendasClienteFornecedor").observe(viewModel);
		tvHistoricoVendas.setInput(historicoVendasClienteFornecedorViewObserveValue);
	}

	/**
	 * Mirrors bindingVendas for the services tab. It uses the same context field, adds new
	 * bindings on each call and replaces both tables' input.
	 */
	protected void bindingServico() {
		ISWTObservableValue lblQuantidadeTotalServicosObserveWidget = WidgetProperties.text().observe(lblQuantidadeTotalServicos);
		IObservableValue clienteViewModelQuantidadeTotalServicosObserveValue = PojoProperties.value("quantidadeTotalServicos").observe(viewModel);
		bindingContext.bindValue(lblQuantidadeTotalServicosObserveWidget, clienteViewModelQuantidadeTotalServicosObserveValue, null, null);

		ISWTObservableValue lblValorTotalServicosObserveWidget = WidgetProperties.text().observe(lblValorTotalServicos);
		IObservableValue clienteViewModelValorTotalServicosObserveValue = PojoProperties.value("valorTotalServicos").observe(viewModel);
		// The total services amount uses the same pair of money converters as the sales amounts.
		bindingContext.bindValue(lblValorTotalServicosObserveWidget, clienteViewModelValorTotalServicosObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		ISWTObservableValue lblValorMedioServicosObserveWidget = WidgetProperties.text().observe(lblTicketMedioServico);
		IObservableValue clienteViewModelValorMedioServicosObserveValue = PojoProperties.value("valorMedioServicos").observe(viewModel);
		bindingContext.bindValue(lblValorMedioServicosObserveWidget, clienteViewModelValorMedioServicosObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));

		ISWTObservableValue lblTempoUltimoServicoObserveWidget = WidgetProperties.text().observe(lblTempoUltimoServico);
		IObservableValue clienteViewModelTempoUltimoServicoObserveValue = PojoProperties.value("descricaoTempoUltimoServico").observe(viewModel);
		// The description of time since the last service is bound without a converter.
		bindingContext.bindValue(lblTempoUltimoServicoObserveWidget, clienteViewModelTempoUltimoServicoObserveValue, null, null);

		// The history and ranking tables read from historicoServicosClienteFornecedor and
		// rankingServicosVendidos respectively.
		IObservableList historicoServicosClienteFornecedorViewObserveValue = PojoProperties.list("historicoServicosClienteFornecedor").observe(viewModel);
		tvHistoricoServicos.setInput(historicoServicosClienteFornecedorViewObserveValue);

		IObservableList servicosRankingClienteFornecedorViewObserveValue = PojoProperties.list("rankingServicosVendidos").observe(viewModel);
		tvRankingServico.setInput(servicosRankingClienteFornecedorViewObserveValue);
	}

}
