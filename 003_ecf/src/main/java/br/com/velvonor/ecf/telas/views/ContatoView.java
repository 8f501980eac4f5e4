/*
 * An Eclipse RCP workbench view that lists contact records (Contato) in a sortable table, narrowed
 * by a date range, a client/supplier and a contact type, plus a text filter. The filter widgets
 * write the fields dataInicial, dataFinal, cliente and tipo, and each change calls
 * atualizarContatosPeriodo. That method copies the dates from the widgets via setDatas, asks the
 * view model for the matching contacts and replaces the table input. The search box only
 * re-filters rows already loaded, through ContatoFilter. The actions are built in the constructor
 * but only touch widgets when run, so createPartControl must have run first.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContatoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoContatoViewModel;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contato.Contato;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.ContatoDialog;
import br.com.velvonor.ecf.telas.dialogs.TipoContatoDialog;
import br.com.velvonor.ecf.telas.filtros.ContatoFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ContatoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.contatoView";
	/**
	 * One toolkit for the whole view, bound to the default display; every form widget below is
	 * created or adapted through it so they share the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFiltro;
	private TableViewer tvContato;
	private Action acaoAtualizar;
	private Action acaoNovo;
	private ContatoViewModel viewModel = new ContatoViewModel();
	/**
	 * Written by the background step of acaoAtualizar and read by its UI step afterwards; no other
	 * code assigns it.
	 */
	private List<Contato> contatos;
	/**
	 * Created in createPartControl; the search box key listener relies on it being set before any
	 * key is typed.
	 */
	private ContatoFilter filtro;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Loaded once when the view object is constructed; keys are client texts and values are ids,
	 * looked up by exact text in the client field listener.
	 */
	private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
	/**
	 * Both dates are copies of the date widgets' values made by setDatas, and stay null until it
	 * first runs.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Combo combo;
	private ComboViewer cvTipoContato;
	/**
	 * A null client or type means the query applies no restriction on that criterion.
	 */
	private ClienteFornecedor cliente = null;
	private TipoContato tipo = null;
	private Action actionNovoTipo;

	/**
	 * Actions are created here, before any widget exists, so their run methods must only be
	 * triggered from the toolbar added at the end of createPartControl.
	 */
	public ContatoView() {
		createActions();
	}

	/**
	 * Define as açãoes da view
	 */
	private void createActions() {

		// Unlike the other reloads, this one calls findAll and so ignores the date, client and
		// type filters.
		acaoAtualizar = new Action("Atualizar lista de contatos") {
			@Override
			public void run() {

				// runInBackground does the query without blocking the UI, then runInUIThread hands
				// the result to the table on the display thread.
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando os Contatos") {
					@Override
					protected void runInUIThread() {

						// The view may have been closed while the query ran; setting input on a
						// disposed table would fail, so the result is dropped instead.
						if ((tvContato != null) && !tvContato.getTable().isDisposed()) {
							atualizarContatos(contatos);
						}
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {

						monitor.beginTask("Buscando Contato", IProgressMonitor.UNKNOWN);
						contatos = viewModel.findAll();
						monitor.done();
					}
				};
				// Marks the job as user-initiated, so the Eclipse job framework reports its
				// progress to the user.
				process.setUser(true);
				process.schedule();
			}
		};
		acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		acaoNovo = new Action("Novo contato") {
			@Override
			public void run() {
				ContatoDialog cd = new ContatoDialog();

				// Only a confirmed dialog triggers a reload, with the current filters, so the new
				// contact appears if it matches them.
				if (cd.open() == Dialog.OK) {
					atualizarContatosPeriodo(dataInicial, dataFinal, cliente, tipo);
				}

			}
		};
		acaoNovo.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

		actionNovoTipo = new Action("Novo tipo de contato") {
			@Override
			public void run() {

				TipoContatoDialog cd = new TipoContatoDialog();
				if (cd.open() == Dialog.OK) {
					setInputContato();
				}
			}
		};
		actionNovoTipo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("call/type16.png"));
	}

	/**
	 * Cria o controle da tela
	 */
	@Override
	public void createPartControl(Composite parent) {
		Form frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("call/call32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Gerenciar contatos");
		// Nine cells per row. Row one is label (1), filter text (5) and three blank labels (3).
		// Row two is De, start date, Até, end date, Buscar, client label, client text, type label
		// and type combo. The table composite then spans all 9.
		frmNewForm.getBody().setLayout(new GridLayout(9, false));

		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {

				// Filtering happens in the viewer only; no query runs, so rows outside the loaded
				// period never appear here.
				filtro.setSearchText(txtFiltro.getText());
				tvContato.refresh();

			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);

		// These three blank labels fill the first row up to nine cells, so the date controls start
		// on a new row.
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);

		Label lblDe = new Label(frmNewForm.getBody(), SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		dtInicial = new DateChooserComboAdapter(frmNewForm.getBody(),
				DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				// Leaving the field only stores the date; the table is not reloaded until Buscar
				// or another filter change.
				setDatas();
			}
		});

		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblAte = new Label(frmNewForm.getBody(), SWT.NONE);
		formToolkit.adapt(lblAte, true, true);
		lblAte.setText("At\u00E9");

		dtFinal = new DateChooserComboAdapter(frmNewForm.getBody(),
				DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				setDatas();
			}
		});

		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		Button btnBuscar = new Button(frmNewForm.getBody(), SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The date arguments are replaced inside atualizarContatosPeriodo by a fresh read
				// of the widgets.
				atualizarContatosPeriodo(dataInicial, dataFinal, cliente, tipo);
			}
		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");

		final Label lblClientefornecedor = new Label(frmNewForm.getBody(), SWT.NONE);
		formToolkit.adapt(lblClientefornecedor, true, true);
		lblClientefornecedor.setText("Cliente/Fornecedor");

		final Text txtCliente = new Text(frmNewForm.getBody(), SWT.BORDER);
		GridData gdTxtCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCliente.widthHint = 336;
		txtCliente.setLayoutData(gdTxtCliente);
		txtCliente.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only an exact match with a known client text selects that client. Partial text,
				// such as the first letters of a name, sets cliente to null and reloads without a
				// client restriction. Every key release runs a query.
				if (mapCliente.containsKey(txtCliente.getText())) {
					cliente = new ClienteFornecedorService().find(mapCliente.get(txtCliente.getText()));
					atualizarContatosPeriodo(dataInicial, dataFinal, cliente, tipo);
				} else {
					cliente = null;
					atualizarContatosPeriodo(dataInicial, dataFinal, cliente, tipo);
				}
			}
		});

		// Offers completions for the client field from the list the service provides.
		new SimpleAutoComplete(txtCliente, new ClienteFornecedorService().getCliForAutoComplete());

		Label lblTipo = new Label(frmNewForm.getBody(), SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");

		cvTipoContato = new ComboViewer(frmNewForm.getBody(), SWT.READ_ONLY);
		cvTipoContato.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				tipo = (TipoContato) SelectionHelper.getObject(cvTipoContato.getSelection());
				if (tipo.getId() == null) {
					tipo = null;
				}
				atualizarContatosPeriodo(dataInicial, dataFinal, cliente, tipo);
			}
		});

		combo = cvTipoContato.getCombo();
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdCombo.widthHint = 263;
		combo.setLayoutData(gdCombo);
		cvTipoContato.setContentProvider(ArrayContentProvider.getInstance());
		// Must come after combo is assigned above, because setInputContato selects the last entry
		// through it.
		setInputContato();
		cvTipoContato.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TipoContato) element).getDescricao();
			}
		});

		Composite composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		filtro = new ContatoFilter();
		// The viewer allows several selected rows, but the double-click handler below only edits
		// the first.
		tvContato = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvContato.setContentProvider(ArrayContentProvider.getInstance());
		tvContato.addFilter(filtro);
		tvContato.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The contact is fetched again by id, so the dialog works on the stored record
				// rather than the row object shown in the table.
				IStructuredSelection selecao = (IStructuredSelection) event.getSelection();

				if (selecao.isEmpty()) {
					return;
				}

				Contato firstElement = (Contato) selecao.getFirstElement();
				Contato contato = viewModel.find(firstElement.getId());
				ContatoDialog cd = new ContatoDialog(contato);

				// The dialog is only opened when the view model reports that editing is allowed
				// after the find call; otherwise the double click does nothing.
				if (!viewModel.getLiberarEdicao()) {
					return;
				}

				if (cd.open() == Dialog.OK) {
					// After a confirmed edit the current filtered query runs again so the row
					// shows the saved values.
					atualizarContatosPeriodo(dataInicial, dataFinal, cliente, tipo);
				}
			}
		});

		Table tableContato = tvContato.getTable();
		tableContato.setToolTipText("Dê um duplo clique para editar");
		tableContato.setHeaderVisible(true);
		tableContato.setLinesVisible(true);
		formToolkit.paintBordersFor(tableContato);

		// ID
		TableViewerColumn tvcId = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnNewColumn = tvcId.getColumn();
		// 60 pixels wide, user-resizable, with the platform trim added to the width.
		tclComposite.setColumnData(tblclmnNewColumn, new ColumnPixelData(60, true, true));
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contato) element).getId().toString();
			}
		});
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Object getValue(Object o) {
				final Contato contato = (Contato) o;
				return contato.getId().toString();
			}
		};
		tblclmnNewColumn.setText("ID");

		// Data
		TableViewerColumn tvcData = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnData = tvcData.getColumn();
		tclComposite.setColumnData(tblclmnData, new ColumnPixelData(125, true, true));
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Contato contato = (Contato) element;
				// Shows the formatted date followed by the hour text, separated by a space.
				return new StringBuilder(String.valueOf(FormatterHelper.formatDate(contato.getDataContato()))).append(" ")
								.append(contato.getHora()).toString();
			}
		});
		new TableViewerColumnSorter(tvcData) {
			@Override
			protected Object getValue(Object o) {
				final Contato contato = (Contato) o;
				// The sort key is the date's milliseconds as text followed by the hour passed
				// through onlyNumber, so contacts on one date order by their hour digits.
				return new StringBuilder(String.valueOf(contato.getDataContato().getTime())).append(
								FormatterHelper.onlyNumber(contato.getHora())).toString();
			}
		};
		tblclmnData.setText("Data");

		// Cliente
		TableViewerColumn tvcCliente = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tclComposite.setColumnData(tblclmnCliente, new ColumnPixelData(300, true, true));
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contato) element).getNomeCliente();
			}
		});
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				final Contato contato = (Contato) o;
				return contato.getNomeCliente();
			}
		};
		tblclmnCliente.setText("Cliente");

		// Contato
		TableViewerColumn tvcContato = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnContato = tvcContato.getColumn();
		tclComposite.setColumnData(tblclmnContato, new ColumnPixelData(150, true, true));
		tvcContato.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contato) element).getContato();
			}
		});
		tblclmnContato.setText("Contato");

		// Telefone
		TableViewerColumn tvcTelefone = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tclComposite.setColumnData(tblclmnTelefone, new ColumnPixelData(100, true, true));
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contato) element).getTelefone();
			}
		});
		tblclmnTelefone.setText("Telefone");

		// Celular
		TableViewerColumn tvcCelular = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnCelular = tvcCelular.getColumn();
		tclComposite.setColumnData(tblclmnCelular, new ColumnPixelData(100, true, true));
		tvcCelular.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contato) element).getCelular();
			}
		});
		tblclmnCelular.setText("Celular");

		// Observação
		TableViewerColumn tvcObservacao = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnObservao = tvcObservacao.getColumn();
		tclComposite.setColumnData(tblclmnObservao, new ColumnPixelData(180, true, true));
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Contato) element).getObservacao();
			}
		});
		tblclmnObservao.setText("Observação");

		// Tipo
		TableViewerColumn tvcTipo = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tclComposite.setColumnData(tblclmnTipo, new ColumnPixelData(90, true, true));
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Every contact is expected to carry a type; the column and its sorter both
				// dereference it.
				return ((Contato) element).getTipo().getDescricao();
			}
		});
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				final Contato contato = (Contato) o;
				return contato.getTipo().getDescricao();
			}
		};
		tblclmnTipo.setText("Tipo");

		// Compromisso
		TableViewerColumn tvcComprimisso = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnCompromisso = tvcComprimisso.getColumn();
		tclComposite.setColumnData(tblclmnCompromisso, new ColumnPixelData(90, true, true));
		tvcComprimisso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Compromisso compromisso = ((Contato) element).getCompromisso();
				// A contact without an appointment shows an empty cell instead of a code.
				if (compromisso != null) {
					return compromisso.getCodigo().toString();
				} else {
					return "";
				}
			}
		});
		tblclmnCompromisso.setText("Compromisso");

		// Usuario
		TableViewerColumn tvcUsuario = new TableViewerColumn(tvContato, SWT.NONE);
		TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tclComposite.setColumnData(tblclmnUsuario, new ColumnPixelData(90, true, true));
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The audit log itself is dereferenced directly; only a missing registering user
				// is handled, with an empty cell.
				Usuario usuario = ((Contato) element).getLog().getUsuarioCadastro();
				if (usuario != null) {
					return usuario.getUsuario();
				} else {
					return "";
				}
			}
		});
		tblclmnUsuario.setText("Usuário");

		// Buttons appear in this order; update(true) forces the toolbar to show the items added
		// after the form was built.
		frmNewForm.getToolBarManager().add(actionNovoTipo);
		frmNewForm.getToolBarManager().add(acaoNovo);
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().update(true);

	}

	private List<TipoContato> setInputContato() {
		List<TipoContato> list = new TipoContatoViewModel().findAll();
		TipoContato tipoContato = new TipoContato();
		tipoContato.setDescricao("Todos");
		list.add(tipoContato);
		cvTipoContato.setInput(list);
		combo.select(list.size() - 1);
		return list;
	}

	/**
	 * Public reload that syncs the dates but still loads every contact, ignoring period, client
	 * and type; it runs on the caller's thread.
	 */
	public void atualizarContatos() {
		setDatas();
		atualizarContatos(viewModel.findAll());
	}

	/**
	 * Callers pass the current field values; setDatas() below re-reads the widgets into the
	 * fields, and the query uses those refreshed dates.
	 */
	private void atualizarContatosPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor clienteFornecedor,
					TipoContato tipo) {
		setDatas();
		atualizarContatos(viewModel.findAllPeriodo(this.dataInicial, this.dataFinal, clienteFornecedor, tipo));
	}

	private void atualizarContatos(List<Contato> contatos) {
		// Setting new input and refreshing re-applies the text filter and any active column sort
		// to the new rows.
		tvContato.setInput(contatos);
		tvContato.refresh();
	}

	/**
	 * Gives other code access to the table viewer; it is null until createPartControl has run.
	 */
	public TableViewer getTvContato() {
		return tvContato;
	}

	/**
	 * Define quando a tela (aba) entra em foco
	 */
	@Override
	public void setFocus() {
		setDatas();
		// Each time the tab gains focus the filtered query runs again, so changes made elsewhere
		// show up without pressing Buscar.
		atualizarContatosPeriodo(dataInicial, dataFinal, cliente, tipo);
	}

	/**
	 * Reads the date widgets, so it can only be called once createPartControl has created them.
	 */
	private void setDatas() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
}
