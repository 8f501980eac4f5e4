/*
 * Lists card accounts whose payment form is credit or debit card in a filterable, sortable table,
 * with four total tiles for gross value, machine fee, anticipation fee and net value. A search
 * that loads rows, whether by period, card machine, document number, type radio, the refresh
 * action or gaining focus, runs setInputAll, then refreshAll, then setTotalizadorContas over the
 * rows the text filter passes. setTotalizadorContas rebuilds the data binding each time: the
 * labels are rewritten from four BigDecimal fields, then atualizarComposite prefixes them. Rows
 * are untyped Object arrays read by fixed positions, and the columns, the totals and the popup
 * menu all depend on the same positions. The popup menu settles, cancels or opens the source
 * document of selected rows, and re-runs the period search afterwards.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.MaquinaCartaoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.IContaProvisionada;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.BaixaContaCartaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConhecimentoTransporteEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNFCeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalCompraEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaFiscalServicoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemServicoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ContaPagarReceberFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * @see org.eclipse.ui.part.ViewPart
 */
public class ContasCartaoCreditoView extends ViewPart {

	/**
	 * Null until the first totals update; initDataBinding disposes and replaces it on each later
	 * update.
	 */
	private DataBindingContext bindingContext;

	public static final String ID = "br.com.velvonor.ecf.telas.views.ContasCartaoCredito";

	/**
	 * Due-date filter keys sent to the view model. atualizaContasPeriodo picks one from the radio
	 * buttons, and the "Vencem hoje" radio maps to VINCENDAS.
	 */
	public static final String TODAS = "Todas";
	public static final String PAGAR = "Pagar";
	public static final String RECEBER = "Receber";
	public static final String VENCIDAS = "Vencidas";
	public static final String VINCENDAS = "Vincendas";

	/**
	 * Status column images: red for a due day before today, yellow for today, blue for a later
	 * day. Loaded once per class.
	 */
	public static final Image ICON_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICON_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final Image ICON_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();

	/**
	 * Creates and adapts every form widget, on the default display, when the view object is
	 * constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Action actionAtualizar;

	/**
	 * Source of the account queries, the lookups by id, the cancellation and the anticipation-fee
	 * calculation for both the totals and the net column.
	 */
	private ContaPagarReceberViewModel viewModel = new ContaPagarReceberViewModel();

	private TableViewer tvCartaoCredito;
	private Text txtFiltro;
	/**
	 * Installed as the table's viewer filter in criaTabela. txtFiltro sets its search text, and
	 * its getContasFiltradas list feeds every totals update.
	 */
	private ContaPagarReceberFilter filtro = new ContaPagarReceberFilter();
	private Button btnVencidas;
	private Button btnVenceHoje;
	/**
	 * Machines keyed by the exact text the machine field must hold. Built once when the view
	 * object is created, so the key listener only recognizes keys present at that time.
	 */
	private final Map<String, MaquinaCartao> mapMaquina = new MaquinaCartaoService().getMapMaquinaCartao();
	/**
	 * The four totals are recomputed by setTotalizadorContas and read through their getters by the
	 * label bindings. They are reset to zero at the start of each recomputation.
	 */
	private BigDecimal valorTotalContas = BigDecimal.ZERO;
	private BigDecimal valorTaxaAntecipacaoConta = BigDecimal.ZERO;
	private BigDecimal valorTaxaMaquina = BigDecimal.ZERO;
	private BigDecimal valorFinal = BigDecimal.ZERO;
	/**
	 * Bound label targets, in order: gross value, machine fee, anticipation fee and net value.
	 */
	private Label lblValor;
	private Label lblTaxaMaquina;
	private Label lblTaxaAntecipacao;
	private Label lblValorFinal;
	/**
	 * Period choosers. setarData copies their values into dataInicial and dataFinal before a
	 * period search reads them.
	 */
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private static Logger log = Logger.getLogger(ContasCartaoCreditoView.class);
	private Text txtMaquinaCartao;
	private Button btnIgnorarDatas;
	/**
	 * Machine chosen through the machine field, or null for all machines. It is set only on an
	 * exact key match in mapMaquina, and cleared by the clear button or by a key that leaves no
	 * match.
	 */
	private MaquinaCartao maquinaCartao;
	private Text txtNumero;
	/**
	 * Sorted copy of the last rows handed to setInputAll. Rebuilt in place on each load.
	 */
	private List<Object[]> listContasProvisionadas = Lists.newArrayList();
	private Text txtValorBruto;

	/**
	 * Builds the toolbar action here, before createPartControl adds it to the form toolbar.
	 */
	public ContasCartaoCreditoView () {

		createActions();
	}

