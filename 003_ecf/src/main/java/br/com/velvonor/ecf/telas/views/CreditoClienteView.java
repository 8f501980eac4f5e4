/*
 * Shows the clients that hold credit, with their balances, and lets the user post a new credit
 * entry. The list loads in a background Job that first asks the view model to recalculate balances
 * and then fetches the rows. The finished list is handed to the table on the UI thread. Each row
 * is an Object array: position 0 holds the id used for lookup, positions 1–4 hold the text
 * columns, and position 5 holds the balance. Key releases in the search box feed the filter, a
 * double-click opens the credit editor, and each focus of the view reloads the list.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CreditoClienteViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PreferenciaFinanceiraViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.CreditoClienteEditorInput;
import br.com.velvonor.ecf.telas.filtros.CreditoClienteOptimizedFilter;

import com.google.common.collect.Lists;

import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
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
import org.eclipse.wb.swt.SWTResourceManager;

public class CreditoClienteView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.creditoClienteViews";

	/**
	 * The toolkit is bound to the default Display when the view is constructed, before any widget
	 * exists.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private CreditoClienteViewModel viewModel = new CreditoClienteViewModel();
	private CreditoClienteOptimizedFilter filtro;
	/**
	 * The background job replaces this list on a worker thread, and the UI-thread callback then
	 * reads it, so both threads share this field.
	 */
	private List<CreditoCliente> clientes;
	private Text txtFiltro;
	private TableViewer tvFornecedores;
	private Action acaoAtualizar;
	private Action acaoNovoCredito;
	private Logger log = Logger.getLogger(CreditoClienteView.class);

	public CreditoClienteView() {
		// The actions are built here, not in createPartControl, because the toolbar and setFocus
		// use them and both run later.
		createActions();
	}

	private void createActions() {
		acaoAtualizar = new Action("Atualizar lista de clientes") {
			@Override
			public void run() {
				buscarCreditos();
			}
		};
		acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		acaoNovoCredito = new Action("Novo crédito") {
			@Override
			public void run() {
				// A false result means the cash register is still closed, and the action stops
				// before any dialog is opened.
				boolean caixaAberto = CaixaHelper.abrirCaixa("Seu caixa esta fechado. Abra o caixa para então lançar um novo crédito");
				if (!caixaAberto) {
					return;
				}

				try {
					// When the vale/credit preference is not set, the preference dialog is opened
					// for a throwaway CreditoCliente. The action stops only when the dialog
					// returns the CANCEL_STATUS instance, since the check uses ==.
					boolean isValeCredito = PreferenciaHelper.isOKPreferenciaFinanceiraValeCreditoCliente();
					if (!isValeCredito) {
						PreferenciaFinanceiraViewModel prefViewModel = new PreferenciaFinanceiraViewModel();
						CreditoCliente cred = new CreditoCliente();
						if (prefViewModel.openDialog(cred) == Status.CANCEL_STATUS) return;
					}
				} catch (PreferenciasInvalidasException e) {
					// Invalid preferences are logged at debug level and shown in an error dialog,
					// and nothing else happens.
					log.debug("Ocorreu um erro ao abrir o Dialog de vale/credito", e);
					new ErroDialog(e.getMessage()).setMensagem("Ocorreu um erro ao abrir o Dialog de vale/credito").open();
					return;
				}

				ClienteFornecedor clienteFornecedor = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				// A null result means the selection dialog was dismissed without choosing a
				// client.
				if (clienteFornecedor == null) return;

				MovimentacaoCreditoEntradaViewModel movEntradaCliViewModel = new MovimentacaoCreditoEntradaViewModel();

				// The entry is created for the chosen client with the origin "Outros". Only an OK
				// status triggers the success notice and the reload, which brings the new balance
				// into the table.
				if (movEntradaCliViewModel.novaMovimentacaoEntradaCreditoCliente(clienteFornecedor, "Outros", null).isOK()) {
					NotifierHelper.notifySuccess("Lançamento salvo com sucesso", "O lançamento de crédito para o cliente foi salvo com sucesso!");
					acaoAtualizar.run();
				}
			}
		};
		acaoNovoCredito.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {
		Form formCreditoCliente = formToolkit.createForm(parent);
		formCreditoCliente.setImage(ResourceManager.getPluginImage("financeiro/person_credit32.png"));

		formToolkit.paintBordersFor(formCreditoCliente);
		formCreditoCliente.setText("Crédito de Clientes");

		// The three grid columns hold the "Buscar" label, the search box and the right-aligned
		// italic label. The table composite below spans all three.
		formCreditoCliente.getBody().setLayout(new GridLayout(3, false));

		Label lblBuscar = formToolkit.createLabel(formCreditoCliente.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(formCreditoCliente.getBody(), "", SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// The filter is read from the field, which is assigned further down in this
				// method. Key events arrive only after the method has finished, so the field is
				// set by then.
				filtro.setSearchText(txtFiltro.getText());
				tvFornecedores.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);

		Label lblAtalho = new Label(formCreditoCliente.getBody(), SWT.NONE);
		lblAtalho.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblAtalho.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(lblAtalho, true, true);

		Composite composite = new Composite(formCreditoCliente.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// With TableColumnLayout, the column widths come from the ColumnPixelData given to each
		// column, not from setWidth.
		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		filtro = new CreditoClienteOptimizedFilter();
		tvFornecedores = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvFornecedores.addFilter(filtro);
		tvFornecedores.addDoubleClickListener(event -> {
			// Position 0 of the selected row is parsed as a Long and looked up again through the
			// view model. If nothing is found, no editor opens.
			Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
			CreditoCliente credito = viewModel.findId(Long.parseLong(obj[0].toString()));
			if (credito == null) return;
			VelvonorEditor.abrirEditor(new CreditoClienteEditorInput(credito), "br.com.velvonor.ecf.creditoClienteEditor");
		});
		Table tablFornecedores = tvFornecedores.getTable();
		tablFornecedores.setToolTipText("Dê um duplo clique para editar");
		tablFornecedores.setHeaderVisible(true);
		tablFornecedores.setLinesVisible(true);
		formToolkit.paintBordersFor(tablFornecedores);

		TableViewerColumn tvcNomeFantasia = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcNomeFantasia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Position 1 holds the trade name. A null value shows as an empty cell.
				Object[] obj = (Object[]) element;
				if(obj[1] != null)
					return obj[1].toString();
				return "";
			}
		});
		TableColumn tblclmnNomeFantasia = tvcNomeFantasia.getColumn();
		tclComposite.setColumnData(tblclmnNomeFantasia, new ColumnPixelData(220, true, true));
		tblclmnNomeFantasia.setText("Nome (fantasia)");

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Position 2 holds the company name, and null shows as empty.
				Object[] obj = (Object[]) element;
				if(obj[2] != null)
					return obj[2].toString();
				return "";
			}
		});
		TableColumn tblclmnRazaoSocial = tvcRazaoSocial.getColumn();
		tclComposite.setColumnData(tblclmnRazaoSocial, new ColumnPixelData(220, true, true));
		tblclmnRazaoSocial.setText("Razão social");

		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Position 3 holds the CPF/CNPJ, and null shows as empty.
				Object[] obj = (Object[]) element;
				if(obj[3] != null)
					return obj[3].toString();
				return "";
			}
		});
		TableColumn tblclmnClienteFornecedor = tvcCpfCnpj.getColumn();
		tclComposite.setColumnData(tblclmnClienteFornecedor, new ColumnPixelData(145, true, true));
		tblclmnClienteFornecedor.setText("CPF/CNPJ");

		TableViewerColumn tvcTipo = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[4] != null) {
					// The type code maps as follows: "C" gives Cliente and "F" gives Fornecedor.
					// Any other non-null code, for example "A", gives Cliente/Fornecedor.
					return obj[4].toString().equals("C") ? "Cliente": obj[4].toString().equals("F") ? "Fornecedor" : "Cliente/Fornecedor";
				}
				return "";
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setText("Tipo");
		tclComposite.setColumnData(tblclmnTipo, new ColumnPixelData(115, true, true));

		TableViewerColumn tvcSaldo = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcSaldo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if(obj[5] != null) {
					// A non-null balance is formatted as currency in the FormatterHelper.BRAZIL
					// locale. A null balance shows zero, formatted with the JVM default locale.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[5]);
				}
				return NumberFormat.getCurrencyInstance().format(0L);
			}
		});
		TableColumn tblclmnSaldo = tvcSaldo.getColumn();
		tblclmnSaldo.setText("Saldo");
		tclComposite.setColumnData(tblclmnSaldo, new ColumnPixelData(90, true, true));

		// The toolbar shows the new-credit button first and the refresh button second.
		formCreditoCliente.getToolBarManager().add(acaoNovoCredito);
		formCreditoCliente.getToolBarManager().add(acaoAtualizar);
		formCreditoCliente.getToolBarManager().update(true);
		// Only the content provider is set here. The rows arrive later, when buscarCreditos calls
		// setInput.
		tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());
	}

	@Override
	public void setFocus() {
		// The reload is posted asynchronously, so every activation of the view queries the data
		// again.
		Display.getDefault().asyncExec(() -> acaoAtualizar.run());
	}

	public void buscarCreditos() {
		// The field is reset to an empty list before the job is scheduled.
		clientes = Lists.newArrayList();
		Job jobConsultaNota = new Job("Buscando os clientes com crédito...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando os clientes com crédito", IProgressMonitor.UNKNOWN);
				clientes.clear();
				// The balances are recalculated before the fetch, so the fetched rows carry the
				// updated values.
				viewModel.recalcularSaldoCreditos();
				clientes = viewModel.findAllOptimized();
				return Status.OK_STATUS;
			}
		};
		jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// done runs on the job's thread, so the table update is posted to the UI thread.
				// The check stops the update when the view was closed while the job was running.
				Display.getDefault().asyncExec(() -> {
					if (tvFornecedores == null || tvFornecedores.getTable().isDisposed()) {
						return;
					}
					tvFornecedores.setInput(clientes);
					tvFornecedores.refresh();
				});
			}
		});
		// A non-user job runs without a progress dialog.
		jobConsultaNota.setUser(false);
		jobConsultaNota.schedule();
	}
}
