/*
 * Shows the Entregador records in a filterable table on an Eclipse form. Toolbar actions open a
 * blank Entregador in the editor or reload the list, and a context menu item deactivates the
 * selected row. The search box writes into the shared EntregadorFilter, which the table viewer
 * applies on each refresh. atualizaTabela replaces the viewer input with viewModel.findAll(). The
 * actions are built in the constructor, before createPartControl, because both the toolbar and the
 * context menu use them; the table exists only after createPartControl, and setFocus reloads it
 * every time the view is focused.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.EntregadorViewModel;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.EntregadorEditorInput;
import br.com.velvonor.ecf.telas.filtros.EntregadorFilter;

import de.ralfebert.rcputils.tables.TableViewerBuilder;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class EntregadorView extends ViewPart {
	/**
	 * One toolkit on the default display styles the widgets of this view; it is created with the
	 * view object, before any control exists.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Shared by the search box listeners, which set its text, and by the table viewer, which
	 * applies it on each refresh.
	 */
	private EntregadorFilter filtro = new EntregadorFilter();
	/**
	 * Supplies the table rows through findAll and deactivates whichever row was last passed to
	 * setEntregador.
	 */
	private EntregadorViewModel viewModel = new EntregadorViewModel();

	private Form frmNewForm;
	private Label lblBuscar;
	private Text txtFiltro;
	private Composite composite;
	private TableViewerBuilder tvEntregadores;

	private Action actionAtualizarTabela;
	private Action actionAdicionarEntregador;

	public EntregadorView() {
		createActions();
	}

	/**
	 * The actions touch no widget when built, so they can exist before createPartControl, but
	 * running the refresh action needs tvEntregadores to be set already.
	 */
	private void createActions() {
		actionAtualizarTabela = new Action("Atualizar tabela") {
			@Override
			public void run() {
				atualizaTabela();
			}
		};
		actionAtualizarTabela.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionAdicionarEntregador = new Action("Adicionar entregador") {

			@Override
			public void run() {
				// A new, empty Entregador is wrapped in the editor input, so the editor opens for
				// a record with no data yet; the string is the id of the editor to open.
				VelvonorEditor.abrirEditor(new EntregadorEditorInput(new Entregador()),
						"br.com.velvonor.ecf.telas.editors.entregadorEditor");
			}
		};
		actionAdicionarEntregador.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());
	}

	/**
	 * Lays the form out on a three-column grid: row one is the Buscar label, the search box and an
	 * empty filler label; row two is the table composite spanning two columns plus another filler,
	 * so each row fills all three cells.
	 */
	@Override
	public void createPartControl(Composite parent) {
		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("funcionario/funcionario32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Entregadores");
		frmNewForm.getBody().setLayout(new GridLayout(3, false));

		lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), null, SWT.SEARCH | SWT.CANCEL);
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtFiltro.widthHint = 294;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Each released key copies the whole box text into the filter and refreshes, so
				// the visible rows follow the current text without reloading data.
				filtro.setSearchText(txtFiltro.getText());
				tvEntregadores.getTableViewer().refresh();
			}
		});
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Also covers text changes made without a key, such as the cancel icon.
				filtro.setSearchText(txtFiltro.getText());
				tvEntregadores.getTableViewer().refresh();
			}
		});

		new Label(frmNewForm.getBody(), SWT.NONE);

		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		// Grabs spare vertical space only, so the table grows in height with the view while its
		// width comes from the column pixel widths.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);

		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);
		tvEntregadores = new TableViewerBuilder(composite, SWT.BORDER | SWT.FULL_SELECTION);

		new Label(frmNewForm.getBody(), SWT.NONE);

		final Table tableEntregadores = tvEntregadores.getTable();
		tableEntregadores.setLinesVisible(true);
		tableEntregadores.setHeaderVisible(true);
		tableEntregadores.setToolTipText("Dê um duplo clique para editar");
		formToolkit.paintBordersFor(tableEntregadores);
		// The filter is registered once here and later setInput calls keep it, so reloaded rows
		// are still filtered by the last search text.
		tvEntregadores.getTableViewer().addFilter(filtro);
		tvEntregadores.getTableViewer().addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A null result means the selection held no object, for example a double click
				// outside any row; the handler then does nothing.
				Entregador entregador = (Entregador) SelectionHelper.getObject(event.getSelection());

				if (entregador == null) {
					return;
				}
				VelvonorEditor.abrirEditor(new EntregadorEditorInput(entregador),
						"br.com.velvonor.ecf.telas.editors.entregadorEditor");
				// Reloads the rows from the view model as soon as the open call returns.
				atualizaTabela();
			}
		});

		tvEntregadores.createColumn("Código", "id").setPixelWidth(70).build();
		tvEntregadores.createColumn("Nome", "nome").setPixelWidth(500).build();
		tvEntregadores.createColumn("CPF", "cpf")
				.setCustomLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						// defaultString turns a null CPF into an empty cell instead of the text
						// null.
						return StringUtils.defaultString(((Entregador) element).getCpf());
					}
				}).setPixelWidth(200).build();

		tvEntregadores.createColumn("Telefone", "celular")
				.setCustomLabelProvider(new ColumnLabelProvider() {
					@Override
					public String getText(Object element) {
						Entregador entregador = (Entregador) element;

						// Only a non-null phone reaches the formatter; a missing phone shows an
						// empty cell.
						if (entregador.getCelular() != null) {
							return FormatterHelper.formatarTelefone(entregador.getCelular());
						}

						return "";
					}
				}).setPixelWidth(120).build();

		Menu menu = new Menu(tableEntregadores);
		tableEntregadores.setMenu(menu);

		MenuItem miDesativarTaxa = new MenuItem(menu, SWT.NONE);
		miDesativarTaxa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Entregador entregador = (Entregador) SelectionHelper.getObject(tvEntregadores.getTableViewer().getSelection());
				if (entregador == null) {
					return;
				}

				viewModel.setEntregador(entregador);

				// The success notice and the reload happen only when the returned status is OK; on
				// any other status this handler shows nothing and the rows stay as they were.
				if (viewModel.excluirDesativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Desativado com sucesso", "O entregador foi desativado com sucesso!");
					// Running the action directly gives the same reload as the toolbar button.
					actionAtualizarTabela.run();
				}
			}
		});
		miDesativarTaxa.setText("Desativar entregador");
		miDesativarTaxa.setImage(ImageEnum.ICONE_REMOVER.getImage());
		frmNewForm.getToolBarManager().add(actionAdicionarEntregador);
		frmNewForm.getToolBarManager().add(actionAtualizarTabela);
		frmNewForm.getToolBarManager().update(true);
	}

	/**
	 * Replaces the viewer input with a fresh findAll result and refreshes, which re-applies the
	 * filter; it needs createPartControl to have run first.
	 */
	private void atualizaTabela() {
		tvEntregadores.setInput(viewModel.findAll());
		tvEntregadores.getTableViewer().refresh();
	}

	/**
	 * Reloads on every focus, so each activation of the view shows current data from the view
	 * model.
	 */
	@Override
	public void setFocus() {
		atualizaTabela();
	}
}
