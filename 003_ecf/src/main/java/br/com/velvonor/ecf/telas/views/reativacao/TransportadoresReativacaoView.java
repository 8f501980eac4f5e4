/*
 * Shows the deactivated transporters in a filterable table and lets the user reactivate one from a
 * context menu or open it in an editor with a double-click. The constructor builds
 * actionAtualizar, which reloads the table from viewModel.findDesativados(). setFocus runs that
 * action, and so does a successful reactivation, so the table stays empty until setFocus first
 * runs. The action uses tvTransportadores, so it must not run before createPartControl has built
 * the viewer. The filter and viewModel fields are shared by the search field, the viewer and the
 * menu handler.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.TransportadorViewModel;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.TransportadorEditorInput;
import br.com.velvonor.ecf.telas.filtros.TransportadorFilter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

public class TransportadoresReativacaoView extends ViewPart {
	/**
	 * One toolkit creates or adapts the form, label, search field and table, so they share one
	 * look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtBusca;
	private Table tbTransportadores;
	private TableViewer tvTransportadores;
	/**
	 * The search field and the viewer use this same instance, so a refresh filters by the latest
	 * text typed.
	 */
	private TransportadorFilter filter = new TransportadorFilter();
	private Action actionAtualizar;
	/**
	 * Supplies the deactivated list and holds the transporter chosen for reactivation between
	 * setTransportador and reativarRegistro.
	 */
	private TransportadorViewModel viewModel = new TransportadorViewModel();

	public TransportadoresReativacaoView() {
		// Built here so the action exists before createPartControl adds it to the form menu and
		// before setFocus runs it.
		createActions();
	}

	private void createActions() {
		// Create the actions
		{
			// Each run replaces the whole viewer input with a fresh query result, so rows
			// reactivated elsewhere are picked up too.
			actionAtualizar = new Action("Atualizar tabela") {
				@Override
				public void run() {
					tvTransportadores.setInput(viewModel.findDesativados());
					tvTransportadores.refresh();
				}
			};
			actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmFormreativacao = formToolkit.createForm(parent);
		formToolkit.paintBordersFor(frmFormreativacao);
		frmFormreativacao.setText("Transportadores desativados");
		frmFormreativacao.setImage(ResourceManager.getPluginImage("transportadora/transp32.png"));
		// Two columns: the label and search field share the first row, and the table below spans
		// both columns.
		frmFormreativacao.getBody().setLayout(new GridLayout(2, false));
		
		Label lblBuscar = formToolkit.createLabel(frmFormreativacao.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtBusca = new Text(frmFormreativacao.getBody(), SWT.BORDER);
		GridData gd_txtBusca = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtBusca.widthHint = 350;
		txtBusca.setLayoutData(gd_txtBusca);
		txtBusca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The filter is updated only when a key is released in this field, then the viewer
				// re-runs it over the rows it already holds without querying again.
				filter.setSearchText(txtBusca.getText());
				tvTransportadores.refresh();
			}
		});
		txtBusca.setMessage("Filtro...");
		formToolkit.adapt(txtBusca, true, true);

		tvTransportadores = new TableViewer(frmFormreativacao.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tbTransportadores = tvTransportadores.getTable();
		tbTransportadores.setLinesVisible(true);
		tbTransportadores.setHeaderVisible(true);
		tbTransportadores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tbTransportadores);

		// The viewer expects findDesativados to return an array or collection whose elements are
		// all Transportador, since every label provider casts to that type.
		tvTransportadores.setContentProvider(ArrayContentProvider.getInstance());
		tvTransportadores.addFilter(filter);

		tvTransportadores.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A null result means nothing is selected, and the method then returns without
				// opening anything.
				Transportador selecionado = (Transportador) SelectionHelper.getObject(tvTransportadores.getSelection());

				if (selecionado == null)
					return;

				// The editor gets the selected transporter inside a TransportadorEditorInput and
				// is chosen by this id string.
				VelvonorEditor.abrirEditor(new TransportadorEditorInput(selecionado), "br.com.velvonor.nfe.transportadorEditor");
			}
		});

		TableViewerColumn tvcNome = new TableViewerColumn(tvTransportadores, SWT.NONE);
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Transportador) element).getNomeFantasia();
			}
		});
		TableColumn tbcNome = tvcNome.getColumn();
		tbcNome.setWidth(157);
		tbcNome.setText("Nome Fantasia");

		TableViewerColumn tvcRazao = new TableViewerColumn(tvTransportadores, SWT.NONE);
		tvcRazao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Transportador) element).getRazaoSocial();
			}
		});
		TableColumn tbcRazao = tvcRazao.getColumn();
		tbcRazao.setWidth(185);
		tbcRazao.setText("Razão social");

		TableViewerColumn tvcCNPJ = new TableViewerColumn(tvTransportadores, SWT.NONE);
		tvcCNPJ.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Transportador) element).getCnpj();
			}
		});
		TableColumn tbcCNPJ = tvcCNPJ.getColumn();
		tbcCNPJ.setWidth(215);
		tbcCNPJ.setText("CNPJ");

		// The menu belongs to the table, so "Reativar" only appears on a right-click over the
		// rows.
		Menu menu = new Menu(tbTransportadores);
		tbTransportadores.setMenu(menu);

		MenuItem mntmReativarTransportador = new MenuItem(menu, SWT.NONE);
		mntmReativarTransportador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same lookup as the double-click: with no row selected the handler returns before
				// the view model is touched.
				Transportador transportador = (Transportador) SelectionHelper.getObject(tvTransportadores.getSelection());	            

	            if (transportador == null)
		            return;	
				
	            viewModel.setTransportador(transportador);

	            // Only an OK status shows the notice and reloads the list through setFocus; any
	            // other status leaves the table as it is.
	            if (viewModel.reativarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Reativado com sucesso", "O transportador foi reativado com sucesso!");
	            	setFocus();
	            }
			}
		});
		mntmReativarTransportador.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarTransportador.setText("Reativar");
		// Puts the refresh action in the form's own menu, so the user can reload the list by hand.
		frmFormreativacao.getMenuManager().add(actionAtualizar);
	}

	@Override
	public void setFocus() {
		// Reloads the data rather than moving keyboard focus, so each activation of the view
		// queries the deactivated list again.
		actionAtualizar.run();
	}
}
