/*
 * Shows collect orders in an Eclipse view: a filter section on top, a sortable table below, a
 * context menu and two toolbar actions. Fetching goes through buscarOrdens. It copies the date
 * pickers and the date-type radio into plain values on the display thread, loads matching orders
 * through OrdemColetaViewModel in a background Job, then hands the stored list to the table from a
 * UIJob. The situation combo, the date range and the radio take effect only on the next fetch,
 * while the free text box hides rows of the loaded list at once. Menu actions pass the selected
 * order to the shared view model and refresh the table when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrdemColetaViewModel;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.OrdemColeta;
import br.com.velvonor.ecf.dominio.modelo.ordemcoleta.SituacaoOrdemColetaEnum;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrdemColetaEditorInput;
import br.com.velvonor.ecf.telas.filtros.OrdemColetaFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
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
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class OrdemColetaView extends ViewPart {

	/**
	 * Public id of the view part, the same text as the fully qualified class name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.OrdemColetaView";
	/**
	 * Gives every form widget its flat look; it is created with the default display when the view
	 * object is built, before createPartControl runs.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Receives every fetch and menu action; finish, cancel and reopen work on the order given to
	 * setOrdemColeta just before, so that call has to come first.
	 */
	private OrdemColetaViewModel viewModel;
	/**
	 * Last fetched list: written by the background job and read by the UI job. It keeps its old
	 * content when a fetch fails, so the table then shows the previous result again.
	 */
	private List<OrdemColeta> ordens = Lists.newArrayList();
	/**
	 * Viewer filter fed by the search box; it narrows the rows already loaded, without a new
	 * fetch.
	 */
	private OrdemColetaFilter filtro = new OrdemColetaFilter();
	/**
	 * Situation picked in the combo; the clear button puts it back to null, and it is passed as is
	 * to findAllByFilters.
	 */
	private SituacaoOrdemColetaEnum situacaoFilter = null;
	/**
	 * Copied from the date pickers by setarData right before each fetch, so the background job
	 * never has to read the widgets.
	 */
	private Date dataInicialFilter, dataFinalFilter;
	
	/**
	 * Values returned by getTipoDataFiltro to tell findAllByFilters which of the two dates the
	 * range applies to.
	 */
	public static final String TIPO_DATAEMISSAO = "dataEmissao";
	public static final String TIPO_DATACOLETA = "dataColeta";
	
	/**
	 * Static, so every instance of the view shares the same three situation icons.
	 */
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICONE_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
	
	

	/**
	 * Built in the constructor, so they exist before createPartControl adds them to the form
	 * toolbar and before setFocus runs actionAtualizar.
	 */
	private Action actionAtualizar;
	private Action actionAdicionar;
	private TableViewer tvOrdemColeta;
	private Text txtFiltro;
	private ComboViewer cvSituacao;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Radio pair deciding which date the range filters on; only its state at fetch time matters.
	 */
	private Button btnDataEmissao;
	private Button btnDataColeta;
	
	public OrdemColetaView() {
		viewModel = new OrdemColetaViewModel();
		// Widgets are not built yet here; only the view model and the actions, which the later
		// steps need.
		createActions();
	}

	/**
	 * Refresh just reruns buscarOrdens; add opens the order editor only when ValidatorHelper
	 * allows it, and otherwise does nothing.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run() {
				buscarOrdens();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionAdicionar = new Action("Cadastrar Ordem de Coleta") {
			public void run() {
				if (!ValidatorHelper.validarAberturaEditorOrdemServico())
					return;
				// The input is built with no argument, unlike the double click, which passes the
				// selected order in.
				VelvonorEditor//
						.abrirEditor(new OrdemColetaEditorInput(), "br.com.velvonor.ecf.telas.editors.OrdemColetaEditor");
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	/**
	 * Builds the whole UI once: filter widgets, the table with its columns, sorters and filter,
	 * the context menu with its enable rules, and the toolbar.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmOrdensDeColeta = formToolkit.createForm(parent);
		formToolkit.paintBordersFor(frmOrdensDeColeta);
		frmOrdensDeColeta.setText("Ordens de coleta");
		frmOrdensDeColeta.setImage(ResourceManager.getPluginImage("ordemcoleta/ordemColeta32.png"));
		frmOrdensDeColeta.getBody().setLayout(new GridLayout(1, false));
		
		Section sctnFiltros = formToolkit.createSection(frmOrdensDeColeta.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);
		
		Composite compositeFiltro = new Composite(sctnFiltros, SWT.NONE);
		formToolkit.adapt(compositeFiltro);
		formToolkit.paintBordersFor(compositeFiltro);
		sctnFiltros.setClient(compositeFiltro);
		// Nine columns, and the first row fills them exactly: Buscar label 1, search box spanning
		// 5, situation label 1, combo 1, clear button 1, so 1 + 5 + 1 + 1 + 1 = 9.
		compositeFiltro.setLayout(new GridLayout(9, false));
		
		Label lblBuscar = new Label(compositeFiltro, SWT.NONE);
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(compositeFiltro, SWT.BORDER);
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Each key release copies the text into the viewer filter and refreshes, so rows are
		// hidden or shown as the user types, with no fetch.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvOrdemColeta.refresh();
			}
		});
		formToolkit.adapt(txtFiltro, true, true);
		txtFiltro.setMessage("Filtro...");
		
		Label lblSituao = new Label(compositeFiltro, SWT.NONE);
		lblSituao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSituao, true, true);
		lblSituao.setText("Situação");
		
		// Read only, so the user can only pick one of the enum values set as input below, never
		// type free text.
		cvSituacao = new ComboViewer(compositeFiltro, SWT.READ_ONLY);
		cvSituacao.getCombo().setToolTipText("Selecione a situação para filtrar");
		Combo comboSituacao = cvSituacao.getCombo();
		comboSituacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		// Picking a situation only stores it; the table changes on the next fetch, through Buscar,
		// the refresh action or the view getting focus.
		comboSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoFilter = (SituacaoOrdemColetaEnum) SelectionHelper.getObject(cvSituacao.getSelection());
			}
		});
		cvSituacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SituacaoOrdemColetaEnum) element).getDescricao();
			}
		});
		
		// Every value of SituacaoOrdemColetaEnum is listed, in declaration order, each shown by
		// its getDescricao text.
		cvSituacao.setInput(SituacaoOrdemColetaEnum.values());
		
		formToolkit.paintBordersFor(comboSituacao);
		
		Button btnLimparSituacao = new Button(compositeFiltro, SWT.NONE);
		// Clearing resets both the stored value and the visible combo, then fetches at once,
		// unlike picking a situation.
		btnLimparSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoFilter = null;
				cvSituacao.getCombo().deselectAll();
				buscarOrdens();
			}
		});
		btnLimparSituacao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparSituacao, true, true);
		
		Label lblData = new Label(compositeFiltro, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data");
		
		dtInicial = new DateChooserComboAdapter(compositeFiltro, SWT.BORDER, true);
		formToolkit.adapt(dtInicial, true, true);
		formToolkit.paintBordersFor(dtInicial);
		
		Label lblAte = new Label(compositeFiltro, SWT.NONE);
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("até");
		
		dtFinal = new DateChooserComboAdapter(compositeFiltro, SWT.BORDER, false);
		formToolkit.adapt(dtFinal, true, true);
		formToolkit.paintBordersFor(dtFinal);
		
		// Fetches with whatever situation, dates and radio choice are current at the click.
		Button btnFiltrar = new Button(compositeFiltro, SWT.NONE);
		btnFiltrar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnFiltrar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscarOrdens();
			}
		});
		formToolkit.adapt(btnFiltrar, true, true);
		btnFiltrar.setText("Buscar");
		
		// Both radios share the same parent, so SWT keeps one of them selected at a time; emission
		// starts selected.
		btnDataEmissao = new Button(compositeFiltro, SWT.RADIO);
		btnDataEmissao.setSelection(true);
		formToolkit.adapt(btnDataEmissao, true, true);
		btnDataEmissao.setText("Data emissão");
		
		btnDataColeta = new Button(compositeFiltro, SWT.RADIO);
		btnDataColeta.setText("Data coleta");
		btnDataColeta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnDataColeta, true, true);
		
		
		
		// Several rows can be selected, but the double click and each menu item act only on the
		// one object SelectionHelper.getObject returns.
		tvOrdemColeta = new TableViewer(frmOrdensDeColeta.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvOrdemColeta.addDoubleClickListener(event -> {
			OrdemColeta ordem = (OrdemColeta) SelectionHelper.getObject(tvOrdemColeta.getSelection());
			// A double click with nothing selected yields no order, so no editor opens.
			if (ordem == null) return;
			EditorHelper//
			.abrirEditor(new OrdemColetaEditorInput(ordem), "br.com.velvonor.ecf.telas.editors.OrdemColetaEditor");
		});
		
		Table tableOrdemColeta = tvOrdemColeta.getTable();
		tableOrdemColeta.setLinesVisible(true);
		tableOrdemColeta.setHeaderVisible(true);
		tableOrdemColeta.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableOrdemColeta);
		// The input is the fetched list itself; the filter added below then decides row by row
		// what is shown.
		tvOrdemColeta.setContentProvider(ArrayContentProvider.getInstance());
		tvOrdemColeta.addFilter(filtro);
		
		// Only this column and the number and two date columns get a sorter; sender, receiver,
		// driver, vehicle and observation keep the order of the input list.
		TableViewerColumn tvcSituacao = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		new TableViewerColumnSorter(tvcSituacao) {
			protected Object getValue(Object o) {
				// Sorts by the description text, so the order is alphabetical by label rather than
				// by enum order.
				return ((OrdemColeta) o).getSituacao().getDescricao();
			}
		};
		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((OrdemColeta) element).getSituacao().getDescricao();
			}
			
			@Override
			public Image getImage(Object element) {
				return getImageSituacao((OrdemColeta) element);
			}
		});
		TableColumn tblclmnSituao = tvcSituacao.getColumn();
		tblclmnSituao.setWidth(90);
		tblclmnSituao.setText("Situação");
		
		TableViewerColumn tvcNumero = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		new TableViewerColumnSorter(tvcNumero) {
			protected Object getValue(Object o) {
				// Sorting on the number itself orders it numerically, so for example 9 comes
				// before 10.
				return ((OrdemColeta) o).getNumero();
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((OrdemColeta) element).getNumero().toString();
			}
		});
		TableColumn tblclmnNumero = tvcNumero.getColumn();
		tblclmnNumero.setWidth(80);
		tblclmnNumero.setText("Número");
		
		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		new TableViewerColumnSorter(tvcDataEmissao) {
			protected Object getValue(Object o) {
				// The sorter compares the Date itself, so rows are ordered chronologically.
				return ((OrdemColeta) o).getDataEmissao();
			}
		};
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Emission shows date and time in the default locale, while the collection date
				// column shows only the date.
				return DateFormat.getDateTimeInstance().format(((OrdemColeta) element).getDataEmissao());
			}
		});
		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(120);
		tblclmnDataEmissao.setText("Data emissão");
		
		TableViewerColumn tvcDataColeta = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		new TableViewerColumnSorter(tvcDataColeta) {
			protected Object getValue(Object o) {
				// As with the emission date, the sort uses the Date itself, so rows are ordered
				// by date.
				return ((OrdemColeta) o).getDataColeta();
			}
		};
		tvcDataColeta.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return DateFormat.getDateInstance().format(((OrdemColeta) element).getDataColeta());
			}
		});
		TableColumn tblclmnDataColeta = tvcDataColeta.getColumn();
		tblclmnDataColeta.setWidth(80);
		tblclmnDataColeta.setText("Data coleta");
		
		TableViewerColumn tvcRemetente = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		tvcRemetente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((OrdemColeta) element).getRemetente().getFantasiaCpfCnpj();
			}
		});
		TableColumn tblclmnRemetente = tvcRemetente.getColumn();
		tblclmnRemetente.setWidth(220);
		tblclmnRemetente.setText("Remetente");
		
		TableViewerColumn tvcDestinatario = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		tvcDestinatario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				OrdemColeta ordem = (OrdemColeta) element;
				// Receiver, driver, vehicle and observation may be null; a null shows as an empty
				// cell instead of failing the row.
				if (ordem.getDestinatario() != null) {
					return ordem.getDestinatario().getFantasiaCpfCnpj();			
				} else return "";
			}
		});
		TableColumn tblclmnDestinatario = tvcDestinatario.getColumn();
		tblclmnDestinatario.setWidth(220);
		tblclmnDestinatario.setText("Destinatario");
		
		TableViewerColumn tvcMotorista = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		tvcMotorista.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				OrdemColeta ordem = (OrdemColeta) element;
				if (ordem.getMotorista() != null) {
					return ordem.getMotorista().getNome();
				} else return "";
			}
		});
		TableColumn tblclmnMotorista = tvcMotorista.getColumn();
		tblclmnMotorista.setWidth(140);
		tblclmnMotorista.setText("Motorista");
		
		TableViewerColumn tvcVeiculo = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		tvcVeiculo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				OrdemColeta ordem = (OrdemColeta) element;
				if (ordem.getVeiculo() != null) {
					return ordem.getVeiculo().getDadosVeiculo();
				} else return "";
			}
		});
		TableColumn tblclmnVeiculo = tvcVeiculo.getColumn();
		tblclmnVeiculo.setWidth(140);
		tblclmnVeiculo.setText("Veículo");
		
		TableViewerColumn tvcObservacao = new TableViewerColumn(tvOrdemColeta, SWT.NONE);
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				OrdemColeta ordem = (OrdemColeta) element;
				if (ordem.getObservacao() != null) {
					return ordem.getObservacao();
				} else return "";
			}
		});
		TableColumn tblclmnObservacao = tvcObservacao.getColumn();
		tblclmnObservacao.setWidth(200);
		tblclmnObservacao.setText("Observação");		
	
		// Each item reads the current selection when clicked and returns early when it yields no
		// order.
		Menu menu = new Menu(tableOrdemColeta);
		tableOrdemColeta.setMenu(menu);
		MenuItem mntmVisualizar = new MenuItem(menu, SWT.NONE);
		mntmVisualizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				OrdemColeta ordemColeta = (OrdemColeta) SelectionHelper.getObject(tvOrdemColeta.getSelection());
				if (ordemColeta == null) return;
				// Viewing and printing ask nothing and leave the table untouched.
				viewModel.visualizarOrdemColeta(ordemColeta);
			}
		});
		mntmVisualizar.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmVisualizar.setText("Visualizar");
		MenuItem mntmReimprimir = new MenuItem(menu, SWT.NONE);
		mntmReimprimir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				OrdemColeta ordemColeta = (OrdemColeta) SelectionHelper.getObject(tvOrdemColeta.getSelection());
				if (ordemColeta == null) return;
				viewModel.imprimirOrdemColeta(ordemColeta);
			}
		});
		mntmReimprimir.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		mntmReimprimir.setText("Imprimir");
		
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem mntmFinalizar = new MenuItem(menu, SWT.NONE);
		mntmFinalizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				OrdemColeta ordemColeta = (OrdemColeta) SelectionHelper.getObject(tvOrdemColeta.getSelection());
				if (ordemColeta == null) return;	
				// The order goes into the view model before the question, so it stays set there
				// even when the user answers no.
				viewModel.setOrdemColeta(ordemColeta);	
				// The dialog helper returns YES_ID for "yes" here; any other result, including closing
				// the dialog, stops the action.
				if (MessageHelper.openQuestionYesNo("Deseja finalizar a ordem de coleta?") != IDialogConstants.YES_ID) return;
				// Only an OK status shows the notice and refreshes; refresh redraws the rows
				// already loaded, with no new fetch.
				if (viewModel.finalizarOrdem().isOK()) {
					NotifierHelper.notifySuccess("Finalizada com sucesso", "A ordem de coleta foi finalizada com sucesso");
					tvOrdemColeta.refresh();
				}
			}
		});
		mntmFinalizar.setText("Finalizar");
		mntmFinalizar.setImage(ImageEnum.ICONE_OK.getImage());
		
		MenuItem mntmCancelar = new MenuItem(menu, SWT.NONE);
		mntmCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				OrdemColeta ordemColeta = (OrdemColeta) SelectionHelper.getObject(tvOrdemColeta.getSelection());
				if (ordemColeta == null) return;	
				// Cancelling calls excluirDesativarRegistro straight away, with the order set in
				// the view model just before.
				viewModel.setOrdemColeta(ordemColeta);	
				if (viewModel.excluirDesativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Cancelada com sucesso", "A ordem de coleta foi cancelada com sucesso");
					tvOrdemColeta.refresh();
				}
			}
		});
		mntmCancelar.setText("Cancelar");
		mntmCancelar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		
		MenuItem mntmReabrir = new MenuItem(menu, SWT.NONE);
		mntmReabrir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				OrdemColeta ordemColeta = (OrdemColeta) SelectionHelper.getObject(tvOrdemColeta.getSelection());
				if (ordemColeta == null) return;
				// Here the question comes first, and the order is handed to the view model only
				// after a yes.
				if (MessageHelper.openQuestionYesNo("Deseja reabrir a ordem de coleta?") != IDialogConstants.YES_ID) return;
				viewModel.setOrdemColeta(ordemColeta);	
				if (viewModel.reabrirOrdem().isOK()) {
					NotifierHelper.notifySuccess("Reaberta com sucesso", "A ordem de coleta foi reaberta com sucesso");
					tvOrdemColeta.refresh();
				}
			}
		});
		mntmReabrir.setText("Reabrir");
		mntmReabrir.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		
		// Habilitando os itens do menu conforme a situação da ordem selecionada
		tvOrdemColeta.addSelectionChangedListener(event -> {
			// Finish and cancel are enabled only for an ABERTA order, reopen only for any other
			// situation; an empty selection returns early and leaves the previous states in place.
			OrdemColeta ordemColeta = (OrdemColeta) SelectionHelper.getObject(tvOrdemColeta.getSelection());
			if (ordemColeta == null) return;
			mntmCancelar.setEnabled(ordemColeta.getSituacao().equals(SituacaoOrdemColetaEnum.ABERTA));
			mntmFinalizar.setEnabled(ordemColeta.getSituacao().equals(SituacaoOrdemColetaEnum.ABERTA));
			mntmReabrir.setEnabled(!ordemColeta.getSituacao().equals(SituacaoOrdemColetaEnum.ABERTA));
		});
		
		// Add comes before refresh on the toolbar; update(true) makes the toolbar show items added
		// after the form was built.
		frmOrdensDeColeta.getToolBarManager().add(actionAdicionar);
		frmOrdensDeColeta.getToolBarManager().add(actionAtualizar);
		frmOrdensDeColeta.getToolBarManager().update(true);
	}
	

	/**
	 * Every time the view gets focus a full fetch runs, so activating the view reloads the table
	 * with the current filters.
	 */
	@Override
	public void setFocus() {
		actionAtualizar.run();
	}

	


	/**
	 * Reads all widget values on the calling display thread, then fetches off that thread and
	 * pushes the result back through a UIJob. For example, with emission selected and both dates
	 * picked, the job calls findAllByFilters("dataEmissao", start, end, situation).
	 */
	private void buscarOrdens() {
		setarData();
		final String tipoDataFiltro = getTipoDataFiltro();
		Job job = new Job("Buscando as ordens de coleta") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Buscando as ordens de serviço", IProgressMonitor.UNKNOWN);
					// The fetch runs on the job's worker thread; the radio button is read by
					// getTipoDataFiltro before the job starts, since SWT widgets may only be
					// touched from the display thread.
					// The list is replaced with a new instance rather than only cleared, so
					// the viewer's current input is not emptied in place while it may still be
					// drawing the previous result.
					List<OrdemColeta> resultado = Lists.newArrayList();
					resultado.addAll(viewModel.findAllByFilters(tipoDataFiltro, dataInicialFilter, dataFinalFilter, situacaoFilter));
					ordens = resultado;
					return Status.OK_STATUS;
				} catch (Exception e) {
					// The failure is logged and returned as an error status; ordens is not
					// replaced, so the old list stays.
					log.error(e.getMessage(), e);
					return MessageHelper.createErrorStatus(e.getMessage());
				} finally {
					monitor.worked(50);
					monitor.done();
				}
			}
		};
		// A user job shows its progress to the user in the platform's progress UI instead of
		// running silently.
		job.setUser(true);
		job.schedule();
		// The listener fires when the job ends for any reason, success or error, so the table
		// input is set from ordens either way.
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Widgets may only be touched on the display thread, so the table update goes back
				// through a UIJob.
				UIJob ui = new UIJob("Atualizando tabela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							monitor.beginTask("Atualizando tabela", IProgressMonitor.UNKNOWN);
							// The view may be closed while the fetch runs; then the table is
							// disposed and the update is skipped.
							if (tvOrdemColeta != null && !tvOrdemColeta.getTable().isDisposed()) {
								// setInput hands the viewer the new list, and the viewer's filter
								// and column sorter apply to it from here on.
								tvOrdemColeta.setInput(ordens);
								tvOrdemColeta.refresh();
							}
							return Status.OK_STATUS;
						} catch (Exception e) {
							log.error(e.getMessage(), e);
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.done();
						}
					}
				};
				ui.setUser(true);
				ui.schedule();
			}
		});
	}
	
	/**
	 * Copies both pickers into fields; whatever getValue returns for an empty picker is passed on
	 * unchanged to the fetch.
	 */
	private void setarData() {
		dataInicialFilter = dtInicial.getValue();
		dataFinalFilter = dtFinal.getValue();
	}
	
	/**
	 * Falls back to the collection date when the emission radio is disposed or not selected; in
	 * the default state it returns "dataEmissao".
	 */
	private String getTipoDataFiltro() {
		if (!btnDataEmissao.isDisposed() && btnDataEmissao.getSelection())
			return TIPO_DATAEMISSAO;
		else
			return TIPO_DATACOLETA;
	}
	
	/**
	 * A null order or situation gives no icon; ABERTA gives green, CANCELADA red and every other
	 * situation blue.
	 */
	private Image getImageSituacao(OrdemColeta ordem) {
		if (ordem != null && ordem.getSituacao() != null) {
			if (ordem.getSituacao().equals(SituacaoOrdemColetaEnum.ABERTA))
				return ICONE_BOLA_VERDE;
			else if (ordem.getSituacao().equals(SituacaoOrdemColetaEnum.CANCELADA))
				return ICONE_BOLA_VERMELHA;
			else return ICONE_BOLA_AZUL;
		} else return null;
	}

}
