/*
 * Builds a workbench view for managing invoice duplicates in two tabs: issued ones (DuplicataNota)
 * and settled ones (DuplicataPagaNota). The Buscar button, tab switches, the refresh action, view
 * focus and typing in the search box all lead into setInputAndRefresh. That method reads the
 * selected tab on the display thread, queries the matching service in a background Job using the
 * dates held in dataInicial and dataFinal, and then loads the result into that tab's table from a
 * UIJob. setarData has to run first for the choosers' current dates to take effect. Context menus
 * on each table open the settle or reverse dialogs, or start printing of a duplicate or a receipt.
 * After a dialog closes with OK, the view reloads through actionAtualizar.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowReciboNotaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.telas.dialogs.BaixaDeDuplicatasNotaDialog;
import br.com.velvonor.ecf.telas.dialogs.EstornoDuplicataNotaDialog;
import br.com.velvonor.ecf.telas.filtros.DuplicataNotaFilter;
import br.com.velvonor.ecf.telas.filtros.DuplicataPagaNotaFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import com.ibm.icu.math.BigDecimal;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class GerenciarDuplicataNotaView extends ViewPart {

	/**
	 * View identifier. It is public and static so other code can refer to this view without an
	 * instance.
	 */
	public static final String ID = "br.com.velvonor.ecf.baixaDeDuplicatasDaNota"; //$NON-NLS-1$
	/**
	 * Built from Display.getCurrent() when the view is constructed, which returns a display only
	 * on the UI thread. Every widget adapted through it is released in dispose.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private TabFolder tabFolderDuplicatas;
	private TableViewer tvEmitidas;
	private TableViewer tvBaixadas;
	/**
	 * Search-text filters. They hold the text typed in the search box and are re-applied on each
	 * viewer refresh, so they narrow whatever input is already loaded without querying again.
	 */
	private DuplicataNotaFilter filtroDuplicata = new DuplicataNotaFilter();
	private DuplicataPagaNotaFilter filtroDuplicataPaga = new DuplicataPagaNotaFilter();
	/**
	 * Both services are called only from the background Job in setInputAndRefresh, never on the
	 * display thread.
	 */
	private DuplicataNotaService service = new DuplicataNotaService();
	private DuplicataPagaNotaService servicePaga = new DuplicataPagaNotaService();
	private BaixaDeDuplicatasNotaDialog dialogBaixa;
	private Action actionAtualizar;
	private Action actionBaixar;
	/**
	 * The choosers are the widgets. dataInicial and dataFinal are snapshots copied from them by
	 * setarData. The background job reads only the snapshots, because it cannot touch the widgets
	 * off the display thread.
	 */
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	private static Logger log = Logger.getLogger(GerenciarDuplicataNotaView.class);
	/**
	 * Header text shared by the value columns of both tables.
	 */
	private static final String VALOR = "Valor";

	/**
	 * The actions are created here, before createPartControl, because the toolbar setup and
	 * setFocus call actionAtualizar and actionBaixar and need them to exist.
	 */
	public GerenciarDuplicataNotaView() {
		createActions();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmBaixaDeDuplicatas = toolkit.createForm(container);
		toolkit.paintBordersFor(frmBaixaDeDuplicatas);
		frmBaixaDeDuplicatas.setText("Gerenciar duplicatas");
		// Five-column grid. Row one is the search label and the text field spanning four cells.
		// Row two is De, the start chooser, até, the end chooser and Buscar, which together fill
		// the five columns.
		frmBaixaDeDuplicatas.getBody().setLayout(new GridLayout(5, false));
		frmBaixaDeDuplicatas.setImage(ResourceManager.getPluginImage("venda/money32.png"));

		Label lblFiltro = new Label(frmBaixaDeDuplicatas.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Busca"); //$NON-NLS-1$

		final Text txtFiltro = new Text(frmBaixaDeDuplicatas.getBody(), SWT.BORDER);
		// On each key release, a full reload is started and the new search text is pushed into
		// both filters. Both viewers are then refreshed so the filters apply to the rows they
		// already hold. The reload finishes later and repopulates the table of the active tab.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setInputAndRefresh();
				filtroDuplicata.setSearchText(txtFiltro.getText());
				filtroDuplicataPaga.setSearchText(txtFiltro.getText());
				tvEmitidas.refresh();
				tvBaixadas.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1);
		gdtxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdtxtFiltro);
		toolkit.adapt(txtFiltro, true, true);

		Label lblDtInicial = new Label(frmBaixaDeDuplicatas.getBody(), SWT.NONE);
		toolkit.adapt(lblDtInicial, true, true);
		lblDtInicial.setText("De");

		// The start and end choosers are built with different TipoDateChooser values and are
		// otherwise set up the same way.
		dtInicial = new DateChooserComboAdapter(frmBaixaDeDuplicatas.getBody(), TipoDateChooser.INICIO);
		GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtInicial.widthHint = 90;
		dtInicial.setLayoutData(gddtInicial);
		dtInicial.setLayoutData(gddtInicial);
		toolkit.adapt(dtInicial);
		toolkit.paintBordersFor(dtInicial);

		Label lblDtFinal = new Label(frmBaixaDeDuplicatas.getBody(), SWT.NONE);
		lblDtFinal.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblDtFinal, true, true);
		lblDtFinal.setText("até"); //$NON-NLS-1$

		dtFinal = new DateChooserComboAdapter(frmBaixaDeDuplicatas.getBody(), TipoDateChooser.FIM);
		GridData gddtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtFinal.widthHint = 90;
		dtFinal.setLayoutData(gddtFinal);
		toolkit.adapt(dtFinal);
		toolkit.paintBordersFor(dtFinal);
		
		Button btnBuscar = toolkit.createButton(frmBaixaDeDuplicatas.getBody(), "Buscar", SWT.NONE);
		// Buscar copies the chooser dates and searches only when both are set. If either is empty,
		// it shows an error notification and runs no query.
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();

				if (dataInicial != null && dataFinal != null) {
					setInputAndRefresh();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
				}
			}
		});
		GridData gdbtnBuscar = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdbtnBuscar.widthHint = 80;
		btnBuscar.setLayoutData(gdbtnBuscar);
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		tabFolderDuplicatas = new TabFolder(frmBaixaDeDuplicatas.getBody(), SWT.NONE);
		tabFolderDuplicatas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		// Only the selected tab's table is filled by a reload, so switching tabs has to load the
		// newly shown tab.
		tabFolderDuplicatas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				setarData();
				setInputAndRefresh();
			}
		});
		toolkit.adapt(tabFolderDuplicatas);
		toolkit.paintBordersFor(tabFolderDuplicatas);

		TabItem tbtmEmitidas = new TabItem(tabFolderDuplicatas, SWT.NONE);
		tbtmEmitidas.setText("Emitidas");

		Composite compositeEmitidas = new Composite(tabFolderDuplicatas, SWT.NONE);
		tbtmEmitidas.setControl(compositeEmitidas);
		toolkit.paintBordersFor(compositeEmitidas);
		compositeEmitidas.setLayout(new GridLayout(1, false));

		// Multi-selection is enabled, but every menu action below acts only on the first selected
		// element.
		tvEmitidas = new TableViewer(compositeEmitidas, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		tvEmitidas.addFilter(filtroDuplicataPaga); // FILTRO DE PESQUISA
		tvEmitidas.setContentProvider(ArrayContentProvider.getInstance());
		Table tableEmitidas = tvEmitidas.getTable();
		tableEmitidas.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tableEmitidas.setLinesVisible(true);
		tableEmitidas.setHeaderVisible(true);
		GridData gdTableEmitidas = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tableEmitidas.setLayoutData(gdTableEmitidas);
		toolkit.paintBordersFor(tableEmitidas);

		TableViewerColumn tvcNrDuplicata = new TableViewerColumn(tvEmitidas, SWT.NONE);
		// The sort key is the duplicate number alone, while the label shows number and
		// installment, for example "123/2". Installments of the same duplicate therefore compare
		// as equal when this column is sorted.
		new TableViewerColumnSorter(tvcNrDuplicata) {
			@Override
			protected Object getValue(Object o) {
				return ((DuplicataNota) o).getNumeroDuplicata();
			}
		};
		tvcNrDuplicata.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DuplicataNota) element).getNumeroDuplicata() + "/"+ ((DuplicataNota) element).getNumeroParcela();
			}
		});
		TableColumn tcNrNfe = tvcNrDuplicata.getColumn();
		tcNrNfe.setWidth(140);
		tcNrNfe.setText("Número Duplicata"); //$NON-NLS-1$

		TableViewerColumn tvcNrNfe = new TableViewerColumn(tvEmitidas, SWT.NONE);
		new TableViewerColumnSorter(tvcNrNfe) {
			@Override
			protected Object getValue(Object o) {
				// With no nota fiscal, the sort key is null, while the label for the same row
				// shows an empty string.
				return ((DuplicataNota) o).getNotaFiscal() != null ? ((DuplicataNota) o).getNotaFiscal().getNotaFiscalId().getNumero() : null;
			}
		};
		tvcNrNfe.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataNota duplicata = (DuplicataNota) element;
				// Both the nota fiscal and its number are checked, so the cell is blank if either
				// is missing.
				if (duplicata.getNotaFiscal() != null && duplicata.getNotaFiscal().getNotaFiscalId().getNumero() != null) {
					return duplicata.getNotaFiscal().getNotaFiscalId().getNumero().toString();
				} else {
					return ""; //$NON-NLS-1$
				}
			}
		});
		TableColumn tblclmnNrNfe = tvcNrNfe.getColumn();
		tblclmnNrNfe.setWidth(110);
		tblclmnNrNfe.setText("Número NFe"); //$NON-NLS-1$

		TableViewerColumn tvcCliente = new TableViewerColumn(tvEmitidas, SWT.NONE);
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				// The client column shows the recipient's nomeFantasia. Duplicates without a nota
				// fiscal sort and display as an empty string.
				return ((DuplicataNota) o).getNotaFiscal() != null ? ((DuplicataNota) o).getNotaFiscal().getDestinatario().getNomeFantasia() : ""; //$NON-NLS-1$
			}
		};
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DuplicataNota) element).getNotaFiscal() != null ? ((DuplicataNota) element).getNotaFiscal().getDestinatario().getNomeFantasia() : ""; //$NON-NLS-1$
			}
		});
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setWidth(300);
		tblclmnCliente.setText("Cliente"); //$NON-NLS-1$

		TableViewerColumn tvcVencimento = new TableViewerColumn(tvEmitidas, SWT.NONE);
		new TableViewerColumnSorter(tvcVencimento) {
			@Override
			protected Object getValue(Object o) {
				return ((DuplicataNota) o).getDataVencimento();
			}
		};
		tvcVencimento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataNota duplicata = (DuplicataNota) element;
				// Uses the default-locale date format of the JVM.
				return DateFormat.getDateInstance().format(duplicata.getDataVencimento());
			}
		});
		TableColumn tblclmnVencimento = tvcVencimento.getColumn();
		tblclmnVencimento.setWidth(100);
		tblclmnVencimento.setText("Vencimento"); //$NON-NLS-1$

		TableViewerColumn tvcValor = new TableViewerColumn(tvEmitidas, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				return ((DuplicataNota) o).getValor();
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataNota conta = (DuplicataNota) element;
				// A null value is shown as a zero amount in the default locale's currency format
				// instead of failing the row.
				return DecimalFormat.getCurrencyInstance().format(conta.getValor() != null ? conta.getValor() : BigDecimal.ZERO);
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText(VALOR);

		TableViewerColumn tvcUsuario = new TableViewerColumn(tvEmitidas, SWT.NONE);
		new TableViewerColumnSorter(tvcUsuario) {
			@Override
			protected Object getValue(Object o) {
				// Shows the name of the user who registered the nota fiscal, or blank when the
				// duplicate has no nota fiscal.
				return ((DuplicataNota) o).getNotaFiscal() != null ? ((DuplicataNota) o).getNotaFiscal().getLog().getUsuarioCadastro().getNome() : ""; //$NON-NLS-1$
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataNota duplicata = (DuplicataNota) element;
				return duplicata.getNotaFiscal() != null ? duplicata.getNotaFiscal().getLog().getUsuarioCadastro().getNome() : ""; //$NON-NLS-1$
			}
		});
		TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(65);
		tblclmnUsuario.setText("Usuário"); //$NON-NLS-1$

		Menu menuEmitidas = new Menu(tableEmitidas);
		tableEmitidas.setMenu(menuEmitidas);

		MenuItem mntmBaixar = new MenuItem(menuEmitidas, SWT.NONE);
		// Settling needs a selected duplicate and an open cash session for the logged user. Each
		// failed check shows a warning and stops. The dialog gets the first selected duplicate,
		// and the tables reload only if it closes with OK. Any exception is only logged.
		mntmBaixar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IStructuredSelection selecao = (IStructuredSelection) tvEmitidas.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma duplicata!"); //$NON-NLS-1$
						return;
					}
					if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
						NotifierHelper.notifyWarn("Atenção!", "Para baixar uma duplicata, deve primeiro abrir o caixa");
						return;
					}
					DuplicataNota selecionada = (DuplicataNota) selecao.getFirstElement();
					BaixaDeDuplicatasNotaDialog bdnd = new BaixaDeDuplicatasNotaDialog(selecionada);
					if (bdnd.open() == Dialog.OK) {
						actionAtualizar.run();
					}
				} catch (Exception ex) {
					log.error(ex);
				}
			}
		});
		mntmBaixar.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		mntmBaixar.setText("Baixar");
		
		MenuItem mntmReimprimir = new MenuItem(menuEmitidas, SWT.NONE);
		// Reprinting does not require an open cash session. A duplicate with no nota fiscal is
		// skipped without any message.
		mntmReimprimir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IStructuredSelection selecao = (IStructuredSelection) tvEmitidas.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma duplicata!"); //$NON-NLS-1$
						return;
					}
					DuplicataNota duplicata = (DuplicataNota) selecao.getFirstElement();
					if (duplicata.getNotaFiscal() != null) {
						imprimirDuplicataNfe(duplicata);	
					}
				} catch (Exception ex) {
					log.error(ex);
				}
			}
		});
		mntmReimprimir.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		mntmReimprimir.setText("Reimprimir");

		TabItem tbtmBaixadas = new TabItem(tabFolderDuplicatas, SWT.NONE);
		tbtmBaixadas.setText("Baixadas");

		Composite compositeBaixadas = new Composite(tabFolderDuplicatas, SWT.NONE);
		tbtmBaixadas.setControl(compositeBaixadas);
		toolkit.paintBordersFor(compositeBaixadas);
		compositeBaixadas.setLayout(new GridLayout(1, false));

		tvBaixadas = new TableViewer(compositeBaixadas, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		// Filters, content provider and table styling mirror the issued-duplicates table. Here
		// each row is a DuplicataPagaNota, and its DuplicataNota is reached through getDuplicata.
		tvBaixadas.addFilter(filtroDuplicata); // FILTRO DE PESQUISA
		tvBaixadas.setContentProvider(ArrayContentProvider.getInstance());
		Table tableBaixadas = tvBaixadas.getTable();
		tableBaixadas.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		tableBaixadas.setLinesVisible(true);
		tableBaixadas.setHeaderVisible(true);
		GridData gdTableBaixadas = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		tableBaixadas.setLayoutData(gdTableBaixadas);
		toolkit.paintBordersFor(tableBaixadas);

		TableViewerColumn tvcNrDuplicataBaixada = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcNrDuplicataBaixada) {
			@Override
			protected Object getValue(Object o) {
				// Here the sort key is the combined "number/installment" string, so sorting is
				// textual. For example, "10/1" sorts before "9/1".
				return ((DuplicataPagaNota) o).getDuplicata().getNumeroDuplicata() + "/" + ((DuplicataPagaNota) o).getDuplicata().getNumeroParcela();
			}
		};
		tvcNrDuplicataBaixada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DuplicataPagaNota) element).getDuplicata().getNumeroDuplicata() + "/" + ((DuplicataPagaNota) element).getDuplicata().getNumeroParcela();
			}
		});
		TableColumn tcNrNfeBaixada = tvcNrDuplicataBaixada.getColumn();
		tcNrNfeBaixada.setWidth(140);
		tcNrNfeBaixada.setText("Número Duplicata"); //$NON-NLS-1$

		TableViewerColumn tvcNrNfeBaixada = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcNrNfeBaixada) {
			@Override
			protected Object getValue(Object o) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) o;
				// The NFe number is converted to a String for sorting, so numbers compare as text.
				// For example, "100" comes before "99".
				return duplicata.getDuplicata().getNotaFiscal() != null ? duplicata.getDuplicata().getNotaFiscal().getNotaFiscalId().getNumero().toString() : ""; //$NON-NLS-1$
			}
		};
		tvcNrNfeBaixada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				if (duplicata.getDuplicata().getNotaFiscal() != null) {
					return duplicata.getDuplicata().getNotaFiscal().getNotaFiscalId().getNumero().toString();	
				}
				return ""; //$NON-NLS-1$
			}
		});
		TableColumn tblclmnNrNfeBaixada = tvcNrNfeBaixada.getColumn();
		tblclmnNrNfeBaixada.setWidth(110);
		tblclmnNrNfeBaixada.setText("Número NFe"); //$NON-NLS-1$

		TableViewerColumn tvcClienteBaixada = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcClienteBaixada) {
			@Override
			protected Object getValue(Object o) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) o;
				return duplicata.getDuplicata().getNotaFiscal() != null ? duplicata.getDuplicata().getNotaFiscal().getDestinatario().getNomeFantasia() : ""; //$NON-NLS-1$
			}
		};
		tvcClienteBaixada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				return duplicata.getDuplicata().getNotaFiscal() != null ? duplicata.getDuplicata().getNotaFiscal().getDestinatario().getNomeFantasia() : ""; //$NON-NLS-1$
			}
		});
		TableColumn tblclmnClienteBaixada = tvcClienteBaixada.getColumn();
		tblclmnClienteBaixada.setWidth(300);
		tblclmnClienteBaixada.setText("Cliente"); //$NON-NLS-1$

		TableViewerColumn tvcVencimentoBaixada = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcVencimentoBaixada) {
			@Override
			protected Object getValue(Object o) {
				return ((DuplicataPagaNota) o).getDuplicata().getDataVencimento();
			}
		};
		tvcVencimentoBaixada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				return DateFormat.getDateInstance().format(duplicata.getDuplicata().getDataVencimento());
			}
		});
		TableColumn tblclmnVencimentoBaixada = tvcVencimentoBaixada.getColumn();
		tblclmnVencimentoBaixada.setWidth(100);
		tblclmnVencimentoBaixada.setText("Vencimento"); //$NON-NLS-1$

		TableViewerColumn tvcDataBaixa = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcDataBaixa) {
			@Override
			protected Object getValue(Object o) {
				// Sorted and shown by payment date, which is separate from the original due date
				// in the previous column.
				return ((DuplicataPagaNota) o).getDataPagamento();
			}
		};
		tvcDataBaixa.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				return DateFormat.getDateInstance().format(duplicata.getDataPagamento());
			}
		});
		TableColumn tblclmnDataPagamentoBaixada = tvcDataBaixa.getColumn();
		tblclmnDataPagamentoBaixada.setWidth(100);
		tblclmnDataPagamentoBaixada.setText("Pagamento");

		TableViewerColumn tvcValorBaixada = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcValorBaixada) {
			@Override
			protected Object getValue(Object o) {
				return ((DuplicataPagaNota) o).getDuplicata().getValor();
			}
		};
		tvcValorBaixada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				return DecimalFormat.getCurrencyInstance().format(duplicata.getDuplicata().getValor());
			}
		});
		TableColumn tblclmnValorBaixada = tvcValorBaixada.getColumn();
		tblclmnValorBaixada.setWidth(100);
		tblclmnValorBaixada.setText(VALOR);

		TableViewerColumn tvcJurosBaixa = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcJurosBaixa) {
			@Override
			protected Object getValue(Object o) {
				// When there is no interest value, the sort key falls back to an empty string, and
				// the cell stays blank instead of showing a zero amount.
				return ((DuplicataPagaNota) o).getValorJuros() != null ? ((DuplicataPagaNota) o).getValorJuros() : "";
			}
		};
		tvcJurosBaixa.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				return duplicata.getValorJuros() != null ? DecimalFormat.getCurrencyInstance().format(duplicata.getValorJuros()) : "";
			}
		});
		TableColumn tblclmnJurosBaixada = tvcJurosBaixa.getColumn();
		tblclmnJurosBaixada.setWidth(100);
		tblclmnJurosBaixada.setText("Juros");

		TableViewerColumn tvcDescontosBaixa = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcDescontosBaixa) {
			@Override
			protected Object getValue(Object o) {
				return ((DuplicataPagaNota) o).getValorDesconto();
			}
		};
		tvcDescontosBaixa.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				return DecimalFormat.getCurrencyInstance().format(duplicata.getValorDesconto());
			}
		});
		TableColumn tblclmnDescontosBaixada = tvcDescontosBaixa.getColumn();
		tblclmnDescontosBaixada.setWidth(100);
		tblclmnDescontosBaixada.setText("Descontos");

		TableViewerColumn tvcValorBaixa = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcValorBaixa) {
			@Override
			protected Object getValue(Object o) {
				return ((DuplicataPagaNota) o).getDuplicata().getValor();
			}
		};
		tvcValorBaixa.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				return DecimalFormat.getCurrencyInstance().format(duplicata.getDuplicata().getValor());
			}
		});
		TableColumn tblclmnValorBaixa = tvcValorBaixada.getColumn();
		tblclmnValorBaixa.setWidth(100);
		tblclmnValorBaixa.setText(VALOR);
		
		TableViewerColumn tvcUsuarioBaixada = new TableViewerColumn(tvBaixadas, SWT.NONE);
		new TableViewerColumnSorter(tvcUsuarioBaixada) {
			@Override
			protected Object getValue(Object o) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) o;
				// The user shown here comes from the paid record's own log, not from the nota
				// fiscal's log as in the issued table. It is blank when the log is absent.
				return duplicata.getLog() != null ? duplicata.getLog().getUsuarioCadastro().getNome() : ""; //$NON-NLS-1$
			}
		};
		tvcUsuarioBaixada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DuplicataPagaNota duplicata = (DuplicataPagaNota) element;
				return duplicata.getLog() != null ? duplicata.getLog().getUsuarioCadastro().getNome() : "";
			}
		});
		TableColumn tblclmnUsuarioBaixada = tvcUsuarioBaixada.getColumn();
		tblclmnUsuarioBaixada.setWidth(65);
		tblclmnUsuarioBaixada.setText("Usuário"); //$NON-NLS-1$

		Menu menuBaixadas = new Menu(tableBaixadas);
		tableBaixadas.setMenu(menuBaixadas);

		MenuItem mntmEstornar = new MenuItem(menuBaixadas, SWT.NONE);
		// Reversing uses the same two guards as settling: a selection and an open cash session.
		// The dialog receives the active shell and the first selected paid duplicate, and an OK
		// result reloads the tables.
		mntmEstornar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IStructuredSelection selecao = (IStructuredSelection) tvBaixadas.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma duplicata!"); //$NON-NLS-1$
						return;
					}
					if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
						NotifierHelper.notifyWarn("Atenção!", "Para estornar uma duplicata, deve primeiro abrir o caixa");
						return;
					}
					DuplicataPagaNota selecionada = (DuplicataPagaNota) selecao.getFirstElement();
					EstornoDuplicataNotaDialog bdnd = new EstornoDuplicataNotaDialog(ShellHelper.getActiveShell(), selecionada);
					if (bdnd.open() == Dialog.OK) {
						actionAtualizar.run();
					}
				} catch (Exception ex) {
					log.error(ex);
				}
			}
		});
		mntmEstornar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/venda/money16.png"));
		mntmEstornar.setText("Estornar");

		MenuItem mntmVisualizarRecibo = new MenuItem(menuBaixadas, SWT.NONE);
		// The receipt is built on the display thread by a UIJob. It receives the paid record's id,
		// the text CurrencyWriterHelper.write produces for the received amount, and the amount
		// itself. Failures are only logged, both inside the job and when setting it up.
		mntmVisualizarRecibo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					IStructuredSelection selecao = (IStructuredSelection) tvBaixadas.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma duplicata!"); //$NON-NLS-1$
						return;
					}
					if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
						NotifierHelper.notifyWarn("Atenção!", "Para baixar uma duplicata, deve primeiro abrir o caixa");
						return;
					}
					DuplicataPagaNota selecionada = (DuplicataPagaNota) selecao.getFirstElement();
					
					UIJob job = new UIJob("Imprimindo recibo...") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							ShowReciboNotaCommand command = new ShowReciboNotaCommand(selecionada.getId(), CurrencyWriterHelper.write(selecionada.getValorRecebido()), selecionada.getValorRecebido());
							try {
								command.execute(null);
							} catch (ExecutionException e) {
								log.error("Erro ao reimprimir recibo");
							}
							return Status.OK_STATUS;
						}
					};
					job.schedule();

				} catch (Exception e1) {
					log.error("Erro ao reimprimir recibo");
				}
			}
		});
		mntmVisualizarRecibo.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/venda/money16.png"));
		mntmVisualizarRecibo.setText("Visualizar Recibo");
		
		// The refresh and settle actions go on the form toolbar. update(true) forces the toolbar
		// to be rebuilt so they appear at once.
		frmBaixaDeDuplicatas.getToolBarManager().add(actionAtualizar);
		frmBaixaDeDuplicatas.getToolBarManager().add(actionBaixar);
		frmBaixaDeDuplicatas.getToolBarManager().update(true);

		// Initial load uses whatever dates the choosers hold when the view is created.
		setarData();
		setInputAndRefresh();
	}

	@Override
	public void dispose() {
		// The toolkit is disposed before the part itself.
		toolkit.dispose();
		super.dispose();
	}

	private void createActions() {
		// actionAtualizar is the single reload entry point. The toolbar, setFocus and every dialog
		// that closes with OK all use it.
		actionAtualizar = new Action("Atualizar Tabela") { //$NON-NLS-1$
			@Override
			public void run() {
				setInputAndRefresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png")); //$NON-NLS-1$ //$NON-NLS-2$

		actionBaixar = new Action("Baixa de duplicata") { //$NON-NLS-1$
			@Override
			public void run() {
				// The toolbar settle action checks for an open cash session, then opens the dialog
				// with no duplicate preselected. The tables reload only when it closes with OK.
				if (UsuarioHelper.getCaixaUsuarioLogado() == null) {
					NotifierHelper.notifyWarn("Atenção!", "Para baixar uma duplicata, deve primeiro abrir o caixa");
					return;
				}
				BaixaDeDuplicatasNotaDialog bdnd = new BaixaDeDuplicatasNotaDialog();
				if (bdnd.open() == Dialog.OK) {
					actionAtualizar.run();
				}
			}
		};
		actionBaixar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/venda/money16.png")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reads the chooser widgets, so it must run on the display thread. Its result is what the next
	 * reload uses.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	@Override
	public void setFocus() {
		// Every time the view gets focus, a new background query is started.
		actionAtualizar.run();
	}

	/**
	 * Each call builds fresh result lists that are captured by the background job and the UI job
	 * it triggers. Overlapping calls therefore never write into the same list. Only one of the two
	 * lists is filled, depending on the tab selected when the job runs.
	 */
	public void setInputAndRefresh() {
		final List<DuplicataNota> duplicatas = new ArrayList<>();
		final List<DuplicataPagaNota> duplicatasPagas = new ArrayList<>();

		Job job = new Job("Buscando duplicata de nota fiscal") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Buscando duplicatas emitidas no período", IProgressMonitor.UNKNOWN);
					// The list is cleared first, so a failed query leaves it empty rather than
					// holding partial data.
					duplicatas.clear();
					// The tab index can only be read on the display thread, so only that read runs
					// inside this syncExec; the service queries run in the background job.
					final int[] aba = new int[1];
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							// A disposed tab folder yields -1 instead of throwing.
							aba[0] = !tabFolderDuplicatas.isDisposed() ? tabFolderDuplicatas.getSelectionIndex() : -1;
						}
					});
					// Index 0, the Emitidas tab, loads issued duplicates. Any other value,
					// including 1 for Baixadas and -1 for a disposed folder, loads paid ones. In
					// the -1 case the UI job later matches neither branch, so no table is updated.
					if (aba[0] == 0) {
						// Queries by period only when both snapshot dates are set; otherwise it
						// loads everything. Buscar never reaches here without both dates, but a
						// tab switch, focus, refresh or key release can.
						if (dataInicial != null && dataFinal != null) {
							duplicatas.addAll(service.findAllPorPeriodo(dataInicial, dataFinal));
						} else {
							duplicatas.addAll(service.findAll());
						}
					} else {
						if (dataInicial != null && dataFinal != null) {
							duplicatasPagas.addAll(servicePaga.findAllPorPeriodo(dataInicial, dataFinal));	
						} else {
							duplicatasPagas.addAll(servicePaga.findAll());
						}
					}

					monitor.worked(50);

					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error(e);
					// The error is logged and returned as an error status built from the exception
					// message. The done listener still runs, so the table of the active tab is
					// loaded with the empty list.
					return MessageHelper.createErrorStatus(e.getMessage());
				} finally {
					monitor.worked(50);
					monitor.done();
				}
			}
		};
		// Marking the job as a user job makes the platform show its progress to the user.
		job.setUser(true);
		job.schedule();

		// done is called for every outcome of the job, whether success or error. It schedules a
		// UIJob because the viewers may only be touched on the display thread.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				UIJob ui = new UIJob("Atualizando tabela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							monitor.beginTask("Atualizando lista", IProgressMonitor.UNKNOWN);
							monitor.worked(20);
							
							// The tab index is read again here. The list loaded is the one for the
							// tab selected now, and every widget is checked for disposal first,
							// since the view may have closed during the query.
							if (!tabFolderDuplicatas.isDisposed() && tabFolderDuplicatas.getSelectionIndex() == 0 && tvEmitidas != null && !tvEmitidas.getTable().isDisposed()) {
								monitor.worked(20);
								// setInput replaces the viewer's model with the new list, and
								// refresh re-applies the search filter and column sorting.
								tvEmitidas.setInput(duplicatas);
								tvEmitidas.refresh();
								monitor.worked(20);
							} else if (!tabFolderDuplicatas.isDisposed() && tabFolderDuplicatas.getSelectionIndex() == 1 && tvBaixadas != null && !tvBaixadas.getTable().isDisposed()) {
								monitor.worked(20);
								tvBaixadas.setInput(duplicatasPagas);
								tvBaixadas.refresh();
								monitor.worked(20);
							}
							
	
							return Status.OK_STATUS;
						} catch (Exception e) {
							log.error(e);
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
	 * Reprints a duplicate by running a workbench command with two parameters: the duplicate id as
	 * a string, and the text CurrencyWriterHelper.write produces for its value. The command and
	 * parameter ids must match those declared for the command. Any failure is logged and shown in
	 * an error dialog with the exception message.
	 */
	public void imprimirDuplicataNfe(DuplicataNota duplicata) {
		try {
			ICommandService cmdService = PlatformUI.getWorkbench().getService(ICommandService.class);
			IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
			Command showView = cmdService.getCommand("br.com.velvonor.ecf.openDuplicatasNota");
			IParameter viewIdParm = showView.getParameter("br.com.velvonor.ecf.commandParameterDuplicataNotaId");
			IParameter valorParm = showView.getParameter("br.com.velvonor.ecf.commandParameterValorNota");
			String parms = duplicata.getId().toString();
			String valorParms = CurrencyWriterHelper.write(duplicata.getValor());
			Parameterization parm = new Parameterization(viewIdParm, parms);
			Parameterization parmValor = new Parameterization(valorParm, valorParms);
			// The two Parameterization objects bind the values to the command's declared
			// parameters. The handler service then executes it with no triggering event.
			ParameterizedCommand parmCommand = new ParameterizedCommand(showView, new Parameterization[] { parm, parmValor });
			handlerService.executeCommand(parmCommand, null);
		} catch (Exception e) {
			log.error("Erro ao tentar reimprimir duplicata nota: " + e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao reimprimir duplicata.", e.getMessage());
			log.error(e);
		}
	}

}
