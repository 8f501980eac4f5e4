/*
 * Shows the logged-in company's bank slips in an Eclipse view with two tabs, pending and paid,
 * each a TableViewer whose rows are flat string maps. A background Job fetches both lists, then a
 * UI-thread runnable hands them to the viewers. One filter object is shared by both tables, so the
 * search box narrows both at once. The pending table's context menu rebuilds one slip from a fetch
 * by id, renders it to a JasperPrint in a second Job, and opens the preview on the UI thread. The
 * fields boletos, boletosPagos and jprint are written by worker jobs and read afterwards on the UI
 * thread.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.boletos.GeradorBoletoAPI;
import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Beneficiario;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.boletos.common.Endereco;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.ecf.api.VelvonorApi;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowJasperPrintCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.telas.filtros.FinanceiroGtechFilter;
import br.com.velvonor.remessaRetorno.common.enums.TipoBoletoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class HonorarioGtechView extends ViewPart {

	/**
	 * Equal to the fully qualified class name and used as this view's identifier.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.HonorarioGtechView"; //$NON-NLS-1$
	
	/**
	 * Bound to the default display and used to create and paint every form widget of this view.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private Action acaoAtualizar;
	/**
	 * The same instance is added to both viewers, so a single setSearchText call re-filters the
	 * pending and the paid tab together.
	 */
	private FinanceiroGtechFilter filtro = new FinanceiroGtechFilter();
	/**
	 * Pending slips, replaced as a whole on each fetch; every element is a map from keys such as
	 * "linhadigitavel" or "valorboleto" to string values.
	 */
	private List<Map<String, String>> boletos;
	private TableViewer tvPendentes;
	private TableViewer tvPagos;
	private List<Map<String, String>> boletosPagos;
	/**
	 * Written by the slip-generation job and read by its done listener; each generation overwrites
	 * it.
	 */
	protected JasperPrint jprint;
	/**
	 * Static, so every instance of this view shares one generator.
	 */
	private static GeradorBoletoAPI boletoAPI = new GeradorBoletoAPI();
	
	/**
	 * Create the view.
	 */
	public HonorarioGtechView() {
		// Actions are built here, before createPartControl adds acaoAtualizar to the form toolbar.
		createActions();
	}

	/**
	 * Cria ações para a toolbar.
	 */
	private void createActions() {

		this.acaoAtualizar = new Action("Atualizar boletos") {
			@Override
			public void run() {
				// Re-runs the whole background fetch of both lists; the current filter text is
				// kept.
				buscarBoletos();
			}
		};
		this.acaoAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	/**
	 * Criar contents da view.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {

		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("funcoes/honorarioVelvonor32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Honorários Acme Software");
		// Two grid columns: the label and search box share the first row, and the tab folder below
		// spans both.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(),
				"Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));

		this.txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release, so filtering is live and works only on the lists
				// already loaded, with no new fetch.
				filtro.setSearchText(txtFiltro.getText());
				tvPendentes.refresh();
				tvPagos.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);

		TabFolder tabFolder = new TabFolder(frmNewForm.getBody(), SWT.NONE);
		// Horizontal span 2 and vertical grab make the tabs fill everything below the search row.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		TabItem tabItemPendentes = new TabItem(tabFolder, SWT.NONE);
		tabItemPendentes.setImage(ResourceManager.getPluginImage("boleto/barcode16.png"));
		tabItemPendentes.setText("Pendentes");

		Composite compositePendentes = new Composite(tabFolder, SWT.NONE);
		tabItemPendentes.setControl(compositePendentes);
		formToolkit.paintBordersFor(compositePendentes);
		compositePendentes.setLayout(new GridLayout(1, false));

		tvPendentes = new TableViewer(compositePendentes, SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider turns the list passed to setInput into one row per element.
		tvPendentes.setContentProvider(ArrayContentProvider.getInstance());
		Table tbPendentes = tvPendentes.getTable();
		tbPendentes.setLinesVisible(true);
		tbPendentes.setHeaderVisible(true);
		tbPendentes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.tvPendentes.addFilter(this.filtro);
		formToolkit.paintBordersFor(tbPendentes);

		// Every pending column uses the same getForeground, coloured from "datavencimento", so a
		// whole row shares one colour.
		TableViewerColumn tvcLinhaDigitavel = new TableViewerColumn(tvPendentes, SWT.NONE);
		tvcLinhaDigitavel.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return retorno.get("linhadigitavel");
			}
			@Override
			public Color getForeground(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return getColorVencimento(getDateBoleto(retorno, "datavencimento"));
			}
		});
		TableColumn tblclmnLinhaDigitavel = tvcLinhaDigitavel.getColumn();
		tblclmnLinhaDigitavel.setWidth(450);
		tblclmnLinhaDigitavel.setText("Linha digitável");

		TableViewerColumn tvcNossoNumero = new TableViewerColumn(tvPendentes, SWT.NONE);
		tvcNossoNumero.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return retorno.get("nossonumero");
			}
			@Override
			public Color getForeground(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return getColorVencimento(getDateBoleto(retorno, "datavencimento"));
			}
		});
		TableColumn tblclmnNossoNumero = tvcNossoNumero.getColumn();
		tblclmnNossoNumero.setWidth(100);
		tblclmnNossoNumero.setText("Nosso número");

		TableViewerColumn tvcDataVencimento = new TableViewerColumn(tvPendentes, SWT.NONE);
		tvcDataVencimento.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return FormatterHelper.formatDate(getDateBoleto(retorno, "datavencimento"));
			}
			@Override
			public Color getForeground(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return getColorVencimento(getDateBoleto(retorno, "datavencimento"));
			}
		});
		TableColumn tblclmnDataDeVencimento = tvcDataVencimento.getColumn();
		tblclmnDataDeVencimento.setWidth(120);
		tblclmnDataDeVencimento.setText("Data de vencimento");

		TableViewerColumn tvcValor = new TableViewerColumn(tvPendentes, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				// The amount string is parsed as a BigDecimal and formatted as currency in the
				// default locale; a missing or non-numeric "valorboleto" makes the BigDecimal
				// constructor throw while the row is drawn.
				return NumberFormat.getCurrencyInstance().format(new BigDecimal(retorno.get("valorboleto")));
			}
			@Override
			public Color getForeground(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return getColorVencimento(getDateBoleto(retorno, "datavencimento"));
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");

		TableViewerColumn tvcComplemento = new TableViewerColumn(tvPendentes, SWT.NONE);
		tvcComplemento.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				// Joins instructions 5 to 7 with " - ", skipping null ones: "A", null, "C" gives
				// "A - C", and null, "B", null gives " - B".
				String complemento = "";
				if(retorno.get("instrucoes5") != null){
					complemento = retorno.get("instrucoes5");
				}
				if(retorno.get("instrucoes6") != null){
					complemento += " - " + retorno.get("instrucoes6");
				}
				if(retorno.get("instrucoes7") != null){
					complemento += " - " + retorno.get("instrucoes7");
				}
				return complemento;
			}
			@Override
			public Color getForeground(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return getColorVencimento(getDateBoleto(retorno, "datavencimento"));
			}
		});
		TableColumn tblclmnComplemento = tvcComplemento.getColumn();
		tblclmnComplemento.setWidth(100);
		tblclmnComplemento.setText("Complemento");
		
		// Only the pending table gets a context menu; the paid table has none.
		Menu menu = new Menu(tbPendentes);
		tbPendentes.setMenu(menu);
		
		MenuItem mntmReimprimirBoleto = new MenuItem(menu, SWT.NONE);
		mntmReimprimirBoleto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				@SuppressWarnings("unchecked")
				Map<String, String> boletoSelectionado = (Map<String, String>) SelectionHelper.getObject(tvPendentes.getSelection());
				if(boletoSelectionado == null){
					return;
				}
				// Only the id is passed, so the slip is fetched again in full instead of being
				// built from the row's map.
				gerarBoletosBancarios(boletoSelectionado.get("id"));
			}
		});
		mntmReimprimirBoleto.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
		mntmReimprimirBoleto.setText("Gerar 2ª via");

		TabItem tabItemPagos = new TabItem(tabFolder, SWT.NONE);
		tabItemPagos.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
		tabItemPagos.setText("Pagos");

		Composite compositePagos = new Composite(tabFolder, SWT.NONE);
		tabItemPagos.setControl(compositePagos);
		formToolkit.paintBordersFor(compositePagos);
		compositePagos.setLayout(new GridLayout(1, false));

		tvPagos = new TableViewer(compositePagos, SWT.BORDER | SWT.FULL_SELECTION);
		tvPagos.setContentProvider(ArrayContentProvider.getInstance());
		Table tbPagos = tvPagos.getTable();
		tbPagos.setLinesVisible(true);
		tbPagos.setHeaderVisible(true);
		tbPagos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.tvPagos.addFilter(this.filtro);
		formToolkit.paintBordersFor(tbPagos);

		// Paid columns override no foreground, so they keep the default colour; the date column
		// shows "datapagamento" instead of the due date.
		TableViewerColumn tvcLinhaDigitavelPago = new TableViewerColumn(tvPagos, SWT.NONE);
		tvcLinhaDigitavelPago.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return retorno.get("linhadigitavel");
			}
		});
		TableColumn tblclmnLinhaDigitavelPago = tvcLinhaDigitavelPago.getColumn();
		tblclmnLinhaDigitavelPago.setWidth(450);
		tblclmnLinhaDigitavelPago.setText("Linha digitável");

		TableViewerColumn tvcNossoNumeroPago = new TableViewerColumn(tvPagos, SWT.NONE);
		tvcNossoNumeroPago.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return retorno.get("nossonumero");
			}
		});
		TableColumn tblclmnNossoNumeroPago = tvcNossoNumeroPago.getColumn();
		tblclmnNossoNumeroPago.setWidth(100);
		tblclmnNossoNumeroPago.setText("Nosso número");

		TableViewerColumn tvcDataPagamento = new TableViewerColumn(tvPagos, SWT.NONE);
		tvcDataPagamento.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return FormatterHelper.formatDate(getDateBoleto(retorno, "datapagamento"));
			}
		});
		TableColumn tblclmnDataDePagamento = tvcDataPagamento.getColumn();
		tblclmnDataDePagamento.setWidth(120);
		tblclmnDataDePagamento.setText("Data de pagamento");

		TableViewerColumn tvcValorPago = new TableViewerColumn(tvPagos, SWT.NONE);
		tvcValorPago.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				return NumberFormat.getCurrencyInstance().format(new BigDecimal(retorno.get("valorboleto")));
			}
		});
		TableColumn tblclmnValorPago = tvcValorPago.getColumn();
		tblclmnValorPago.setWidth(100);
		tblclmnValorPago.setText("Valor");

		TableViewerColumn tvcComplementoPago = new TableViewerColumn(tvPagos, SWT.NONE);
		tvcComplementoPago.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				@SuppressWarnings("unchecked")
				Map<String, String> retorno = (Map<String, String>)element;
				String complemento = "";
				if(retorno.get("instrucoes5") != null){
					complemento = retorno.get("instrucoes5");
				}
				if(retorno.get("instrucoes6") != null){
					complemento += " - " + retorno.get("instrucoes6");
				}
				if(retorno.get("instrucoes7") != null){
					complemento += " - " + retorno.get("instrucoes7");
				}
				return complemento;
			}
		});
		TableColumn tblclmnComplementoPago = tvcComplementoPago.getColumn();
		tblclmnComplementoPago.setWidth(100);
		tblclmnComplementoPago.setText("Complemento");

		// update(true) forces the toolbar to rebuild so the refresh action appears. The first
		// fetch starts only now, after both viewers exist, because its done listener writes to
		// them.
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().update(true);
		buscarBoletos();
	}

	@SuppressWarnings("unchecked")
	private void buscarBoletos() {
		// Both calls run one after the other on the job's worker thread. The fields are assigned
		// there and read later on the UI thread.
		Job job = new Job("Buscando informações...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				boletos = new VelvonorApi().getBoletosEmpresa(EmpresaHelper.getEmpresaLogada(), "PENDENTE");
				boletosPagos = new VelvonorApi().getBoletosEmpresa(EmpresaHelper.getEmpresaLogada(), "PAGO");
				return Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Only an OK result pushes the new lists; otherwise the tables keep their previous
				// input.
				if (event.getResult().equals(Status.OK_STATUS)){
					// done runs on the job's thread, so the viewer updates are posted to the
					// display thread with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							tvPendentes.setInput(boletos);
							tvPendentes.refresh();
							tvPagos.setInput(boletosPagos);
							tvPagos.refresh();
						}
					});
				}
			}
		});
		// Marked as a user job, so the platform reports its progress to the user.
		job.setUser(true);
		job.schedule();
	}
	
	@Override
	public void setFocus() {
	}

	/**
	 * Parses the value under the given key with the pattern yyyy-MM-dd. A ParseException yields
	 * null, which callers treat as "no date": black text in the table and no capping of the
	 * processing date in gerarBoletoApi.
	 */
	private Date getDateBoleto(Map<String, String> retorno, String tag){
		try {
			return FormatterHelper.parseDataMask(retorno.get(tag), "yyyy-MM-dd");
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Compares the due date with the current instant: null gives black, and any date not after now
	 * gives red. Only a date strictly in the future reaches the final black.
	 */
	private Color getColorVencimento(Date dataVencimento){
		if(dataVencimento == null){
		       return ResourceManager.getColor(SWT.COLOR_BLACK);
		}
		if(dataVencimento.compareTo(new Date()) <1){
			return ResourceManager.getColor(SWT.COLOR_RED);
		}
		if(dataVencimento.compareTo(new Date()) == 0){
			return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
		}
		return ResourceManager.getColor(SWT.COLOR_BLACK);
	}
	
	/**
	 * Generates a second copy in two stages. The worker job fetches the slip, builds it and
	 * renders jprint. The done listener then, on the UI thread, either warns or opens the preview.
	 */
	private void gerarBoletosBancarios(final String boletoId) {
		Job jobBoletos = new Job("Gerando segunda via") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// A one-element list, turned into the array that gerarSegundaViaJasperPrint
					// takes.
					List<Boleto> boletosImpressao = Lists.newArrayList();
					Boleto boleto = gerarBoletoApi(boletoId);
					boletosImpressao.add(boleto);
					jprint = boletoAPI.gerarSegundaViaJasperPrint(boletosImpressao.toArray(new Boleto[boletosImpressao.size()]));
				} catch (JRException | IOException | ValidationException e) {
					// Only these three exception types are caught; they turn into CANCEL_STATUS,
					// which the done listener reports as a warning.
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		jobBoletos.setUser(true);
		jobBoletos.schedule();

		// Added after schedule(), so it is registered on an already scheduled job.
		jobBoletos.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						// Any result other than OK_STATUS, including the CANCEL_STATUS from the
						// catch above, shows a warning and skips the preview.
						if (!event.getResult().equals(Status.OK_STATUS)) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o boleto: ");
							return;
						}
						try {
							// Configured to preview without printing automatically; execute
							// receives null instead of a command event.
							ShowJasperPrintCommand command = new ShowJasperPrintCommand(jprint);
							command.setImprimirAutomaticamente(false);
							command.setVisualizar(true);
							command.execute(null);
						} catch (Exception e) {
							NotifierHelper.notifyWarn("Atenção!", "Ocorreu um erro ao gerar o boleto!");
						}
					}
				});
			}
		});
	}
	
	/**
	 * Fetches the full record by id and maps it to a Boleto. The bank is resolved first, so an
	 * unknown bank code throws ValidationException before dates and amounts are parsed.
	 */
	private Boleto gerarBoletoApi(String boletoId) throws ValidationException{
		Map<String, String> boletoApi = new VelvonorApi().getBoletoById(boletoId);
		Banco banco = criarBanco(boletoApi);
		Date dataProcessamento = getDateBoleto(boletoApi, "dataprocessamento");
		Date dataVencimento = getDateBoleto(boletoApi, "datavencimento");
		Date dataDocumento = getDateBoleto(boletoApi, "datadocumento");
		// The processing date is capped at the due date. For example, a processing date of day 10
		// with a due date of day 5 becomes day 5, while an earlier processing date is kept.
		if(dataProcessamento != null && dataProcessamento.compareTo(dataVencimento) > 0){
			dataProcessamento = dataVencimento;
		}
		// All five amounts are parsed with new BigDecimal, so each key must be present and
		// numeric. Instructions 1 to 9 and the document number pass through unchanged, in the
		// order criarBoleto expects.
		Boleto boleto = boletoAPI.criarBoleto(
				TipoBoletoEnum.PADRAO,
				criarPagador(boletoApi),
				criarCedente(boletoApi),
				banco,
				dataDocumento,
				dataVencimento,
				dataProcessamento,
				new BigDecimal(boletoApi.get("valorboleto")),
				new BigDecimal(boletoApi.get("valordescontos")),
				new BigDecimal(boletoApi.get("valordeducoes")),
				new BigDecimal(boletoApi.get("valormulta")),
				new BigDecimal(boletoApi.get("valoracrescimos")),
				boletoApi.get("instrucoes1"),
				boletoApi.get("instrucoes2"),
				boletoApi.get("instrucoes3"),
				boletoApi.get("instrucoes4"),
				boletoApi.get("instrucoes5"),
				boletoApi.get("instrucoes6"),
				boletoApi.get("instrucoes7"),
				boletoApi.get("instrucoes8"),
				boletoApi.get("instrucoes9"),
				boletoApi.get("numerodocumento"),
				1,
				1
		);
		return boleto;
	}

	private Banco criarBanco(Map<String, String> boletoGtech) throws ValidationException{
		// The "banco" value must equal an enum constant's toString exactly. Any other value, or a
		// missing key, leads to the exception below.
		BancosEnum bancoEnum = getBanco(boletoGtech.get("banco"));
		if(bancoEnum == null){
			throw new ValidationException("Erro ao gerar boleto", Lists.newArrayList("Banco não localizado."));
		}
		// Arguments follow the Banco constructor's positional order: agency, account, wallet and
		// variation, the nosso número without its check digit, one null slot, then agreement
		// fields and the bank code from the enum.
		Banco banco = new Banco(
				boletoGtech.get("banco_numero_agencia"),
				boletoGtech.get("banco_digito_agencia"),
				boletoGtech.get("banco_numero_conta_corrente"),
				boletoGtech.get("banco_digito_conta_corrente"),
				boletoGtech.get("banco_numero_carteira"),
				boletoGtech.get("banco_variacao_carteira"),
				boletoGtech.get("nossonumero_sem_digito"),
				null,
				boletoGtech.get("banco_numero_convenio"),
				boletoGtech.get("banco_digito_convenio"),
				bancoEnum.getCodigoBanco()
		);
		return banco;
	}

	/**
	 * Linear scan over all constants, returning the first one whose toString equals the input. A
	 * null input matches none and returns null.
	 */
	private BancosEnum getBanco(final String banco) {
		for(BancosEnum bancoItem:BancosEnum.values()){
			if(bancoItem.toString().equals(banco)){
				return bancoItem;
			}
		}
		return null;
	}
	
	/**
	 * Builds the beneficiary only from keys prefixed "cedente_", including an address assembled
	 * through criarEndereco.
	 */
	private Beneficiario criarCedente(Map<String, String> boletoGtech){
		return boletoAPI.criarBeneficiario(
				boletoGtech.get("cedente_razao_social"),
				boletoGtech.get("cedente_cpfcnpj"),
				criarEndereco(boletoGtech.get("cedente_endereco"),
						boletoGtech.get("cedente_numero"),
						boletoGtech.get("cedente_bairro"),
						boletoGtech.get("cedente_cep"),
						boletoGtech.get("cedente_municipio"),
						boletoGtech.get("cedente_estado")
						));
	}

	/**
	 * Builds the payer from keys prefixed "pagador_". The inscription type is decided by isCnpj on
	 * the same document number that is passed as the second argument.
	 */
	private Pagador criarPagador(Map<String, String> boletoGtech) {
		return boletoAPI.criarPagador(
				boletoGtech.get("pagador_razao_social"),
				boletoGtech.get("pagador_cpfcnpj"),
				criarEndereco(boletoGtech.get("pagador_endereco"),
						boletoGtech.get("pagador_numero"),
						boletoGtech.get("pagador_bairro"),
						boletoGtech.get("pagador_cep"),
						boletoGtech.get("pagador_municipio"),
						boletoGtech.get("pagador_estado")
						),
				isCnpj(boletoGtech.get("pagador_cpfcnpj")) ? TipoInscricaoEmpresaEnum.CGC_CNPJ : TipoInscricaoEmpresaEnum.CPF,
				boletoGtech.get("pagador_telefone"));
	}

	private Endereco criarEndereco(final String endereco, final String numero, final String bairro, final String cep,
			final String municipio, final String estado) {
		return boletoAPI.criarEndereco(endereco, numero, bairro, cep, municipio, estado);
	}
	
	/**
	 * Keeps only the digits. Exactly 14 digits, such as a masked number that still holds 14
	 * digits, counts as CNPJ; any other count, including an 11-digit CPF, falls back to CPF in
	 * criarPagador.
	 */
	private boolean isCnpj(final String cpfCnpj) {
		String cnpj = FormatterHelper.getNumbers(cpfCnpj);
		if (cnpj.length() == 14) {
			return true;
		}
		return false;
	}
}
