/*
 * Lets the user pick orders from a date range, optionally narrowed to one client, and optionally
 * assign a courier to the picked orders before returning them. createDialogArea builds a filter
 * section and a check-box table, fills empty dates with today and starts the first search. Each
 * search runs as a background Job, and its result reaches the table on the UI thread only if no
 * newer search has replaced it. On OK the checked rows become pedidosSelecionados, and the chosen
 * courier is saved on each of them after a yes/no question. The dialog will not close while no row
 * is checked.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.telas.filtros.PedidoFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class SelecionarPedidosDialog extends VelvonorDialog {
	/**
	 * Adapts and paints this dialog's widgets; it is created on the default display together with
	 * the dialog object.
	 */
	protected final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Added to the table viewer as a row filter, so a fetched order is shown only if this filter
	 * accepts it.
	 */
	private PedidoFilter filtro = new PedidoFilter();
	/**
	 * Null until OK is first pressed; every OK press rebuilds it from the checked rows.
	 */
	private List<Pedido> pedidosSelecionados;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Table tbAuxiliares;
	private CheckboxTableViewer tvPedidos;
	/**
	 * Holds the list from the latest search. buscarPedidos swaps in a fresh list before
	 * scheduling, and the UI callback compares identities to drop stale results.
	 */
	private List<Pedido> pedidos;
	/**
	 * Plain copies of the date widgets' values, taken on the UI thread by setarData so that the
	 * background job never touches a widget.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Button btnSelecionarTudo;
	private Text txtCliente;
	private Text txtEntregador;
	/**
	 * The client and courier chosen in the filter row. Null means no client filter and no courier
	 * to apply.
	 */
	protected ClienteFornecedor clienteFornecedor;
	protected Entregador entregador;
	/**
	 * A single view model is reused for every order that okPressed saves; its order is replaced
	 * before each save.
	 */
	private PedidoViewModel viewModel = new PedidoViewModel();

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new FillLayout());

		Composite scrolledComposite = new Composite(content, SWT.NONE);
		scrolledComposite.setLayout(new GridLayout(1, false));

		Section sctnFiltros = formToolkit.createSection(scrolledComposite, Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		Composite composite = new Composite(sctnFiltros, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnFiltros.setClient(composite);

		// Each row has eight columns, and the unnamed Labels below only fill empty cells. For
		// example, the first row is De, the start date, two blank cells, the Cliente label, the
		// client text, the search button and the clear button.
		composite.setLayout(new GridLayout(8, false));
		Label lblDe = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		this.dtInicial = new DateChooserComboAdapter(composite, null);
		formToolkit.adapt(this.dtInicial);
		formToolkit.paintBordersFor(this.dtInicial);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Label lblCliente = new Label(composite, SWT.NONE);
		lblCliente.setAlignment(SWT.RIGHT);
		lblCliente.setText("Cliente");
		GridData gd_lblCliente = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblCliente.widthHint = 290;
		lblCliente.setLayoutData(gd_lblCliente);
		formToolkit.adapt(lblCliente, true, true);

		txtCliente = new Text(composite, SWT.BORDER);
		GridData gd_txtCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCliente.widthHint = 256;
		txtCliente.setLayoutData(gd_txtCliente);
		// Display only: the client is picked with the search button, never typed.
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);

		Button btnSelecionarCliente = new Button(composite, SWT.NONE);
		formToolkit.adapt(btnSelecionarCliente, true, true);
		btnSelecionarCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Picking a client starts a new search, so the client filter applies at once; a
				// null result clears the text and the filter.
				ClienteFornecedor cli = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				clienteFornecedor = cli;
				txtCliente.setText((cli != null ? cli.getNomeRazao() : ""));
				buscarPedidos();
			}
		});
		btnSelecionarCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCliente = new Button(composite, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clearing the client starts no search, so the table keeps the rows filtered for
				// the previous client until Buscar is pressed.
				clienteFornecedor = null;
				txtCliente.setText("");
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);

		Label lblAt = new Label(composite, SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");

		this.dtFinal = new DateChooserComboAdapter(composite);
		formToolkit.adapt(this.dtFinal);
		formToolkit.paintBordersFor(this.dtFinal);

		Button btnBuscar = new Button(composite, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				buscarPedidos();
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscar.setText("Buscar");
		new Label(composite, SWT.NONE);

		Label lblEntregador = new Label(composite, SWT.NONE);
		lblEntregador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEntregador, true, true);
		lblEntregador.setText("Entregador");

		txtEntregador = new Text(composite, SWT.BORDER);
		txtEntregador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtEntregador.setEnabled(false);
		formToolkit.adapt(txtEntregador, true, true);

		Button btnSelecionarEntregador = new Button(composite, SWT.NONE);
		formToolkit.adapt(btnSelecionarEntregador, true, true);
		btnSelecionarEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Unlike the client, the courier does not filter the list or start a search;
				// okPressed is the only place it is used.
				Entregador entr = DialogHelper.openEntregadorSelectionDialog();
				entregador = entr;
				txtEntregador.setText((entr != null ? entr.getNome() : ""));
			}
		});
		btnSelecionarEntregador.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparEntregador = new Button(composite, SWT.NONE);
		btnLimparEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				entregador = null;
				txtEntregador.setText("");
			}
		});
		btnLimparEntregador.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparEntregador, true, true);
		new Label(composite, SWT.NONE);

		// Each row gets a check box, and OK returns the checked rows, not the highlighted ones.
		this.tvPedidos = CheckboxTableViewer.newCheckList(scrolledComposite, SWT.BORDER | SWT.FULL_SELECTION);
		this.tvPedidos.setContentProvider(ArrayContentProvider.getInstance());
		this.tvPedidos.addFilter(this.filtro);

		this.tbAuxiliares = this.tvPedidos.getTable();
		this.tbAuxiliares.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		this.tbAuxiliares.setLinesVisible(true);
		this.tbAuxiliares.setHeaderVisible(true);
		formToolkit.paintBordersFor(this.tbAuxiliares);

		TableViewerColumn tvcFlag = new TableViewerColumn(this.tvPedidos, SWT.NONE);
		tvcFlag.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// The check box sits in the first column, so this column shows no text and its
				// header carries only an icon.
				return "";
			}
		});

		TableColumn tblclmnFlag = tvcFlag.getColumn();
		tblclmnFlag.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/aboutFlag16.png"));
		tblclmnFlag.setWidth(34);

		TableViewerColumn tvcNumeroPedido = new TableViewerColumn(this.tvPedidos, SWT.NONE);
		tvcNumeroPedido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((Pedido) element).getNumeroPedido().toString();
			}
		});

		TableColumn tblclmnNumeroPedido = tvcNumeroPedido.getColumn();
		tblclmnNumeroPedido.setWidth(90);
		tblclmnNumeroPedido.setText("Nº pedido");

		TableViewerColumn tvcDataEmissao = new TableViewerColumn(this.tvPedidos, SWT.NONE);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return FormatterHelper.formatDate(((Pedido) element).getDataEmissao());
			}
		});

		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(190);
		tblclmnDataEmissao.setText("Dta emissão");

		TableViewerColumn tvcCliente = new TableViewerColumn(this.tvPedidos, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// An order tied to a registered client shows that client's name; otherwise the
				// name stored on the order itself is shown.
				String nomeCliente = (((Pedido) element).getCliente() != null ? ((Pedido) element).getCliente().getNome()
						: ((Pedido) element).getNome());
				return nomeCliente;
			}
		});

		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setWidth(259);
		tblclmnCliente.setText("Cliente");

		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(this.tvPedidos, SWT.NONE);
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Uses the same fallback as the client column: the client's formatted CPF/CNPJ, or
				// else the CPF kept on the order.
				String cpfCliente = (((Pedido) element).getCliente() != null
						? ((Pedido) element).getCliente().getCpfCnpjFormatado()
						: ((Pedido) element).getCpf());
				return cpfCliente;
			}
		});

		TableColumn tblclmnCpfCnpj = tvcCpfCnpj.getColumn();
		tblclmnCpfCnpj.setWidth(126);
		tblclmnCpfCnpj.setText("CNPJ/CPF");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(this.tvPedidos, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Currency formatting follows the JVM's default locale.
				return NumberFormat.getCurrencyInstance().format(((Pedido) element).getValorTotalDocumento());
			}
		});

		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setWidth(123);
		tblclmnValorTotal.setText("Valor total");

		btnSelecionarTudo = new Button(scrolledComposite, SWT.CHECK);
		btnSelecionarTudo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Checks or unchecks every row now in the viewer to match this box. The box itself
				// is not updated when rows are checked one by one.
				tvPedidos.setAllChecked(btnSelecionarTudo.getSelection());
			}
		});
		formToolkit.adapt(btnSelecionarTudo, true, true);
		btnSelecionarTudo.setText("Selecionar Tudo");

		setarData();
		// The first search runs as soon as the area is built, so the table opens already filled
		// for the default date range.
		buscarPedidos();
		removeDefaultButtonOk();

		return scrolledComposite;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels: 890 wide by 606 high.
		return new Point(890, 606);
	}

	private void buscarPedidos() {

		// Each call makes a new list. Its identity marks this search, and the job fills it in
		// place, so the callback can still tell whether it is the latest one.
		final List<Pedido> pedidosBusca = Lists.newArrayList();
		pedidos = pedidosBusca;
		// Runs on the UI thread before scheduling and copies the widget dates into the fields that
		// the job thread reads.
		this.setarData();
		Job jobConsultarPedidos = new Job("Buscando pedidos do período") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando pedidos", IProgressMonitor.UNKNOWN);
				// Cleared first so the list holds only this query's result. If the service call
				// throws, addAll never runs and the list stays empty.
				pedidosBusca.clear();
				pedidosBusca.addAll(new PedidoService().findFiltrosVencimento(dataInicial, dataFinal));
				return Status.OK_STATUS;
			}
		};

		jobConsultarPedidos.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {

				// done runs on a job thread whatever the job's outcome, so the table update is
				// posted to the UI thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// A search started later has replaced pedidos; this older result is dropped.
						if (pedidos != pedidosBusca) {
							return;
						}
						// Client filtering happens here, in memory, on the fetched orders. An
						// order is kept only if it has a client whose id compares equal to the
						// chosen one, so orders without a client drop out. For example, with
						// client id 7 chosen, the orders of client 7 stay, while orders of client
						// 8 or with no client go.
						if (clienteFornecedor != null) {
							pedidos = pedidos.stream()
									.filter(pedido -> ((pedido.getCliente() != null) && (pedido.getCliente().getId()
											.compareTo(clienteFornecedor.getId()) == 0)))
									.collect(Collectors.toList());
						}

						// The dialog may have closed while the query ran, and a disposed table is
						// left alone.
						if ((tvPedidos != null) && !tvPedidos.getTable().isDisposed()) {
							tvPedidos.setInput(pedidos);
							tvPedidos.refresh();
						}
					}

				});
			}
		});

		// Not a user job, so the platform shows no progress dialog for it.
		jobConsultarPedidos.setUser(false);
		jobConsultarPedidos.schedule();
	}

	private void setarData() {
		// Each empty date falls back to today on its own. With both empty, the range is just
		// today; with only the end set, the start becomes today.
		if (this.dtInicial.getValue() == null) {
			this.dtInicial.setValue(new Date());
		}
		if (this.dtFinal.getValue() == null) {
			this.dtFinal.setValue(new Date());
		}
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal = this.dtFinal.getValue();
	}

	private void buscarPedidosSelecionados() {
		this.pedidosSelecionados = Lists.newArrayList();
		// Collects the rows that are checked in the viewer at this moment.
		for (Object obj : this.tvPedidos.getCheckedElements()) {
			Pedido aux = (Pedido) obj;
			this.pedidosSelecionados.add(aux);
		}
	}

	@Override
	protected void okPressed() {
		// Gathers the checked rows first, because both the courier step and the empty check below
		// read them.
		this.buscarPedidosSelecionados();

		// The courier is saved only after the user confirms; a return of YES_ID from openQuestionYesNo
		// is the answer that applies it. Each order is saved on its own, so a failure midway
		// leaves the earlier ones already saved.
		if ((pedidosSelecionados.size() != 0) && (entregador != null)
				&& (MessageHelper.openQuestionYesNo("Deseja realmente aplicar o entregador "
						+ entregador.getNome() + " para os pedidos selecionados?") == IDialogConstants.YES_ID)) {
			for (Pedido pedido : pedidosSelecionados) {
				viewModel.setPedido(pedido);
				viewModel.getPedido().setEntregador(entregador);
				viewModel.salvarRegistro();
			}
		}

		// With nothing checked, the courier step above was skipped; an error is shown and the
		// dialog stays open.
		if (this.pedidosSelecionados.size() == 0) {
			NotifierHelper.notifyErro("Não foi selecionado nenhum pedido!");
			return;
		}

		// Reached only with at least one checked order, whether or not the courier was applied.
		// Declining the question therefore still closes the dialog and returns the orders.
		super.okPressed();
	}

	@Override
	public String getTitleDialog() {
		return "Selecionar pedido";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os pedidos que deseja gerar o relatório.";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Null if OK was never pressed. After an OK press that found nothing checked, it is an empty
	 * list.
	 */
	public List<Pedido> getPedidosSelecionados() {
		return this.pedidosSelecionados;
	}
}