	/**
	 * Create the actions.
	 */
	private void createActions () {

		// Cria as ações e sobreescreve o método run
		actionAtualizar = new Action(
									"Atualizar") {

			@Override
			public void run () {

				// Refreshes with the machine currently held in the field, or with all machines
				// when it is null.
				buscarPorPeriodo(maquinaCartao);
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl (Composite parent) {

		//******************************************************************************************************************************************
		Composite container = new Composite(
											parent, SWT.NONE);
		container.setLayout(new FillLayout(
											SWT.HORIZONTAL));

		Form frmContasAPagarreceber = formToolkit.createForm(container);
		frmContasAPagarreceber.setImage(ResourceManager.getPluginImage("contasCartao/processamentoCartao32px.png")); //$NON-NLS-1$
		formToolkit.paintBordersFor(frmContasAPagarreceber);
		frmContasAPagarreceber.setText("Consultar contas de cartão"); //$NON-NLS-1$
		// Body grid of three columns. The filter section spans all three, the table spans three
		// columns and two rows, and the totals area takes two columns next to a spacer label.
		frmContasAPagarreceber.getBody().setLayout(
													new GridLayout(
																	3, false));

		Section sctnFiltro = formToolkit.createSection(frmContasAPagarreceber.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(
												SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtros"); //$NON-NLS-1$
		sctnFiltro.setExpanded(true);

		Composite compositeFiltro = formToolkit.createComposite(sctnFiltro, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		// Nine columns in three rows: labels, then fields and buttons, then the text filter over
		// four columns plus five spacers. The spacer labels keep each caption above its control,
		// for example "Máquina" in column four over the machine field.
		compositeFiltro.setLayout(
									new GridLayout(
													9, false));

		//********************************************************************************************
		Label lblDe = new Label(
								compositeFiltro, SWT.NONE);
		lblDe.setFont(SWTResourceManager.getFont(
													"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De"); //$NON-NLS-1$

		Label lblAt = new Label(
								compositeFiltro, SWT.NONE);
		lblAt.setFont(SWTResourceManager.getFont(
													"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("Até"); //$NON-NLS-1$

		// label de espaçamento
		new Label(
					compositeFiltro, SWT.NONE);

		Label lblMaquina = new Label(
										compositeFiltro, SWT.NONE);
		lblMaquina.setFont(SWTResourceManager.getFont(
														"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		formToolkit.adapt(lblMaquina, true, true);
		lblMaquina.setText("Máquina"); //$NON-NLS-1$

		new Label(
					compositeFiltro, SWT.NONE);

		Label lblNumero = new Label(
									compositeFiltro, SWT.NONE);
		lblNumero.setFont(SWTResourceManager.getFont(
													"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		lblNumero.setText("Nº Documento/Origem"); //$NON-NLS-1$
		formToolkit.adapt(lblNumero, true, true);

		new Label(
					compositeFiltro, SWT.NONE);

		//*********************************************************************************************
		Group grpTipo = new Group(
									compositeFiltro, SWT.NONE);
		grpTipo.setFont(SWTResourceManager.getFont(
													"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		grpTipo.setLayout(
							new GridLayout(
											3, false));
		// A vertical span of two lets the Tipo group fill column eight in both the caption row and
		// the field row. That is why the field row adds only eight other cells.
		grpTipo.setLayoutData(new GridData(
											SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		grpTipo.setText("Tipo"); //$NON-NLS-1$
		formToolkit.adapt(grpTipo);
		formToolkit.paintBordersFor(grpTipo);
		
		Button btnTodas = new Button(
									grpTipo, SWT.RADIO);
		btnTodas.setFont(SWTResourceManager.getFont(
													"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		// Each radio reloads the period with the current machine. SWT also sends a selection event
		// to the radio being deselected, so one click can run the search twice.
		btnTodas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected (SelectionEvent e) {

				buscarPorPeriodo(maquinaCartao);
			}
		});
		// "Todas" starts selected, so the first search in createPartControl sends the TODAS key.
		btnTodas.setSelection(true);
		formToolkit.adapt(btnTodas, true, true);
		btnTodas.setText(TODAS);

		btnVencidas = new Button(
									grpTipo, SWT.RADIO);
		btnVencidas.setFont(SWTResourceManager.getFont(
														"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		btnVencidas.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected (SelectionEvent e) {

				buscarPorPeriodo(maquinaCartao);
			}
		});
		formToolkit.adapt(btnVencidas, true, true);
		btnVencidas.setText(VENCIDAS);

		btnVenceHoje = new Button(
									grpTipo, SWT.RADIO);
		btnVenceHoje.setFont(SWTResourceManager.getFont(
														"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		btnVenceHoje.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected (SelectionEvent e) {

				buscarPorPeriodo(maquinaCartao);
			}
		});
		formToolkit.adapt(btnVenceHoje, true, true);
		btnVenceHoje.setText("Vencem hoje"); //$NON-NLS-1$

		new Label(
					compositeFiltro, SWT.NONE);

		//*********************************************************************************************
		dtInicial = new DateChooserComboAdapter(
												compositeFiltro, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setFont(SWTResourceManager.getFont(
														"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		dtInicial.getControl().setFont(
										SWTResourceManager.getFont(
																	"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		GridData gdDtInicial = new GridData(
											SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 94;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		dtFinal = new DateChooserComboAdapter(
												compositeFiltro, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setFont(SWTResourceManager.getFont(
													"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		dtFinal.getControl().setFont(
										SWTResourceManager.getFont(
																	"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		GridData gdDtFinal = new GridData(
											SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 94;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		Button btnBuscar = new Button(
										compositeFiltro, SWT.NONE);
		btnBuscar.setFont(SWTResourceManager.getFont(
														"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected (SelectionEvent e) {
				
				// The period search already ends in setTotalizadorContas. The next line recomputes
				// the totals once more from the same filtered rows.
				buscarPorPeriodo(maquinaCartao);
				setTotalizadorContas(filtro.getContasFiltradas());
			}
		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);

		//********************************************************************************************
		txtMaquinaCartao = new Text(
									compositeFiltro, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
		txtMaquinaCartao.setFont(SWTResourceManager.getFont(
															"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		txtMaquinaCartao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased (KeyEvent e) {

				// Runs on every key release. Only text equal to a mapMaquina key selects a
				// machine; partial text matches nothing.
				if (mapMaquina.containsKey(txtMaquinaCartao.getText())) {
					// The tick is set before the search, so atualizaContasPeriodo queries without
					// dates. Picking a machine therefore lists its accounts from any period until
					// the box is unticked.
					ativarIgnorarDatas(true);
					maquinaCartao = mapMaquina.get(txtMaquinaCartao.getText());
					btnIgnorarDatas.setEnabled(true);
					buscarPorPeriodo(maquinaCartao);
				}else {
					// A key that leaves no match clears the machine without reloading. The table
					// keeps the previous rows until another search runs.
					ativarIgnorarDatas(false);
					maquinaCartao = null;
					btnIgnorarDatas.setEnabled(false);
				}
			}
		});
		GridData gdtxtmaquinaCartao = new GridData(
													SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtmaquinaCartao.widthHint = 160;
		txtMaquinaCartao.setLayoutData(gdtxtmaquinaCartao);
		formToolkit.adapt(txtMaquinaCartao, true, true);
		// Proposals come from a separate MaquinaCartaoService call. A machine is chosen only when
		// the resulting field text is also a key of mapMaquina.
		new SimpleAutoComplete(
								txtMaquinaCartao, new MaquinaCartaoService().getMaquinaAutoComplete());

		Button btnLimparmaquinaCartao = new Button(
													compositeFiltro, SWT.NONE);
		btnLimparmaquinaCartao.setFont(SWTResourceManager.getFont(
																	"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		btnLimparmaquinaCartao.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected (SelectionEvent e) {

				// Clearing resets the text, the machine and the tick, then reloads the period for
				// all machines.
				txtMaquinaCartao.setText(""); //$NON-NLS-1$
				maquinaCartao = null;
				ativarIgnorarDatas(false);
				buscarPorPeriodo();
			}
		});
		formToolkit.adapt(btnLimparmaquinaCartao, true, true);
		btnLimparmaquinaCartao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparmaquinaCartao.setText(""); //$NON-NLS-1$

		//********************************************************************************************
		txtNumero = new Text(
							compositeFiltro, SWT.BORDER);
		txtNumero.setFont(SWTResourceManager.getFont(
														"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		GridData gdtxtNumero = new GridData(
											SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtNumero.widthHint = 106;
		txtNumero.setLayoutData(gdtxtNumero);
		// Only Return starts a search; other traversals pass through unhandled.
		txtNumero.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				if (txtNumero.getText() != null && !txtNumero.getText().isEmpty()) {
					// The tick stays after the number search, so a later search from a radio or
					// the refresh action also ignores dates until it is cleared.
					ativarIgnorarDatas(true);
					buscarPorNumero(txtNumero.getText());
				}else {
					// Return on an empty field falls back to a period search over all machines,
					// even if the maquinaCartao field still holds one.
					ativarIgnorarDatas(false);
					buscarPorPeriodo();
				}
			}
		});
		formToolkit.adapt(txtNumero, true, true);

		Button btnLimparNumero = new Button(
									compositeFiltro, SWT.NONE);
		btnLimparNumero.setFont(SWTResourceManager.getFont(
															"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		btnLimparNumero.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected (SelectionEvent e) {

				// Unticks before reloading, so the period search uses the chooser dates again.
				ativarIgnorarDatas(false);
				txtNumero.setText(""); //$NON-NLS-1$
				buscarPorPeriodo();
			}
		});
		formToolkit.adapt(btnLimparNumero, true, true);
		btnLimparNumero.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparNumero.setText(""); //$NON-NLS-1$
		
		//********************************************************************************************
		btnIgnorarDatas = new Button(
										compositeFiltro, SWT.CHECK);
		btnIgnorarDatas.setFont(SWTResourceManager.getFont(
															"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		btnIgnorarDatas.addSelectionListener(new SelectionAdapter() {
		
			@Override
			public void widgetSelected (SelectionEvent e) {
			
				// sem ignorar datas e com máquina selecionada, busca no período informado
				if (!btnIgnorarDatas.getSelection() && maquinaCartao != null) {
					// Calls atualizaContasPeriodo directly with the chooser values, without the
					// empty-date check that buscarPorPeriodo performs. Ticking the box, or having
					// no machine, goes through buscarPorPeriodo instead.
					atualizaContasPeriodo(dtInicial.getValue(), dtFinal.getValue(), maquinaCartao);
				}else {
					buscarPorPeriodo(maquinaCartao);
				}
			}
		});
		formToolkit.adapt(btnIgnorarDatas, true, true);
		btnIgnorarDatas.setText("Ignorar datas"); //$NON-NLS-1$
		// Disabled until a machine key matches. The number search and the machine match tick it
		// through ativarIgnorarDatas, which does not change the enabled state.
		btnIgnorarDatas.setEnabled(false);
		btnIgnorarDatas.setTouchEnabled(false);
		
		//********************************************************************************************
		txtFiltro = new Text(
							compositeFiltro, SWT.BORDER);
		txtFiltro.setFont(SWTResourceManager.getFont(
														"Segoe UI", 10, SWT.NORMAL)); //$NON-NLS-1$
		txtFiltro.setMessage("Filtro de busca..."); //$NON-NLS-1$
		GridData gdtxtFiltro = new GridData(
											SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdtxtFiltro.widthHint = 310;
		txtFiltro.setLayoutData(gdtxtFiltro);
		// Each edit sets the filter text, then refreshes so the viewer filter runs again, then
		// totals the rows that now pass.
		txtFiltro.addModifyListener(e -> {

			filtro.setSearchText(txtFiltro.getText());
			refreshAll();
			setTotalizadorContas(filtro.getContasFiltradas());
		});
		formToolkit.adapt(txtFiltro, true, true);

		new Label(
					compositeFiltro, SWT.NONE);

		new Label(
					compositeFiltro, SWT.NONE);

		new Label(
					compositeFiltro, SWT.NONE);

		new Label(
					compositeFiltro, SWT.NONE);

		new Label(
					compositeFiltro, SWT.NONE);
		//******************************************************************************************************************************************
		Composite compositeCartaoCredito = new Composite(
														frmContasAPagarreceber.getBody(), SWT.NONE);
		compositeCartaoCredito.setLayoutData(new GridData(
															SWT.FILL, SWT.FILL, true, true, 3, 2));
		formToolkit.paintBordersFor(compositeCartaoCredito);
		compositeCartaoCredito.setLayout(
											new GridLayout(
															1, false));

		// Multi-selection lets the menu actions work on several rows at once.
		tvCartaoCredito = new TableViewer(
											compositeCartaoCredito, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

		// criaTabela also builds the popup menu through createMenus.
		criaTabela(tvCartaoCredito);
		//********************************************************************************************************************************************
		Composite compositeDown = new Composite(
												frmContasAPagarreceber.getBody(), SWT.NONE);
		compositeDown.setLayout(
								new GridLayout(
												5, false));
		// The totals area spans two of the three body columns. The spacer label created later on
		// the body fills the third.
		compositeDown.setLayoutData(new GridData(
													SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(compositeDown);
		formToolkit.paintBordersFor(compositeDown);

		Section section = formToolkit.createSection(compositeDown, ExpandableComposite.TITLE_BAR);
		GridData gd_section = new GridData(
											SWT.FILL, SWT.FILL, true, false, 5, 1);
		gd_section.widthHint = 357;
		section.setLayoutData(gd_section);
		formToolkit.paintBordersFor(section);
		section.setText("Totalizadores"); //$NON-NLS-1$

		Composite cmpTotalizadores = new Composite(
													section, SWT.NONE);
		formToolkit.adapt(cmpTotalizadores);
		formToolkit.paintBordersFor(cmpTotalizadores);
		section.setClient(cmpTotalizadores);
		// Four columns, one per tile, in creation order: gross value, net value, machine fee,
		// anticipation fee.
		cmpTotalizadores.setLayout(
									new GridLayout(
													4, false));

		Composite cmpValorBruto = new Composite(
												cmpTotalizadores, SWT.NONE);
		GridData gd_cmpValorBruto = new GridData(
													SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_cmpValorBruto.widthHint = 190;
		cmpValorBruto.setLayoutData(gd_cmpValorBruto);
		formToolkit.adapt(cmpValorBruto);
		formToolkit.paintBordersFor(cmpValorBruto);
		cmpValorBruto.setLayout(
								new GridLayout(
												1, false));
		cmpValorBruto.setBackground(SWTResourceManager.getColor(
																36));
		cmpValorBruto.setBackground(SWTResourceManager.getColor(
																36));
		cmpValorBruto.setForeground(SWTResourceManager.getColor(
																255, 255, 255));

		Label lblValorBruto = new Label(
										cmpValorBruto, SWT.NONE);
		lblValorBruto.setFont(SWTResourceManager.getFont(
															"Segoe UI", 11, 0)); //$NON-NLS-1$
		formToolkit.adapt(lblValorBruto, true, true);
		lblValorBruto.setText(
								"Valor bruto:"); //$NON-NLS-1$
		lblValorBruto.setBackground(SWTResourceManager.getColor(
																36));
		lblValorBruto.setBackground(SWTResourceManager.getColor(
																36));
		lblValorBruto.setForeground(SWTResourceManager.getColor(
																255, 255, 255));

		Composite cmpVB = new Composite(
										cmpValorBruto, SWT.NONE);
		cmpVB.setLayoutData(new GridData(
											SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(cmpVB);
		formToolkit.paintBordersFor(cmpVB);
		GridLayout gl_cmpVB = new GridLayout(
												1, false);
		cmpVB.setLayout(gl_cmpVB);
		cmpVB.setBackground(SWTResourceManager.getColor(
														36));
		cmpVB.setBackground(SWTResourceManager.getColor(
														36));
		cmpVB.setForeground(SWTResourceManager.getColor(
														255, 255, 255));

		// Right-aligned target of the valorTotalContas binding.
		lblValor = new Label(
								cmpVB, SWT.RIGHT);
		lblValor.setLayoutData(new GridData(
											SWT.FILL, SWT.FILL, true, false, 3, 1));
		lblValor.setFont(SWTResourceManager.getFont(
													"Segoe UI", 13, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblValor, true, true);
		lblValor.setBackground(SWTResourceManager.getColor(
															36));
		lblValor.setBackground(SWTResourceManager.getColor(
															36));
		lblValor.setForeground(SWTResourceManager.getColor(
															255, 255, 255));

		Composite cmpValorLiquido = new Composite(
													cmpTotalizadores, SWT.NONE);
		GridData gd_cmpValorLiquido = new GridData(
													SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_cmpValorLiquido.widthHint = 190;
		cmpValorLiquido.setLayoutData(gd_cmpValorLiquido);
		formToolkit.adapt(cmpValorLiquido);
		formToolkit.paintBordersFor(cmpValorLiquido);
		cmpValorLiquido.setLayout(
									new GridLayout(
													2, false));
		cmpValorLiquido.setBackground(SWTResourceManager.getColor(
																	SWT.COLOR_DARK_GREEN));
		cmpValorLiquido.setBackground(SWTResourceManager.getColor(
																	SWT.COLOR_DARK_GREEN));
		cmpValorLiquido.setForeground(SWTResourceManager.getColor(
																	255, 255, 255));

		Label lblValorLquido = new Label(
											cmpValorLiquido, SWT.NONE);
		lblValorLquido.setLayoutData(new GridData(
													SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblValorLquido.setFont(SWTResourceManager.getFont(
															"Segoe UI", 11, 0)); //$NON-NLS-1$
		formToolkit.adapt(lblValorLquido, true, true);
		lblValorLquido.setText(
								"Valor líquido:"); //$NON-NLS-1$
		lblValorLquido.setBackground(SWTResourceManager.getColor(
																	SWT.COLOR_DARK_GREEN));
		lblValorLquido.setBackground(SWTResourceManager.getColor(
																	SWT.COLOR_DARK_GREEN));
		lblValorLquido.setForeground(SWTResourceManager.getColor(
																	255, 255, 255));

		Composite cmpVL = new Composite(
										cmpValorLiquido, SWT.NONE);
		cmpVL.setLayoutData(new GridData(
											SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(cmpVL);
		formToolkit.paintBordersFor(cmpVL);
		cmpVL.setLayout(
							new GridLayout(
											2, false));
		cmpVL.setBackground(SWTResourceManager.getColor(
														SWT.COLOR_DARK_GREEN));
		cmpVL.setBackground(SWTResourceManager.getColor(
														SWT.COLOR_DARK_GREEN));
		cmpVL.setForeground(SWTResourceManager.getColor(
														255, 255, 255));

		// Target of the valorFinal binding.
		lblValorFinal = new Label(
									cmpVL, SWT.RIGHT);
		lblValorFinal.setLayoutData(new GridData(
													SWT.FILL, SWT.FILL, true, false, 2, 1));
		lblValorFinal.setFont(SWTResourceManager.getFont(
															"Segoe UI", 13, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblValorFinal, true, true);
		lblValorFinal.setBackground(SWTResourceManager.getColor(
																SWT.COLOR_DARK_GREEN));
		lblValorFinal.setBackground(SWTResourceManager.getColor(
																SWT.COLOR_DARK_GREEN));
		lblValorFinal.setForeground(SWTResourceManager.getColor(
																255, 255, 255));

		Composite cmpTaxaMaquina = new Composite(
													cmpTotalizadores, SWT.NONE);
		GridData gd_cmpTaxaMaquina = new GridData(
													SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_cmpTaxaMaquina.widthHint = 190;
		cmpTaxaMaquina.setLayoutData(gd_cmpTaxaMaquina);
		formToolkit.adapt(cmpTaxaMaquina);
		formToolkit.paintBordersFor(cmpTaxaMaquina);
		cmpTaxaMaquina.setLayout(
									new GridLayout(
													2, false));
		cmpTaxaMaquina.setBackground(SWTResourceManager.getColor(
																	255, 99, 71));
		cmpTaxaMaquina.setBackground(SWTResourceManager.getColor(
																	255, 99, 71));
		cmpTaxaMaquina.setForeground(SWTResourceManager.getColor(
																	255, 255, 255));

		Label lblTaxaDaMquina = new Label(
											cmpTaxaMaquina, SWT.NONE);
		lblTaxaDaMquina.setLayoutData(new GridData(
													SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblTaxaDaMquina.setFont(SWTResourceManager.getFont(
															"Segoe UI", 11, 0)); //$NON-NLS-1$
		formToolkit.adapt(lblTaxaDaMquina, true, true);
		lblTaxaDaMquina.setText(
								"Taxa da máquina:"); //$NON-NLS-1$
		lblTaxaDaMquina.setBackground(SWTResourceManager.getColor(
																	255, 99, 71));
		lblTaxaDaMquina.setBackground(SWTResourceManager.getColor(
																	255, 99, 71));
		lblTaxaDaMquina.setForeground(SWTResourceManager.getColor(
																	255, 255, 255));

		Composite cmpTM = new Composite(
										cmpTaxaMaquina, SWT.NONE);
		cmpTM.setLayoutData(new GridData(
											SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(cmpTM);
		formToolkit.paintBordersFor(cmpTM);
		cmpTM.setLayout(
						new GridLayout(
										2, false));
		cmpTM.setBackground(SWTResourceManager.getColor(
														255, 99, 71));
		cmpTM.setBackground(SWTResourceManager.getColor(
														255, 99, 71));
		cmpTM.setForeground(SWTResourceManager.getColor(
														255, 255, 255));

		// Target of the valorTaxaMaquina binding.
		lblTaxaMaquina = new Label(
									cmpTM, SWT.RIGHT);
		lblTaxaMaquina.setLayoutData(new GridData(
													SWT.FILL, SWT.CENTER, true, false, 2, 1));
		lblTaxaMaquina.setFont(SWTResourceManager.getFont(
															"Segoe UI", 13, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblTaxaMaquina, true, true);
		lblTaxaMaquina.setBackground(SWTResourceManager.getColor(
																	255, 99, 71));
		lblTaxaMaquina.setBackground(SWTResourceManager.getColor(
																	255, 99, 71));
		lblTaxaMaquina.setForeground(SWTResourceManager.getColor(
																	255, 255, 255));

		Composite cmpTaxaAntecipacao = new Composite(
														cmpTotalizadores, SWT.NONE);
		GridData gd_cmpTaxaAntecipacao = new GridData(
														SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_cmpTaxaAntecipacao.widthHint = 190;
		cmpTaxaAntecipacao.setLayoutData(gd_cmpTaxaAntecipacao);
		formToolkit.adapt(cmpTaxaAntecipacao);
		formToolkit.paintBordersFor(cmpTaxaAntecipacao);
		cmpTaxaAntecipacao.setLayout(
										new GridLayout(
														2, false));
		cmpTaxaAntecipacao.setBackground(SWTResourceManager.getColor(
																		255, 99, 71));
		cmpTaxaAntecipacao.setBackground(SWTResourceManager.getColor(
																		255, 99, 71));
		cmpTaxaAntecipacao.setForeground(SWTResourceManager.getColor(
																		255, 255, 255));

		Label lblTaxaAntecipao = new Label(
											cmpTaxaAntecipacao, SWT.NONE);
		lblTaxaAntecipao.setLayoutData(new GridData(
													SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblTaxaAntecipao.setFont(SWTResourceManager.getFont(
															"Segoe UI", 11, 0)); //$NON-NLS-1$
		formToolkit.adapt(lblTaxaAntecipao, true, true);
		lblTaxaAntecipao.setText(
								"Taxa antecipação:"); //$NON-NLS-1$
		lblTaxaAntecipao.setBackground(SWTResourceManager.getColor(
																	255, 99, 71));
		lblTaxaAntecipao.setBackground(SWTResourceManager.getColor(
																	255, 99, 71));
		lblTaxaAntecipao.setForeground(SWTResourceManager.getColor(
																	255, 255, 255));

		// This label's parent is the form body, not a tile. It becomes the body's fourth child and
		// fills the third column beside the totals area.
		new Label(
					frmContasAPagarreceber.getBody(), SWT.NONE);

		Composite cmpTA = new Composite(
										cmpTaxaAntecipacao, SWT.NONE);
		cmpTA.setLayoutData(new GridData(
											SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(cmpTA);
		formToolkit.paintBordersFor(cmpTA);
		cmpTA.setLayout(
						new GridLayout(
										2, false));
		cmpTA.setBackground(SWTResourceManager.getColor(
														255, 99, 71));
		cmpTA.setBackground(SWTResourceManager.getColor(
														255, 99, 71));
		cmpTA.setForeground(SWTResourceManager.getColor(
														255, 255, 255));

		// Target of the valorTaxaAntecipacaoConta binding.
		lblTaxaAntecipacao = new Label(
										cmpTA, SWT.RIGHT);
		lblTaxaAntecipacao.setLayoutData(new GridData(
														SWT.FILL, SWT.CENTER, true, false, 2, 1));
		lblTaxaAntecipacao.setFont(SWTResourceManager.getFont(
																"Segoe UI", 13, SWT.BOLD)); //$NON-NLS-1$
		formToolkit.adapt(lblTaxaAntecipacao, true, true);
		lblTaxaAntecipacao.setBackground(SWTResourceManager.getColor(
																		255, 99, 71));
		lblTaxaAntecipacao.setBackground(SWTResourceManager.getColor(
																		255, 99, 71));
		lblTaxaAntecipacao.setForeground(SWTResourceManager.getColor(
																		255, 255, 255));

		// Toolbar
		IToolBarManager toolbar = frmContasAPagarreceber.getToolBarManager();
		// Adds the action built in the constructor.
		toolbar.add(actionAtualizar);
		toolbar.update(true);

		// Carrega as contas do período informado
		buscarPorPeriodo();

		// Força a atualização do layout
		Display.getDefault().asyncExec(() -> {

			// Runs after createPartControl returns, when the first search has already written the
			// totals text, so the tiles are laid out for it.
			cmpTotalizadores.layout();
			cmpTotalizadores.update();
		});
	}

	/**
	 * Sums the four totals over the given rows and rebinds the labels. For each row, the gross
	 * adds position 7. The machine fee is MoneyHelper's percentage of position 7 at rate 20. The
	 * anticipation fee comes from the view model, using rates 20 and 22, payment date 21 and due
	 * date 4. The net adds position 8 minus both fees. Example: position 7 at 100.00 and position
	 * 8 at 102.00, with a machine fee of 3.00 and an anticipation fee of 1.50, add 100.00 to the
	 * gross and 97.50 to the net.
	 */
	private void setTotalizadorContas (List<Object[]> contasFiltrada) {
		
		// The fields are reset before the null check. A null list therefore zeroes all four but
		// returns before initDataBinding, so the labels keep their previous text.
		valorTotalContas = BigDecimal.ZERO;
		valorTaxaAntecipacaoConta = BigDecimal.ZERO;
		valorTaxaMaquina = BigDecimal.ZERO;
		valorFinal = BigDecimal.ZERO;
		
		if (contasFiltrada == null) return;
		
		// One parser serves the whole loop. Dates are parsed from each element's toString, which
		// must print as yyyy-MM-dd.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			for (Object[] contaPagarReceber : contasFiltrada) {
				
				// calculo para valor da taxa da maquina de cada conta
				BigDecimal taxaMaquina = new BigDecimal(contaPagarReceber[20] != null ? contaPagarReceber[20].toString() : "0"); //$NON-NLS-1$
				BigDecimal valorConta = new BigDecimal(contaPagarReceber[7].toString()); //$NON-NLS-1$
				BigDecimal valorContaComJuroMulta = new BigDecimal(contaPagarReceber[8].toString());
				
				// calculo pra o valor da taxa de antecipação de cada conta
				
				// sem data informada, usa a data atual
				Date dataVencimento = contaPagarReceber[4] == null ? new Date() : simpleDateFormat.parse(contaPagarReceber[4].toString());
				BigDecimal taxaAntecipacao = new BigDecimal(contaPagarReceber[22] != null ? contaPagarReceber[22].toString() : "0");
				// An empty payment date is treated as the current moment in the anticipation
				// calculation, like an empty due date.
				Date datapagamento = contaPagarReceber[21] == null ? new Date() : simpleDateFormat.parse(contaPagarReceber[21].toString()); //$NON-NLS-1$
				
				valorTotalContas = valorTotalContas.add(valorConta);
				valorTaxaAntecipacaoConta = valorTaxaAntecipacaoConta
						.add(viewModel.getValorTaxaAntecipacaoMaquina(taxaMaquina, taxaAntecipacao, datapagamento, dataVencimento, valorConta));
				valorTaxaMaquina = valorTaxaMaquina.add(MoneyHelper.calcularValorPercentual(valorConta, taxaMaquina));
				// The net starts from position 8, not 7. Any amount position 8 holds beyond
				// position 7 reaches the net total but not the gross total.
				valorContaComJuroMulta = valorContaComJuroMulta
						.subtract(MoneyHelper.calcularValorPercentual(valorConta, taxaMaquina))
						.subtract(viewModel.getValorTaxaAntecipacaoMaquina(taxaMaquina, taxaAntecipacao, datapagamento, dataVencimento, valorConta));				
				
				valorFinal = valorFinal.add(valorContaComJuroMulta);
			}
		} catch (ParseException e) {
			
			// A date that fails to parse ends the loop. The rows summed before it stay in the
			// fields, and initDataBinding still runs with those partial totals.
			e.printStackTrace();
		}	
		
		// Rebinding is what moves the new field values into the labels.
		initDataBinding();
	}
	
	/**
	 * Loads credit and debit card accounts for the period and the optional machine, then refreshes
	 * the table and the totals. The totals cover the rows that the text filter passes.
	 */
	public void atualizaContasPeriodo (Date ini, Date fin, MaquinaCartao maquinaCartao) {

		String filtro = ""; //$NON-NLS-1$
		// Radio to filter key: "Vencem hoje" gives VINCENDAS, "Vencidas" gives VENCIDAS, and
		// anything else, which is "Todas", gives TODAS.
		if (btnVenceHoje.getSelection()) {
			filtro = VINCENDAS;
		}else if (btnVencidas.getSelection()){
			filtro = VENCIDAS;
		}else {
			filtro = TODAS;
		}
		List<Object[]> contasABaixarPeriodo;
		
		// With the box ticked, both dates are sent as null and the chooser values are ignored.
		if (btnIgnorarDatas.getSelection()) {
			
			// Credit card and debit card are fetched by two calls and appended to the first
			// result, which must be a mutable list. A machine narrows the query by its
			// clienteFornecedor; null leaves every one.
			contasABaixarPeriodo = viewModel.getContasPagarReceberForContasProvisionadasView(null, null, filtro, maquinaCartao != null ? maquinaCartao.getClienteFornecedor() : null, FormaPagamentoEnum.CARTAOCREDITO);
			contasABaixarPeriodo.addAll(viewModel.getContasPagarReceberForContasProvisionadasView(null, null, filtro, maquinaCartao != null ? maquinaCartao.getClienteFornecedor() : null, FormaPagamentoEnum.CARTAODEBITO));
		}else {
			contasABaixarPeriodo = viewModel.getContasPagarReceberForContasProvisionadasView(ini, fin, filtro, maquinaCartao != null ? maquinaCartao.getClienteFornecedor() : null, FormaPagamentoEnum.CARTAOCREDITO);
			contasABaixarPeriodo.addAll(viewModel.getContasPagarReceberForContasProvisionadasView(ini, fin, filtro, maquinaCartao != null ? maquinaCartao.getClienteFornecedor() : null, FormaPagamentoEnum.CARTAODEBITO));
		}
		
		setInputAll(contasABaixarPeriodo);
		refreshAll();
		// this.filtro is the viewer filter. The local String named filtro above shadows it inside
		// this method.
		setTotalizadorContas(this.filtro.getContasFiltradas());
	}
	
	/**
	 * Only sets the tick. It neither enables the box nor runs a search; the next query reads the
	 * tick.
	 */
	private void ativarIgnorarDatas (boolean ativar) {
		
		btnIgnorarDatas.setSelection(ativar);
	}
	
	/**
	 * Period search over all machines. It passes null even when the maquinaCartao field holds a
	 * machine.
	 */
	public void buscarPorPeriodo () {
		buscarPorPeriodo(null);
	}
	
	/**
	 * Copies the chooser values into fields first. If either date is empty, it shows an error and
	 * leaves the table as it is.
	 */
	public void buscarPorPeriodo(MaquinaCartao maquinaCartao) {
		
		setarData();
		if (dataInicial != null && dataFinal != null) {
			atualizaContasPeriodo(dataInicial, dataFinal, maquinaCartao);
		} else {
			NotifierHelper.notifyErro(
										"Ocorreu um erro", "Informe o período para efetuar a busca!");
		}
	}

	/**
	 * Searches by document/origin number and ignores dates and machine. A non-numeric text only
	 * shows a warning.
	 */
	private void buscarPorNumero (String numero) {
		
		long numeroDoc;
		try {
			// Long.parseLong accepts a leading minus, so "-5" is searched. Text such as "12a", or
			// a value beyond the long range, shows the warning instead.
			numeroDoc = Long.parseLong(numero);
		} catch (NumberFormatException e) {
			NotifierHelper.notifyWarn("Atenção!", "Informe um número de documento válido");
			return;
		}
		// Dates and machine play no part in this query. The rows then go through the same load,
		// refresh and totals order as a period search.
		List<Object[]> contasABaixar = viewModel.getContasPagarReceberByNumeroDocumentoOrigemForContasProvisionadasView(numeroDoc);
		
		setInputAll(contasABaixar);
		refreshAll();
		//seta o totalizador com as contas que o filtro deixa no viewer
		setTotalizadorContas(filtro.getContasFiltradas());
	}
	
	/**
	 * Reads both choosers, so buscarPorPeriodo validates the values shown at that moment.
	 */
	private void setarData () {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	@Override
	public void setFocus () {

		// Each time the view gains focus, it redraws and then re-runs the period search with the
		// current machine. With an empty date chooser, that shows the period error on each
		// activation.
		refreshAll();
		buscarPorPeriodo(maquinaCartao);
	}

	/**
	 * Installs the text filter and an array content provider, then adds one column per row
	 * position. Most columns get a sorter over the value the label shows and a foreground from
	 * getColorVencto. Rows that ContaPagarReceberViewModel.isContaAgrupada reports as grouped read
	 * other positions in several columns. The method ends by building the popup menu.
	 */
	public void criaTabela (TableViewer tv) {

		// This same filter instance yields the list that setTotalizadorContas sums, so the totals
		// follow what the table shows.
		tv.addFilter(filtro);
		tv.setContentProvider(ArrayContentProvider.getInstance());

		Table tableProvisao = tv.getTable();
		tableProvisao.setBackground(SWTResourceManager.getColor(
																SWT.COLOR_WHITE));
		tableProvisao.setLinesVisible(true);
		tableProvisao.setHeaderVisible(true);

		tableProvisao.setLayoutData(new GridData(
													SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableProvisao);

		TableViewerColumn tvcStatus = new TableViewerColumn(
															tv, SWT.NONE);
		TableColumn tcStatus = tvcStatus.getColumn();
		tcStatus.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png")); //$NON-NLS-1$
		tcStatus.setWidth(28);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				return "";
			}

			@Override
			public Image getImage (Object element) {

				Object[] conta = (Object[]) element;
				
				// Due days are compared at zeroed hours: before today is red, equal is yellow,
				// later is blue. This column casts position 4 straight to Date, while the others
				// parse its printed form.
				if (DateHelper.zerarHoras((Date) conta[4]).compareTo(DateHelper.zerarHoras(new Date())) < 0) {
					
					return ICON_BOLA_VERMELHA;
					
				}else if (DateHelper.zerarHoras((Date) conta[4]).compareTo(DateHelper.zerarHoras(new Date())) == 0) {
					
					return ICON_BOLA_AMARELA;
				}else {
					
					return ICON_BOLA_AZUL;
				}
			}
		});
		tcStatus.setText(""); //$NON-NLS-1$

		TableViewerColumn tvcNumeroDocumento = new TableViewerColumn(
																		tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcNumeroDocumento) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// Position 0 is the account id. The menu actions also parse it to load each
				// entity.
				return obj[0];
			}
		};
		tvcNumeroDocumento.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnNrDocumento = tvcNumeroDocumento.getColumn();
		tblclmnNrDocumento.setWidth(58);
		tblclmnNrDocumento.setText("Número"); //$NON-NLS-1$
		
		
		//****************************************************************************************************
	    TableViewerColumn tvcFormaPagamento = new TableViewerColumn (tv, SWT.NONE);
	    new TableViewerColumnSorter(tvcFormaPagamento) {
	    	
			@Override
			protected Object getValue(Object o) {
	               
	    		Object[] obj = (Object[]) o;
	    		return obj[17];
	    	}
	    };
	    tvcFormaPagamento.setLabelProvider (new ColumnLabelProvider () {
	    	
			@Override
			public String getText(Object element) {
				
				Object[] obj = (Object[]) element;
				if (obj[17] != null) {
					// Only the two card payment names are translated; any other value shows blank.
					if (obj[17].toString().equals("CARTAOCREDITO")) {return "Cartão de crédito";}
					else if (obj[17].toString().equals("CARTAODEBITO")) {return "Cartão de débito";}
				}return "";
			}
			
			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Object[]) element);
			}
		});
	    TableColumn tblclmnFormaPagamento = tvcFormaPagamento.getColumn();
		tblclmnFormaPagamento.setWidth (120);
		tblclmnFormaPagamento.setText ("Forma pagamento"); //$NON-NLS-1$
		
		//****************************************************************************************************
		TableViewerColumn tvcGrupo = new TableViewerColumn (tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcGrupo) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// Grouped rows and rows without a group sort and show as empty text, so they
				// gather together.
				if (ContaPagarReceberViewModel.isContaAgrupada(obj) || obj[3] == null) { return ""; }
				return obj[3].toString();
			}
		};
		tvcGrupo.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj) || obj[3] == null) { return ""; }
				return obj[3].toString();
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnGrupo = tvcGrupo.getColumn();
		tblclmnGrupo.setWidth(65);
		tblclmnGrupo.setText("Grupo"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcVencimento = new TableViewerColumn(
																tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcVencimento) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				if (obj[4] != null) {
					try {
						// Sorting parses the printed date. A null or unparseable value sorts as
						// the current moment, among today's rows.
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()); //$NON-NLS-1$
					} catch (ParseException e) {
						log.error("Ocorreu um erro ao ordenar a data de venciumento", e); //$NON-NLS-1$
					}
				}
				return new Date();
			}
		};
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					// The display uses the default locale's date format, which differs from the
					// yyyy-MM-dd form that sorting parses.
					return DateFormat.getDateInstance().format(obj[4]);
				}
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(81);
		tblclmnVencimento.setText("Vencimento"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcNumNfe = new TableViewerColumn(
															tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcNumNfe) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// Blank document numbers sort as 0L, ahead of any positive number in ascending
				// order.
				if (ContaPagarReceberViewModel.isContaAgrupada(obj) || obj[5] == null) { return 0L; }
				return obj[5];
			}
		};
		tvcNumNfe.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj) || obj[5] == null) { return ""; }
				return obj[5].toString();
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnNumNfe = tvcNumNfe.getColumn();
		tblclmnNumNfe.setWidth(60);
		tblclmnNumNfe.setText("Nº Doc. Origem"); //$NON-NLS-1$

		//****************************************************************************************************

		TableViewerColumn tvcClifor = new TableViewerColumn(
															tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcClifor) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// For grouped rows this column reads position 5, which holds the document number
				// in ungrouped rows.
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[5] != null) { return obj[5].toString(); }

				} else {
					if (obj[6] != null) { return obj[6].toString(); }
				}
				return "";
			}
		};
		tvcClifor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[5] != null) { return obj[5].toString(); }
				} else {
					if (obj[6] != null) { return obj[6].toString(); }
				}
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnClifor = tvcClifor.getColumn();
		tblclmnClifor.setWidth(150);
		tblclmnClifor.setText("Credenciadora"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcNomeCliente = new TableViewerColumn(
																	tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcNomeCliente) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				if (obj[24] != null) { return obj[24].toString(); }
				return "";
			}
		};
		tvcNomeCliente.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[24] != null) { return obj[24].toString(); }
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnNomeCliente = tvcNomeCliente.getColumn();
		tblclmnNomeCliente.setWidth(150);
		tblclmnNomeCliente.setText("Cliente"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcValor = new TableViewerColumn(
															tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcValor) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// Grouped rows take their value from position 2, others from position 7. Sorting
				// converts the printed value into a BigDecimal, so the order is numeric, not
				// textual.
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					if (obj[2] != null) { return new BigDecimal(obj[2].toString()); }
				} else {
					if (obj[7] != null) { return new BigDecimal(obj[7].toString()); }
				}
				return BigDecimal.ZERO;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (ContaPagarReceberViewModel.isContaAgrupada(obj)) {
					// Amounts use the default locale's currency format.
					if (obj[2] != null) { return NumberFormat.getCurrencyInstance().format(obj[2]); }
				} else {
					if (obj[7] != null) { return NumberFormat.getCurrencyInstance().format(obj[7]); }
				}
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor bruto"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcTaxaMaquina = new TableViewerColumn(
																	tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcTaxaMaquina) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// A null rate sorts as zero, next to rows whose rate is actually zero.
				return new BigDecimal(obj[20] != null ? obj[20].toString() : "0"); //$NON-NLS-1$
			}
		};

		tvcTaxaMaquina.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				// Rates show in FormatterHelper's decimal format with a "%" suffix; a null rate
				// shows blank.
				if (obj[20] != null) { return FormatterHelper.getDecimalFormat().format(obj[20]) + "%"; } //$NON-NLS-1$
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnTaxaMaquina = tvcTaxaMaquina.getColumn();
		tblclmnTaxaMaquina.setWidth(100);
		tblclmnTaxaMaquina.setText("Taxa máquina"); //$NON-NLS-1$
		//****************************************************************************************************
		TableViewerColumn tvcValorJuros = new TableViewerColumn(
																tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcValorJuros) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// Position 22 is the same anticipation rate that setTotalizadorContas passes to
				// the view model.
				if (obj[22] != null) { return new BigDecimal(obj[22].toString()); }
				return BigDecimal.ZERO;
			}
		};
		tvcValorJuros.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[22] != null) { return FormatterHelper.getDecimalFormat().format(obj[22]) + "%"; } //$NON-NLS-1$
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnValorJuros = tvcValorJuros.getColumn();
		tblclmnValorJuros.setWidth(104);
		tblclmnValorJuros.setText("Taxa antecipação"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcValorFinal = new TableViewerColumn(
																tvCartaoCredito, SWT.NONE);
		// Unlike the other data columns, this one gets no TableViewerColumnSorter.
		TableColumn tblclmnValorFinal = tvcValorFinal.getColumn();
		tvcValorFinal.setLabelProvider(new ColumnLabelProvider() {
			
			@Override 
			public String getText(Object element) {
				
				Object[] obj = (Object[]) element;
				// Net per row: position 7, minus MoneyHelper's percentage at rate 20, minus the
				// view model's anticipation fee with the payment date set to now. Example: 100.00
				// with a 3.00 machine fee and a 1.50 anticipation fee shows 95.50.
				BigDecimal taxaMaquina = new BigDecimal(obj[20] != null ? obj[20].toString() : "0");
				BigDecimal valorTaxaAntecipacaoMaquina;
				
				try {
					BigDecimal taxaAntecipacao = new BigDecimal(obj[22] != null ? obj[22].toString() : "0");
					 // Unlike setTotalizadorContas, this ignores position 21 and starts from
					 // position 7, not 8. A row's net can therefore differ from its share of the
					 // net total.
					 valorTaxaAntecipacaoMaquina = viewModel.getValorTaxaAntecipacaoMaquina(
																	taxaMaquina, 
																	taxaAntecipacao, 
																	new Date(), 
																	new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()),//$NON-NLS-1$
																	new BigDecimal(obj[7].toString()));
					
					BigDecimal valorConta = new BigDecimal(obj[7].toString());
					
					valorConta = valorConta.subtract(MoneyHelper.calcularValorPercentual(valorConta, taxaMaquina));
					valorConta = MoneyHelper.subtrair(valorConta, valorTaxaAntecipacaoMaquina);
					
					return NumberFormat.getCurrencyInstance().format(valorConta);
					
				} catch (ParseException e) {
					// An unparseable due date prints the trace and leaves the cell blank.
					e.printStackTrace();
				}
				
				return "";
			}
			
			@Override 
			public Color getForeground(Object element) {
				
				return getColorVencto((Object[]) element);
			}
		});
		tblclmnValorFinal.setWidth(104);
		tblclmnValorFinal.setText("Valor líquido"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcNrParcela = new TableViewerColumn(
																tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcNrParcela) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// The installment number is sorted as stored, without conversion.
				return obj[9];
			}
		};
		tvcNrParcela.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[9] != null) { return obj[9].toString(); }
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnParcela = tvcNrParcela.getColumn();
		tblclmnParcela.setWidth(70);
		tblclmnParcela.setText("Nº parcela"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcNrAutorizacaoOperacao = new TableViewerColumn(
																			tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcNrAutorizacaoOperacao) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				if (obj[26] != null) {

					String numeroTransacao = obj[26].toString();

					// The authorization text loses `,""` and `"",` sequences, then parentheses and
					// commas. Example: `(123456,"")` becomes `(123456)`, then `123456`; and
					// `("",789)` becomes `(789)`, then `789`. Sorting uses the same cleaned text,
					// so the order is textual.
					numeroTransacao = numeroTransacao.replaceAll(
																",\"\"", ""); //$NON-NLS-1$//$NON-NLS-2$
					numeroTransacao = numeroTransacao.replaceAll(
																"\"\",", ""); //$NON-NLS-1$//$NON-NLS-2$
					numeroTransacao = numeroTransacao.replace(
																"(", "").replace(")", "").replace(",", "").replace("", ""); //$NON-NLS-1$

					return numeroTransacao;
				}
				return "";
			}
		};
		tvcNrAutorizacaoOperacao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[26] != null) {

					String numeroTransacao = obj[26].toString();

					numeroTransacao = numeroTransacao.replaceAll(
																",\"\"", ""); //$NON-NLS-1$//$NON-NLS-2$
					numeroTransacao = numeroTransacao.replaceAll(
																"\"\",", ""); //$NON-NLS-1$//$NON-NLS-2$
					numeroTransacao = numeroTransacao.replace(
																"(", "").replace(")", "").replace(",", "").replace("", ""); //$NON-NLS-1$

					return numeroTransacao;
				}

				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnNrAutorizacaoOperacao = tvcNrAutorizacaoOperacao.getColumn();
		tblclmnNrAutorizacaoOperacao.setWidth(170);
		tblclmnNrAutorizacaoOperacao.setText("Nº Autorização da operação"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcNatureza = new TableViewerColumn(
																tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcNatureza) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				// Nature, origin, note and user columns all show and sort the plain text of their
				// position, with null as empty.
				if (obj[10] != null) { return obj[10].toString(); }
				return "";
			}
		};
		tvcNatureza.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[10] != null) { return obj[10].toString(); }
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnNatureza = tvcNatureza.getColumn();
		tblclmnNatureza.setWidth(80);
		tblclmnNatureza.setText("Natureza"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcOrigem = new TableViewerColumn(
															tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcOrigem) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				if (obj[11] != null) { return obj[11].toString(); }
				return "";
			}
		};
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[11] != null) { return obj[11].toString(); }
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(110);
		tblclmnOrigem.setText("Origem"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcObservacao = new TableViewerColumn(
																tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcObservacao) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				if (obj[12] != null) { return obj[12].toString(); }
				return "";
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[12] != null) { return obj[12].toString(); }
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});
		TableColumn tblclmnObservao = tvcObservacao.getColumn();
		tblclmnObservao.setWidth(170);
		tblclmnObservao.setText("Observação"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcDtEmissao = new TableViewerColumn(
																tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcDtEmissao) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				if (obj[
						14] != null) {
					try {
						// The issue date at position 14 follows the due-date pattern: parsed for
						// sorting, current moment on failure, and shown in the locale format.
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[14].toString()); //$NON-NLS-1$
					} catch (ParseException e) {
						log.error("Ocorreu um erro ao ordenar a data de venciumento", e); //$NON-NLS-1$
					}
				}
				return new Date();
			}
		};
		tvcDtEmissao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[
						14] != null) { return DateFormat.getDateInstance().format(obj[14]); }
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});

		TableColumn tblclmnDtEmissao = tvcDtEmissao.getColumn();
		tblclmnDtEmissao.setWidth(85);
		tblclmnDtEmissao.setText("Data emissão"); //$NON-NLS-1$

		//****************************************************************************************************
		TableViewerColumn tvcUsuario = new TableViewerColumn(
																tv, SWT.NONE);
		new TableViewerColumnSorter(
									tvcUsuario) {

			@Override
			protected Object getValue (Object o) {

				Object[] obj = (Object[]) o;
				if (obj[16] != null) { return obj[16].toString(); }
				return "";
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText (Object element) {

				Object[] obj = (Object[]) element;
				if (obj[16] != null) { return obj[16].toString(); }
				return "";
			}

			@Override
			public Color getForeground (Object element) {

				return getColorVencto((Object[]) element);
			}
		});

		TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(100);
		tblclmnUsuario.setText("Usuário"); //$NON-NLS-1$

		// The menu is attached to the table control that was just configured.
		createMenus(
				tv, tableProvisao);
	}

	/**
	 * Builds a popup menu for a Table or a Tree control, with settle, cancel and open-source items
	 * plus a listener that enables them. Each action maps the selected rows to entities through
	 * their position-0 id. Settling and cancelling then re-run the period search with the current
	 * machine.
	 */
	public void createMenus (final Viewer tv, Object tableProvisao) {

		//Menu Flutuante
		Menu menu = new Menu(
							(Control) tableProvisao);
		if (tableProvisao instanceof Table) {
			((Table) tableProvisao).setMenu(menu);
		} else {
			((Tree) tableProvisao).setMenu(menu);
		}

		final MenuItem mntmBaixar = new MenuItem(
												menu, SWT.NONE);
		mntmBaixar.setImage(ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png")); //$NON-NLS-1$
		mntmBaixar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected (SelectionEvent e) {

				// Needs an open cash register. If abrirCaixa returns false, the action stops
				// before loading anything.
				if (!CaixaHelper.abrirCaixa(
											"Seu caixa esta fechado. Abra-o primeiro para depois realizar a operação")) { return; } //$NON-NLS-1$
				List<Object[]> objects = SelectionHelper.getObjects(
																	tv.getSelection());
				if (objects.isEmpty()) { return; }

				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects) {
					// Long.valueOf requires position 0 to print as a number. Ids that no longer
					// resolve are dropped without notice.
					ContaPagarReceber conta = viewModel.find(
															Long.valueOf(
																			obj[
																				0].toString()));
					if (conta != null) {
						contas.add(
									conta);
					}
				}

				// verifica se todas as contas são do mesmo tipo, pagar ou receber
				boolean tipoContaOK = true;
				// Compares every pair in both directions. A null type on the inner side is
				// skipped, but as the outer side it fails the equals check. So accounts typed A
				// and untyped fail, while all-untyped pass.
				for (ContaPagarReceber contasPagarReceber : contas) {
					for (ContaPagarReceber conta : contas) {
						if (conta.getTipo() != null && !conta.getTipo()
								.equals(
										contasPagarReceber.getTipo()))
							tipoContaOK = false;
					}
				}

				if (!tipoContaOK) {
					NotifierHelper.notifyWarn("Atenção!", "As contas devem ser do mesmo tipo de contas");					
				}else if (tipoContaOK && !contas.isEmpty()) {
					
					// se estiver pagando mais de uma conta
					if (contas.size() > 1) {
						
						// With several accounts, each is loaded again by id before
						// atualizarValoresTaxasMaquina, and all of them go to one dialog.
						List<ContaPagarReceber> contasBaixar = Lists.newArrayList();
						for (ContaPagarReceber contaPagarReceber : contas) {
							ContaPagarReceber conta = viewModel.find(contaPagarReceber.getId());
							conta.atualizarValoresTaxasMaquina();
							contasBaixar.add(conta);
						}
						
						BaixaContaCartaoDialog dialog = new BaixaContaCartaoDialog(contasBaixar, true);
						// OK reloads the period with the current machine. Any other result calls
						// EntityManagerHelper.revertChanges after the fee values were already
						// updated on the entities.
						if (dialog.open() == Dialog.OK) buscarPorPeriodo(maquinaCartao);
						else EntityManagerHelper.revertChanges();
			        //se estiver pagando uma unica conta
					}else {
						
						// A single account uses the entity already loaded above and opens the
						// dialog for it alone.
						for (ContaPagarReceber contaPagarReceber : contas) {
							contaPagarReceber.atualizarValoresTaxasMaquina();
							BaixaContaCartaoDialog dialog = new BaixaContaCartaoDialog(Arrays.asList(contaPagarReceber), true);
							if (dialog.open() == Dialog.OK) buscarPorPeriodo(maquinaCartao);
							else EntityManagerHelper.revertChanges();
						}
					}
				}
			}
		});
		mntmBaixar.setText(
							"Baixar conta(s)"); //$NON-NLS-1$

		final MenuItem mntmExcluirConta = new MenuItem(
														menu, SWT.NONE);
		mntmExcluirConta.setImage(ResourceManager.getPluginImage("nfe/inutilizar16.png")); //$NON-NLS-1$
		mntmExcluirConta.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected (SelectionEvent e) {

				List<Object[]> objects = SelectionHelper.getObjects(
																	tv.getSelection());
				if (objects.isEmpty()) { return; }

				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects) {
					ContaPagarReceber conta = viewModel.find(
															Long.valueOf(
																			obj[
																				0].toString()));
					if (conta != null) {
						contas.add(
									conta);
					}
				}

				// Nothing is cancelled before confirmation. The permission and password checks
				// only run after the user confirms.
				if (MessageHelper.openConfirm(
												"Tem certeza que deseja excluir o registro?")) { //$NON-NLS-1$
					try {

						// The role flag isExclusaoConta gates cancelling. Without it, an error
						// shows and the handler returns before the final period search.
						if (!UsuarioHelper.getUsuarioLogado().getPapel().isExclusaoConta()) {
							NotifierHelper.notifyErro(
														"Ocorreu um erro", "Usuário sem permissão");
							return;
						}

						// A company preference decides whether a password dialog is also required.
						// Any result but OK stops the cancellation, again without the final
						// search.
						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()) {
							SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(
																					SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
							if (ssd.open() != Window.OK) { return; }
						}

						viewModel.cancelarContas(contas, null);
						MessageHelper.openInformation(
														"Conta de cartão de crédito excluida com sucesso!"); //$NON-NLS-1$

					} catch (Exception ex) {
						// Any exception, including one from the permission or preference lookups,
						// is logged and shown. The period search below still runs.
						log.error("Ocorreu um erro ao excluir conta de cartão de crédito", ex); //$NON-NLS-1$
						MessageHelper.openWarning(
													"Ocorreu um erro ao excluir conta de cartão de crédito \n" + ex); //$NON-NLS-1$
					}
				}

				// Reached after a declined confirmation, a success or a caught error, but not
				// after the permission or password returns.
				buscarPorPeriodo(maquinaCartao);
			}
		});
		mntmExcluirConta.setText(
									"Cancelar conta(s)"); //$NON-NLS-1$

		final MenuItem mntmConsultarDocOrigem = new MenuItem(
																menu, SWT.NONE);
		mntmConsultarDocOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		mntmConsultarDocOrigem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected (SelectionEvent e) {

				List<Object[]> objects = SelectionHelper.getObjects(
																	tv.getSelection());
				if (objects.isEmpty()) { return; }

				List<ContaPagarReceber> contas = Lists.newArrayList();
				for (Object[] obj : objects) {
					ContaPagarReceber conta = viewModel.find(
															Long.valueOf(
																			obj[
																				0].toString()));
					if (conta != null) {
						contas.add(
									conta);
					}
				}

				// If no selected row resolves, nothing happens. If more than one account resolves,
				// a warning shows instead of opening anything.
				if (contas.isEmpty()) { return; }

				if (contas.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione apenas uma conta.");
					return;
				}

				ContaPagarReceber conta = contas.get(
													0);

				// Opens the first linked document found, in this order: getAuxiliarVenda in its
				// own view, then getCte, getNotaFiscal, getNotaFiscalConsumidor,
				// getNotaFiscalEntrada, getNotaFiscalServico, getOrdemServico. An account with
				// none of them does nothing.
				if (conta.getAuxiliarVenda() != null) {
					try {
						// If showView fails with PartInitException, the error is only logged.
						AuxiliarVendasView av = (AuxiliarVendasView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("br.com.velvonor.ecf.telas.views.AuxiliarVendasView"); //$NON-NLS-1$
						av.setAuxiliarVenda(
											conta.getAuxiliarVenda());
					} catch (PartInitException e1) {
						log.error("Ocorreu um erro ao abrir a view de auxiliar de vendas", e1); //$NON-NLS-1$
					}
				} else if (conta.getCte() != null) {
					VelvonorEditor.abrirEditor(
													new ConhecimentoTransporteEditorInput(conta.getCte()), "br.com.velvonor.ecf.telas.editors.EmitirCTeEditor"); //$NON-NLS-1$
				} else if (conta.getNotaFiscal() != null) {
					VelvonorEditor.abrirEditor(
													new EmitirNfeEditorInput(conta.getNotaFiscal()), "br.com.velvonor.nfe.emitirNfeEditor"); //$NON-NLS-1$
				} else if (conta.getNotaFiscalConsumidor() != null) {
					VelvonorEditor.abrirEditor(
													new EmitirNFCeEditorInput(conta.getNotaFiscalConsumidor()), "br.com.velvonor.nfe.emitirNfceEditor"); //$NON-NLS-1$
				} else if (conta.getNotaFiscalEntrada() != null) {
					VelvonorEditor.abrirEditor(
													new NotaFiscalCompraEditorInput(conta.getNotaFiscalEntrada()), "br.com.velvonor.ecf.telas.editors.NotaFiscalCompraEditor"); //$NON-NLS-1$
				} else if (conta.getNotaFiscalServico() != null) {
					VelvonorEditor.abrirEditor(
													new NotaFiscalServicoEditorInput(conta.getNotaFiscalServico()), "br.com.velvonor.ecf.emissorNfseEditor"); //$NON-NLS-1$
				} else if (conta.getOrdemServico() != null) {
					VelvonorEditor.abrirEditor(
													new OrdemServicoEditorInput(conta.getOrdemServico()), "br.com.velvonor.ecf.telas.editors.OrdemServicoEditor"); //$NON-NLS-1$
				}
			}
		});
		mntmConsultarDocOrigem.setText(
										"Consultar documento de origem"); //$NON-NLS-1$

		new MenuItem(
						menu, SWT.SEPARATOR);

		// The enabled state of the three items is recomputed on every selection change. Until the
		// first change, the items keep SWT's default enabled state.
		tv.addSelectionChangedListener(new ISelectionChangedListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void selectionChanged (SelectionChangedEvent event) {

				// The list is cast without checks to whatever the viewer holds. The enable rules
				// below only test the first element against ContasAgrupadas.
				List<IContaProvisionada> contasSelecionadas = SelectionHelper.getObjects(
																		tv.getSelection());

				mntmBaixar.setEnabled(
										isEnableExcluirOrBaixar(contasSelecionadas));
				mntmExcluirConta.setEnabled(
											isEnableExcluirOrBaixar(contasSelecionadas));
				mntmConsultarDocOrigem.setEnabled(
													isEnableConsultaDocOrigem(contasSelecionadas));
			}
		});
	}

	/**
	 * Foreground for the data cells: red for a due day before today, dark yellow for today, black
	 * otherwise. A null row, or a due date that does not print as yyyy-MM-dd, also gives black.
	 */
	public Color getColorVencto (Object[] objConta) {

		try {

			if (objConta == null) { return ResourceManager.getColor(
																	SWT.COLOR_BLACK); }

			if (isVencida(
							new SimpleDateFormat("yyyy-MM-dd").parse(objConta[4].toString()))) {  //$NON-NLS-1$
				return ResourceManager.getColor(
												SWT.COLOR_RED);
			} else if (isVencendo(
									new SimpleDateFormat("yyyy-MM-dd").parse(objConta[4].toString()))) { //$NON-NLS-1$
				return ResourceManager.getColor(
												SWT.COLOR_DARK_YELLOW);
			}

			return ResourceManager.getColor(
											SWT.COLOR_BLACK);
		} catch (ParseException e) {
			return ResourceManager.getColor(
											SWT.COLOR_BLACK);
		}
	}

	/**
	 * Hours are dropped on both sides, so any moment of today counts as due today, not as past
	 * due.
	 */
	private boolean isVencida (Date dataVencimento) {

		if (DateHelper.zerarHoras(
									dataVencimento).compareTo(
																DateHelper.zerarHoras(
																						new Date())) < 0) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the due day equals today, after both dates are set to zero hours.
	 */
	private boolean isVencendo (Date dataVencimento) {

		Date dtVencto = DateHelper.zerarHoras(
												dataVencimento);
		Date dtAtual = DateHelper.zerarHoras(
												new Date());

		if (dtVencto.compareTo(
								dtAtual) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A full refresh runs the viewer filter and any active sorter again and redraws every label.
	 * Each load and each filter edit calls it before the totals are read.
	 */
	public void refreshAll () {

		tvCartaoCredito.refresh();
	}

	/**
	 * Copies the rows into listContasProvisionadas, sorts that copy by due date, and sets the
	 * viewer input.
	 */
	public void setInputAll (List<Object[]> contas) {

		listContasProvisionadas.clear();
		listContasProvisionadas.addAll(
										contas);

		Collections.sort(
							listContasProvisionadas, new Comparator<Object[]>() {

								// Created with the comparator, so each sort call gets its own
								// parser instance.
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
																							"yyyy-MM-dd");

								/**
								 * Ordena por data de vencimento (decrescente)
								 */
								@Override
								public int compare (Object[] o1, Object[] o2) {

									try {
										// Arguments are reversed, so a later due date sorts first.
										// Example: a row due later than another compares negative
										// and moves ahead of it. An unparseable date on either
										// side makes the pair compare as equal.
										return Long.valueOf(simpleDateFormat.parse(o2[4].toString()).getTime()).compareTo(
																															Long.valueOf(
																																			simpleDateFormat.parse(
																																									o1[4].toString()).getTime()));
									} catch (ParseException e) {
										return 0;
									}
								}
							});

		// The viewer receives the list passed in, while the sorted copy stays in
		// listContasProvisionadas. The on-screen order is the order of contas unless a column
		// sorter is active.
		tvCartaoCredito.setInput(
									contas);
	}

	/**
	 * True for a non-empty list whose first element is not a ContasAgrupadas. Later elements are
	 * not checked; the menu action itself refuses more than one account.
	 */
	private boolean isEnableConsultaDocOrigem (List<? extends IContaProvisionada> contas) {

		if (contas == null || contas.isEmpty()) { return false; }

		if (contas.get(
						0) instanceof ContasAgrupadas) {
		} else { return true; }

		return false;
	}

	/**
	 * Same rule as the document check, plus false whenever BloqueioSistemaHelper reports the
	 * system as blocked.
	 */
	private boolean isEnableExcluirOrBaixar (List<? extends IContaProvisionada> contas) {

		if (BloqueioSistemaHelper.isSistemaBloquado()) { return false; }

		if (contas == null || contas.isEmpty()) {
			return false;
		}
		if (contas.get(
						0) instanceof ContasAgrupadas) {
		} else { return true; }

		return false;
	}

	/**
	 * The four getters are the properties initDataBinding observes by name: valorTotalContas,
	 * valorTaxaMaquina, valorTaxaAntecipacaoConta and valorFinal. A renamed getter no longer
	 * matches its binding.
	 */
	public BigDecimal getValorTotalContas() {
	
		return valorTotalContas;
	}
	
	public BigDecimal getValorTaxaMaquina() {
	
		return valorTaxaMaquina;
	}
	
	public BigDecimal getValorTaxaAntecipacaoConta() {
	
		return valorTaxaAntecipacaoConta;
	}
	
	public BigDecimal getValorFinal() {
	
		return valorFinal;
	}
	
	/**
	 * Prefixes "R$" to each non-empty total label and writes "0,00" into an empty one. This relies
	 * on initDataBinding having just rewritten each label from its model; running it twice without
	 * that would add the prefix twice.
	 */
	public void atualizarComposite () {
	
		lblValor.setText(!lblValor.getText().isEmpty() ? "R$" + lblValor.getText() : "0,00"); //$NON-NLS-1$ //$NON-NLS-2$
		lblValorFinal.setText(!lblValorFinal.getText().isEmpty() ? "R$" + lblValorFinal.getText() : "0,00"); //$NON-NLS-1$ //$NON-NLS-2$
		lblTaxaMaquina.setText(!lblTaxaMaquina.getText().isEmpty() ? "R$" + lblTaxaMaquina.getText() : "0,00"); //$NON-NLS-1$ //$NON-NLS-2$
		lblTaxaAntecipacao.setText(!lblTaxaAntecipacao.getText().isEmpty() ? "R$" + lblTaxaAntecipacao.getText() : "0,00"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * Binds the four total labels to this view's BigDecimal properties and the machine field to
	 * the selected machine's codigoDescricao, then applies the currency prefix. POJO observables
	 * do not report later field changes, so building new bindings is how new totals reach the
	 * labels.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected DataBindingContext initDataBinding () {
		// A new context is created on every totals update, and the previous one is disposed
		// together with its observables.
		if (bindingContext != null) {
			// Targets and models are gathered first because they are disposed separately, after
			// the context.
			List<IObservable> observaveis = Lists.newArrayList();
			for (Object b : bindingContext.getBindings()) {
				observaveis.add(((Binding) b).getTarget());
				observaveis.add(((Binding) b).getModel());
			}
			bindingContext.dispose();
			for (IObservable o : observaveis) o.dispose();
		}
		bindingContext = new DataBindingContext();
		IObservableValue<Object> observeTextLblValortotalcontasObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblValor);
		IObservableValue<Object> nameValorTotalContasgetClassObserveValue = PojoProperties.value("valorTotalContas").observe(this);
		// Target first, model second, with no target-to-model strategy. The label is written from
		// the field through DataBindHelper's converter with argument 2.
		bindingContext.bindValue(observeTextLblValortotalcontasObserveWidget, nameValorTotalContasgetClassObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<Object> observeTextlblValortaxamaquinaObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblTaxaMaquina);
		IObservableValue<Object> nameValortaxamaquinaClassObserveValue = PojoProperties.value("valorTaxaMaquina").observe(this);
		bindingContext.bindValue(observeTextlblValortaxamaquinaObserveWidget, nameValortaxamaquinaClassObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<Object> observeTextlblMultaObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblTaxaAntecipacao);
		IObservableValue<Object> nameValorMultaClassObserveValue = PojoProperties.value("valorTaxaAntecipacaoConta").observe(this);
		bindingContext.bindValue(observeTextlblMultaObserveWidget, nameValorMultaClassObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<Object> observeTextlblValorfinalObserveWidget = (IObservableValue) WidgetProperties.text().observe(lblValorFinal);
		IObservableValue<Object> nameValorfinalClassObserveValue = PojoProperties.value("valorFinal").observe(this);
		bindingContext.bindValue(observeTextlblValorfinalObserveWidget, nameValorfinalClassObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<Object> observeTextTxtContaObserveWidget = (IObservableValue) WidgetProperties.text().observe(txtMaquinaCartao);
		// Observes whatever machine the field holds at this moment. Choosing a different machine
		// shows up only after the next rebuild.
		IObservableValue<Object> codigoDescricaoMaquinaCartaoObserveValue = PojoProperties.value("codigoDescricao").observe(maquinaCartao);
		// Writing this text fires no key event, so the machine lookup in the key listener does not
		// run again from it.
		bindingContext.bindValue(observeTextTxtContaObserveWidget, codigoDescricaoMaquinaCartaoObserveValue, null, null);
		
		// Runs after all bindings have written their label text, so the prefix goes onto fresh
		// values.
		atualizarComposite();
		return bindingContext;
	}
}
