/*
 * Eclipse view that lists auxiliary sales for a date range, narrows them by typed text, and shows
 * one sale in detail on a second tab. The constructor builds the toolbar actions, and
 * createPartControl lays out the form, the summary table with its context menu, and the detail
 * widgets. setFocus, the Buscar button and the refresh action each copy the two date pickers into
 * dataInicial and dataFinal before buscarPorPeriodo loads rows in a background job. Summary rows
 * are Object arrays indexed by column slot, while the detail tab binds the full AuxiliarVenda that
 * viewModel.find returns for the id in slot 0. Menu actions that change data save through
 * viewModel and then rerun the refresh action so the table shows the change.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenAuxiliarVendaEditorCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowAuxiliarVendaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowAuxiliarVendaGerencialCommand;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.dialogs.AdicionarNumeroAuxiliarVendaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarVendaEditorInput;
import br.com.velvonor.ecf.telas.filtros.AuxiliarVendaFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class AuxiliarVendasView extends ViewPart {
	/**
	 * Holds the bindings for the sale now shown on the detail tab; atualizaBind disposes it and
	 * builds a new one each time another sale is shown.
	 */
	DataBindingContext bindingContext;
	/**
	 * Shared status icons; getImageStatus picks one of these three for each summary row.
	 */
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICONE_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final String ID = "br.com.velvonor.ecf.telas.views.AuxiliarVendasView";
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Toolkit that creates and adapts every form widget below, using the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Serves every lookup, save, cancellation and period query the view makes. salvar() saves the
	 * sale last passed to setAuxiliarVenda on it, so those two calls go together.
	 */
	private AuxiliarVendaViewModel viewModel = new AuxiliarVendaViewModel();
	/**
	 * Sale shown on the detail tab. It is set by a double-click, the right-arrow key or
	 * setAuxiliarVenda, and read by initDataBindings, so it must be non-null before atualizaBind
	 * runs.
	 */
	private AuxiliarVenda auxiliarVenda;
	private Action actionAtualizar;
	private Text txtFiltro;
	private Table tableVendas;
	private TableViewer tvAuxiliarVendas;
	private Action actionPdv;
	/**
	 * Viewer filter on the summary table; the search text field passes it the typed text on each
	 * key release.
	 */
	private AuxiliarVendaFilterOptimized filtro = new AuxiliarVendaFilterOptimized();
	private Text txtDataVenda;
	private Text txtNumeroNFD;
	private Text txtNumero;
	private Text txtStatus;
	private Text txtValor;
	private Text txtValorRecebido;
	private Text txtDesconto;
	private Text txtTroco;
	private TabFolder tabFolderVendas;
	private TableViewer tvItensAuxiliarVenda;
	private Text txtNomeCliente;
	private Text txtCpfcnpjCliente;
	private Text txtVendedor;
	private TableViewer tvFormasPagamentos;
	private MenuItem mntmCancelarAuxiliar;
	private MenuItem mntminformarNmeroNfd;
	private MenuItem mntmReimprimir;
	private MenuItem mntmTrocarVendedor;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copied from the pickers by setarData and read by the background job when it runs, so
	 * setarData must run before each search is scheduled.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private MenuItem mntmVisualizar;
	/**
	 * Row list for the summary viewer; each search assigns new lists to it, and the result reaches
	 * the viewer only through setInput in the job's done listener.
	 */
	private List<AuxiliarVenda> vendasAux;
	private MenuItem mntmDuplicarPedido;

	/**
	 * The actions are built here, before createPartControl, because the form toolbar adds
	 * actionAtualizar and actionPdv near the end of that method.
	 */
	public AuxiliarVendasView() {
		createActions();
	}

	private void createActions() {
		// Reloads the table with the dates now in the pickers; the menu actions also call run()
		// after saving. Unlike the Buscar button, it checks neither date for null before
		// searching.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				setarData();
				buscarPorPeriodo();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		// Opens the sales editor through its command with a null event, since an action has none;
		// any failure is logged and shown in an error dialog with the stack trace instead of being
		// thrown.
		actionPdv = new Action("Abrir auxiliar de vendas") {
			@Override
			public void run() {
				try {
					new OpenAuxiliarVendaEditorCommand().execute(null);
				} catch (Exception ex) {
					log.error("Erro ao executar command", ex);
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Auxiliar de Vendas", ex.getLocalizedMessage(), ExceptionHelper.getStackTrace(ex));
				}
			}
		};
		actionPdv.setImageDescriptor(ResourceManager.getPluginImageDescriptor("venda/pdv16.png"));
	}

	/**
	 * Builds a search row, a period row and a two-tab folder, with the summary table at tab index
	 * 0 and one sale's detail at index 1. These indices matter because the double-click,
	 * right-arrow and setAuxiliarVenda paths switch to index 1 by number.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmConsultaDeVendas = formToolkit.createForm(container);
		frmConsultaDeVendas.setMessage("");
		frmConsultaDeVendas.setImage(ResourceManager.getPluginImage("venda/auxiliarVenda32.png"));
		formToolkit.paintBordersFor(frmConsultaDeVendas);
		frmConsultaDeVendas.setText("Gerenciar vendas auxiliar");
		// Six-column grid: the search row uses the label, the text field spanning four cells and
		// one blank label, which is 1 + 4 + 1 = 6 cells.
		frmConsultaDeVendas.getBody().setLayout(new GridLayout(6, false));

		Label lblBuscar = new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(frmConsultaDeVendas.getBody(), SWT.BORDER);
		// Filtering runs on every key release: the current text goes into the filter and refresh()
		// applies it again to the rows already loaded, without a new query.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				tvAuxiliarVendas.refresh();
			}
		});
		GridData gdtxtFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdtxtFiltro.widthHint = 296;
		txtFiltro.setLayoutData(gdtxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		new Label(frmConsultaDeVendas.getBody(), SWT.NONE);

		Label lblDe = new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		dtInicial = new DateChooserComboAdapter(frmConsultaDeVendas.getBody(), SWT.BORDER, true);
		GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtInicial.widthHint = 90;
		dtInicial.setLayoutData(gddtInicial);
		dtInicial.setLayoutData(gddtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblAt = new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");

		dtFinal = new DateChooserComboAdapter(frmConsultaDeVendas.getBody(), SWT.BORDER, false);
		GridData gddtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtFinal.widthHint = 90;
		dtFinal.setLayoutData(gddtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		Button btnBuscar = new Button(frmConsultaDeVendas.getBody(), SWT.NONE);
		// Searches only when both dates are set; otherwise a notification asks for the period and
		// the table keeps its current rows.
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				if (dataInicial != null && dataFinal != null) {
					buscarPorPeriodo();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
				}
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// The period row fills only five cells (De, start picker, até, end picker, Buscar). The
		// first blank label closes that row, and the other six make an empty spacer row before the
		// tab folder, which spans all six columns.
		new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		new Label(frmConsultaDeVendas.getBody(), SWT.NONE);
		new Label(frmConsultaDeVendas.getBody(), SWT.NONE);

		tabFolderVendas = new TabFolder(frmConsultaDeVendas.getBody(), SWT.NONE);
		tabFolderVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(tabFolderVendas);
		formToolkit.paintBordersFor(tabFolderVendas);

		TabItem tbtmVendas = new TabItem(tabFolderVendas, SWT.NONE);
		tbtmVendas.setText("Vendas auxiliar");

		Composite compositeVendas = new Composite(tabFolderVendas, SWT.NONE);
		tbtmVendas.setControl(compositeVendas);
		formToolkit.paintBordersFor(compositeVendas);
		compositeVendas.setLayout(new GridLayout(1, false));

		// MULTI lets several rows be selected, which the NF-D action uses to set one number on
		// many sales; the cancel, view, print and duplicate actions refuse a selection of more
		// than one.
		tvAuxiliarVendas = new TableViewer(compositeVendas, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvAuxiliarVendas.setContentProvider(ArrayContentProvider.getInstance());
		tvAuxiliarVendas.addFilter(filtro);
		// Sets which context menu items are enabled for the chosen row. View and print need a sale
		// that is not cancelled; cancel, NF-D and change seller also need the system not to be
		// locked. The id in slot 0 is reloaded with viewModel.find, and a null result counts as
		// not cancelled. When SelectionHelper returns null, the items keep their previous state,
		// and duplicate is never touched here.
		tvAuxiliarVendas.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvAuxiliarVendas.getSelection());
				if (obj != null) {
					AuxiliarVenda auxiliarSelecionado = viewModel.find(Long.parseLong(obj[0].toString()));
					mntmReimprimir.setEnabled(!isSelecionadoCancelado(auxiliarSelecionado));
					mntmVisualizar.setEnabled(!isSelecionadoCancelado(auxiliarSelecionado));
					mntmCancelarAuxiliar.setEnabled(!isSelecionadoCancelado(auxiliarSelecionado) && !BloqueioSistemaHelper.isSistemaBloquado());
					mntminformarNmeroNfd.setEnabled(!isSelecionadoCancelado(auxiliarSelecionado) && !BloqueioSistemaHelper.isSistemaBloquado());
					mntmTrocarVendedor.setEnabled(!isSelecionadoCancelado(auxiliarSelecionado) && !BloqueioSistemaHelper.isSistemaBloquado());
				}
			}
		});
		// Fetches the full sale by the id in slot 0, switches to the detail tab and rebinds the
		// detail widgets to that sale.
		tvAuxiliarVendas.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvAuxiliarVendas.getSelection());
				if (obj == null) {
					return;
				}
				auxiliarVenda = viewModel.find(Long.parseLong(obj[0].toString()));
				tabFolderVendas.setSelection(1);
				atualizaBind();
			}
		});

		tableVendas = tvAuxiliarVendas.getTable();
		tableVendas.setLinesVisible(true);
		tableVendas.setHeaderVisible(true);
		tableVendas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The right-arrow key does the same as a double-click and opens the selected sale on the
		// detail tab; other keys do nothing.
		tableVendas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_RIGHT) {
					Object[] obj = (Object[]) SelectionHelper.getObject(tvAuxiliarVendas.getSelection());
					if (obj == null) {
						return;
					}
					auxiliarVenda = viewModel.find(Long.parseLong(obj[0].toString()));
					tabFolderVendas.setSelection(1);
					atualizaBind();
				}
			}
		});
		formToolkit.paintBordersFor(tableVendas);

		// Row slots as the columns read them: 0 sale number, 1 cancelled flag text, 2 sale date
		// text, 3 to 7 money values (sale value, product value, discount, change, received), 8
		// NF-D number, 9 client name.
		TableViewerColumn tvcNumero = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		// Parses slot 0 as a long so ids sort by value and not as text; for example 9 comes before
		// 10, where as text "10" would come before "9". A null id sorts as 0.
		new TableViewerColumnSorter(tvcNumero) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[0] != null) {
					return Long.parseLong(obj[0].toString());
				}
				return 0L;
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNmero = tvcNumero.getColumn();
		tblclmnNmero.setWidth(70);
		tblclmnNmero.setText("Número");

		TableViewerColumn tvcStatus = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		// Sorts on the flag text, so in ascending order "false" rows (concluded) come before
		// "true" rows (cancelled).
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					// Only the exact text "true" counts as cancelled; any other non-null value is
					// shown as concluded.
					return obj[1].toString().equals("true") ? "Cancelada" : "Concluída";
				}
				return "";
			}

			// Passes slot 8 as text, or null when absent, so getImageStatus can mark a concluded
			// sale with no NF-D number in yellow.
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				return getImageStatus(obj[1].toString(), obj[8] != null ? obj[8].toString() : null);
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");

		TableViewerColumn tvcDataVenda = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		// Sorts on the raw date text; because the pattern puts the year first, text order matches
		// time order.
		new TableViewerColumnSorter(tvcDataVenda) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};
		tvcDataVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[2] != null) {
					try {
						// Slot 2 must match yyyy-MM-dd HH:mm. It is parsed and then formatted
						// again with the default-locale short date and time style; text that fails
						// to parse is logged and shown as an empty cell.
						return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[2].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnDataVenda = tvcDataVenda.getColumn();
		tblclmnDataVenda.setWidth(110);
		tblclmnDataVenda.setText("Data venda");

		TableViewerColumn tvcValor = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		// The money sorters parse the slot text as a double, so 100.5 sorts after 99.9 instead of
		// before it as text would.
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[3] != null) {
					return Double.parseDouble(obj[3].toString());
				}
				return 0d;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					// A non-null value is formatted as Brazilian currency; a null slot shows zero
					// in the default-locale currency format.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[3]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor da venda");

		TableViewerColumn tvcVlrTotalItens = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcVlrTotalItens) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[4] != null) {
					return Double.parseDouble(obj[4].toString());
				}
				return 0d;
			}
		};
		tvcVlrTotalItens.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[4]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnVlrTotalItens = tvcVlrTotalItens.getColumn();
		tblclmnVlrTotalItens.setWidth(100);
		tblclmnVlrTotalItens.setText("Valor produtos");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcDesconto) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[5] != null) {
					return Double.parseDouble(obj[5].toString());
				}
				return 0d;
			}
		};
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[5]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setWidth(80);
		tblclmnDesconto.setText("Desconto");

		TableViewerColumn tvcTroco = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcTroco) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[6] != null) {
					return Double.parseDouble(obj[6].toString());
				}
				return 0d;
			}
		};
		tvcTroco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnTroco = tvcTroco.getColumn();
		tblclmnTroco.setWidth(80);
		tblclmnTroco.setText("Troco");

		TableViewerColumn tvcValorRecebido = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcValorRecebido) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[7] != null) {
					return Double.parseDouble(obj[7].toString());
				}
				return 0d;
			}
		};
		tvcValorRecebido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[7]);
				}
				return NumberFormat.getCurrencyInstance().format(0);
			}
		});
		TableColumn tblclmnValorRecebido = tvcValorRecebido.getColumn();
		tblclmnValorRecebido.setWidth(100);
		tblclmnValorRecebido.setText("Valor recebido");

		TableViewerColumn tvcNumNFD = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		new TableViewerColumnSorter(tvcNumNFD) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[8] != null) {
					return Long.parseLong(obj[8].toString());
				}
				// A missing note number sorts as 0, before every present number.
				return 0L;
			}
		};
		tvcNumNFD.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[8] != null) {
					return obj[8].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNNfd = tvcNumNFD.getColumn();
		tblclmnNNfd.setWidth(70);
		tblclmnNNfd.setText("Nº NF-D");

		// This column has no sorter attached, only a label provider that shows an empty cell for a
		// null name.
		TableViewerColumn tvcNomeCliente = new TableViewerColumn(tvAuxiliarVendas, SWT.NONE);
		tvcNomeCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[9] != null) {
					return obj[9].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNomeCliente = tvcNomeCliente.getColumn();
		tblclmnNomeCliente.setWidth(220);
		tblclmnNomeCliente.setText("Nome cliente");

		// Context menu of the summary table; each item reads the viewer selection when it is
		// chosen, not when the menu opens.
		Menu menuVendasAuxiliar = new Menu(tableVendas);
		tableVendas.setMenu(menuVendasAuxiliar);

		mntmDuplicarPedido = new MenuItem(menuVendasAuxiliar, SWT.NONE);
		// Refuses a selection of more than one row, asks viewModel.duplicarAuxiliar for a copy of
		// the selected sale, and opens that copy in the sale editor by its editor id.
		mntmDuplicarPedido.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("null")
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvAuxiliarVendas.getSelection());
				if (objects == null) {
					return;
				}
				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione apenas um auxilixar para duplicar!");
					return;
				}

				Object[] obj = (Object[]) SelectionHelper.getObject(tvAuxiliarVendas.getSelection());
				// This local variable shadows the field, so the detail tab keeps showing its own
				// sale.
				AuxiliarVenda auxiliarVenda = viewModel.find(Long.parseLong(obj[0].toString()));

				AuxiliarVendaEditorInput input = new AuxiliarVendaEditorInput(viewModel.duplicarAuxiliar(auxiliarVenda));
				VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor");

			}
		});
		mntmDuplicarPedido.setText("Duplicar Auxiliar de venda (Novo)");
		mntmDuplicarPedido.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));

		new MenuItem(menuVendasAuxiliar, SWT.SEPARATOR);

		mntminformarNmeroNfd = new MenuItem(menuVendasAuxiliar, SWT.NONE);
		mntminformarNmeroNfd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Loads every selected sale, asks once for a number, and applies it to each sale.
				// A sale that already has a number is overwritten only after a confirmation that
				// names its id; because of the || order, the question is asked only when a number
				// exists. Each accepted sale is saved on its own, and the table reloads once at
				// the end. A cancelled dialog leaves everything unchanged.
				List<AuxiliarVenda> vendasSelecionadas = Lists.newArrayList();
				List<Object[]> objects = SelectionHelper.getObjects(tvAuxiliarVendas.getSelection());
				if (objects == null) {
					return;
				}
				for (Object[] obj : objects) {
					AuxiliarVenda aux = viewModel.find(Long.parseLong(obj[0].toString()));
					vendasSelecionadas.add(aux);
				}
				AdicionarNumeroAuxiliarVendaDialog dialog = new AdicionarNumeroAuxiliarVendaDialog();
				if (dialog.open() == Window.OK) {
					String numero = dialog.getNumero();
					for (AuxiliarVenda aux : vendasSelecionadas) {
						if (aux.getNumeroNotaFiscal() == null || aux.getNumeroNotaFiscal().isEmpty() || MessageHelper.openConfirm(String.format("Auxiliar de venda Nº %s já foi informado o número da NF-D.%nDeseja sobrescreve-lo?", aux.getId()))) {
							aux.setNumeroNotaFiscal(numero);
							// salvar() saves the sale held by the view model, so setAuxiliarVenda
							// must run just before it for each sale in the loop.
							viewModel.setAuxiliarVenda(aux);
							viewModel.salvar();
						}
					}
					actionAtualizar.run();
				}
			}
		});
		mntminformarNmeroNfd.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntminformarNmeroNfd.setText("Informar Documento Fiscal");

		mntmCancelarAuxiliar = new MenuItem(menuVendasAuxiliar, SWT.NONE);
		// Accepts exactly one row. When the logged company's preference asks for a password, the
		// password dialog must close with OK before cancelling. cancelarAuxiliarVenda then cancels
		// through viewModel and reloads the table.
		mntmCancelarAuxiliar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvAuxiliarVendas.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione uma venda auxiliar!");
					return;
				}
				if (selecao.toList().size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Somente permitido cancelar uma venda auxiliar!");
					return;
				}
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaCancelarVendas()) {
					SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_VENDA);
					if (ssd.open() != Window.OK) {
						return;
					}
				}

				Object[] obj = (Object[]) selecao.getFirstElement();
				AuxiliarVenda aux = viewModel.find(Long.parseLong(obj[0].toString()));
				cancelarAuxiliarVenda(aux);
			}
		});
		mntmCancelarAuxiliar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelarAuxiliar.setText("Cancelar Auxiliar de Venda");

		mntmVisualizar = new MenuItem(menuVendasAuxiliar, SWT.NONE);
		mntmVisualizar.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		// Accepts one row only and shows nothing for a cancelled sale. A return of 1000 calls
		// visualizarComprovante with folhaA4 true, and 1001 calls it with false; any other return
		// does nothing.
		mntmVisualizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvAuxiliarVendas.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				if (selecao.toList().size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma venda auxiliar!");
					return;
				}
				Object[] obj = (Object[]) selecao.getFirstElement();
				AuxiliarVenda aux = viewModel.find(Long.parseLong(obj[0].toString()));
				if (!aux.getCancelada()) {
					final int retorno = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o comprovante", "Folha A4", ResourceManager.getPluginImage("relatorio/report16.png"), "Cupom", ResourceManager.getPluginImage("impressora/impressora16.png"), "Cancelar", null);
					if (retorno == 1000) {
						visualizarComprovante(aux, true);
					} else if (retorno == 1001) {
						visualizarComprovante(aux, false);
					}
				}
			}
		});
		mntmVisualizar.setText("Visualizar comprovante");

		mntmReimprimir = new MenuItem(menuVendasAuxiliar, SWT.NONE);
		mntmReimprimir.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		// Accepts one row only. It prints only a sale that is not cancelled, and only when the
		// logged company has a printer type set for these sales; otherwise the item does nothing
		// and shows no message.
		mntmReimprimir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvAuxiliarVendas.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				if (selecao.toList().size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma venda auxiliar!");
					return;
				}
				Object[] obj = (Object[]) selecao.getFirstElement();
				AuxiliarVenda aux = viewModel.find(Long.parseLong(obj[0].toString()));
				if (!aux.getCancelada() && ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraAuxVenda() != null) {
					imprimirComprovante(aux);
				}
			}
		});
		mntmReimprimir.setText("Imprimir comprovante");

		mntmTrocarVendedor = new MenuItem(menuVendasAuxiliar, SWT.NONE);
		// Uses the selection as SelectionHelper.getObject returns it, with no count check. A sale
		// that is not found or is cancelled is refused with an error notification.
		mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvAuxiliarVendas.getSelection());
				if (obj == null) {
					return;
				}
				AuxiliarVenda aux = viewModel.find(Long.parseLong(obj[0].toString()));
				if (aux == null || aux.getCancelada()) {
					NotifierHelper.notifyErro("Ocorreu um erro", "A venda não pode estar cancelada!");
				} else {
					trocarVendedor(aux);
				}
			}
		});
		mntmTrocarVendedor.setText("Trocar vendedor");
		mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));

		// Detail tab at folder index 1; its fields are read-only and filled only by the bindings
		// from initDataBindings.
		TabItem tbtmDetalhamentoVenda = new TabItem(tabFolderVendas, SWT.NONE);
		tbtmDetalhamentoVenda.setText("Detalhamento venda auxiliar");

		Composite compositeDetalheVenda = new Composite(tabFolderVendas, SWT.NONE);
		tbtmDetalhamentoVenda.setControl(compositeDetalheVenda);
		formToolkit.paintBordersFor(compositeDetalheVenda);
		// Two-column grid: the sale section and the items section span both columns. The payment
		// section takes the left column over two rows, so the client and seller sections stack in
		// the right column beside it.
		compositeDetalheVenda.setLayout(new GridLayout(2, false));

		Section sctnVenda = formToolkit.createSection(compositeDetalheVenda, Section.TITLE_BAR);
		sctnVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnVenda);
		sctnVenda.setText("Venda auxiliar");

		Composite compositeVenda = formToolkit.createComposite(sctnVenda, SWT.NONE);
		formToolkit.paintBordersFor(compositeVenda);
		sctnVenda.setClient(compositeVenda);
		// Eight columns hold four label-field pairs per row, which gives two rows: date, NF-D,
		// number and status, then value, received, discount and change.
		compositeVenda.setLayout(new GridLayout(8, false));

		Label lblData = new Label(compositeVenda, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblData, true, true);
		lblData.setText("Data");

		txtDataVenda = new Text(compositeVenda, SWT.BORDER);
		txtDataVenda.setEditable(false);
		GridData gdtxtDataVenda = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataVenda.widthHint = 110;
		txtDataVenda.setLayoutData(gdtxtDataVenda);
		formToolkit.adapt(txtDataVenda, true, true);

		Label lblNumeroNFD = new Label(compositeVenda, SWT.NONE);
		lblNumeroNFD.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroNFD, true, true);
		lblNumeroNFD.setText("Nº NF série D");

		txtNumeroNFD = new Text(compositeVenda, SWT.BORDER);
		txtNumeroNFD.setEditable(false);
		txtNumeroNFD.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtNumeroNFD, true, true);

		Label lblNumero = new Label(compositeVenda, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número");

		txtNumero = new Text(compositeVenda, SWT.BORDER);
		txtNumero.setEditable(false);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtNumero, true, true);

		Label lblStatus = new Label(compositeVenda, SWT.NONE);
		lblStatus.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblStatus, true, true);
		lblStatus.setText("Status");

		txtStatus = new Text(compositeVenda, SWT.BORDER);
		// Bold font only; atualizaBind sets this field's text and colour.
		txtStatus.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtStatus.setEditable(false);
		txtStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtStatus, true, true);

		Label lblValor = new Label(compositeVenda, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		txtValor = new Text(compositeVenda, SWT.BORDER);
		txtValor.setEditable(false);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValor, true, true);

		Label lblValorRecebido = new Label(compositeVenda, SWT.NONE);
		lblValorRecebido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorRecebido, true, true);
		lblValorRecebido.setText("Valor recebido");

		txtValorRecebido = new Text(compositeVenda, SWT.BORDER);
		txtValorRecebido.setEditable(false);
		GridData gdtxtValorRecebido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtValorRecebido.widthHint = 98;
		txtValorRecebido.setLayoutData(gdtxtValorRecebido);
		formToolkit.adapt(txtValorRecebido, true, true);

		Label lblDesconto = new Label(compositeVenda, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDesconto, true, true);
		lblDesconto.setText("Desconto");

		txtDesconto = new Text(compositeVenda, SWT.BORDER);
		txtDesconto.setEditable(false);
		txtDesconto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDesconto, true, true);

		Label lblTroco = new Label(compositeVenda, SWT.NONE);
		lblTroco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTroco, true, true);
		lblTroco.setText("Troco");

		txtTroco = new Text(compositeVenda, SWT.BORDER);
		txtTroco.setEditable(false);
		txtTroco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTroco, true, true);

		Section sctnItensVenda = formToolkit.createSection(compositeDetalheVenda, Section.TITLE_BAR);
		GridData gdsctnItensVenda = new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1);
		gdsctnItensVenda.heightHint = 114;
		sctnItensVenda.setLayoutData(gdsctnItensVenda);
		formToolkit.paintBordersFor(sctnItensVenda);
		sctnItensVenda.setText("Itens da Venda");

		Composite compositeItensVenda = formToolkit.createComposite(sctnItensVenda, SWT.NONE);
		formToolkit.paintBordersFor(compositeItensVenda);
		sctnItensVenda.setClient(compositeItensVenda);
		compositeItensVenda.setLayout(new FillLayout(SWT.HORIZONTAL));

		// The item and payment tables get their input in initDataBindings, as observable lists of
		// the shown sale.
		tvItensAuxiliarVenda = new TableViewer(compositeItensVenda, SWT.BORDER | SWT.FULL_SELECTION);
		tvItensAuxiliarVenda.setContentProvider(ArrayContentProvider.getInstance());
		Table tableItensVenda = tvItensAuxiliarVenda.getTable();
		tableItensVenda.setLinesVisible(true);
		tableItensVenda.setHeaderVisible(true);
		tableItensVenda.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		tableItensVenda.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		formToolkit.paintBordersFor(tableItensVenda);

		TableViewerColumn tvcCodigoItem = new TableViewerColumn(tvItensAuxiliarVenda, SWT.NONE);
		tvcCodigoItem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ProdutoAuxiliarVenda p = (ProdutoAuxiliarVenda) element;
				// Shows the commercial EAN when it is set, and the internal code when the EAN is
				// null or empty.
				if (p.getProduto().getEanComercial() == null || p.getProduto().getEanComercial().isEmpty()) {
					return p.getProduto().getCodigoInterno();
				} else {
					return p.getProduto().getEanComercial();
				}
			}
		});
		TableColumn tableColumnCodigo = tvcCodigoItem.getColumn();
		tableColumnCodigo.setWidth(100);
		tableColumnCodigo.setText("Código");

		TableViewerColumn tvcDescricaoItem = new TableViewerColumn(tvItensAuxiliarVenda, SWT.NONE);
		tvcDescricaoItem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ProdutoAuxiliarVenda) element).getDescricaoProduto();
			}
		});
		TableColumn tableColumnDescricao = tvcDescricaoItem.getColumn();
		tableColumnDescricao.setWidth(350);
		tableColumnDescricao.setText("Descrição");

		TableViewerColumn tvcPrecoUnit = new TableViewerColumn(tvItensAuxiliarVenda, SWT.NONE);
		tvcPrecoUnit.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The number of decimals for unit price, and for quantity in the next column,
				// comes from PreferenciaHelper, read again for each cell drawn.
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
				BigDecimal valor = ((ProdutoAuxiliarVenda) element).getValor();
				return formatter.format(valor);
			}
		});
		TableColumn tableColumnPrecoUnit = tvcPrecoUnit.getColumn();
		tableColumnPrecoUnit.setWidth(100);
		tableColumnPrecoUnit.setText("Preço unitário");

		TableViewerColumn tvcqtde = new TableViewerColumn(tvItensAuxiliarVenda, SWT.NONE);
		tvcqtde.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
				BigDecimal quantidade = ((ProdutoAuxiliarVenda) element).getQuantidade();
				return formatter.format(quantidade);
			}
		});
		TableColumn tableColumnQuantidade = tvcqtde.getColumn();
		tableColumnQuantidade.setWidth(60);
		tableColumnQuantidade.setText("Qtde");

		TableViewerColumn tvcDescontoItem = new TableViewerColumn(tvItensAuxiliarVenda, SWT.NONE);
		tvcDescontoItem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((ProdutoAuxiliarVenda) element).getDesconto());
			}
		});
		TableColumn tableColumnDesconto = tvcDescontoItem.getColumn();
		tableColumnDesconto.setWidth(100);
		tableColumnDesconto.setText("Desconto");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvItensAuxiliarVenda, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BigDecimal total = ((ProdutoAuxiliarVenda) element).getValorTotal();
				return NumberFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasasDown(total));
			}
		});
		TableColumn tableColumnValorTotal = tvcValorTotal.getColumn();
		tableColumnValorTotal.setWidth(100);
		tableColumnValorTotal.setText("Valor total");

		Section sctnFormaPgto = formToolkit.createSection(compositeDetalheVenda, Section.TITLE_BAR);
		GridData gdsctnFormaPgto = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gdsctnFormaPgto.widthHint = 331;
		sctnFormaPgto.setLayoutData(gdsctnFormaPgto);
		formToolkit.paintBordersFor(sctnFormaPgto);
		sctnFormaPgto.setText("Formas de pagamento");

		Composite compositeFormaPgto = formToolkit.createComposite(sctnFormaPgto, SWT.NONE);
		formToolkit.paintBordersFor(compositeFormaPgto);
		sctnFormaPgto.setClient(compositeFormaPgto);
		compositeFormaPgto.setLayout(new GridLayout(1, false));

		tvFormasPagamentos = new TableViewer(compositeFormaPgto, SWT.BORDER | SWT.FULL_SELECTION);
		tvFormasPagamentos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableMeiosPgto = tvFormasPagamentos.getTable();
		tableMeiosPgto.setLinesVisible(true);
		tableMeiosPgto.setHeaderVisible(true);
		GridData gdtableMeiosPgto = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdtableMeiosPgto.widthHint = 269;
		tableMeiosPgto.setLayoutData(gdtableMeiosPgto);
		formToolkit.paintBordersFor(tableMeiosPgto);

		TableViewerColumn tvcForma = new TableViewerColumn(tvFormasPagamentos, SWT.NONE);
		tvcForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoAuxiliarVenda fpv = (FormaPagamentoAuxiliarVenda) element;
				// A payment with a foreign currency set gets " ($)" after its description.
				return fpv.getForma().getDescricaoForma() + (fpv.getMoedaEstrangeira() != null ? " ($)" : "");
			}
		});
		TableColumn tblclmnForma = tvcForma.getColumn();
		tblclmnForma.setImage(ResourceManager.getPluginImage("meio/meio16.png"));
		tblclmnForma.setWidth(105);
		tblclmnForma.setText("Forma");

		TableViewerColumn tvcValorForma = new TableViewerColumn(tvFormasPagamentos, SWT.NONE);
		tvcValorForma.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoAuxiliarVenda fpv = (FormaPagamentoAuxiliarVenda) element;
				return NumberFormat.getCurrencyInstance().format(fpv.getValorPago());
			}
		});
		TableColumn tblclmnValorForma = tvcValorForma.getColumn();
		tblclmnValorForma.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		tblclmnValorForma.setWidth(87);
		tblclmnValorForma.setText("Valor");

		TableViewerColumn tvcNumeroOperacaoPgto = new TableViewerColumn(tvFormasPagamentos, SWT.NONE);
		tvcNumeroOperacaoPgto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoAuxiliarVenda fpv = (FormaPagamentoAuxiliarVenda) element;
				// A null transaction number shows as an empty cell.
				if (fpv.getNumeroTransacao() != null) {
					return fpv.getNumeroTransacao();
				}
				return "";
			}
		});
		TableColumn tblclmnNumeroOperacaoPgto = tvcNumeroOperacaoPgto.getColumn();
		tblclmnNumeroOperacaoPgto.setWidth(120);
		tblclmnNumeroOperacaoPgto.setText("Nº aut. da operação");

		Section sctnCliente = formToolkit.createSection(compositeDetalheVenda, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");

		Composite compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		compositeCliente.setLayout(new GridLayout(4, false));

		Label lblNome = new Label(compositeCliente, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");

		txtNomeCliente = new Text(compositeCliente, SWT.BORDER);
		txtNomeCliente.setEditable(false);
		txtNomeCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNomeCliente, true, true);

		Label lblCpfcnpj = new Label(compositeCliente, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("CPF/CNPJ");

		txtCpfcnpjCliente = new Text(compositeCliente, SWT.BORDER);
		txtCpfcnpjCliente.setEditable(false);
		GridData gdtxtCpfcnpjCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCpfcnpjCliente.widthHint = 118;
		txtCpfcnpjCliente.setLayoutData(gdtxtCpfcnpjCliente);
		formToolkit.adapt(txtCpfcnpjCliente, true, true);

		Section sctnVendedor = formToolkit.createSection(compositeDetalheVenda, Section.TITLE_BAR);
		sctnVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnVendedor);
		sctnVendedor.setText("Vendedor");

		Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeVendedor);
		sctnVendedor.setClient(compositeVendedor);
		compositeVendedor.setLayout(new GridLayout(1, false));

		txtVendedor = new Text(compositeVendedor, SWT.BORDER);
		txtVendedor.setEditable(false);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtVendedor, true, true);
		// The toolbar gets the two actions built in the constructor; update(true) at the end of
		// the method makes them show.
		frmConsultaDeVendas.getToolBarManager().add(actionAtualizar);
		frmConsultaDeVendas.getToolBarManager().add(actionPdv);

		Label lblInformativo = new Label(frmConsultaDeVendas.getHead(), SWT.NONE);
		lblInformativo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		frmConsultaDeVendas.setHeadClient(lblInformativo);
		formToolkit.adapt(lblInformativo, true, true);
		// Fixed note shown in the form head as its head client, under the title.
		lblInformativo.setText("Documentos fiscais de venda (nota fiscal de venda a consumidor - modelo 2) emitidos simultâneamente a emissão de NFC-e, conforme Resolução 145/2015.");

		frmConsultaDeVendas.getToolBarManager().update(true);
	}

	/**
	 * Each time the view gets focus, it reads the pickers again and starts a new search, or
	 * reports that a date is missing, so returning to the view reloads the period.
	 */
	public void setFocus() {
		setarData();
		if (dataInicial != null && dataFinal != null) {
			buscarPorPeriodo();
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
		}
	}

	/**
	 * Red for a cancelled sale, yellow for a concluded sale with a null or blank NF-D number,
	 * green otherwise. For example, "false" with "  " gives yellow, "false" with "123" gives
	 * green, and "true" gives red whatever the number.
	 */
	private Image getImageStatus(String cancelada, String numeroNota) {
		if (cancelada.equals("true")) {
			return ICONE_BOLA_VERMELHA;
		} else if (numeroNota == null || StringUtils.isBlank(numeroNota)) {
			return ICONE_BOLA_AMARELA;
		} else {
			return ICONE_BOLA_VERDE;
		}
	}

	/**
	 * Cancels through viewModel, then reloads through the refresh action, which reads the pickers
	 * again first.
	 */
	public void cancelarAuxiliarVenda(AuxiliarVenda auxiliar) {
		viewModel.cancelarAuxiliarVenda(auxiliar);
		actionAtualizar.run();
	}

	/**
	 * An A4 request always uses A4. A receipt request uses the configured printer type, except
	 * that a configured A4 type is swapped for 80 mm. For example, configured A4 with Cupom chosen
	 * gives 80 mm, and configured 80 mm with Cupom chosen stays 80 mm. The command gets the sale's
	 * password from viewModel and does not print by itself; failures are only logged.
	 */
	public void visualizarComprovante(AuxiliarVenda av, boolean folhaA4) {
		TipoImpressoraEnum tipo = ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraAuxVenda();
		if (!folhaA4) {
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraAuxVenda() == TipoImpressoraEnum.IMPRESSAO_A4) {
				tipo = TipoImpressoraEnum.IMPRESSAO_80MM;
			}
		}
		ShowAuxiliarVendaCommand command = new ShowAuxiliarVendaCommand(av, folhaA4 ? TipoImpressoraEnum.IMPRESSAO_A4 : tipo, viewModel.getSenhaAuxiliarVenda(av));
		command.setImprimirAutomaticamente(false);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Erro ao abrir a visualização do controvante do auxiliar de venda", e);
		}
	}

	/**
	 * Preview of the gerencial receipt, with automatic printing off; a failed command is only
	 * logged.
	 */
	public void visualizarComprovanteGerencial(AuxiliarVenda av) {
		ShowAuxiliarVendaGerencialCommand command = new ShowAuxiliarVendaGerencialCommand(av);
		command.setImprimirAutomaticamente(false);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Erro ao abrir a visualização do controvante gerencial do auxiliar de venda", e);
		}
	}

	/**
	 * Prints with the configured printer type and automatic printing on; the print menu item calls
	 * this only when that type is non-null.
	 */
	public void imprimirComprovante(AuxiliarVenda av) {
		ShowAuxiliarVendaCommand command = new ShowAuxiliarVendaCommand(av, ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraAuxVenda(), viewModel.getSenhaAuxiliarVenda(av));
		command.setImprimirAutomaticamente(true);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Erro ao imprimir o controvante do auxiliar de venda", e);
		}
	}

	/**
	 * Gerencial counterpart of imprimirComprovante, with automatic printing on and failures only
	 * logged.
	 */
	public void imprimirRelatorioGerencial(AuxiliarVenda av) {
		ShowAuxiliarVendaGerencialCommand command = new ShowAuxiliarVendaGerencialCommand(av);
		command.setImprimirAutomaticamente(true);
		try {
			command.execute(null);
		} catch (ExecutionException e) {
			log.error("Erro ao imprimir o controvante gerencial do auxiliar de venda", e);
		}
	}

	/**
	 * Runs the period query in a background job so the UI thread does not wait on it. The job
	 * reads dataInicial and dataFinal when it runs, so setarData must come first. The viewer is
	 * touched only in the done listener through Display.asyncExec, because SWT widgets may be used
	 * only on the UI thread, and only if the table is not yet disposed.
	 */
	public void buscarPorPeriodo() {
		vendasAux = Lists.newArrayList();
		Job jobConsultarNotas = new Job("Buscando vendas auxiliar do período") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando vendas auxiliar do perído", IProgressMonitor.UNKNOWN);
				vendasAux.clear();
				vendasAux = Lists.newArrayList();
				// The query returns the Object array rows that the summary columns read by slot.
				vendasAux.addAll(viewModel.getVendasPeriodoOptmized(dataInicial, dataFinal));
				return Status.OK_STATUS;
			}
		};
		jobConsultarNotas.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (tvAuxiliarVendas != null && !tvAuxiliarVendas.getTable().isDisposed()) {
							tvAuxiliarVendas.setInput(vendasAux);
							tvAuxiliarVendas.refresh();
						}
					}
				});
			}
		});
		// A non-user job runs without opening a progress dialog in front of the view.
		jobConsultarNotas.setUser(false);
		jobConsultarNotas.schedule();
	}

	/**
	 * Either value may be null, which the Buscar button and setFocus check before searching.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Disposes the previous context first so its bindings to the earlier sale stop driving the
	 * shared detail widgets. The status text and colour are written after binding, so they replace
	 * what the cancelled-flag binding first put into txtStatus: green Concluída, or red Cancelada
	 * for a cancelled sale.
	 */
	private DataBindingContext atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBindings();
		txtStatus.setText("Concluída");
		txtStatus.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		if (auxiliarVenda.getCancelada()) {
			txtStatus.setText("Cancelada");
			txtStatus.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		}
		return bindingContext;
	}

	/**
	 * A missing sale counts as not cancelled, so the menu items tied to this check stay enabled
	 * for it.
	 */
	private boolean isSelecionadoCancelado(AuxiliarVenda auxiliarSelecionado) {
		return (auxiliarSelecionado != null ? auxiliarSelecionado.getCancelada() : false);
	}

	/**
	 * Binds each read-only detail field to a property of auxiliarVenda. The timestamp uses a
	 * converter, the money fields use converters shown with 2 decimals, and the text properties
	 * use none; vendedor.codigoNome is a nested path through the seller. It sets the
	 * bindingContext field and also returns it, and it needs auxiliarVenda to be set first.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtDataVendaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDataVenda);
		IObservableValue<Object> dataVendaVendaObserveValue = PojoProperties.value("dataVenda").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtDataVendaObserveWidget, dataVendaVendaObserveValue, DataBindHelper.stringToTimestampConverter(), DataBindHelper.timestampToStringConverter());

		IObservableValue<String> observeTextTxtNumeroCupomObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNumeroNFD);
		IObservableValue<Object> numeroCupomVendaObserveValue = PojoProperties.value("numeroNotaFiscal").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtNumeroCupomObserveWidget, numeroCupomVendaObserveValue, null, null);

		IObservableValue<String> observeTextTxtCooObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNumero);
		IObservableValue<Object> cooVendaObserveValue = PojoProperties.value("id").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtCooObserveWidget, cooVendaObserveValue, null, null);

		IObservableValue<String> observeTextTxtStatusObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtStatus);
		IObservableValue<Object> canceladaVendaObserveValue = PojoProperties.value("cancelada").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtStatusObserveWidget, canceladaVendaObserveValue, null, null);

		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValor);
		IObservableValue<Object> valorVendaObserveValue = PojoProperties.value("valor").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorVendaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> observeTextTxtValorRecebidoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValorRecebido);
		IObservableValue<Object> valorRecebidoVendaObserveValue = PojoProperties.value("valorRecebido").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtValorRecebidoObserveWidget, valorRecebidoVendaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> observeTextTxtDescontoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDesconto);
		IObservableValue<Object> descontoVendaObserveValue = PojoProperties.value("desconto").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtDescontoObserveWidget, descontoVendaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> observeTextTxtTrocoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTroco);
		IObservableValue<Object> trocoVendaObserveValue = PojoProperties.value("troco").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtTrocoObserveWidget, trocoVendaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> observeTextTxtNomeClienteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNomeCliente);
		IObservableValue<Object> nomeClienteVendaObserveValue = PojoProperties.value("nomeCliente").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtNomeClienteObserveWidget, nomeClienteVendaObserveValue, null, null);

		IObservableValue<String> observeTextTxtCpfcnpjClienteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCpfcnpjCliente);
		IObservableValue<Object> cpfClienteVendaObserveValue = PojoProperties.value("cpfCliente").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtCpfcnpjClienteObserveWidget, cpfClienteVendaObserveValue, null, null);

		IObservableValue<String> observeTextTxtVendedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue<Object> vendedorcodigoNomeVendaObserveValue = PojoProperties.value("vendedor.codigoNome").observe(auxiliarVenda);
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget, vendedorcodigoNomeVendaObserveValue, null, null);

		// The item and payment tables take observable lists of the sale's produtos and
		// formasPagamento instead of plain copies.
		tvItensAuxiliarVenda.setInput(PojoProperties.list("produtos").observe(auxiliarVenda));
		tvFormasPagamentos.setInput(PojoProperties.list("formasPagamento").observe(auxiliarVenda));

		return bindingContext;
	}

	/**
	 * Shows the given sale on the detail tab from outside the view; createPartControl must have
	 * run, because the tab folder and detail widgets are used here.
	 */
	public void setAuxiliarVenda(AuxiliarVenda av) {
		auxiliarVenda = av;
		tabFolderVendas.setSelection(1);
		atualizaBind();
	}

	/**
	 * A null result from the dialog skips saving. Otherwise the returned sale is saved, the table
	 * reloads, and a success notification is shown.
	 */
	public void trocarVendedor(AuxiliarVenda aux) {
		aux = (AuxiliarVenda) DialogHelper.openTrocaFuncionario(aux);
		if (aux != null) {
			viewModel.salvar(aux);
			actionAtualizar.run();
			NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
		}
	}
}
