/*
 * Shows the restaurant's tables in an Eclipse view with four tabs (all, free, occupied, reserved),
 * a search-by-number field, a filter by client name, and a panel of totals. The constructor builds
 * the toolbar actions, then createPartControl lays out the widgets and calls criarTabela once per
 * tab so each viewer gets the same columns, context menu and listeners. Every viewer reads Mesa
 * rows from the shared MesaViewModel; setInputAndRefreshAll reloads only the viewer of the
 * selected tab and then always recomputes the totals. setFocus reloads through the refresh action,
 * and the occupied tab's checkboxes feed finalizarSelecioandas, which merges several tables'
 * accounts before billing.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenContaGourmetCommand;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MesaViewModel;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.telas.dialogs.CadastrarMesaDialog;
import br.com.velvonor.ecf.telas.dialogs.ReservarMesaDialog;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Actions are created in the constructor, widgets in createPartControl, and setFocus defers its
 * work, so the actions exist before the toolbar adds them and before setFocus runs the refresh
 * action.
 */
public class ControleMesasTabelaView extends ViewPart {
	
	/** ID */
	public static final String ID = "br.com.velvonor.ecf.telas.views.ControleMesasTabelaView";
	
	/** Objeto principal */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/** View Model */
	private MesaViewModel viewModel = new MesaViewModel();
	
	/** Icones */	
	public static final Image ICON_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	/**
	 * These images are resolved once when the class loads and are shared as static constants by
	 * every instance and every table built by criarTabela.
	 */
	public static final Image ICON_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final Image ICON_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_MESA = ImageEnum.ICONE_MESA.getImage();
	public static final Image ICONE_LIMPAR = ImageEnum.ICONE_LIMPAR.getImage();
	public static final Image ICONE_TALHERES = ImageEnum.ICONE_TALHERES.getImage();
	public static final Image ICONE_CONTA_GOURMET = ImageEnum.ICONE_CONTA_GOURMET.getImage();
	public static final Image ICONE_ADICIONAR = ImageEnum.ICONE_ADICIONAR.getImage();
	public static final Image ICONE_BUSCAR = ImageEnum.ICONE_BUSCAR.getImage();
	public static final Image ICONE_CANCELAR = ImageEnum.ICONE_CANCELAR.getImage();
	/**
	 * The three status images are padded copies made by ImageHelper.setPadding; they are used in
	 * the Situação column and on the Ocupadas tab.
	 */
	public static final Image ICONE_OCUPADO = ImageHelper.setPadding(ImageCache.getImage("mesa/food32.png"), 0, 0, 0, 3);
	public static final Image ICONE_RESERVADO = ImageHelper.setPadding(ImageCache.getImage("funcoes/clock32.png"), 0, 0, 0, 3);
	public static final Image ICONE_LIVRE = ImageHelper.setPadding(ImageCache.getImage("funcoes/check32.png"), 0, 0, 0, 3);
	
	/** Ações */
	private Action actionAtualizar;
	
	/** Tables */
	private TableViewer tvTodasMesas;
	/**
	 * Together with tvTodasMesas these are the four tab viewers; setInputAndRefreshAll picks one
	 * of them by the tab folder's selection index.
	 */
	private TableViewer tvMesasLivres;
	/**
	 * This one is a checkbox viewer because getMesasSelecionadas reads its checked rows when
	 * several occupied tables are finalized together.
	 */
	private CheckboxTableViewer tvMesasOcupadas;
	private TableViewer tvMesasReservadas;

	/** Textos */
	private Text txtBuscarMesa;
	/**
	 * The totals fields are disabled in createPartControl and written only by
	 * atualizarTotalizadores.
	 */
	private Text txtTotalMesasLivre;
	private Text txtTotalMesasEmUso;
	private Text txtTotalMesas;
	
	/** Abas */
	private TabFolder tabFolderMesas;
	
	/** Totalizador */
	private Text txtTotalMesasReservadas;
	/**
	 * Both actions are built in createActions and placed on the form toolbar at the end of
	 * createPartControl.
	 */
	private Action actionNovaContaGourmet;
	private Action actionCadastarMesa;
	/**
	 * The name filter; while it is non-empty, a table gaining focus does not reload its list, so
	 * the filtered result stays visible.
	 */
	private Text txtNomeCliente;
	private Button btnClearCliente;
	
	/** CONSTRUTOR */
	public ControleMesasTabelaView() {
		
		// Criar as ações
		createActions();
	}
	
