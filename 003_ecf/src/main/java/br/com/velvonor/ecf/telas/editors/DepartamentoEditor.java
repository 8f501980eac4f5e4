/*
 * Builds and runs the edit screen for one department record. init loads the record from the editor
 * input into a view model. addComponents lays out the code, the description, an optional default
 * tare, an all-companies flag, a table of product add-ons with check boxes and a collapsed audit
 * section, and initDataBinding then ties those widgets to the record's properties. Because the
 * widgets edit the record held by viewModel in place, save, deactivate and reactivate only ask the
 * view model to act and close the editor on an OK status. Clicking a column header flips the
 * add-on sort and writes the matching ordering constant onto the record, and carregarSorterBanco
 * applies that saved order the next time the screen is built.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.services.TaraService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.BalancaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DepartamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.editors.editorsInput.DepartamentoEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.text.NumberFormat;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Edits one department. The record lives in the view model and is changed in place by the bound
 * widgets, the add-on table and the tare buttons.
 */
public class DepartamentoEditor extends VelvonorEditor {
	
	/**
	 * Replaced by a new context on every initDataBinding call; it holds the bindings between the
	 * widgets and the department record.
	 */
	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.DepartamentoEditor";
	/**
	 * Used to log failures of the add-on code lookup.
	 */
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Holds the department being edited; created in the constructor so init can fill it before any
	 * widget exists.
	 */
	private DepartamentoViewModel viewModel;	
	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Queried in addComponents and again in initDataBinding to decide whether the tare row is
	 * built and bound.
	 */
	private BalancaViewModel balancaViewModel = new BalancaViewModel();
	
	private Text txtCodigo;
	private Text txtDescricao;
	private Button checkButtonTodasEmpresa;
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Text txtAdicionalProduto;
	/**
	 * Lists the department's add-on controls; each row's check box mirrors that control's opcional
	 * flag.
	 */
	private CheckboxTableViewer tvAdicionais;
	private Table tableAdicionais;
	private TableViewerColumn tvcCodigo;
	private TableViewerColumn tvcOpcional;
	/**
	 * Its direction is driven by controleColunaTabela; the setSorter override is empty, so sorting
	 * is applied only through sorterTableViewer.
	 */
	private TableViewerColumnSorter tvcsCodigo;
	private TableViewerColumn tvcDescricao;
	private TableViewerColumnSorter tvcsDescricao;
	/**
	 * Created only when scales are registered and otherwise left null; the tare binding is guarded
	 * by the same check.
	 */
	private Text txtTaraPadrao;

	/**
	 * The view model is created here because init runs before any widget exists and must store the
	 * department in it.
	 */
	public DepartamentoEditor() {
		this.viewModel = new DepartamentoViewModel();
	}
	
	@Override
	protected void setAsyncFocus() { 
		// Puts the cursor in the description field, if it exists and is not disposed, before the
		// base class's focus handling runs.
		if (txtDescricao != null && !txtDescricao.isDisposed()) {
			txtDescricao.setFocus();
		}
        super.setAsyncFocus();
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast requires a DepartamentoEditorInput; any other input type throws
		// ClassCastException here.
		final DepartamentoEditorInput d = (DepartamentoEditorInput) input;
		// Must happen before addComponents, which reads the department to fill the table, restore
		// the sort order and decide whether to generate a code.
		viewModel.setDepartamento(d.getDepartamento());
		// The deactivate action is offered only for a department that is already persisted
		// (non-null id) and not currently deactivated.
		setShowDesativar(viewModel.getDepartamento().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(d);
	}

	/**
	 * A persisted department is dirty when the view model says so. A new one counts as dirty once
	 * its description is non-null, even if empty, and is clean otherwise.
	 */
	@Override
	public boolean isDirty() {
		Departamento departamento = viewModel.getDepartamento();
		if (departamento.getId() != null) {
			return viewModel.isDirty();
		}else if(departamento.getDescricao() != null){
			return true;
		}
		return false;
	}

	@Override
	protected void salvarRegistro() {
		// The editor closes only on an OK status; on any other status it stays open with the edits
		// kept in the record.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O departamento foi salvo com sucesso.");
			closeThisEditor();
		}
	}

