/*
 * Shows the records returned by NaturezaViewModel.findAllDesativadas in a filtered table. The
 * selected record can be reactivated through a context-menu item after a yes/no confirmation.
 * createPartControl builds the form, search field, table and menu, then creates the refresh
 * action, puts it on the toolbar and runs it once to fill the table. The refresh action, setFocus,
 * a successful reactivation and an OK from the edit dialog all reload the list by replacing the
 * viewer input. Typing in the search field only refreshes the current input through the shared
 * filtro.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.NaturezaViewModel;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;
import br.com.velvonor.ecf.telas.dialogs.NaturezaDialog;
import br.com.velvonor.ecf.telas.filtros.NaturezaFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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

public class NaturezasReativarView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.NaturezasReativarView";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The view model supplies the list and also reactivates whichever record was last passed to
	 * setNatureza.
	 */
	private NaturezaViewModel viewModel = new NaturezaViewModel();

	private TableViewer tvNaturezas;

	private Action actionAtualizar;
	private Text txtFiltro;

	private NaturezaFilter filtro = new NaturezaFilter();
	
	
	public NaturezasReativarView() {
		filtro = new NaturezaFilter();
	}
	
	/**
	 * Called from createPartControl after tvNaturezas exists; run reads the viewer field when
	 * invoked.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				tvNaturezas.setInput(viewModel.findAllDesativadas());
				tvNaturezas.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
	}

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmNatureza = formToolkit.createForm(container);
		frmNatureza.setImage(ResourceManager.getPluginImage("natureza/natureza32.png"));
		formToolkit.paintBordersFor(frmNatureza);
		frmNatureza.setText("Naturezas desativadas");
		frmNatureza.getBody().setLayout(new GridLayout(2, false));

		Label lblBuscar = formToolkit.createLabel(frmNatureza.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNatureza.getBody(), "New Text", SWT.NONE);
		// The text is cleared before the modify listener is attached: setText fires a ModifyEvent,
		// and tvNaturezas has not been created yet at this point.
		txtFiltro.setText("");
		txtFiltro.setMessage("Filtro...");
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// A ModifyListener fires on every text change, including paste and programmatic setText;
		// the search text is passed as typed, with no comma conversion.
		txtFiltro.addModifyListener(e -> {
			filtro.setSearchText(txtFiltro.getText());
			tvNaturezas.refresh();
		});
		formToolkit.adapt(txtFiltro, true, true);

		tvNaturezas = new TableViewer(frmNatureza.getBody(), SWT.FULL_SELECTION | SWT.BORDER);
		tvNaturezas.addFilter(this.filtro);
		tvNaturezas.setContentProvider(ArrayContentProvider.getInstance());
		// The dialog receives the selected instance, and the list is reloaded only when it closes
		// with Window.OK, so any other result leaves the table as it was.
		tvNaturezas.addDoubleClickListener(event -> {
			Natureza naturezaSelecionada = (Natureza) SelectionHelper.getObject(tvNaturezas.getSelection());
			if (naturezaSelecionada != null) {
				NaturezaDialog dialog = new NaturezaDialog(naturezaSelecionada, false);
				if (dialog.open() == Window.OK) {
					actionAtualizar.run();
				}
			}
		});
		Table tableNatureza = tvNaturezas.getTable();
		tableNatureza.setLinesVisible(true);
		tableNatureza.setHeaderVisible(true);
		tableNatureza.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tableNatureza);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvNaturezas, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Natureza natureza = (Natureza) element;
				return natureza.getNumero().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Codigo");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvNaturezas, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Natureza natureza = (Natureza) element;
				return natureza.getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(274);
		tblclmnDescricao.setText("Descrição");

		// The context menu belongs to the table, and its item acts on the current selection.
		Menu menu = new Menu(tableNatureza);
		tableNatureza.setMenu(menu);

		MenuItem mntmReativarNatureza = new MenuItem(menu, SWT.NONE);
		mntmReativarNatureza.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarNatureza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Natureza natureza = (Natureza) SelectionHelper.getObject(tvNaturezas.getSelection());
				if (natureza == null)
					return;
				
				// The record is handed to the view model before the confirmation, so
				// reativarRegistro below acts on this selection.
				viewModel.setNatureza(natureza);
				
				// Reactivation goes ahead only when the dialog returns YES_ID.
				if (MessageHelper.openQuestionYesNo("Tem certeza que deseja reativar o registro?") != IDialogConstants.YES_ID)
					return;
				
				// reativarRegistro returns a status. Only when isOK is true is the success notice
				// shown and the list reloaded through setFocus; otherwise nothing is shown here
				// and the table stays unchanged.
				if(viewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativada com sucesso",
							"A natureza foi reativada com sucesso!");
					setFocus();
				}
			}
		});
		mntmReativarNatureza.setText("Reativar");
		
		// Created after the menu, but as the third TableViewerColumn it still appears after Codigo
		// and Descrição; a null tipo shows "".
		TableViewerColumn tvcTipo = new TableViewerColumn(tvNaturezas, SWT.NONE);
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				TipoNaturezaEnum tipo = ((Natureza) element).getTipoNatureza();
				return tipo != null ? tipo.getDescricao() : "";
			}
		});
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(115);
		tblclmnTipo.setText("Tipo");

		// Created here, after the table exists, because the toolbar below and the initial load at
		// the end both need the refresh action.
		createActions();

		frmNatureza.getToolBarManager().add(actionAtualizar);
		frmNatureza.getToolBarManager().update(true);
		
		// Fills the table for the first time; setup calls setInput nowhere else.
		actionAtualizar.run();
	}

	@Override
	public void setFocus() {
		// Each focus gain reloads the list from the view model.
		actionAtualizar.run();
	}
}