	/** Criar as ações */
	private void createActions() {
		
		// ação atualizar
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Reloads only the list of the selected tab plus the totals, not all four viewers.
				setInputAndRefreshAll();
			}
		};
		// The refresh action is also run from setFocus and after a table is registered, so every
		// reload path goes through setInputAndRefreshAll.
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		// ação nova conta gourmet
		actionNovaContaGourmet = new Action("Nova conta de cliente") {
			@Override
			public void run() {

				try {
					// The command is built without an account and executed with a null event; a
					// failure is shown to the user and logged, and no list is reloaded.
					new OpenContaGourmetCommand().execute(null);
				} catch (ExecutionException e) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao abrir a conta gourmet");
					Logger.getLogger(getClass()).error("Ocorreu um erro ao abrir a conta gourmet");
				}
			}
		};
		actionNovaContaGourmet.setImageDescriptor(ImageEnum.ICONE_CONTA_GOURMET.getImageDescriptor());
		
		// ação cadastrar mesa
		actionCadastarMesa = new Action("Cadastrar mesa") {
			@Override
			public void run() {
				
				// ver se foi inserido uma mesa
				CadastrarMesaDialog dialog = new CadastrarMesaDialog();
				// The lists are reloaded only when the dialog returns OK, so cancelling the
				// registration leaves every viewer as it was.
				if (dialog.open() == Dialog.OK) {
					
					// executar a ação atualizar
					actionAtualizar.run();
				}
			}
		};
		actionCadastarMesa.setImageDescriptor(ImageEnum.ICONE_MESA.getImageDescriptor());
	}

	/** Criar os componentes */
	public void createPartControl(Composite parent) {
		
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmControlesDeMesas = formToolkit.createForm(parent);
		frmControlesDeMesas.setImage(ICONE_MESA);
		formToolkit.paintBordersFor(frmControlesDeMesas);
		frmControlesDeMesas.setText("Consulta de mesas");
		
		// Seven columns: search label, number field, name label, name field, clear button and two
		// empty labels; the tab folder and totals section below span all seven.
		GridLayout gl_frmControlesDeMesas = new GridLayout(7, false);
		
		frmControlesDeMesas.getBody().setLayout(gl_frmControlesDeMesas);
		
		Label lblBuscarMesa = new Label(frmControlesDeMesas.getBody(), SWT.NONE);
		lblBuscarMesa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscarMesa, true, true);
		lblBuscarMesa.setText("Buscar mesa");
		
		txtBuscarMesa = new Text(frmControlesDeMesas.getBody(), SWT.BORDER);
		GridData gdTxtBuscarCartao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtBuscarCartao.widthHint = 160;
		txtBuscarMesa.setLayoutData(gdTxtBuscarCartao);
		txtBuscarMesa.setMessage("N\u00famero da mesa + Enter(\u21b5)");
		txtBuscarMesa.setToolTipText("Informe o n\u00famero da mesa + Enter(\u21b5) para abrir a conta do cliente");
		
		txtBuscarMesa.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
				// Only Enter or Tab triggers the lookup; every other key release returns
				// immediately.
				if (e.character != SWT.CR && e.character != SWT.TAB) {
					return;
				}
				
				// informou algum número
				if (txtBuscarMesa.getText() == null || txtBuscarMesa.getText().isEmpty()) {
					return;
				}
				
				try {
					
					// Long.valueOf accepts only a plain integer, so "12" looks up table 12 while
					// "12a" throws NumberFormatException and lands in the catch below.
					Mesa mesa = new MesaService().findNumero(Long.valueOf(txtBuscarMesa.getText()));
					
					// When no table has that number, nothing happens and the typed text is kept so
					// the user can correct it; on success the field is emptied for the next
					// lookup.
					if (mesa != null) {
						
						// abrir conta
						viewModel.abrirOuIniciarContaMesa(mesa);
						
						// deixar vazio
						txtBuscarMesa.setText("");
					}
					
				} catch (NumberFormatException e2) {
					// The field is cleared after the error so the next Enter does not repeat the
					// same failing lookup.
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe somente o n\u00famero para buscar a mesa!");
					
					// deixar vazio
					txtBuscarMesa.setText("");
				}
				
			}
		});
		formToolkit.adapt(txtBuscarMesa, true, true);
		
		Label lblNomeCliente = new Label(frmControlesDeMesas.getBody(), SWT.NONE);
		lblNomeCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeCliente, true, true);
		lblNomeCliente.setText("Consulta por nome");
		
		txtNomeCliente = new Text(frmControlesDeMesas.getBody(), SWT.BORDER);
		GridData gd_txtNomeCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtNomeCliente.widthHint = 186;
		txtNomeCliente.setLayoutData(gd_txtNomeCliente);
		formToolkit.adapt(txtNomeCliente, true, true);
		txtNomeCliente.setLayoutData(gd_txtNomeCliente);
		txtNomeCliente.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				
				// Like the number field, the filter runs only on Enter or Tab.
				if (e.character != SWT.CR && e.character != SWT.TAB) {
					return;
				}
				
				if (txtNomeCliente.getText().isEmpty() || txtNomeCliente == null) {
					
					txtBuscarMesa.setText("");
					
					// definir as listas
					tvTodasMesas.setInput(viewModel.findAll());
					
					//atualizar
					tvTodasMesas.refresh();
					
				} else {
					
					MesaService service = new MesaService();
					// This service query only decides whether any table matches; the rows actually
					// shown come from the view model's findFiltro with the same text.
					List<Mesa> mesasFiltro = service.findFiltro(txtNomeCliente.getText());
					if (mesasFiltro == null || mesasFiltro.isEmpty()) {
						
						// With no match the filter text is cleared, so the next focus gain on a
						// table reloads its full list.
						NotifierHelper.notifyInfo("Aten\u00e7\u00e3o", "N\u00e3o foi encontrado nenhuma mesa com o cliente informado!");
						
						// deixar vazio
						txtNomeCliente.setText("");
					
					} else {
						
						// definir as listas
						tvTodasMesas.setInput(viewModel.findFiltro(txtNomeCliente.getText()));
						
						//atualizar
						tvTodasMesas.refresh();
					}
				}

			}
		});
		txtNomeCliente.setMessage("Nome do cliente + Enter(\u21b5)");
		txtNomeCliente.setToolTipText("Informe o nome do cliente + Enter(\u21b5) para visualizar as mesa de cliente");
		formToolkit.adapt(txtNomeCliente, true, true);
		
		btnClearCliente = new Button(frmControlesDeMesas.getBody(), SWT.NONE);
		formToolkit.adapt(btnClearCliente, true, true);
		// The clear button sits in the fifth grid column; the two empty labels below fill the
		// sixth and seventh so the tab folder starts on a new row.
		btnClearCliente.setImage(ICONE_LIMPAR);
		
		new Label(frmControlesDeMesas.getBody(), SWT.NONE);
		new Label(frmControlesDeMesas.getBody(), SWT.NONE);
		btnClearCliente.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// apagar o texto 
				txtNomeCliente.setText("");
				
				// atualizar
				setInputAndRefreshAll();
			}
		});
		
		tabFolderMesas = new TabFolder(frmControlesDeMesas.getBody(), SWT.NONE);
		// Spans all seven grid columns and grabs both spare width and height, so the tables take
		// the body's remaining space.
		tabFolderMesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		formToolkit.adapt(tabFolderMesas);
		formToolkit.paintBordersFor(tabFolderMesas);
		
		TabItem tbtmTodasMesas = new TabItem(tabFolderMesas, SWT.NONE);
		tbtmTodasMesas.setText("Todos | F5");
		tbtmTodasMesas.setImage(ICONE_MESA);
		tbtmTodasMesas.setToolTipText("Clique sobre a aba ou pressione F5 para ver todos os cart\u00f5es");
		
		Composite compositeTodasMesas = new Composite(tabFolderMesas, SWT.NONE);
		tbtmTodasMesas.setControl(compositeTodasMesas);
		formToolkit.paintBordersFor(compositeTodasMesas);
		compositeTodasMesas.setLayout(new GridLayout(1, false));
		
		tvTodasMesas = new TableViewer(compositeTodasMesas, SWT.BORDER | SWT.FULL_SELECTION);
		// False here and for the free and reserved tabs: only the occupied viewer gets the menu
		// item that finalizes checked tables.
		criarTabela(tvTodasMesas, false);
		
		TabItem tbtmLivres = new TabItem(tabFolderMesas, SWT.NONE);
		tbtmLivres.setText("Livres | F6");
		tbtmLivres.setImage(ICONE_LIVRE);
		tbtmLivres.setToolTipText("Clique sobre a aba ou pressione F6 para ver todos as mesas que est\u00e3o livres");
		
		Composite compositeLivres = new Composite(tabFolderMesas, SWT.NONE);
		tbtmLivres.setControl(compositeLivres);
		formToolkit.paintBordersFor(compositeLivres);
		compositeLivres.setLayout(new GridLayout(1, false));
		
		tvMesasLivres = new TableViewer(compositeLivres, SWT.BORDER | SWT.FULL_SELECTION);
		criarTabela(tvMesasLivres, false);
		
		TabItem tbtmOcupada = new TabItem(tabFolderMesas, SWT.NONE);
		tbtmOcupada.setText("Ocupadas | F7");
		tbtmOcupada.setImage(ICONE_OCUPADO);
		tbtmOcupada.setToolTipText("Clique sobre a aba ou pressione F7 para ver todos as mesas que est\u00e3o ocupadas (em uso)");
		
		Composite compositeOcupadas = new Composite(tabFolderMesas, SWT.NONE);
		tbtmOcupada.setControl(compositeOcupadas);
		formToolkit.paintBordersFor(compositeOcupadas);
		compositeOcupadas.setLayout(new GridLayout(1, false));
		
		// newCheckList adds a checkbox to each row; the checked rows are what
		// finalizarSelecioandas merges.
		tvMesasOcupadas = CheckboxTableViewer.newCheckList(compositeOcupadas, SWT.BORDER | SWT.FULL_SELECTION);
		criarTabela(tvMesasOcupadas, true);
		
		TabItem tbtmReservadas = new TabItem(tabFolderMesas, SWT.NONE);
		tbtmReservadas.setText("Reservadas | F8");
		tbtmReservadas.setImage(ImageCache.getImage("funcoes/clock16.png"));
		tbtmReservadas.setToolTipText("Clique sobre a aba ou pressione F8 para ver todos as mesas que est\u00e3o reservadas");
		
		Composite compositeReservadas = new Composite(tabFolderMesas, SWT.NONE);
		tbtmReservadas.setControl(compositeReservadas);
		formToolkit.paintBordersFor(compositeReservadas);
		compositeReservadas.setLayout(new GridLayout(1, false));
		
		tvMesasReservadas = new TableViewer(compositeReservadas, SWT.BORDER | SWT.FULL_SELECTION);
		criarTabela(tvMesasReservadas, false);
		
		// TWISTIE makes the totals section collapsible; it starts expanded.
		Section sctnTotalizadorDeMesas = formToolkit.createSection(frmControlesDeMesas.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnTotalizadorDeMesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 7, 1));
		formToolkit.paintBordersFor(sctnTotalizadorDeMesas);
		sctnTotalizadorDeMesas.setText("Totalizador de mesas");
		sctnTotalizadorDeMesas.setExpanded(true);
		
		Composite compositeTotalizadorMesas = formToolkit.createComposite(sctnTotalizadorDeMesas, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadorMesas);
		sctnTotalizadorDeMesas.setClient(compositeTotalizadorMesas);
		// Eight columns hold four label and value pairs side by side.
		compositeTotalizadorMesas.setLayout(new GridLayout(8, false));
		
		Label lblTotalMesasLivre = new Label(compositeTotalizadorMesas, SWT.NONE);
		lblTotalMesasLivre.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalMesasLivre, true, true);
		lblTotalMesasLivre.setText("Mesas livres:");
		
		txtTotalMesasLivre = new Text(compositeTotalizadorMesas, SWT.BORDER);
		txtTotalMesasLivre.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdTxtTotalCartoesLivre = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalCartoesLivre.widthHint = 80;
		txtTotalMesasLivre.setLayoutData(gdTxtTotalCartoesLivre);
		// Disabled so the count cannot be edited; the bold font keeps it readable.
		txtTotalMesasLivre.setEnabled(false);
		formToolkit.adapt(txtTotalMesasLivre, true, true);
		
		Label lblTotalMesasEmUso = new Label(compositeTotalizadorMesas, SWT.NONE);
		lblTotalMesasEmUso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalMesasEmUso, true, true);
		lblTotalMesasEmUso.setText("Mesas ocupadas:");
		
		txtTotalMesasEmUso = new Text(compositeTotalizadorMesas, SWT.BORDER);
		txtTotalMesasEmUso.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdTxtTotalCartoesEmUso = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalCartoesEmUso.widthHint = 80;
		txtTotalMesasEmUso.setLayoutData(gdTxtTotalCartoesEmUso);
		txtTotalMesasEmUso.setEnabled(false);
		formToolkit.adapt(txtTotalMesasEmUso, true, true);
		
		Label lblTotalMesasReservadas = new Label(compositeTotalizadorMesas, SWT.NONE);
		lblTotalMesasReservadas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalMesasReservadas, true, true);
		lblTotalMesasReservadas.setText("Mesas reservadas:");
		
		txtTotalMesasReservadas = new Text(compositeTotalizadorMesas, SWT.BORDER);
		txtTotalMesasReservadas.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdTxtTotalMesasReservadas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalMesasReservadas.widthHint = 80;
		txtTotalMesasReservadas.setLayoutData(gdTxtTotalMesasReservadas);
		txtTotalMesasReservadas.setEnabled(false);
		formToolkit.adapt(txtTotalMesasReservadas, true, true);
		
		Label lblTotaMesas = new Label(compositeTotalizadorMesas, SWT.NONE);
		lblTotaMesas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotaMesas, true, true);
		lblTotaMesas.setText("Total de mesas:");
		
		txtTotalMesas = new Text(compositeTotalizadorMesas, SWT.BORDER);
		txtTotalMesas.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		GridData gdTxtTotalCartoes = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtTotalCartoes.widthHint = 80;
		txtTotalMesas.setLayoutData(gdTxtTotalCartoes);
		txtTotalMesas.setEnabled(false);
		formToolkit.adapt(txtTotalMesas, true, true);
		
		// adicionar as ações
		frmControlesDeMesas.getToolBarManager().add(actionNovaContaGourmet);
		// Actions appear on the toolbar in the order they are added: new account, register table,
		// refresh.
		frmControlesDeMesas.getToolBarManager().add(actionCadastarMesa);
		frmControlesDeMesas.getToolBarManager().add(actionAtualizar);
		// Forces the toolbar to build its items now that all three actions have been added.
		frmControlesDeMesas.getToolBarManager().update(true);
	}

	/** Criar a tabela */
	private void criarTabela(final TableViewer tableViewer, boolean isEnableMenu) {
		
		// ArrayContentProvider turns the List given to setInput into one row per Mesa, so every
		// label provider below casts its element to Mesa.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableMesas = tableViewer.getTable();
		tableMesas.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
				// A double click opens the selected table's account or starts one, the same action
				// as the Iniciar Conta menu item.
				Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				viewModel.abrirOuIniciarContaMesa(mesa);
				
			}
		});
		// Each time a table gains focus with an empty name filter the selected tab's list and the
		// totals are reloaded from the view model.
		tableMesas.addFocusListener(new FocusAdapter() {
						
			public void focusGained(FocusEvent e) {
				
				// ver se o filtro está vazio
				if (txtNomeCliente.getText().isEmpty() || txtNomeCliente == null) {
					setInputAndRefreshAll();
				}
		
			}
		});
		tableMesas.setFont(SWTResourceManager.getFont("", 10, SWT.NORMAL ));
		tableMesas.setLinesVisible(true);
		tableMesas.setHeaderVisible(true);
		tableMesas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableMesas);
		
		TableViewerColumn tvcNumero = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {

			// The colored dot gives "in use" priority over "reserved": an in-use table shows red
			// even when it is also reserved, otherwise yellow when reserved, otherwise green.
			@Override
			public Image getImage(Object element) {
				Mesa mesa = (Mesa) element;
				
				// ver se a mesa está em uso
				if (mesa.getEmUso()) {
					return ICON_BOLA_VERMELHA;
					
				} else { // se não, ver se a mesa está reservada 
				
					if (mesa.getReservada()) {
						return ICON_BOLA_AMARELA;
					} else { // se não, deixar como livre
						return ICON_BOLA_VERDE;
					}
				}
			}
			
			@Override
			public String getText(Object element) {
			 
				Mesa mesa = (Mesa)element;
				return mesa.getNumero().toString();
			}			
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setImage(ICONE_TALHERES);
		tblclmnNumero.setWidth(100);
		tblclmnNumero.setText("N\u00famero");
		
		// Enables tooltips for the whole viewer; without it the getToolTipText overrides of the
		// Situação and Subtotal columns would never show.
		ColumnViewerToolTipSupport.enableFor(tvcNumero.getViewer());
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
			 	Mesa mesa = (Mesa)element;				
				return mesa.getDescricao();
			}			
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setImage(ICONE_TALHERES);
		tblclmnDescricao.setWidth(149);
		tblclmnDescricao.setText("Descri\u00e7\u00e3o");
		
		TableViewerColumn tvcLocalizacao = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				Mesa mesa = (Mesa) element;
				return mesa.getLocalizacao();
			}			
		});
		TableColumn tblclmnLocalizacao = tvcLocalizacao.getColumn();
		tblclmnLocalizacao.setImage(ICONE_TALHERES);
		tblclmnLocalizacao.setWidth(128);
		tblclmnLocalizacao.setText("Localiza\u00e7\u00e3o");
			
		TableViewerColumn tvcSituacao = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
			 
				Mesa mesa = (Mesa)element;								
				// Text and foreground color both come from the Mesa, while the icon below follows
				// the same in-use-then-reserved priority as the number column.
				return mesa.getStatusMesa();
			}
			
			@Override
			public Color getForeground(Object element) {
				Mesa mesa = (Mesa)element;								
				return mesa.getColorStatusMesa();
			}					
			
			@Override
			public Image getImage(Object element) {
				Mesa mesa = (Mesa) element;
				
				// ver se a mesa está em uso
				if (mesa.getEmUso()) {
					return ICONE_OCUPADO;
				} else { // senão, veja se a mesa está reservada
					if (mesa.getReservada()) {
						return ICONE_RESERVADO;
					} else { // senão a mesa está livre
						return ICONE_LIVRE;
					}
				}
				
			}
			
		 	// Tooltip
			@Override
		 	public String getToolTipText(Object element) {
		 		
		 		Mesa mesa = (Mesa) element;
		 		
		 		// When an account is attached the tooltip shows its opening date in the default
		 		// locale's date-time format; otherwise it shows the free-table text.
		 		if (mesa.getContaGourmet() != null) {
		 			return new StringBuilder().append("Conta aberta em ")
		 					.append(DateFormat.getDateTimeInstance().format(mesa.getContaGourmet().getData()))
		 					.toString();
		 		}
				
		 		return "Mesa livre para uso";
		 	};
		});
		TableColumn tblclmnSituacao = tvcSituacao.getColumn();
		tblclmnSituacao.setAlignment(SWT.CENTER);
		tblclmnSituacao.setWidth(120);
		tblclmnSituacao.setText("Situa\u00e7\u00e3o");
		
		TableViewerColumn tvcSubtotal = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcSubtotal.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				Mesa mesa = (Mesa)element;
				
				// ver se a conta gourmet não está vazia
				if (mesa.getContaGourmet() != null) {
					// Formats the account total as currency in the default locale; a table without
					// an account shows an empty cell.
					return NumberFormat.getCurrencyInstance().format(mesa.getContaGourmet().getValorTotal());
				}
				
				return "";
			}
									
	 		/** Tooltip */
	 		public String getToolTipText(Object element) {
	 			
	 			Mesa mesa = (Mesa) element;
	 			
	 			// Builds "Total da conta X, pago antecipadamente Y, restante Z" from three account
	 			// values; returning null shows no tooltip for tables without an account.
	 			if (mesa.getContaGourmet() != null) {
	 				StringBuilder toolTipText = new StringBuilder();
	 				toolTipText.append("Total da conta ");
		 			toolTipText.append(NumberFormat.getCurrencyInstance().format(mesa.getContaGourmet().getValorTotal()));
		 			toolTipText.append(", pago antecipadamente ");
		 			toolTipText.append(NumberFormat.getCurrencyInstance().format(mesa.getContaGourmet().getValorTotalPago()));
		 			toolTipText.append(", restante ");
		 			toolTipText.append(NumberFormat.getCurrencyInstance().format(mesa.getContaGourmet().getValorTotalRestante()));
		 			
		 			return toolTipText.toString();
	 			}
	 			
		 		return null;
	 		};
		});
		TableColumn tblclmnSubtotal = tvcSubtotal.getColumn();
		tblclmnSubtotal.setWidth(100);
		tblclmnSubtotal.setText("Subtotal");
		
		TableViewerColumn tvcGarcon = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcGarcon.setLabelProvider(new ColumnLabelProvider() {
			
			@Override
			public String getText(Object element) {
				Mesa mesa = (Mesa)element;
				
				// Both the account and its waiter are checked, so a table with an account but no
				// waiter shows an empty cell.
				if (mesa.getContaGourmet() != null && mesa.getContaGourmet().getGarcom() != null) {
					return mesa.getContaGourmet().getGarcom().getNome();
				}
				
				return "";
			}										
		});
		TableColumn tblclmnGarcom = tvcGarcon.getColumn();
		tblclmnGarcom.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));
		tblclmnGarcom.setWidth(100);
		tblclmnGarcom.setText("Gar\u00e7om");
		
		// A new menu is built for each viewer, so every listener below reads the selection of the
		// viewer passed to this call.
		Menu menuControleMesa = new Menu(tableMesas);
		tableMesas.setMenu(menuControleMesa);
		
		MenuItem mntmIniciarConta = new MenuItem(menuControleMesa, SWT.NONE);
		mntmIniciarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				viewModel.abrirOuIniciarContaMesa(mesa);
			}
		});
		mntmIniciarConta.setImage(ICONE_CONTA_GOURMET);
		mntmIniciarConta.setText("Iniciar Conta");
		
		MenuItem mntmNovaConta = new MenuItem(menuControleMesa, SWT.NONE);
		mntmNovaConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				// A blank account is created first and opened in the editor only when
				// MesaViewModel.alterarContaMesa reports that it was attached to the selected
				// table.
				ContaGourmet novaConta = ContaGourmetViewModel.novaContaGourmet(null, null);
				if (MesaViewModel.alterarContaMesa(mesa, novaConta)) {
					try {
						new OpenContaGourmetCommand(novaConta).execute(null);
					} catch (ExecutionException ex) {
						// The error is logged with its cause and shown in a dialog that includes
						// the stack trace text.
						Logger.getLogger(ControleMesasTabelaView.class).error("Ocorreu um erro ao abrir o editor. ", ex);
						MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edi\u00e7\u00e3o", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
					} 
				}
			}
		});
		mntmNovaConta.setImage(ICONE_ADICIONAR);
		mntmNovaConta.setText("Nova conta");
		
		new MenuItem(menuControleMesa, SWT.SEPARATOR);
		
		MenuItem mntmVisualizarConta = new MenuItem(menuControleMesa, SWT.NONE);
		mntmVisualizarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				// No selected row means nothing to open, so the handler returns before touching
				// the account.
				if (mesa == null) return;

				try {
					new OpenContaGourmetCommand(mesa.getContaGourmet()).execute(null);
				} catch (ExecutionException ex) {
					Logger.getLogger(ControleMesasTabelaView.class).error("Ocorreu um erro ao abrir o editor. ", ex);
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de edi\u00e7\u00e3o", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
				} 
			}
		});
		mntmVisualizarConta.setImage(ICONE_CONTA_GOURMET);
		mntmVisualizarConta.setText("Visualizar Conta");
		
		MenuItem mntmConferenciaDeMesa = new MenuItem(menuControleMesa, SWT.NONE);
		mntmConferenciaDeMesa.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
			
				Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				
				if (mesa == null) return;
				
				// Produces the consumption check report for the account attached to the selected
				// table.
				new ContaGourmetViewModel().relatorioConferenciaDeConsumo(mesa.getContaGourmet());
			}
		});
		mntmConferenciaDeMesa.setImage(ResourceManager.getPluginImage("funcoes/checkBoxTrue16.png"));
		mntmConferenciaDeMesa.setText("Confer\u00eancia de Mesa");
		
		new MenuItem(menuControleMesa, SWT.SEPARATOR);
		
		MenuItem mntmReservarMesa = new MenuItem(menuControleMesa, SWT.NONE);
		mntmReservarMesa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				
				if (mesa == null) return;
				
				ReservarMesaDialog dialog = new ReservarMesaDialog(mesa);
				if (dialog.open() == Dialog.OK) {
					// refresh re-reads the labels of the rows already in this viewer without
					// reloading its input, so a newly reserved table leaves or enters a tab's list
					// only on the next setInputAndRefreshAll.
					tableViewer.refresh();
				}
			}
		});
		mntmReservarMesa.setImage(ImageCache.getImage("funcoes/clock16.png"));
		mntmReservarMesa.setText("Reservar Mesa");
		
		MenuItem mntmVisualizarReserva = new MenuItem(menuControleMesa, SWT.NONE);
		mntmVisualizarReserva.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				
				if (mesa == null) return;
				
				// Viewing a reservation opens the same dialog as reserving, built from the
				// selected table, and refreshes the viewer's labels on OK.
				ReservarMesaDialog dialog = new ReservarMesaDialog(mesa);
				if (dialog.open() == Dialog.OK) {
					tableViewer.refresh();
				}
			}
		});
		mntmVisualizarReserva.setImage(ICONE_BUSCAR);
		mntmVisualizarReserva.setText("Visualizar Reserva");
		
		MenuItem mntmCancelarReserva = new MenuItem(menuControleMesa, SWT.NONE);
		mntmCancelarReserva.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				final Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				
				if (mesa == null) return;
				
				// ver se o usuário deseja cancelar
				if (MessageHelper.openQuestionYesNo(new StringBuilder().append("Deseja cancelar a reserva da mesa ").append(mesa.getNumero()).toString()) != IDialogConstants.YES_ID) {
					return ;
				}
				
				// cancelar a reserva
				viewModel.cancelarReservaMesa(mesa);
				
				// Only the labels are redrawn; the row stays in the reserved list until the list
				// is reloaded.
				tableViewer.refresh();
			}
		});
		mntmCancelarReserva.setImage(ICONE_CANCELAR);
		mntmCancelarReserva.setText("Cancelar Reserva");
		
		// Only the occupied viewer passes true, and it is the only one with checkboxes for
		// getMesasSelecionadas to read.
		if (isEnableMenu) {
			
			MenuItem mntmFinalizarSelecionadas = new MenuItem(menuControleMesa, SWT.NONE);
			mntmFinalizarSelecionadas.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					finalizarSelecioandas();
				}
			});
			mntmFinalizarSelecionadas.setText("Finalizar selecionados");
			mntmFinalizarSelecionadas.setImage(ImageCache.getImage("funcoes/check16.png"));
		}
		
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Menu items are re-enabled on each selection change from the selected table's
				// state; an empty selection leaves the previous states unchanged.
				Mesa mesa = (Mesa) SelectionHelper.getObject(tableViewer.getSelection());
				
				if (mesa == null) return;
				
				// habilitar os itens do menu conforme a situação da mesa
				mntmVisualizarConta.setEnabled(mesa.getEmUso());
				mntmConferenciaDeMesa.setEnabled(mesa.getEmUso());
				mntmNovaConta.setEnabled(!mesa.getEmUso());
				mntmReservarMesa.setEnabled(!mesa.getReservada());
				mntmVisualizarReserva.setEnabled(mesa.getReservada());
				mntmCancelarReserva.setEnabled(mesa.getReservada());
				// Coming after the earlier assignment, this decides the final state: Nova conta is
				// enabled only when the table has an account and no pending account.
				mntmNovaConta.setEnabled(mesa.getContaGourmet() != null && mesa.getContaGourmetPendente() == null);
			}
		});
	}
	
	/** Definir as listas */
	private void setInputAndRefreshAll() {
		
		// definir as listas de mesas conforme a aba selecionada
		if (!tabFolderMesas.isDisposed() && tabFolderMesas.getSelectionIndex() == 0) {					
			tvTodasMesas.setInput(viewModel.findAll());
			
			tvTodasMesas.refresh();
			
			// apagar o campo txtNomeCliente
			txtNomeCliente.setText("");
		}
		
		// Only the viewer of the selected tab is reloaded; the other tabs keep their previous
		// input until they are selected and a reload runs.
		if (tabFolderMesas.getSelectionIndex() == 1) {
			tvMesasLivres.setInput(viewModel.findAllLivres());
			
			tvMesasLivres.refresh();
		}
		
		if (tabFolderMesas.getSelectionIndex() == 2) {
			tvMesasOcupadas.setInput(viewModel.findAllOcupadas());
			
			tvMesasOcupadas.refresh();
		}
		
		if (tabFolderMesas.getSelectionIndex() == 3) {
			tvMesasReservadas.setInput(viewModel.findAllReservadas());
			tvMesasReservadas.refresh();
		}
		
		// atualizar os totalizadores
		atualizarTotalizadores();
	}
	
	/** Atualizar os totalizadores */
	private void atualizarTotalizadores() {
		
		// The three counts are queried here for display and queried again below for the sum.
		txtTotalMesasLivre.setText(viewModel.findTotalMesasLivres().toString());
		txtTotalMesasEmUso.setText(viewModel.findTotalMesasOcupadas().toString());
		txtTotalMesasReservadas.setText(viewModel.findTotalMesasReservadas().toString());
		
		// The grand total is the sum of the three counts, e.g. 5 free + 3 occupied + 2 reserved
		// gives 10; it is not a separate count of all tables.
		Long total = viewModel.findTotalMesasLivres() + viewModel.findTotalMesasOcupadas() + viewModel.findTotalMesasReservadas();
		txtTotalMesas.setText(total.toString());
		
		
	}

	/** GETS */	
	public TableViewer getTvTodasMesas() {
		// The viewers and the tab folder are assigned only in createPartControl, so these getters
		// return null before the view's widgets are created.
		return tvTodasMesas;
	}
	public TableViewer getTvMesasLivres() {
		return tvMesasLivres;
	}
	public TableViewer getTvMesasOcupadas() {
		return tvMesasOcupadas;
	}
	public TableViewer getTvMesasReservadas() {
		return tvMesasReservadas;
	}
	public TabFolder getTabFolder() {
		return tabFolderMesas;
	}
	@Override
	public void setFocus() {
		
		// The work is deferred to the UI thread's queue, so it runs after the current activation
		// event has finished.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// The view can be closed before the queued runnable runs, and touching a disposed
				// widget would throw.
				if (txtBuscarMesa.isDisposed()) {
					return;
				}
				txtBuscarMesa.forceFocus();
				
				// Every activation of the view reloads the selected tab and the totals.
				actionAtualizar.run();
			}
		});
	}

	/**
	 * Collects the checked rows of the occupied viewer in the order the viewer returns them; the
	 * first becomes the destination account in finalizarSelecioandas.
	 */
	private List<Mesa> getMesasSelecionadas() {

		List<Mesa> mesasSelecionadas = Lists.newArrayList();

		for (Object obj : tvMesasOcupadas.getCheckedElements()) {
			mesasSelecionadas.add((Mesa) obj);

		}

		return mesasSelecionadas;
	}

	/** Método abrir tela de faturamento */
	private void finalizarSelecioandas() {

		String[] buttons = new String[] { "NFC-e", "Auxiliar", "Cancelar" };

		// Offers NFC-e, Auxiliar and Cancelar; the returned code decides below whether to stop or
		// which billing screen opens.
		int ret = MessageHelper.openQuestionCustom("Escolha a forma como deseja finalizar a conta gourmet", "NFC-e", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfc/pdvNfc16.png"), "Auxiliar", ResourceManager.getPluginImage("venda/auxiliarVenda16.png"), buttons[2], null);
		// Code 1002 ends the method before any table is checked or any item is moved.
		if (ret == 1002) {
			return;
		}
		
		List<Mesa> mesasSelecionadas = getMesasSelecionadas();
		// At least two checked tables are required, because merging needs a destination and at
		// least one source; with one or zero a warning is shown and nothing changes.
		if (mesasSelecionadas == null || mesasSelecionadas.isEmpty()) {
			NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Nenhuma mesa selecionada");
			return;

		} else if (mesasSelecionadas.size() < 2) {
			NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Deve ser selecioanda pelo menos 2 mesas para continuar");
			return;
		}

		// definir a conta gourmet destino
		ContaGourmet contaDestino = mesasSelecionadas.get(0).getContaGourmet();
		// precisa-se criar um viewModelConta para poder transferir os itens
		ContaGourmetViewModel viewModelConta = new ContaGourmetViewModel();
		// The destination must be set before the loop, because transferirItens receives it through
		// getContaGourmet and the billing screens below open from this view model.
		viewModelConta.setContaGourmet(contaDestino);

		for (Mesa mesaTemp : mesasSelecionadas) {
			
			// ver se não é a mesma conta
			if (mesaTemp.getContaGourmet() == null || mesaTemp.getContaGourmet().equals(contaDestino)) continue;
			
			viewModelConta.transferirItens(viewModelConta.getContaGourmet(), mesaTemp.getContaGourmet().getProdutos());
			
			// setar status transferida
			mesaTemp.getContaGourmet().setStatus(StatusContaGourmetEnum.TRANSFERIDA);
			viewModelConta.salvar(mesaTemp.getContaGourmet());
			
		}
		
		// Billing opens only after all transfers, with code 1000 leading to the NFC-e screen and
		// 1001 to the auxiliary sale screen, both for the destination account.
		if (ret == 1000) {
			viewModelConta.openFaturamentoNfc();
		}
		
		if (ret == 1001) {
			viewModelConta.openFaturamentoAuxiliarVenda();
		}

	}

}