	@Override 
	protected void excluirDesativarRegistro() { 
		// Same rule as saving: success notification and close only on an OK status.
		if (viewModel.excluirDesativarRegistro().isOK()) { 
			NotifierHelper.notifySuccess("Desativado com sucesso", "O departamento foi desativado com sucesso.");
			closeThisEditor();
		} 
	}

	/**
	 * Routes the workbench save command through salvarRegistro, so both paths share the status
	 * check and the close.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		salvarRegistro();
	}
	
	/**
	 * Builds the screen on a four-column grid. Widgets are created in row order, so each layout
	 * span and the filler label keep the rows aligned. Binding runs last, after the add-on table
	 * is filled and, for a new department, after the defaults are set on the record.
	 */
	@Override
	protected void addComponents(final Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(4, false));
		setTitulo("Departamento");
		setImagem(ResourceManager.getPluginImage("departamento/departamento32.png"));

		Label lblCdigo = new Label(compositeTop, SWT.NONE);
		lblCdigo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigo, true, true);
		lblCdigo.setText("Código");
		
		txtCodigo = new NumberTextField(compositeTop, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdTxtCodigo.widthHint = 100;
		txtCodigo.setLayoutData(gdTxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);
		// Checks that the code is unique when the field loses focus. The code read here is the
		// value already bound onto the record, not the raw widget text.
		txtCodigo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				List<Departamento> findByCodigo = viewModel.findByCodigo(viewModel.getDepartamento().getCodigo());
				if (!findByCodigo.isEmpty()) {
					boolean codigoRepetido = false;
					// A match whose id differs from the edited record's id is a clash; a match
					// with the same id is the record itself. Example: editing id 7 with code 15,
					// the lookup returns ids 7 and 9, and 9 marks the code as repeated. For a new
					// record the id is null, so any match is a clash.
					for (Departamento departamento : findByCodigo) {						
						if (!departamento.getId().equals(viewModel.getDepartamento().getId())) {
							codigoRepetido = true;
						}
					}	
					
					if (codigoRepetido) {
						MessageHelper.openWarning("Código ["+viewModel.getDepartamento().getCodigo()+"] já está cadastrado no sistema!\n\n"
								+ "DICA: Libera a visualização do departamento já existente para todas as empresas!");
						// Returning here skips the reset below, so the red colour stays until a
						// later focus-out finds no clash.
						txtCodigo.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
						return;
					}	
				}
				// Reached when there are no matches or when every match is this same record.
				txtCodigo.setForeground(SWTResourceManager.getColor(SWT.DEFAULT));
			}
		});
		
		Label lblDescrio = new Label(compositeTop, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");

		txtDescricao = new Text(compositeTop, SWT.BORDER);
		GridData gdTextDescricao = new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1);
		gdTextDescricao.widthHint = 350;
		txtDescricao.setLayoutData(gdTextDescricao);
		formToolkit.adapt(txtDescricao, true, true);
		
		// The tare row is built only when the scale view model returns a non-null, non-empty
		// result; otherwise txtTaraPadrao stays null.
		if (balancaViewModel.temBalancaCadastrada() != null && !balancaViewModel.temBalancaCadastrada().isEmpty() ) {
			Label lblTaraPadro = new Label(compositeTop, SWT.NONE);
			lblTaraPadro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(lblTaraPadro, true, true);
			lblTaraPadro.setText("Tara padrão");
	
			txtTaraPadrao = new Text(compositeTop, SWT.BORDER);
			// Disabled because the tare is set only through the search button and cleared only
			// through the clear button.
			txtTaraPadrao.setEnabled(false);
			GridData gd_txtTaraPadrao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_txtTaraPadrao.widthHint = 100;
			txtTaraPadrao.setLayoutData(gd_txtTaraPadrao);
			formToolkit.adapt(txtTaraPadrao, true, true);
	
			Button btnSelecionarTaraPadrao = new Button(compositeTop, SWT.NONE);
			btnSelecionarTaraPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The dialog lists every tare from the service; if it returns null, the record
					// is left unchanged.
					Tara taraSelecionada = DialogHelper.openTaraSelectionDialog(new TaraService().findAll());
					if(taraSelecionada != null) {
						viewModel.getDepartamento().setTara(taraSelecionada);
						// Rebuilds all bindings so the disabled field shows the new tare's
						// description, read through departamento.tara.descricao on the view model.
						initDataBinding();
					}
				}
			});
			formToolkit.adapt(btnSelecionarTaraPadrao, true, true);
			btnSelecionarTaraPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());
	
			Button btnLimparTaraPadrao = new Button(compositeTop, SWT.NONE);
			btnLimparTaraPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Clears the tare on the record and blanks the field directly, without
					// rebinding.
					viewModel.getDepartamento().setTara(null);
					txtTaraPadrao.setText("");

				}
			});
			formToolkit.adapt(btnLimparTaraPadrao, true, true);
			btnLimparTaraPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			// The filler takes the first cell of the next row, so the three-column check box below
			// lines up under the input fields, as it does after the description row.
			new Label(compositeTop, SWT.NONE);
		}
		
		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);		
		
		// A title-bar-only section, so it cannot be collapsed; it holds the add-on entry row and
		// table and takes the remaining vertical space.
		Section sctnAdicionaisDeProdutos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnAdicionaisDeProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
		formToolkit.paintBordersFor(sctnAdicionaisDeProdutos);
		sctnAdicionaisDeProdutos.setText("Adicionais de produtos");
		sctnAdicionaisDeProdutos.setExpanded(true);
		
		Composite compositeAdicionaisProdutos = formToolkit.createComposite(sctnAdicionaisDeProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeAdicionaisProdutos);
		sctnAdicionaisDeProdutos.setClient(compositeAdicionaisProdutos);
		compositeAdicionaisProdutos.setLayout(new GridLayout(3, false));
		
		Label lblAdicionalProduto = new Label(compositeAdicionaisProdutos, SWT.NONE);
		lblAdicionalProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAdicionalProduto, true, true);
		lblAdicionalProduto.setText("Adicional");
		
		txtAdicionalProduto = new Text(compositeAdicionaisProdutos, SWT.BORDER);
		GridData gdTxtAdicionalProduto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtAdicionalProduto.widthHint = 140;
		txtAdicionalProduto.setLayoutData(gdTxtAdicionalProduto);
		txtAdicionalProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter or Tab looks up the typed code. Tab with an empty field is ignored so the
				// user can tab out, while Enter with an empty field still runs the lookup.
				if(e.character == SWT.CR || e.character == SWT.TAB) {
					if(e.character == SWT.TAB && (txtAdicionalProduto.getText() == null || txtAdicionalProduto.getText().isEmpty()))
						return;
					
					try {
						// The text is cleared only when the lookup and the insert do not throw; on
						// an exception the typed code stays so it can be corrected. A null lookup
						// result is ignored by inserirAdicionalAoDepartamento.
						inserirAdicionalAoDepartamento(new AdicionalProdutoService().findAdicionalByCodigo(txtAdicionalProduto.getText()));
						txtAdicionalProduto.setText("");
					} catch (Exception e2) {
						log.error(e2);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
					}
				}
			}
		});
		formToolkit.adapt(txtAdicionalProduto, true, true);
			
		Button btnSelecionarAdicional = new Button(compositeAdicionaisProdutos, SWT.NONE);
		btnSelecionarAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog result goes through the same null and duplicate checks as a typed
				// code.
				inserirAdicionalAoDepartamento(DialogHelper.openAdicionalProdutoSelecionDialog());
			}
		});
		formToolkit.adapt(btnSelecionarAdicional, true, true);
		btnSelecionarAdicional.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		// newCheckList gives each row a check box in the first column, used here for the opcional
		// flag.
		tvAdicionais = CheckboxTableViewer.newCheckList(compositeAdicionaisProdutos, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK);
		tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		
		tableAdicionais = tvAdicionais.getTable();
		tableAdicionais.setLinesVisible(true);
		tableAdicionais.setHeaderVisible(true);
		tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tableAdicionais);
		
		// Writes the tick straight into the control's opcional flag; the check state provider
		// below reads that flag back whenever rows are refreshed.
		tvAdicionais.addCheckStateListener((event) -> {
			((AdicionalProdutoControle)event.getElement()).setOpcional(event.getChecked());
		});

		tvAdicionais.setCheckStateProvider(new ICheckStateProvider() {
			public boolean isGrayed(Object element) {
				return false;
			}
			
			// A null control or one that is not optional shows unticked.
			public boolean isChecked(Object element) {
				AdicionalProdutoControle controle = (AdicionalProdutoControle) element;
				if (controle != null && controle.isOpcional()) {
					return true;
				}
				return false;
			}
		});
			
		// This column only carries the check box, so its label text is always empty.
		tvcOpcional = new TableViewerColumn(tvAdicionais, SWT.CHECK);
		tvcOpcional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		
		TableColumn tblclmnOpcional = tvcOpcional.getColumn();
		tblclmnOpcional.setWidth(70);
		tblclmnOpcional.setText("Opcional");
		
		tvcCodigo = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// Requires every control to have an add-on with a non-null code, because toString
				// is called on it directly.
				return adicional.getAdicional().getCodigo().toString();
			}
		});
		// A header click flips this column's direction, re-sorts the table and stores the matching
		// ordering constant on the record, so the order is kept with the department.
		tvcCodigo.getColumn().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				controleColunaTabela(tvcsCodigo, false, tvcCodigo);
				findEnumCorrespondente(tvcsCodigo.getmDirection(), "codigo");
				super.widgetSelected(e);
			}
		});
		
		// Assigned after the header listener above is registered, which works because the listener
		// reads the field only when clicked. getValue supplies the add-on code as the sort key.
		tvcsCodigo = new TableViewerColumnSorter(tvcCodigo) {
			public void setSorter(int direction) {}
			
			protected Object getValue(Object o) {
				return ((AdicionalProdutoControle)o).getAdicional().getCodigo();
			}
		};

		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");
		
		tvcDescricao = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				return adicional.getAdicional().getDescricao();
			}
		});
		tvcDescricao.getColumn().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				controleColunaTabela(tvcsDescricao, false, tvcDescricao);
				findEnumCorrespondente(tvcsDescricao.getmDirection(), "descricao");
				super.widgetSelected(e);
			}
		});
		
		tvcsDescricao = new TableViewerColumnSorter(tvcDescricao) {
			public void setSorter(int direction) {}
			
			protected Object getValue(Object o) {
				return ((AdicionalProdutoControle)o).getAdicional().getDescricao();
			}
		};
		
		// tvcsDescricao ends up referring to this instance, so header clicks and
		// carregarSorterBanco use it.
		tvcsDescricao = new TableViewerColumnSorter(tvcDescricao) {
			public void setSorter(int direction) {
			}
			
			protected Object getValue(Object o) {
				return ((AdicionalProdutoControle)o).getAdicional().getDescricao();
			}
		};
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		// Only the description column can be dragged to another position.
		tblclmnDescricao.setMoveable(true);
		tblclmnDescricao.setWidth(300);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// Formats with the default locale's currency instance, so the symbol and
				// separators follow the JVM locale.
				return NumberFormat.getCurrencyInstance().format(adicional.getAdicional().getValor());
			}
		});
		
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		// Context menu on the table with a single Remove item.
		final Menu menu = new Menu(tableAdicionais);
		tableAdicionais.setMenu(menu);
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) SelectionHelper.getObject(tvAdicionais.getSelection());
				// If the helper returns no selected control, nothing is removed.
				if (adicional == null) return;
				viewModel.getDepartamento().removerAdicionais(adicional);
				// Refreshes the viewer so the removed row disappears from the table.
				tvAdicionais.refresh();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
		
		// Applies the saved column order. It must run after both sorters exist, since it passes
		// them to controleColunaTabela.
		carregarSorterBanco();
		// This plain list input is replaced by an observable list when initDataBinding runs at the
		// end of this method.
		tvAdicionais.setInput(viewModel.getDepartamento().getAdicionais());
		
		// Audit section, collapsed by default; all of its fields are disabled and only display
		// bound values.
		Section sctnLog = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		sctnLog.setExpanded(false);

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		// The text control is taken from the formatted-date wrapper; initDataBinding binds it with
		// string/date converters.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usuário cadastro");
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		Label lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data alteração");
		
		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);
		
		Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usuário alteração");
		
		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		
		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);
		
		// Registers the reactivate action with isDesativado as its second argument; on an OK
		// status it reports success and closes the editor.
		addBotaoReativar(new Action() {
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Departamento reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
			
		// Only a new department (null id) gets defaults: first the all-companies flag from the
		// logged company's registration parameters, when they exist, and then the next code from
		// the view model. Setting them before initDataBinding lets the bound widgets show them at
		// once.
		if(viewModel.getDepartamento().getId() == null) { 
			ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if(parametroCadastro != null) {
				viewModel.getDepartamento().setTodasEmpresas(parametroCadastro.getTodasEmpresasDepartamento());			
			}
			viewModel.getDepartamento().setCodigo(viewModel.retonaProximoCodigo());
		}
		// Binding comes last so every widget, including the optional tare field, already exists.
		initDataBinding();
	}
		
	/**
	 * Ignores null. Rejects an add-on already linked to the department with an error notification,
	 * and otherwise adds a new control for it and refreshes the table. Example: entering a code
	 * already in the table shows the error and leaves the list unchanged.
	 */
	private void inserirAdicionalAoDepartamento(AdicionalProduto adicional) {
		if (adicional == null) return;			
		if(viewModel.findAdicionalDoDepartamento(adicional, viewModel.getDepartamento()) != null) {			
			NotifierHelper.notifyErro("Ocorreu um erro", "O adicional já foi inserido no departamento");
		} else {
			viewModel.adicionarAdicionalControle(adicional);
			tvAdicionais.refresh();
		}
	}
	
	/**
	 * With usarCodigoAtual true the direction comes from the ordering saved on the record, which
	 * is how the order is restored on load. With false, getSentidoOrdencao derives the next
	 * direction from the current one, which is how header clicks work. Either way the resulting
	 * direction is then applied to the viewer and table for the given column.
	 */
	private void controleColunaTabela(TableViewerColumnSorter sorter, boolean usarCodigoAtual, TableViewerColumn tvc) {
		if(usarCodigoAtual) {
			sorter.setmDirection(viewModel.getDepartamento().getOrdenarAdicionais().getCodigo());
		} else {
			sorter.setmDirection(sorter.getSentidoOrdencao(sorter.getmDirection()));
		}
		
		sorter.setSorter(sorter.getmDirection());
		sorter.sorterTableViewer(tvAdicionais, tableAdicionais, sorter, tvc);
	}
	
	/**
	 * Restores the saved order: a column name equal to codigo, ignoring case, sorts by code, and
	 * any other name sorts by description. getOrdenarAdicionais and its column name must be
	 * non-null, since both are dereferenced without a check.
	 */
	private void carregarSorterBanco() {
		if(viewModel != null && viewModel.getDepartamento() != null) {
			String nomeColuna = viewModel.getDepartamento().getOrdenarAdicionais().getNomeColuna();
			if(nomeColuna.equalsIgnoreCase("codigo")) {
				controleColunaTabela(tvcsCodigo, true, tvcCodigo);
			} else { // descricao
				controleColunaTabela(tvcsDescricao, true, tvcDescricao); 
			}
		}
	}
	
	/**
	 * Scans every OrdenacaoColunasEnum constant for one with this direction code and column name
	 * and sets it on the record. If none matches, the record keeps its previous ordering. Example:
	 * clicking the code header and getting direction d stores the constant whose code is d and
	 * whose column is codigo.
	 */
	private void findEnumCorrespondente(int codigo, String nomeColuna) {
		for (OrdenacaoColunasEnum o : OrdenacaoColunasEnum.values()) {
			if(o.getCodigo() == codigo && o.getNomeColuna().equals(nomeColuna)) {
				viewModel.getDepartamento().setOrdenarAdicionais(o);
			}
		}
	}

	/**
	 * Creates a fresh context on each call and binds every field of the record. The editor calls
	 * it once when the screen is built and again after a tare is picked.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		
		/* DADOS  */
		// Codigo
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		// The code text is bound on each Modify event, with default conversion in both directions.
		IObservableValue<Object> departamentocodigoviewModelObserveValue =
		    PojoProperties.value("codigo")
		        .observe(viewModel.getDepartamento());
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget,
				departamentocodigoviewModelObserveValue, null, null);
		
		//Descricao
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> departamentodescricaoviewModelObserveValue =
		    PojoProperties.value("descricao")
		        .observe(viewModel.getDepartamento());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget,
				departamentodescricaoviewModelObserveValue, null, null);	
				
		//Todas as empresas
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue =
		    PojoProperties.value("todasEmpresas")
		        .observe(viewModel.getDepartamento());
		// Keeps the check box selection and the record's todasEmpresas flag in step.
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget,
				fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);

		//Data cadastro
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		// Nested path into the record's log. Text going to the record passes through
		// stringToDateConverter, and dates coming back pass through dateToStringConverter.
		IObservableValue<Object> logdataCadastroviewModelgetDepartamentoObserveValue =
		    PojoProperties.value("log.dataCadastro")
		        .observe(viewModel.getDepartamento());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget,
				logdataCadastroviewModelgetDepartamentoObserveValue, 
				DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());
		
		//Data alteração
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoviewModelgetDepartamentoObserveValue =
		    PojoProperties.value("log.dataAlteracao")
		        .observe(viewModel.getDepartamento());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget,
				logdataAlteracaoviewModelgetDepartamentoObserveValue, 
				DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());
		
		//Usuario de cadastro
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		// The user names are bound through nested paths ending in nome; the widget side is
		// observed with SWT.NONE rather than Modify.
		IObservableValue<Object> logusuarioCadastroviewModelgetDepartamentoObserveValue =
		    PojoProperties.value("log.usuarioCadastro.nome")
		        .observe(viewModel.getDepartamento());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget,
				logusuarioCadastroviewModelgetDepartamentoObserveValue, null, null);
		
		//Usuario de alteração
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoviewModelgetDepartamentoObserveValue =
		    PojoProperties.value("log.usuarioAlteracao.nome")
		        .observe(viewModel.getDepartamento());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget,
				logusuarioAlteracaoviewModelgetDepartamentoObserveValue, null, null);
		
		//Empresa
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEmpresa);
		// The empresa object is bound with no explicit converter.
		IObservableValue<Object> empresaviewModelgetDepartamentoObserveValue =
		    PojoProperties.value("empresa")
		        .observe(viewModel.getDepartamento());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget,
				empresaviewModelgetDepartamentoObserveValue, null, null);
		
		/* TELA */
		// Adicionais
		tvAdicionais.setInput(PojoProperties.list("adicionais").observe(viewModel.getDepartamento()));	
		
		// Tara
		if (balancaViewModel.temBalancaCadastrada() != null && !balancaViewModel.temBalancaCadastrada().isEmpty()) {
			// Same non-empty scale check as in addComponents, so txtTaraPadrao is bound only when
			// it was created.
			IObservableValue<String> observeTextTxtTaraPadraoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaraPadrao);
			// Unlike the fields above, this path is observed on the view model and goes through
			// its departamento property.
			IObservableValue<Object> departamentotaradescricaoViewModelObserveValue =
			    PojoProperties.value("departamento.tara.descricao")
			        .observe(viewModel);
			bindingContext.bindValue(observeTextTxtTaraPadraoObserveWidget,
					departamentotaradescricaoViewModelObserveValue, null, null);
		}
		
		// Also stored in the bindingContext field, which the next call replaces.
		return bindingContext;
	}
}
