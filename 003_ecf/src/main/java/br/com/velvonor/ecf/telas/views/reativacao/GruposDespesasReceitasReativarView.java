/*
 * Shows the deactivated expense/revenue groups in a searchable table and lets the user reactivate
 * one or open it in a dialog. The view model supplies the list through findAllDesativados and
 * reactivates whichever group is set on it. The shared filter narrows the loaded rows as the
 * search text changes. The refresh action is the one place that sets the table input; setFocus,
 * the toolbar, an OK dialog and the end of createPartControl all reach it. createPartControl must
 * run before setFocus, because the action is only created there and reads the table viewer.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoDespesaReceitaViewModel;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.telas.dialogs.GrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.filtros.GrupoDespesaReceitaFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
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

public class GruposDespesasReceitasReativarView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.GruposDespesasReceitasReativarView";

	/**
	 * Serves the list query and also carries the group chosen in the context menu into
	 * reativarRegistro.
	 */
	private GrupoDespesaReceitaViewModel viewModel = new GrupoDespesaReceitaViewModel();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Action actionAtualizar;
	private TableViewer tvGrupos;
	private Text txtFiltro;
	/**
	 * The text listener writes its search text and the table viewer applies it on every refresh.
	 * The constructor assigns a new instance before any widget is built, so the viewer and the
	 * listener share that one.
	 */
	private GrupoDespesaReceitaFilter filtro = new GrupoDespesaReceitaFilter();

	public GruposDespesasReceitasReativarView() {
		filtro = new GrupoDespesaReceitaFilter();
	}

	/**
	 * Create the refresh action shown in the form toolbar
	 */

	private void createActions() {
		// Create the actions
		this.actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// setInput swaps in a fresh query result, so changes made elsewhere show up on
				// each run and not only the first.
				tvGrupos.setInput(viewModel.findAllDesativados());
				tvGrupos.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	/**
	 * Create the part control.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmGruposDeDespesasreceitas = formToolkit.createForm(container);
		frmGruposDeDespesasreceitas.setImage(ResourceManager.getPluginImage("grupoDespesaReceita/grupoDespesaReceita32.png"));
		formToolkit.paintBordersFor(frmGruposDeDespesasreceitas);
		frmGruposDeDespesasreceitas.setText("Grupos de despesas/receitas desativados");
		frmGruposDeDespesasreceitas.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBuscar = new Label(frmGruposDeDespesasreceitas.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = formToolkit.createText(frmGruposDeDespesasreceitas.getBody(), "New Text", SWT.NONE);
		// Clears the "New Text" value given to createText. This happens before the modify listener
		// is attached, which matters: tvGrupos is still null here and the listener calls refresh
		// on it.
		txtFiltro.setText("");
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Each change only re-filters the rows already loaded; no new query is made.
		txtFiltro.addModifyListener(e -> {
			filtro.setSearchText(txtFiltro.getText());
			tvGrupos.refresh();
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvGrupos = new TableViewer(frmGruposDeDespesasreceitas.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		this.tvGrupos.addFilter(filtro);
		tvGrupos.setContentProvider(ArrayContentProvider.getInstance());
		
		tvGrupos.addDoubleClickListener(event -> {
			// An OK result from the dialog reloads the table; a cancelled dialog leaves the rows
			// as they are. A null from the selection helper opens nothing.
			GrupoDespesaReceita grupoSelecionado = (GrupoDespesaReceita) SelectionHelper.getObject(tvGrupos.getSelection());
			if (grupoSelecionado != null) {
				GrupoDespesaReceitaDialog dialog = new GrupoDespesaReceitaDialog(grupoSelecionado,false);
				if (dialog.open() == Dialog.OK) {
					this.actionAtualizar.run();
				}
			}
		});

		Table tableGrupos = tvGrupos.getTable();
		tableGrupos.setLinesVisible(true);
		tableGrupos.setHeaderVisible(true);
		tableGrupos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableGrupos);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvGrupos, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
				// Expects each input element to be a GrupoDespesaReceita with a non-null number,
				// since toString is called on it directly.
				return grupo.getNumero().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvGrupos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
				return grupo.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(170);
		tblclmnDescricao.setText("Descrição");

		Menu menu = new Menu(tableGrupos);
		tableGrupos.setMenu(menu);

		MenuItem mntmReativarGrupo = new MenuItem(menu, SWT.NONE);
		mntmReativarGrupo.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				GrupoDespesaReceita grupo = (GrupoDespesaReceita) SelectionHelper.getObject(tvGrupos.getSelection());
				if (grupo == null) {
					return;
				}
				// The group is handed to the view model first because reativarRegistro takes no
				// argument and works on the group set here.
				viewModel.setGrupoDespesaReceita(grupo);
				// Reactivation runs only when the question helper returns YES_ID; any other answer
				// leaves the record untouched.
				if (MessageHelper.openQuestionYesNo("Tem certeza que deseja reativar o registro?") == IDialogConstants.YES_ID){
					if (viewModel.reativarRegistro().isOK()) {
						NotifierHelper.notifySuccess("Reativado com sucesso", "O grupo foi reativado com sucesso!");
						// setFocus reruns the refresh action, so the list is queried again after a
						// successful reactivation. A non-OK status shows no message and leaves the
						// rows unchanged.
						setFocus();
					}
				}
			}
		});
		mntmReativarGrupo.setText("Reativar");

		// The action is built only now, after tvGrupos exists. It is then run once, so the table
		// is filled when the view first appears.
		createActions();
		frmGruposDeDespesasreceitas.getToolBarManager().add(actionAtualizar);
		frmGruposDeDespesasreceitas.getToolBarManager().update(true);
		this.actionAtualizar.run();
	}


	/**
	 * Reloads the deactivated groups whenever the view gains focus.
	 */
	@Override
	public void setFocus() {
		this.actionAtualizar.run();
	}
}
