/*
 * Shows a searchable, sortable table of SAT electronic fiscal coupons, with a context menu of
 * actions on the selected rows. createPartControl lays out a search field, a date range, status
 * radio buttons, the table and the menu. Each search copies the dates and a status word into
 * fields and runs a background Job that asks the view model for matching coupons. The result goes
 * to the table on the UI thread, and the search text then narrows the shown rows through the
 * shared filter. Menu actions look up the full coupon by the ID in column 0 of a row and pass it
 * to the view model, dialogs or editors. The constructor must create the refresh action before
 * createPartControl adds it to the toolbar.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.VelvonorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.ExtratoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.ViewXmlDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirCFeSATEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaSATEditorInput;
import br.com.velvonor.ecf.telas.filtros.CupomFiscalFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class CupomFiscalView extends ViewPart {

	/**
	 * Public identifier string of this view part.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.CupomFiscalView";
	/**
	 * Toolkit bound to the display current at construction, so the view must be built on the UI
	 * thread; it is released in dispose.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getCurrent());
	/**
	 * Last search result given to the table as input; it is replaced as a whole on the UI thread
	 * when a search Job finishes.
	 */
	private List<CupomFiscal> cupons = Lists.newArrayList();
	/**
	 * One view model is shared by the search Job and every menu action, which look up coupons by
	 * row ID through it.
	 */
	private CupomFiscalViewModel viewModel = new CupomFiscalViewModel();
	/**
	 * One filter instance holds the search text; atualizatSearchText updates it and refreshes the
	 * table so rows are hidden without a new query.
	 */
	private CupomFiscalFilterOptimized filtro = new CupomFiscalFilterOptimized();
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Search criteria copied from the date choosers by setarData and read by the background Job
	 * when a search runs.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Status word for the next search: empty for all statuses, or "autorizados", "cancelados" or
	 * "outros" from the radio buttons.
	 */
	private String status;
	private Text txtFiltro;
	private TableViewer tvCupomFiscal;
	private Action actionAtualizar;
	/**
	 * Menu items kept as fields so the table's selection listener can enable or disable them for
	 * the selected coupon.
	 */
	private MenuItem mntmTransmitir;
	private MenuItem mntmDuplicarCFe;
	private MenuItem mntmVisualizarXml;
	private MenuItem mntmExportarParaXml;
	/**
	 * These two stay null unless the accounting-integration parameter turns them on, and no other
	 * method touches them.
	 */
	private MenuItem mntmEnviarXmlApiDominio;
	private MenuItem mntmConsultarEnvioXmlApiDominio;
	private MenuItem mntmCancelar;
	private MenuItem mntmVisualizarExtratoCfe;
	private MenuItem mntmImprimirExtratoCfe;

	/**
	 * createActions runs here, before createPartControl, because that method adds actionAtualizar
	 * to the form toolbar and would otherwise get null.
	 */
	public CupomFiscalView() {
		createActions();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form formGerenciarCuponsFiscais = formToolkit.createForm(container);
		formToolkit.paintBordersFor(formGerenciarCuponsFiscais);
		formGerenciarCuponsFiscais.getBody().setLayout(new GridLayout(6, false));
		formGerenciarCuponsFiscais.setText("Gerenciar cupons fiscais eletrônicos - SAT");
		formGerenciarCuponsFiscais.setImage(ResourceManager.getPluginImage("sat/sat32.png"));

		Label lblFiltro = new Label(formGerenciarCuponsFiscais.getBody(), SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		txtFiltro = new Text(formGerenciarCuponsFiscais.getBody(), SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		// The filter is reapplied on every key release, so rows narrow while the user types and no
		// query is sent to the view model.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atualizatSearchText();
			}
		});
		// The cancel icon of a search field fires a default selection with detail CANCEL after
		// clearing the text, so the filter is reset to show every row.
		txtFiltro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				if (e.detail == SWT.CANCEL)
					atualizatSearchText();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.setToolTipText("Digite o que deseja ser filtrado");
		formToolkit.adapt(txtFiltro, true, true);

		Label lblDe = new Label(formGerenciarCuponsFiscais.getBody(), SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		// The first date chooser is built with true as its last argument and the second with
		// false; the adapter decides what that flag does.
		dtInicial = new DateChooserComboAdapter(formGerenciarCuponsFiscais.getBody(), SWT.BORDER, true);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);
		dtInicial.setToolTipText("Data inicial para busca");

		Label lblAt = new Label(formGerenciarCuponsFiscais.getBody(), SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");

		dtFinal = new DateChooserComboAdapter(formGerenciarCuponsFiscais.getBody(), SWT.BORDER, false);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);
		dtFinal.setToolTipText("Data final para busca");

		Button btnBuscar = new Button(formGerenciarCuponsFiscais.getBody(), SWT.NONE);
		// Buscar reads both dates, resets the status to empty (all statuses) and searches only
		// when both dates are set. The current rows stay visible until the Job replaces them.
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("");
				if (verificarDatasFiltro().isOK()) {
					buscarPorPeriodoStatus();
				}
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		btnBuscar.setToolTipText("Busca os cupons salvos no período informado");
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Group group = new Group(formGerenciarCuponsFiscais.getBody(), SWT.NONE);
		group.setText("Status");
		formToolkit.adapt(group);
		formToolkit.paintBordersFor(group);
		group.setLayout(new GridLayout(5, false));

		// Each status radio button reads the dates, sets its status word and validates the range,
		// then clears the table before searching so rows from the previous status are not shown
		// while the Job runs.
		final Button btnTodos = new Button(group, SWT.RADIO);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("");
				if (verificarDatasFiltro().isOK()) {
					tvCupomFiscal.setInput(null);
					buscarPorPeriodoStatus();
				}
			}
		});
		btnTodos.setText("Todos");
		btnTodos.setSelection(true);
		btnTodos.setToolTipText("Buscar por todas os cupons fiscais independente do status");
		formToolkit.adapt(btnTodos, true, true);

		Button btnAutorizadas = new Button(group, SWT.RADIO);
		btnAutorizadas.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
		btnAutorizadas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("autorizados");
				if (verificarDatasFiltro().isOK()) {
					tvCupomFiscal.setInput(null);
					buscarPorPeriodoStatus();
				}
			}
		});
		btnAutorizadas.setText("Autorizados");
		btnAutorizadas.setToolTipText("Buscar por todos os cupons fiscais que estejam autorizado o uso");
		formToolkit.adapt(btnAutorizadas, true, true);

		Button btnCanceladas = new Button(group, SWT.RADIO);
		btnCanceladas.setImage(ImageEnum.ICONE_BOLA_VERMELHA.getImage());
		btnCanceladas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("cancelados");
				if (verificarDatasFiltro().isOK()) {
					tvCupomFiscal.setInput(null);
					buscarPorPeriodoStatus();
				}
			}
		});
		btnCanceladas.setText("Cancelados");
		btnCanceladas.setToolTipText("Buscar por todos os cupons fiscais que foram cancelados");
		formToolkit.adapt(btnCanceladas, true, true);

		Button btnSemStatus = new Button(group, SWT.RADIO);
		btnSemStatus.setImage(ImageEnum.ICONE_BOLA_ROXA.getImage());
		btnSemStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("outros");
				if (verificarDatasFiltro().isOK()) {
					tvCupomFiscal.setInput(null);
					buscarPorPeriodoStatus();
				}
			}
		});
		btnSemStatus.setText("Outros");
		btnSemStatus.setToolTipText("Buscar por todas os cupons fiscais que não estão com status válido (diferentes de autorizado, cancelado)");
		formToolkit.adapt(btnSemStatus, true, true);

		tvCupomFiscal = new TableViewer(formGerenciarCuponsFiscais.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// For a single selected row, the coupon is looked up by its ID. Transmitir is enabled
		// exactly when the four view, print, export and XML items are disabled. Cancelar depends
		// on getStatusCancelamento. The other items are never toggled here.
		tvCupomFiscal.addSelectionChangedListener(event -> {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvCupomFiscal.getSelection());
			if (obj == null)
				return;
			// Column 0 of every row holds the coupon ID as text or a number; Long.parseLong on its
			// string form gives the key used by findCupomFiscal.
			final CupomFiscal cupom = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));
			mntmTransmitir.setEnabled(getStatusTrasmissao(cupom));
			// faz o inverso: visualizar somente quando nao liberado para transmissao
			mntmVisualizarExtratoCfe.setEnabled(!getStatusTrasmissao(cupom));
			mntmImprimirExtratoCfe.setEnabled(!getStatusTrasmissao(cupom));
			mntmExportarParaXml.setEnabled(!getStatusTrasmissao(cupom));
			mntmVisualizarXml.setEnabled(!getStatusTrasmissao(cupom));
			mntmCancelar.setEnabled(getStatusCancelamento(cupom));
		});

		tvCupomFiscal.addFilter(filtro);
		tvCupomFiscal.setContentProvider(ArrayContentProvider.getInstance());

		// A double click opens the coupon in a viewing editor, identified by the string passed to
		// abrirEditor. A coupon the view model cannot find opens nothing.
		tvCupomFiscal.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
				CupomFiscal cupomFiscal = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));

				if (cupomFiscal == null) {
					return;
				}

				VelvonorEditor.abrirEditor(new EmitirCFeSATEditorInput(cupomFiscal), "br.com.velvonor.nfe.visualizarCupom");

			}
		});
		tvCupomFiscal.addFilter(filtro);
		tvCupomFiscal.setContentProvider(ArrayContentProvider.getInstance());

		// The table fills the whole grid width and takes extra space in both directions, so it
		// grows with the view.
		final Table tableCupomFiscal = tvCupomFiscal.getTable();
		tableCupomFiscal.setToolTipText("Dê um duplo clique para editar.");
		tableCupomFiscal.setLinesVisible(true);
		tableCupomFiscal.setHeaderVisible(true);
		tableCupomFiscal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.paintBordersFor(tableCupomFiscal);

		/** TOOL TIP **/
		ColumnViewerToolTipSupport.enableFor(tvCupomFiscal);

		/** ID **/
		final TableViewerColumn tvcId = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		// The sorter attaches itself to the column header on construction, so the instance needs
		// no variable; clicking the header sorts by the value returned here.
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[0] != null) {
					return Long.parseLong(obj[0].toString());
				} else {
					// A null ID sorts as 0, before every real ID.
					return 0L;
				}
			}
		};

		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[0] != null) {
					return obj[0].toString();
				} else {
					return "";
				}
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		final TableColumn tbcId = tvcId.getColumn();
		tbcId.setWidth(60);
		tbcId.setText("ID");

		/** NUMERO **/
		final TableViewerColumn tvcNumero = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		// The number is parsed as a long so it sorts numerically, with 10 after 9. Rows with no
		// number sort as 0, before numbered ones.
		new TableViewerColumnSorter(tvcNumero) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[1] != null) {
					return Long.parseLong(obj[1].toString());
				} else {
					return 0L;
				}
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					return obj[1].toString();
				} else {
					return "";
				}
			}

			@Override
			public String getToolTipText(Object element) {
				return "A numeração do documento CF-e é controlada pelo equipamento SAT. Notas sem númer"
						+ "o não foram registradas pelo equipamento";
			}
		});
		final TableColumn tbcNumero = tvcNumero.getColumn();
		tbcNumero.setWidth(60);
		tbcNumero.setText("Número");

		/** DATA DE EMISSÃO **/
		final TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		// Sorts by the raw date text. For text in the zero-padded year-month-day hour:minute form
		// that the label parses, text order is also time order.
		new TableViewerColumnSorter(tvcDataEmissao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[2] != null) {
					return obj[2].toString();
				} else {
					return "";
				}
			}
		};
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[2] != null) {
					try {
						// The stored text is parsed with the fixed pattern and reformatted in the
						// default locale's short date and time style. parse(String) need not read
						// the whole string, so trailing seconds are ignored. Text that does not
						// match shows as empty.
						return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[2].toString()));
					} catch (ParseException e) {
						return "";
					}
				} else {
					return "";
				}
			}

			@Override
			public String getToolTipText(Object element) {
				return getText(element);
			}
		});
		final TableColumn tbcDataDeEmisso = tvcDataEmissao.getColumn();
		tbcDataDeEmisso.setWidth(121);
		tbcDataDeEmisso.setText("Data de emissão");

		/** VALOR TOTAL **/
		final TableViewerColumn tvcValorTotal = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		new TableViewerColumnSorter(tvcValorTotal) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[3] != null) {
					// Total sorts numerically, so 100.0 sorts after 20.0; a null total sorts as
					// 0.0.
					return Double.parseDouble(obj[3].toString());
				} else {
					return 0d;
				}
			}
		};
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					// A non-null total is shown as currency in the locale held by
					// FormatterHelper.BRAZIL. A null total is shown as zero in the default locale.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[3]);
				} else {
					return NumberFormat.getCurrencyInstance().format(0);
				}
			}

			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[3]);
				} else {
					return NumberFormat.getCurrencyInstance().format(0);
				}
			}
		});
		final TableColumn tblclmnValorNotaFiscal = tvcValorTotal.getColumn();
		tblclmnValorNotaFiscal.setWidth(100);
		tblclmnValorNotaFiscal.setText("Valor total");

		/** CLIENTE **/
		final TableViewerColumn tvcCliente = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					return obj[4].toString();
				} else {
					return "";
				}
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});

		final TableColumn tbcCliente = tvcCliente.getColumn();
		tbcCliente.setWidth(130);
		tbcCliente.setText("Cliente");

		/** CPF/CNPJ **/
		final TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					// FormatterHelper.formatarCpfCnpj formats the raw document number for display.
					return FormatterHelper.formatarCpfCnpj(obj[5].toString());
				} else {
					return "";
				}
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		final TableColumn tblclmnCpfcnpj = tvcCpfCnpj.getColumn();
		tblclmnCpfcnpj.setWidth(100);
		tblclmnCpfcnpj.setText("CPF/CNPJ");

		/** VENDEDOR **/
		final TableViewerColumn tvcVendedor = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		tvcVendedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[9] != null) {
					return obj[9].toString();
				} else {
					return "";
				}
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		final TableColumn tblclmnVendedor = tvcVendedor.getColumn();
		tblclmnVendedor.setWidth(100);
		tblclmnVendedor.setText("Vendedor");
		// CÓDIGO MENSAGEM RETORNO
		final TableViewerColumn tvcCodigoMensagemRetorno = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		tvcCodigoMensagemRetorno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// The status cell shows "code - message" only when both the return code (index 6)
				// and the message (index 8) are present; if either is missing, the text is empty
				// and there is no icon.
				if (obj[6] != null && obj[8] != null) {
					return (new StringBuilder()).append(obj[6].toString()).append(" - ").append(obj[8].toString()).toString();
				} else {
					return "";
				}
			}

			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null && obj[8] != null) {
					// Code 06000 gets the green icon and 07000 the red one, the same icons as the
					// Autorizados and Cancelados buttons. Any other code gets the purple icon used
					// by Outros.
					if (obj[6].toString().equals("06000")) {
						return ImageEnum.ICONE_BOLA_VERDE.getImage();
					} else if (obj[6].toString().equals("07000")) {
						return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
					} else {
						return ImageEnum.ICONE_BOLA_ROXA.getImage();
					}
				} else {
					return null;
				}
			}

			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null && obj[8] != null) {
					return (new StringBuilder()).append(obj[6].toString()).append(" - ").append(obj[8].toString()).toString();
				} else {
					return "";
				}
			}
		});
		final TableColumn tblclmnCodigoMsgRetorno = tvcCodigoMensagemRetorno.getColumn();
		tblclmnCodigoMsgRetorno.setWidth(180);
		tblclmnCodigoMsgRetorno.setText("Status");

		/** CHAVE DE ACESSO **/
		final TableViewerColumn tvcChaveAcesso = new TableViewerColumn(tvCupomFiscal, SWT.NONE);
		tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					return obj[7].toString();
				} else {
					return "";
				}
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		final TableColumn tbcChaveAcesso = tvcChaveAcesso.getColumn();
		tbcChaveAcesso.setWidth(150);
		tbcChaveAcesso.setText("Chave de Acesso");

		// The context menu is owned by the table, so it is disposed together with the table.
		Menu menu = new Menu(tableCupomFiscal);
		tableCupomFiscal.setMenu(menu);

		mntmDuplicarCFe = new MenuItem(menu, SWT.NONE);
		mntmDuplicarCFe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Duplication uses only the first selected row. The view model builds a new coupon
				// from the selected one, and it opens in the point-of-sale editor instead of this
				// view.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCupomFiscal.getSelection());
				if (obj == null) {
					return;
				}
				final CupomFiscal cupomFiscal = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));

				PontoDeVendaSATEditorInput input = new PontoDeVendaSATEditorInput(viewModel.duplicarCFeSat(cupomFiscal));
				VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor");
			}
		});
		mntmDuplicarCFe.setText("Duplicar CF-e SAT (Nova)");
		mntmDuplicarCFe.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));

		mntmTransmitir = new MenuItem(menu, SWT.NONE);
		mntmTransmitir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A missing row or an unknown coupon stops the action. A mismatch between the SAT
				// version in the company preferences and the coupon's version also stops it, with
				// a warning and before any attempt is counted.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCupomFiscal.getSelection());
				if (obj == null) {
					return;
				}
				final CupomFiscal cupomFiscal = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));
				if (cupomFiscal == null) {
					return;
				}

				if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getVersaoSat().equals(cupomFiscal.getVersaoSat())) {
					NotifierHelper.notifyWarn("Atenção!", "Versão do SAT nas preferências diverge da versão do cupom fiscal, verifique!");
					return;
				}
				// The attempt counter is increased and saved before transmission, so the attempt
				// is recorded even if transmitting fails.
				registrarQtTentativasDeTransmissao(cupomFiscal);
				viewModel.transmitirCupomFiscal(cupomFiscal, true);
			}

		});
		mntmTransmitir.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
		mntmTransmitir.setText("Transmitir");

		mntmVisualizarExtratoCfe = new MenuItem(menu, SWT.NONE);
		mntmVisualizarExtratoCfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCupomFiscal.getSelection());
				if (obj == null) {
					return;
				}
				final CupomFiscal cupomFiscal = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));

				if (cupomFiscal == null) {
					return;
				}

				// Viewing the extract depends only on the coupon; printing below picks a different
				// extract for cancelled coupons.
				new ExtratoCupomFiscal().visualizarExtratoCupomFiscal(cupomFiscal);

			}
		});
		mntmVisualizarExtratoCfe.setImage(ResourceManager.getPluginImage("nfe/nfe16.png"));
		mntmVisualizarExtratoCfe.setText("Visualizar Extrato CF-e");

		mntmImprimirExtratoCfe = new MenuItem(menu, SWT.NONE);
		mntmImprimirExtratoCfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCupomFiscal.getSelection());
				if (obj == null) {
					return;
				}
				final CupomFiscal cupomFiscal = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));
				if (cupomFiscal == null) {
					return;
				}
				// A cancelled coupon prints the cancellation extract; any other coupon prints the
				// normal extract.
				if (viewModel.isCupomCancelado(cupomFiscal)) {
					new ExtratoCupomFiscal().imprimirExtratoCupomFiscalCancelamento(cupomFiscal);
				} else {
					new ExtratoCupomFiscal().imprimirExtratoCupomFiscal(cupomFiscal);
				}
			}
		});
		mntmImprimirExtratoCfe.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));
		mntmImprimirExtratoCfe.setText("Imprimir CF-e SAT");

		mntmVisualizarXml = new MenuItem(menu, SWT.NONE);
		mntmVisualizarXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCupomFiscal.getSelection());
				if (obj == null) {
					return;
				}
				final CupomFiscal cupom = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));
				if (cupom == null) {
					return;
				}
				String xml = cupom.getConteudoXml();
				// StringUtils.isEmpty is true for both null and empty text, so a coupon with no
				// XML content gets an information message instead of an empty dialog.
				if (!StringUtils.isEmpty(xml)) {
					new ViewXmlDialog(xml).open();
				} else {
					MessageHelper.openInformation("O cupom fiscal não possui XML, provavelmente porque não foi transmitido ainda!");
				}
			}
		});
		mntmVisualizarXml.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
		mntmVisualizarXml.setText("Visualizar XML");

		mntmExportarParaXml = new MenuItem(menu, SWT.NONE);
		mntmExportarParaXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Export works on every selected row, unlike the single-row actions. Each row's
				// coupon is looked up by ID and all of them go to the view model in one call, in
				// selection order.
				List<CupomFiscal> cuponsFiscais = Lists.newArrayList();
				List<Object[]> objects = SelectionHelper.getObjects(tvCupomFiscal.getSelection());
				if ((objects == null) || objects.isEmpty()) {
					return;
				}
				for (Object[] obj : objects) {
					CupomFiscal cupom = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));
					cuponsFiscais.add(cupom);
				}
				viewModel.exportarCupomParaArquivoXML(cuponsFiscais);
			}
		});
		mntmExportarParaXml.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
		mntmExportarParaXml.setText("Exportar para XML");

		// The item is created only when the accounting-integration parameter exists and its
		// Dominio setting asks for XML to be sent after SAT emission.
		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoSat()) {
			mntmEnviarXmlApiDominio = new MenuItem(menu, SWT.NONE);
			mntmEnviarXmlApiDominio.setImage(ResourceManager.getPluginImage("integracao/apiDominio16.png"));
			mntmEnviarXmlApiDominio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] obj = (Object[]) SelectionHelper.getObject(tvCupomFiscal.getSelection());
					if (obj == null) {
						return;
					}
					final CupomFiscal cupomFiscal = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));
					if (cupomFiscal == null) {
						return;
					}

					// Sends the selected coupon's XML through the view model, with true as the
					// second argument.
					viewModel.enviarXmlApiDominio(cupomFiscal, true);
				}
			});
			mntmEnviarXmlApiDominio.setText("Enviar XML para Dominio");
		}

		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoSat()) {
			mntmConsultarEnvioXmlApiDominio = new MenuItem(menu, SWT.NONE);
			mntmConsultarEnvioXmlApiDominio.setImage(ResourceManager.getPluginImage("integracao/apiDominioSearch16.png"));
			mntmConsultarEnvioXmlApiDominio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] obj = (Object[]) SelectionHelper.getObject(tvCupomFiscal.getSelection());
					if (obj == null) {
						return;
					}
					final CupomFiscal cupomFiscal = viewModel.findCupomFiscal(Long.parseLong(obj[0].toString()));
					// A coupon with no Dominio send ID has nothing to query, so the action stops
					// without a message.
					if (cupomFiscal == null || cupomFiscal.getIdEnvioApiDominio() == null) {
						return;
					}

					viewModel.consultarEnvioApiDominio(cupomFiscal.getIdEnvioApiDominio());
				}
			});
			mntmConsultarEnvioXmlApiDominio.setText("Consultar envio XML para API Dominio");
		}

		mntmCancelar = new MenuItem(menu, SWT.NONE);
		mntmCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancelling needs exactly one selected row: an empty selection and a multiple
				// selection each stop with a warning.
				List<Object[]> selecao = SelectionHelper.getObjects(tvCupomFiscal.getSelection());
				if (selecao == null || selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um cupom fiscal!");
					return;
				}
				if (selecao.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Somente permitido cancelar uma cupom fiscal!");
					return;
				}
				// When the preferences require a password, any dialog result other than OK ends
				// the action before the coupon is touched.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaCancelarVendas()) {
					SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_VENDA);
					if (ssd.open() != Window.OK) {
						return;
					}
				}
				CupomFiscal cupom = viewModel.findCupomFiscal(Long.parseLong(selecao.get(0)[0].toString()));
				// The same SAT version check as Transmitir, done after the password so the
				// password is asked first.
				if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getVersaoSat().equals(cupom.getVersaoSat())) {
					NotifierHelper.notifyWarn("Atenção!", "Versão do SAT nas preferências diverge da versão do cupom fiscal, verifique!");
					return;
				}
				// After the coupon is cancelled and its origin is checked, a linked delivery is
				// handled according to its status.
				viewModel.cancelarCupomFiscal(cupom);
				viewModel.verificarOrigemCupomFiscal(cupom);

				if (cupom.getDelivery() != null) {
					// For a closed delivery, the user chooses among three buttons. Result 1000
					// reopens the delivery, unlinks it and saves the coupon. Result 1001 deletes
					// the delivery. Any other result leaves the delivery unchanged.
					if (cupom.getDelivery().getStatus().equals(StatusDeliveryEnum.FECHADA)) {
						int resultado = MessageHelper.openQuestionCustom("Esta nota está vinculada a um delivery!\nDeseja reabri-lo?", "Reabrir o delivery", "Cancelar o delivery", "Fechar",
								false);
						if (resultado == 1000) {
							new DeliveryViewModel().reabrirDelivery(cupom.getDelivery());
							cupom.setDelivery(null);
							viewModel.salvar(cupom);
						} else if (resultado == 1001) {
							new DeliveryViewModel().excluirRegistro(cupom.getDelivery());
						}
					} else {
						// For a delivery that is not closed, a result of YES_ID from the yes/no
						// question deletes the delivery.
						if (MessageHelper.openQuestionYesNo("Este cupom está vinculado a um delivery!\nDeseja cancelar?") == IDialogConstants.YES_ID) {
							new DeliveryViewModel().excluirRegistro(cupom.getDelivery());
						}

					}
				}
			}
		});
		mntmCancelar.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmCancelar.setText("Cancelar");

		MenuItem mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
		mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the seller also needs exactly one selected row, and it is offered only
				// for coupons whose SAT return code counts as emitted according to
				// CodigoRetornoHelper.isEmitidoSat.
				List<Object[]> selecao = SelectionHelper.getObjects(tvCupomFiscal.getSelection());
				if (selecao == null || selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um cupom fiscal!");
					return;
				}
				if (selecao.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Somente permitido cancelar uma cupom fiscal!");
					return;
				}
				CupomFiscal cupom = viewModel.findCupomFiscal(Long.parseLong(selecao.get(0)[0].toString()));

				if (cupom != null) {
					if (CodigoRetornoHelper.isEmitidoSat(cupom.getCodigoRetornoSat())) {
						trocarVendedor(cupom);
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "A nota tem que estar autorizada!");
					}
				}

			}
		});
		mntmTrocarVendedor.setText("Trocar Vendedor");
		mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));
		// The refresh action is added to the form toolbar here, so it must already exist.
		formGerenciarCuponsFiscais.getToolBarManager().add(actionAtualizar);
		formGerenciarCuponsFiscais.getToolBarManager().update(true);
	}

	@Override
	public void dispose() {
		// The toolkit's resources are released before the part itself is disposed.
		formToolkit.dispose();
		super.dispose();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		// The refresh action repeats the last search, reading the current date choosers with the
		// stored status word. Unlike the buttons, it does not call verificarDatasFiltro.
		actionAtualizar = new Action("Atualizar lista") {
			@Override
			public void run() {
				buscarPorPeriodoStatus();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	@Override
	public void setFocus() {
		// Every time the view gets focus it runs a new search, so the list is reloaded each time
		// the user returns to it.
		actionAtualizar.run();
	}

	protected void atualizatSearchText() {
		// Sets the search text on the shared filter and refreshes the table so it filters the rows
		// already loaded.
		filtro.setSearchText(txtFiltro.getText());
		tvCupomFiscal.refresh();
	}

	/**
	 * A blocked system disables transmission for every coupon; otherwise the view model decides.
	 * The selection listener also uses the negated result to enable the view, print and XML items.
	 */
	protected boolean getStatusTrasmissao(CupomFiscal cupom) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		} else {
			return this.viewModel.isLiberadoTransmissaoCfe(cupom);
		}
	}

	/**
	 * Same blocking rule for cancellation: a blocked system always gives false, whatever the view
	 * model says.
	 */
	protected boolean getStatusCancelamento(CupomFiscal cupom) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		} else {
			return this.viewModel.isPermitidoCancelar(cupom);
		}
	}

	/**
	 * Both dates must be set; if either is null the user gets an error and CANCEL_STATUS, and the
	 * caller skips the search. The order of the two dates is not checked.
	 */
	private IStatus verificarDatasFiltro() {
		if ((dataInicial == null) || (dataFinal == null)) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!");
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	/**
	 * Copies the values from the date choosers into the fields that the search Job reads.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	private void setarStatus(String status) {
		this.status = status;
	}

	/**
	 * Reads the dates again, then runs the query in a user Job so the UI stays responsive. The Job
	 * fills a list local to this call. When the Job ends, the list becomes the table input on the
	 * UI thread. The table is checked for disposal first, because the view may close before the
	 * Job finishes.
	 */
	public void buscarPorPeriodoStatus() {
		this.cupons = Lists.newArrayList();
		setarData();
		final List<CupomFiscal> resultado = Lists.newArrayList();
		Job jobConsultarCupons = new Job("Buscando cupons fiscal emitidos...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando cupons fiscais emitidos no período informado", IProgressMonitor.UNKNOWN);
				// Each search fills its own list; the done listener hands it to the table on the
				// UI thread, so whatever the view model returns is what the table shows.
				List<CupomFiscal> encontrados = viewModel.findCuponsPorPeriodoOptimized(dataInicial, dataFinal, status);
				// A null answer from the view model leaves the list empty, so the table shows no
				// rows.
				if (encontrados != null) {
					resultado.addAll(encontrados);
				}
				return Status.OK_STATUS;
			}
		};
		jobConsultarCupons.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if ((tvCupomFiscal != null) && (!tvCupomFiscal.getTable().isDisposed())) {
							cupons = resultado;
							tvCupomFiscal.setInput(cupons);
							tvCupomFiscal.refresh();
						}
					}
				});
			}
		});
		// setUser(true) marks the Job as started by the user, so the workbench can show its
		// progress to the user.
		jobConsultarCupons.setUser(true);
		jobConsultarCupons.schedule();
	}

	private void trocarVendedor(CupomFiscal cupomFiscal) {
		// The dialog returns the coupon to save; a null result saves nothing and skips the refresh
		// and the success message.
		cupomFiscal = (CupomFiscal) DialogHelper.openTrocaFuncionario(cupomFiscal);
		if (cupomFiscal != null) {
			viewModel.salvar(cupomFiscal);
			// Refreshing after saving makes the seller column show the new seller.
			actionAtualizar.run();
			NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
		}

	}

	/**
	 * Increases the coupon's transmission counter and saves it at once; a null counter counts as
	 * 0, so null becomes 1 and 2 becomes 3.
	 */
	public void registrarQtTentativasDeTransmissao(CupomFiscal cupomFiscal) {
		int qt = 0;
		if (cupomFiscal.getQtVezesTransmissao() != null) {
			qt = cupomFiscal.getQtVezesTransmissao();
		}
		cupomFiscal.setQtVezesTransmissao(++qt);
		this.viewModel.salvar(cupomFiscal);
	}
}
