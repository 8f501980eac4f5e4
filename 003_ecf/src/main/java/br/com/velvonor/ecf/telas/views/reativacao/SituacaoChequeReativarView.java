/*
 * Lists deactivated cheque situations with columns for colour icon, code, cheque type, situation
 * and status, and lets the user reactivate one from the right-click menu. All loading goes through
 * the "Atualizar" toolbar action, which sets the viewer input from viewModel.findAllDesativados().
 * That action runs once at the end of createPartControl, on every setFocus, and after a successful
 * reactivation (through setFocus). createActions must therefore run before the action is added to
 * the toolbar or run, and before the workbench first calls setFocus. The search box updates a
 * shared SituacaoChequeFilter and refreshes the viewer without querying again.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoChequeViewModel;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.telas.filtros.SituacaoChequeFilter;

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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class SituacaoChequeReativarView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.ReativarSituacaoChequeView"; //$NON-NLS-1$
	/**
	 * Holds the situation chosen for reactivation and supplies the list of deactivated situations.
	 */
	private SituacaoChequeViewModel viewModel = new SituacaoChequeViewModel();
	
 // Controles da aplicação
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Form frmNewForm;
	private Text txtFiltro;
	private TableViewer tvSituacaoCheque;
	private Table tableSituacaoCheque;
	private Composite composite;
	/**
	 * Built in createActions; both the toolbar button and setFocus run it to reload the table.
	 */
	private Action actionAtualizar;
	/**
	 * The key listener reads this field when a key is released, so it sees the instance assigned
	 * in createPartControl, the same one added to the viewer.
	 */
	private SituacaoChequeFilter filtro = new SituacaoChequeFilter();

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// ##########################################
		// Imagem padrão
		// ##########################################
		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		
		frmNewForm.setText("Reativar situações de cheque");
		// Two columns: the "Buscar" label and the search box share the first row.
		frmNewForm.getBody().setLayout(new GridLayout(2, false));

		// ##########################################
		// Primeira linha, label e texto de busca
		// ##########################################
		Label lblBuscar = formToolkit.createLabel(frmNewForm.getBody(), "Buscar", SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		txtFiltro = formToolkit.createText(frmNewForm.getBody(), "", SWT.SEARCH);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The whole text replaces the filter's search text; refresh only refilters the
				// current rows.
				filtro.setSearchText(txtFiltro.getText());
				tvSituacaoCheque.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdtxtFiltro);
		
		// These two empty labels fill both cells of the second grid row, leaving a blank row
		// between the search box and the table.
		new Label(frmNewForm.getBody(), SWT.NONE);
		new Label(frmNewForm.getBody(), SWT.NONE);

		// ##########################################
		// Tabela
		// ##########################################
		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		// Grabs horizontal and vertical space so the table fills the rest of the form.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		TableColumnLayout tclcomposite = new TableColumnLayout();
		composite.setLayout(tclcomposite);

		filtro = new SituacaoChequeFilter();
		// SWT.MULTI lets several rows be selected, but the reactivate handler takes a single
		// object through SelectionHelper.getObject.
		tvSituacaoCheque = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// Set before any input arrives; the first setInput happens when actionAtualizar runs at
		// the end of this method.
		tvSituacaoCheque.setContentProvider(ArrayContentProvider.getInstance());
		tvSituacaoCheque.addFilter(filtro);
		tableSituacaoCheque = tvSituacaoCheque.getTable();
		tableSituacaoCheque.setToolTipText("Dê um duplo clique para editar");
		tableSituacaoCheque.setHeaderVisible(true);
		tableSituacaoCheque.setLinesVisible(true);
		formToolkit.paintBordersFor(tableSituacaoCheque);

		TableViewerColumn tvcCor = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
		TableColumn tblclmnNewColumn = tvcCor.getColumn();
		tblclmnNewColumn.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		// A narrow column that only holds the colour icon; its header shows a flag image instead
		// of text.
		tclcomposite.setColumnData(tblclmnNewColumn, new ColumnPixelData(35, true, true));
		tvcCor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Empty text so the cell shows only the image from getImage.
				return "";
			}
			@Override
			public Image getImage(Object element) {
				// The icon path comes from the situation's colour and is loaded from the
				// "br.com.velvonor.ecf" plugin, rather than through the single-argument lookup
				// used elsewhere.
				String path = ((SituacaoCheque) element).getCor().getPath16();
				return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
			}
		}); 

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tclcomposite.setColumnData(tblclmnCodigo, new ColumnPixelData(100, true, true));
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SituacaoCheque situacaoCheque = (SituacaoCheque) element;
				return situacaoCheque.getId().toString();
			}
		});
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				SituacaoCheque situacaoCheque = (SituacaoCheque) o;
				// The id is passed to the sorter as is, with no substitute for null, unlike the
				// description columns in the services view.
				return situacaoCheque.getId();
			}
		};
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcTipoCheque = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
		TableColumn tblclmnTipoCheque = tvcTipoCheque.getColumn();
		tclcomposite.setColumnData(tblclmnTipoCheque, new ColumnPixelData(250, true, true));
		tvcTipoCheque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SituacaoCheque situacao = (SituacaoCheque) element;
				// Shows the description of the linked cheque type; the sorter below compares the
				// same string, so the sort order matches what is displayed.
				return situacao.getTipoCheque().getDescricao();
			}
		});
		new TableViewerColumnSorter(tvcTipoCheque) {
			@Override
			protected Object getValue(Object o) {
				SituacaoCheque situacao = (SituacaoCheque) o;
				return situacao.getTipoCheque().getDescricao();
			}
		};
		tblclmnTipoCheque.setText("Tipo Cheque");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tclcomposite.setColumnData(tblclmnDescricao, new ColumnPixelData(250, true, true));
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SituacaoCheque situacaoCheque = (SituacaoCheque) element;
				return situacaoCheque.getDescricao();
			}
		});
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				SituacaoCheque situacaoCheque = (SituacaoCheque) o;
				return situacaoCheque.getDescricao();
			}
		};
		tblclmnDescricao.setText("Situação");

		TableViewerColumn tvcStatus = new TableViewerColumn(tvSituacaoCheque, SWT.NONE);
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tclcomposite.setColumnData(tblclmnStatus, new ColumnPixelData(250, true, true));
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SituacaoCheque situacao = (SituacaoCheque) element;
				// A status from an issued cheque wins; the received-cheque status is used only
				// when the issued one is null, and an empty string when both are null.
				if(situacao.getStatusChequeEmitido() != null)
					return situacao.getStatusChequeEmitido().getDescricao();
				else if(situacao.getStatusChequeRecebido() != null)
						return situacao.getStatusChequeRecebido().getDescricao();
				return "";
			}
		});
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				SituacaoCheque situacao = (SituacaoCheque) o;
				// Repeats the display logic so the status column sorts by exactly the text shown.
				if(situacao.getStatusChequeEmitido() != null)
					return situacao.getStatusChequeEmitido().getDescricao();
				else if(situacao.getStatusChequeRecebido() != null)
						return situacao.getStatusChequeRecebido().getDescricao();
				return "";
			}
		};
		tblclmnStatus.setText("Status");

		// Menu Popup
		Menu menu = new Menu(tableSituacaoCheque);
		tableSituacaoCheque.setMenu(menu);

		MenuItem mntmReativarSituacaoCheque = new MenuItem(menu, SWT.NONE);
		mntmReativarSituacaoCheque.setImage(ResourceManager.getPluginImage("redo/redo16.png"));
		mntmReativarSituacaoCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SituacaoCheque situacaoCheque = (SituacaoCheque) SelectionHelper.getObject(tvSituacaoCheque.getSelection());
				// With no selection the handler returns before viewModel is changed.
				if (situacaoCheque == null)
					return;
				// Must precede reativarRegistro, which acts on the situation last set on the view
				// model.
				viewModel.setSituacaoCheque(situacaoCheque);
				if(viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Situação de cheque reativada com sucesso");
					// Qualified this is needed because plain this would be the anonymous
					// SelectionAdapter; setFocus reloads the list through actionAtualizar.
					SituacaoChequeReativarView.this.setFocus();
				}
			}
		});
		mntmReativarSituacaoCheque.setText("Reativar");

		// Must come before the toolbar add and the run call below, both of which use
		// actionAtualizar.
		createActions();
		// Adiciona a ação de atualizar à barra de ferramentas
		frmNewForm.getToolBarManager().add(actionAtualizar);
		// Forces the toolbar to rebuild so the newly added action is shown.
		frmNewForm.getToolBarManager().update(true);
		// First load of the table; without it the viewer stays empty until setFocus is called.
		actionAtualizar.run();

	}

	private void createActions() {
		actionAtualizar =  new Action("Atualizar") {
			@Override
			public void run() {
				// Replaces the whole input with a new query; the filter text and sort column stay
				// in effect on the new rows.
				tvSituacaoCheque.setInput(viewModel.findAllDesativados());
				tvSituacaoCheque.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));
	}

	@Override
	public void setFocus() {
		// Reloads the data every time the view gains focus; it depends on createActions having
		// already run.
		actionAtualizar.run();
	}
}
