/*
 * Shows the active grade attributes, with their values as children, in a tree on the first tab,
 * and the active grades in a table on the second tab. One shared text filter narrows both. The
 * toolbar's add action opens the create dialog for whichever tab is selected, and the refresh
 * action reloads both viewers from the two view models. Double-clicking a row opens its edit
 * dialog, and a context menu deactivates the selected item after an in-use check and a
 * confirmation. Successful dialogs and deactivations end in a reload, while a dialog closed any
 * other way calls EntityManagerHelper.revertChanges.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AtributoGradeViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.GradeViewModel;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;
import br.com.velvonor.ecf.telas.dialogs.cadastros.AtributoGradeDialog;
import br.com.velvonor.ecf.telas.dialogs.cadastros.GradeDialog;
import br.com.velvonor.ecf.telas.filtros.GradeFilter;
import br.com.velvonor.ecf.telas.tree.contentProvider.AtributoGradeTreeContentProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class ComponentesGradeView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.ComponentesGrade"; //$NON-NLS-1$

	/**
	 * Toolkit bound to the default display. It creates the form and adapts or paints borders on
	 * each widget so they share the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Both view models are created once and reused for every load, in-use check and deactivation.
	 * excluirDesativarRegistro is called without arguments, so setGrade or setAtributoGrade must
	 * be called on the model first.
	 */
	private GradeViewModel gradeViewModel;
	private AtributoGradeViewModel atributoViewModel;

	/**
	 * One filter instance is added to both the table and the tree, so a single setSearchText call
	 * changes what both viewers show after their next refresh.
	 */
	private GradeFilter filtro = new GradeFilter();

	private Text txtFiltro;
	private TableViewer tvGrades;
	private TabFolder tabFolder;
	private TreeViewer treeViewerValores;

	private Action actionAdicionar;
	private Action actionAtualizar;

	/**
	 * Actions are built here, before any widget exists. Their run methods read tabFolder, tvGrades
	 * and treeViewerValores only when invoked, so they must not run until createPartControl has
	 * created those controls.
	 */
	public ComponentesGradeView() {
		gradeViewModel = new GradeViewModel();
		atributoViewModel = new AtributoGradeViewModel();
		createActions();
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form form = formToolkit.createForm(container);
		formToolkit.paintBordersFor(form);
		form.setText("Componentes da grade");
		form.setImage(ResourceManager.getPluginImage("grade/grade32.png"));
		// Two columns: the label and the search field fill the first row, and the tab folder below
		// spans both columns.
		form.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = new Label(form.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(form.getBody(), SWT.BORDER);
		// Each released key copies the whole field text into the filter and refreshes both viewers
		// without going back to the view models, so typing only re-filters the lists already
		// loaded.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				refreshAll();
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gdTxtFiltro.widthHint = 300;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		tabFolder = new TabFolder(form.getBody(), SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		// Build order fixes the tab indices: attributes become index 0 and grades index 1.
		tabItemAtributoGrade();
		tabItemGrade();

		form.getToolBarManager().add(actionAdicionar);
		form.getToolBarManager().add(actionAtualizar);
		form.getToolBarManager().update(true);

		// The initial load runs last, because setInputAll touches both viewers and they exist only
		// after both tab builders have run.
		actionAtualizar.run();
	}

	/**
	 * Builds the grade tab: a table of Grade rows with title, row attribute, column attribute and
	 * department columns, a double-click editor and a deactivate context menu.
	 */
	private void tabItemGrade() {
		TabItem tabItemGrades = new TabItem(tabFolder, SWT.NONE);
		tabItemGrades.setImage(ResourceManager.getPluginImage("grade/grade16.png"));
		tabItemGrades.setText("Grades");

		Composite compositeGrades = new Composite(tabFolder, SWT.NONE);
		tabItemGrades.setControl(compositeGrades);
		formToolkit.paintBordersFor(compositeGrades);
		compositeGrades.setLayout(new GridLayout(1, false));

		tvGrades = new TableViewer(compositeGrades, SWT.BORDER | SWT.FULL_SELECTION);
		tvGrades.addFilter(filtro);
		tvGrades.setContentProvider(ArrayContentProvider.getInstance());
		// A grade that is in use still opens for editing, but a warning is shown first. Closing
		// with OK reloads the lists, and any other result calls revertChanges.
		tvGrades.addDoubleClickListener(event -> {
			Grade grade = (Grade) SelectionHelper.getObject(tvGrades.getSelection());
			// A null selection object ends the handler without opening a dialog.
			if (grade == null)
				return;
			if (gradeViewModel.isGradeAtivaVinculadoProduto(grade)) {
				NotifierHelper.notifyWarn("Grade em uso!", "A grade está vinculado a algum produto ativo! Atenção ao modificar a grade pois os produtos serão afetados");
			}
			GradeDialog dialog = new GradeDialog(grade);
			if (dialog.open() == Window.OK) {
				actionAtualizar.run();
			} else {
				EntityManagerHelper.revertChanges();
			}
		});

		Table tableGrade = tvGrades.getTable();
		tableGrade.setToolTipText("Lista de todas as grades cadastradas no sistema");
		tableGrade.setTouchEnabled(true);
		tableGrade.setLinesVisible(true);
		tableGrade.setHeaderVisible(true);
		tableGrade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableGrade);

		TableViewerColumn tvcTitulo = new TableViewerColumn(tvGrades, SWT.NONE);
		tvcTitulo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Grade grade = (Grade) element;
				return grade.getTitulo();
			}
		});
		TableColumn tblclmnTitulo = tvcTitulo.getColumn();
		tblclmnTitulo.setWidth(180);
		tblclmnTitulo.setText("Título");

		TableViewerColumn tvcAtributoLinha = new TableViewerColumn(tvGrades, SWT.NONE);
		tvcAtributoLinha.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Grade grade = (Grade) element;
				// The row and column attributes are read without a null check, so each listed
				// grade is expected to have both.
				return grade.getAtributoLinha().getNome();
			}
		});
		TableColumn tblclmnAtributoLinha = tvcAtributoLinha.getColumn();
		tblclmnAtributoLinha.setMoveable(true);
		tblclmnAtributoLinha.setWidth(130);
		tblclmnAtributoLinha.setText("Linha");

		TableViewerColumn tvcAtributoColuna = new TableViewerColumn(tvGrades, SWT.NONE);
		tvcAtributoColuna.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Grade grade = (Grade) element;
				return grade.getAtributoColuna().getNome();
			}
		});
		TableColumn tblclmnAtributoColuna = tvcAtributoColuna.getColumn();
		tblclmnAtributoColuna.setMoveable(true);
		tblclmnAtributoColuna.setWidth(130);
		tblclmnAtributoColuna.setText("Coluna");

		TableViewerColumn tvcDepartamento = new TableViewerColumn(tvGrades, SWT.NONE);
		tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Grade grade = (Grade) element;
				// The department is optional, and a grade without one shows an empty cell.
				if (grade.getDepartamento() != null) {
					return grade.getDepartamento().getDescricao();
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();
		tblclmnDepartamento.setMoveable(true);
		tblclmnDepartamento.setWidth(130);
		tblclmnDepartamento.setText("Departamento");

		Menu menu = new Menu(tvGrades.getTable());
		tvGrades.getTable().setMenu(menu);

		MenuItem mntmDesativar = new MenuItem(menu, SWT.NONE);
		mntmDesativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Grade grade = (Grade) SelectionHelper.getObject(tvGrades.getSelection());
				if (grade == null)
					return;
				// Deactivation is refused with a warning while the grade is linked to an active
				// product, even if the menu item happens to be enabled.
				if (gradeViewModel.isGradeAtivaVinculadoProduto(grade)) {
					MessageHelper.openWarning("Não é possível desativar a grade!\nA grade está vinculado a algum produto ativo");
					return;
				}
				// The grade is stored in the view model before the question is asked, because
				// excluirDesativarRegistro takes no argument.
				gradeViewModel.setGrade(grade);
				// Only the answer code YES_ID counts as confirmation; anything else leaves the grade
				// unchanged.
				if (MessageHelper.openQuestionYesNo("Deseja desativar a grade selecionada?") != IDialogConstants.YES_ID)
					return;
				// Only an OK status shows the success notice, and setFocus is then called to queue
				// a reload. A failed status shows nothing further here.
				if (gradeViewModel.excluirDesativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Desativada com sucesso", "A grade foi desativada com sucesso");
					setFocus();
				}
			}
		});
		mntmDesativar.setText("Desativar grade");
		mntmDesativar.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// Enables the deactivate item only for grades not linked to an active product. An empty
		// selection returns early and leaves the item in whatever state it had before.
		tvGrades.addSelectionChangedListener(event -> {
			Grade selection = (Grade) SelectionHelper.getObject(tvGrades.getSelection());
			if (selection == null)
				return;
			mntmDesativar.setEnabled(!gradeViewModel.isGradeAtivaVinculadoProduto(selection));
		});

	}

	/**
	 * Builds the attribute tab: a multi-select tree with attributes at the top level and their
	 * values beneath, plus a double-click editor and a deactivate context menu.
	 */
	private void tabItemAtributoGrade() {
		TabItem tabItemAtributosGrade = new TabItem(tabFolder, SWT.NONE);
		tabItemAtributosGrade.setImage(ResourceManager.getPluginImage("grade/atributoGrade16.png"));
		tabItemAtributosGrade.setText("Atributos da grade");

		Composite compositeAtributosGrade = new Composite(tabFolder, SWT.NONE);
		tabItemAtributosGrade.setControl(compositeAtributosGrade);
		formToolkit.paintBordersFor(compositeAtributosGrade);
		compositeAtributosGrade.setLayout(new GridLayout(1, false));

		treeViewerValores = new TreeViewer(compositeAtributosGrade, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Tree treeItens = treeViewerValores.getTree();
		treeItens.setLinesVisible(true);
		treeItens.setHeaderVisible(true);
		treeItens.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		treeViewerValores.addFilter(filtro);

		treeViewerValores.addDoubleClickListener(event -> {
			Object selection = SelectionHelper.getObject(treeViewerValores.getSelection());
			if (selection == null)
				return;
			// Only attributes open the editor, so double-clicking a value row does nothing.
			if (selection instanceof AtributoGrade) {
				// An attribute used by an active grade can still be edited, but a warning is shown
				// first.
				if (atributoViewModel.isGradeAtivaVinculadoAtributo((AtributoGrade) selection)) {
					NotifierHelper.notifyWarn("Atributo em uso!",
							"O atributo está vinculado a alguma grade ativa! Ao editar o atributo, as grades e produtos que utilizam este atributo serão modificadas automaticamente.");
				}
				AtributoGradeDialog dialog = new AtributoGradeDialog((AtributoGrade) selection);
				if (dialog.open() == Window.OK) {
					actionAtualizar.run();
				} else {
					EntityManagerHelper.revertChanges();
				}
			}
		});

		treeViewerValores.setContentProvider(new AtributoGradeTreeContentProvider());
		formToolkit.paintBordersFor(treeItens);

		TreeViewerColumn trvcCodigo = new TreeViewerColumn(treeViewerValores, SWT.NONE);
		trvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Only attributes show an ID, and value rows leave this column blank.
				if (element instanceof AtributoGrade) {
					return ((AtributoGrade) element).getId().toString();
				} else {
					return "";
				}
			}
		});
		TreeColumn trclmnCodigo = trvcCodigo.getColumn();
		trclmnCodigo.setWidth(100);
		trclmnCodigo.setText("ID");

		TreeViewerColumn trvcDescricao = new TreeViewerColumn(treeViewerValores, SWT.NONE);
		trvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof AtributoGrade) {
					return ((AtributoGrade) element).getNome();
				} else if (element instanceof ValorAtributoGrade) {
					return ((ValorAtributoGrade) element).getDescricao();
				} else {
					return "";
				}
			}

			@Override
			public Image getImage(Object element) {
				// Value rows get the empty checkbox icon, and attribute rows get no image.
				if (element instanceof ValorAtributoGrade) {
					return ResourceManager.getPluginImage("funcoes/checkBoxNone16.png");
				} else {
					return null;
				}
			}
		});
		TreeColumn trclmnDescricao = trvcDescricao.getColumn();
		trclmnDescricao.setWidth(300);
		trclmnDescricao.setText("Nome");

		TreeViewerColumn trvcTipo = new TreeViewerColumn(treeViewerValores, SWT.NONE);
		trvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Only attributes show a type, read through getTipo().getDescricao().
				if (element instanceof AtributoGrade) {
					return ((AtributoGrade) element).getTipo().getDescricao();
				} else {
					return "";
				}
			}

			@Override
			public Image getImage(Object element) {
				return null;
			}
		});
		TreeColumn trclmnTipo = trvcTipo.getColumn();
		trclmnTipo.setWidth(80);
		trclmnTipo.setText("Tipo");

		Menu menu = new Menu(treeViewerValores.getTree());
		treeViewerValores.getTree().setMenu(menu);

		MenuItem mntmDesativar = new MenuItem(menu, SWT.NONE);
		mntmDesativar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object selection = SelectionHelper.getObject(treeViewerValores.getSelection());
				if (selection == null)
					return;
				// Only an attribute can be deactivated from this menu, and a selected value row is
				// ignored.
				if (selection instanceof AtributoGrade) {
					// Deactivation is refused while an active grade uses the attribute. The
					// message tells the user to deactivate that grade first.
					if (atributoViewModel.isGradeAtivaVinculadoAtributo((AtributoGrade) selection)) {
						MessageHelper.openWarning("Não é possível desativar o atributo da grade!\nO atributo está vinculado a alguma grade ativa. Para desativar este atributo, desative primeiro a grade.");
						return;
					}
					// The attribute is stored in the view model before confirmation, because
					// excluirDesativarRegistro acts without an argument.
					atributoViewModel.setAtributoGrade((AtributoGrade) selection);
					// As with grades, only answer code YES_ID confirms the deactivation.
					if (MessageHelper.openQuestionYesNo("Deseja desativar o atributo?") != IDialogConstants.YES_ID)
						return;
					// On an OK status, the success notice is shown and setFocus queues the reload,
					// the same as for grades.
					if (atributoViewModel.excluirDesativarRegistro().isOK()) {
						NotifierHelper.notifySuccess("Desativado com sucesso", "O atributo foi desativado com sucesso");
						setFocus();
					}
				}
			}
		});
		mntmDesativar.setText("Desativar atributo");
		mntmDesativar.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// The item is enabled for attributes that no active grade uses and disabled for value
		// rows. An empty selection leaves its state unchanged.
		treeViewerValores.addSelectionChangedListener(event -> {
			Object selection = SelectionHelper.getObject(treeViewerValores.getSelection());
			if (selection == null)
				return;
			if (selection instanceof AtributoGrade) {
				mntmDesativar.setEnabled(!atributoViewModel.isGradeAtivaVinculadoAtributo((AtributoGrade) selection));
			}
			if (selection instanceof ValorAtributoGrade) {
				mntmDesativar.setEnabled(false);
			}
		});
	}

	/**
	 * Creates the two toolbar actions. Adding depends on the selected tab, and refreshing reloads
	 * both viewers.
	 */
	private void createActions() {
		actionAdicionar = new Action("Adicionar") {
			@Override
			public void run() {
				// Index 0 is the attribute tab and index 1 the grade tab, following the order in
				// which createPartControl adds them. With no tab selected the index is -1, so no
				// dialog opens.
				if (tabFolder.getSelectionIndex() == 0) {
					AtributoGradeDialog dialog = new AtributoGradeDialog();
					if (dialog.open() == Window.OK) {
						actionAtualizar.run();
					} else {
						// A cancelled or closed dialog calls revertChanges, while OK reloads the
						// lists.
						EntityManagerHelper.revertChanges();
					}
				}
				if (tabFolder.getSelectionIndex() == 1) {
					GradeDialog dialog = new GradeDialog();
					if (dialog.open() == Window.OK) {
						actionAtualizar.run();
					} else {
						EntityManagerHelper.revertChanges();
					}
				}
			}
		};
		actionAdicionar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

		actionAtualizar = new Action("Atualizar a lista") {
			@Override
			public void run() {
				// setInputAll runs before refreshAll so the filter is applied to the freshly
				// fetched lists.
				setInputAll();
				refreshAll();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	/**
	 * Replaces both viewers' input with the view models' current active records. The tree is
	 * cleared and given a new content provider before its input is set, and that provider casts
	 * the input to a List of AtributoGrade.
	 */
	private void setInputAll() {
		tvGrades.setInput(gradeViewModel.findAllAtivos());
		treeViewerValores.getTree().removeAll();
		treeViewerValores.setContentProvider(new AtributoGradeTreeContentProvider());
		treeViewerValores.setInput(atributoViewModel.findAllAtivos());
	}

	/**
	 * Re-applies the shared filter and label text to the current input without fetching anything
	 * new.
	 */
	private void refreshAll() {
		treeViewerValores.refresh();
		tvGrades.refresh();
	}

	@Override
	public void setFocus() {
		Display.getDefault().asyncExec(() -> {
			if (tvGrades != null && !tvGrades.getTable().isDisposed()) {
				actionAtualizar.run();
			}
		});
	}
}
