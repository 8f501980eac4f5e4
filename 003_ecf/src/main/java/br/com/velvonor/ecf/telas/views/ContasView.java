/*
 * Lists bank accounts (Conta) from ContaViewModel.getContasEmpresa in a filterable table, with
 * toolbar actions to reload the list and to open ContaEditor for a new account. A context menu
 * records an opening balance through LancamentoSaldoInicialDialog or deactivates the account. A
 * selection listener turns these items on and off for each row. Account id 1 and accounts flagged
 * as cash cannot be edited or deactivated. Rows with no opening balance are drawn in red by
 * getColorVencto. createPartControl builds the table, the menu and the columns, then creates the
 * actions, fills the toolbar and runs the first load; setFocus reloads the list.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroBoletoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaViewModel;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.conta.SaldoInicialConta;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;
import br.com.velvonor.ecf.telas.dialogs.LancamentoSaldoInicialDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ContaEditorInput;
import br.com.velvonor.ecf.telas.filtros.ContaFilter;

import de.ralfebert.rcputils.tables.ColumnBuilder;
import de.ralfebert.rcputils.tables.ICellFormatter;
import de.ralfebert.rcputils.tables.TableViewerBuilder;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class ContasView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.ContasView";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtFiltro;
	private Action actionAtualizar;
	private Action actionAdicionar;

	private TableViewerBuilder tvbContas;
	
	private final Logger log = Logger.getLogger(ContasView.class);
	
	/**
	 * Shared by the key listener, which sets the search text, and the viewer, which gets it at
	 * 578; refreshing the viewer applies the filter again to rows already loaded, without reading
	 * new data.
	 */
	private ContaFilter filtro = new ContaFilter();
	ColumnBuilder colunaConta;
	ColumnBuilder colunaAgencia;
	ColumnBuilder colunaDescricao;
	ICellFormatter cellFormatter;
	/**
	 * Used only by the deactivate item; the refresh action creates its own ContaViewModel on each
	 * run.
	 */
	ContaViewModel viewModel = new ContaViewModel();
	
    /**
     * Read by the selection listener registered at 399 but assigned only at 435; this works
     * because selection events arrive only after createPartControl has finished.
     */
    MenuItem mntmLanamentoSaldoInicial;
	
	/**
	 * Create the view.
	 */
	public ContasView() {
	}

	/**
	 * Create the actions here.
	 */
	private void createActions() {
		// Called from createPartControl at 588, after tvbContas exists, because run reads
		// tvbContas and getSite().
		actionAtualizar = new Action() {
			@Override
			public void run() {
				ContaViewModel viewModel = new ContaViewModel();
				tvbContas.setInput(viewModel.getContasEmpresa());
				tvbContas.getTableViewer().refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		
		actionAdicionar = new Action() {
			@Override
			public void run() {
				try {
					// An empty ContaEditorInput opens the editor for a new account.
					getSite().getPage().openEditor(new ContaEditorInput(), "br.com.velvonor.ecf.telas.editors.ContaEditor");
				} catch (PartInitException e) {
					log.error("Ocorreu um erro", e);
					e.printStackTrace();
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir tela de conta", e.toString(), ExceptionHelper.getStackTrace(e));
				}
			}
		};
		actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));
	}

	/**
	 * Assigned at 455 and switched on and off by the selection listener, together with
	 * mntmLanamentoSaldoInicial.
	 */
	private MenuItem mntmDesativar;
	
	@Override
	public void createPartControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		// FillLayout makes the form take the whole view area.
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmContas = formToolkit.createForm(container);
		frmContas.setImage(ResourceManager.getPluginImage("conta/conta32.png"));
		formToolkit.paintBordersFor(frmContas);
		frmContas.setText("Contas");
		frmContas.getBody().setLayout(new GridLayout(2, false));

		Label lblFiltrar = new Label(frmContas.getBody(), SWT.NONE);
		lblFiltrar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltrar, true, true);
		lblFiltrar.setText("Filtrar");

		txtFiltro = new Text(frmContas.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on every key release, so the rows narrow as the user types; for example,
				// typing one letter applies the filter at once, with no Enter needed.
				filtro.setSearchText(txtFiltro.getText());
				tvbContas.getTableViewer().refresh();
			}
		});
		txtFiltro.setMessage("Buscar...");
		GridData gdtxtFilrtro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtFilrtro.widthHint = 350;
		txtFiltro.setLayoutData(gdtxtFilrtro);
		formToolkit.adapt(txtFiltro, true, true);
		
		Composite composite = new Composite(frmContas.getBody(), SWT.NONE);
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		
		tvbContas = new TableViewerBuilder(composite);
		tvbContas.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Conta conta = (Conta) SelectionHelper.getObject(tvbContas.getTableViewer().getSelection());
				// No selection, id 1 or a cash account disables both menu items. For example,
				// selecting the account with id 1 greys out both entries.
				if (conta == null || conta.getId() == 1 || conta.isContaCaixa()) {
					mntmLanamentoSaldoInicial.setEnabled(false);
					mntmDesativar.setEnabled(false);
				} else {
					
					// The opening balance item is enabled only when getSaldoInicial returns null;
					// any returned list means a balance already exists.
					if (conta.getSaldoInicial(conta) != null) {
						mntmLanamentoSaldoInicial.setEnabled(false);
					} else {
						mntmLanamentoSaldoInicial.setEnabled(true);
					}
					
					mntmDesativar.setEnabled(true);
				}
			}
		});
		tvbContas.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				Conta conta = (Conta) SelectionHelper.getObject(tvbContas.getTableViewer().getSelection());
				if (conta != null) {
					// Registered before the listener at 580, so for these accounts
					// setSelection(null) runs before abrirEditor reads the selection.
					if (conta.getId() == 1L || conta.isContaCaixa()) {
						tvbContas.getTableViewer().setSelection(null);
					}
				}
			}
		});
		
		Menu menu = new Menu(composite);
		composite.setMenu(menu);
		
		mntmLanamentoSaldoInicial = new MenuItem(menu, SWT.NONE);
		mntmLanamentoSaldoInicial.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta conta = (Conta) SelectionHelper.getObject(tvbContas.getTableViewer().getSelection());
				if (conta == null) {
					return;
				}
				
				// Checked again at click time, with a notification, instead of relying only on the
				// enabled state set by the selection listener.
				if (conta.getSaldoInicial(conta) != null) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Esta conta já contem um saldo inicial");
					return;
				}
				new LancamentoSaldoInicialDialog(conta).open();
				// Refreshing after the dialog lets getColorVencto recolour the row once a balance
				// exists.
				tvbContas.getTableViewer().refresh();
			}
		});
		mntmLanamentoSaldoInicial.setText("Lançamento saldo inicial");
		mntmLanamentoSaldoInicial.setImage(ResourceManager.getPluginImage("movimentacaoBancaria/saldoInicial16.png"));
		
		mntmDesativar = new MenuItem(menu, SWT.NONE);
		mntmDesativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Conta conta = (Conta) SelectionHelper.getObject(tvbContas.getTableViewer().getSelection());
				if (conta == null) {
					return;
				}
				// Only id 1 is refused here; cash accounts with other ids are kept out through the
				// enabled state set at 406.
				if (conta.getId().equals(1L)) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Não é permitido desativar esta conta");
					return;
				}
				
				// The account is marked inactive and saved through the shared view model; setFocus
				// then reloads the table through the refresh action.
				viewModel.setConta(conta);
				viewModel.getConta().setAtivo(false);
				viewModel.salvar();
				
				setFocus();
				
				// If the boleto parameter points to this account as its current account, that link
				// is cleared and saved, so the parameter no longer refers to an inactive account.
				ParametroBoleto parametroBoleto = new ParametroBoletoService().findEmpresaLogada();
				if (parametroBoleto != null && parametroBoleto.getContaCorrente() != null
						&& parametroBoleto.getContaCorrente().equals(conta)) {
					parametroBoleto.setContaCorrente(null);
					new ParametroBoletoService().saveOrUpdate(parametroBoleto);
				}
				
				NotifierHelper.notifySuccess("Sucesso", "Conta desativada com sucesso!");
			}
		});
		mntmDesativar.setText("Desativar");
		mntmDesativar.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		// Used only by the code column at 501; the other columns colour their text through their
		// label provider's getForeground, and both paths call getColorVencto.
		cellFormatter = new ICellFormatter() {
			@Override
			public void formatCell(ViewerCell arg0, Object arg1) {
				Conta conta = (Conta) arg0.getElement();
				arg0.setForeground(getColorVencto(conta));
			}
		};
		
		// No input is set yet at this point; the first real load is actionAtualizar.run at 593.
		tvbContas.getTableViewer().refresh();
		
		ColumnBuilder colunaCodigo = tvbContas.createColumn("Código interno");
		colunaCodigo
			.bindToProperty("id")
			.setPixelWidth(140)
			.format(cellFormatter)
			.build();
		
		colunaConta = tvbContas.createColumn("Conta/Dv");
		colunaConta.setCustomLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null codigoConta shows as empty; otherwise the cell shows
				// getCodigoDigitoConta, while the bound property codigoConta is used for sorting.
				return ((Conta) element).getCodigoConta() == null ? "" : ((Conta) element).getCodigoDigitoConta();
			}

			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Conta) element);
			}
		});
		colunaConta.bindToProperty("codigoConta").setPixelWidth(130).build();
		
		colunaAgencia = tvbContas.createColumn("Agência/Dv");
		colunaAgencia.setCustomLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Conta) element).getCodigoAgencia() == null ? "" : ((Conta) element).getCodigoDigitoAgencia();
			}

			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Conta) element);
			}
		});
		// The column sorts by the agency code; the label provider above supplies the text.
		colunaAgencia.bindToProperty("codigoAgencia").setPixelWidth(130).build();
		
		colunaDescricao = tvbContas.createColumn("Banco");
		colunaDescricao.setCustomLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Conta) element).getDescricao() == null ? "" : ((Conta) element).getDescricao();
			}

			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Conta) element);
			}
		});
		colunaDescricao.bindToProperty("descricao").setPixelWidth(300).build();
		
		ColumnBuilder colunaTitular = tvbContas.createColumn("Titular");
		colunaTitular.setCustomLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Conta) element).getRazaoSocial() == null ? "" : ((Conta) element).getRazaoSocial();
				}

			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Conta) element);
			}
		});
		colunaTitular.bindToProperty("razaoSocial").setPixelWidth(200).build();
		
		ColumnBuilder colunaCPFCNPJ = tvbContas.createColumn("CPF/CNPJ");
		colunaCPFCNPJ.setCustomLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Conta) element).getCpfCnpj() == null ? "" : ((Conta) element).getCpfCnpj();
			}

			@Override
			public Color getForeground(Object element) {
				return getColorVencto((Conta) element);
			}
		});
		colunaCPFCNPJ.bindToProperty("cpfCnpj").setPixelWidth(180).build();

		
		// Styles the table like the rest of the form; the filter is added only after all columns
		// are built.
		formToolkit.adapt(tvbContas.getTable());
		formToolkit.paintBordersFor(tvbContas.getTable());
		tvbContas.getTableViewer().addFilter(filtro);

		// A second double-click listener that runs after the one at 419.
		tvbContas.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				abrirEditor();
			}
		});
		
		// Created here rather than in the constructor, since the run bodies need tvbContas and the
		// view site.
		createActions();

		frmContas.getToolBarManager().add(actionAtualizar);
		frmContas.getToolBarManager().add(actionAdicionar);
		frmContas.getToolBarManager().update(true);
		actionAtualizar.run();
	}

	protected void abrirEditor() {
		Conta contaSelecionada = (Conta) SelectionHelper.getObject(tvbContas.getTableViewer().getSelection());
		if (contaSelecionada == null)
			return;
		
		// Blocks account id 1 even if the selection was not cleared by the listener at 419.
		if (contaSelecionada.getId().equals(1L)) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não é possivel editar conta caixa");
			return;
		}
		
		VelvonorEditor.abrirEditor(new ContaEditorInput(contaSelecionada), "br.com.velvonor.ecf.telas.editors.ContaEditor");
	}

	/**
	 * Contas sem saldo inicial (exceto a conta caixa) ficam em vermelho.
	 */
	public Color getColorVencto(Conta conta) {
		// Returns red when the account has no opening balance; a description of CAIXA, in any
		// case, is never red. A null description is treated as not CAIXA.
		List<SaldoInicialConta> listSaldo = conta.getSaldoInicial(conta);
		if (conta.getDescricao() != null && conta.getDescricao().toUpperCase().equals("CAIXA")) {
			return null;
		} else {
			// A null list means no opening balance. For example, "Banco X" with a null list is
			// drawn red, while the same account with any list keeps the default colour.
			if (listSaldo == null) {
				return ResourceManager.getColor(SWT.COLOR_RED);
			} else {
				// Returning null makes the label provider use the table's default foreground
				// colour.
				return null;
			}
		}
	}
	
	@Override
	public void setFocus() {
		// Each focus reloads every account from a fresh ContaViewModel; the text filter keeps its
		// current search text.
		actionAtualizar.run();
	}

}
