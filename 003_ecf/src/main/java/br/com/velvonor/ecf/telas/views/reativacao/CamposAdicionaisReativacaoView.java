/*
 * Lists deactivated additional fields and lets the user reactivate one, calling
 * CampoAdicionalService directly rather than a view model. The constructor builds the "Atualizar
 * lista" action, whose run loads findDesativados into the table. createPartControl never runs that
 * action, so the table is first filled when setFocus runs; later reloads follow each reactivation.
 * Reactivation asks for confirmation, sets the field's ativo flag to true, hands it to the service
 * and calls salvar; any exception is logged and shown in an error dialog.
 */
package br.com.velvonor.ecf.telas.views.reativacao;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CampoAdicionalService;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class CamposAdicionaisReativacaoView extends ViewPart {
	public static final String ID = "br.com.velvonor.ecf.telas.views.reativacao.CamposAdicionaisReativacaoView"; //$NON-NLS-1$
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Kept as a field so the context menu can be attached to it.
	 */
	private Table tableCamposDesativados;
	private TableViewer tvCamposDesativados;
	private Action actionAtualizar;
	
	/**
	 * Holds the field to save: setCampoAdicional must precede each salvar call.
	 */
	private CampoAdicionalService service = new CampoAdicionalService();
	
	private static Logger log = Logger.getLogger(CamposAdicionaisReativacaoView.class);

	public CamposAdicionaisReativacaoView() {
		createActions();
	}

	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmCamposAdicionaisDesativados = formToolkit.createForm(container);
		frmCamposAdicionaisDesativados.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/campoAdicional/campo48.png"));
		formToolkit.paintBordersFor(frmCamposAdicionaisDesativados);
		frmCamposAdicionaisDesativados.setText("Campos adicionais desativados");
		// A single grid column: the table alone fills the form body.
		frmCamposAdicionaisDesativados.getBody().setLayout(new GridLayout(1, false));
		
		tvCamposDesativados = new TableViewer(frmCamposAdicionaisDesativados.getBody(), SWT.BORDER | SWT.FULL_SELECTION);
		tvCamposDesativados.setContentProvider(ArrayContentProvider.getInstance());
		tableCamposDesativados = tvCamposDesativados.getTable();
		tableCamposDesativados.setLinesVisible(true);
		tableCamposDesativados.setHeaderVisible(true);
		tableCamposDesativados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableCamposDesativados);
		
		// Neither column has a sorter, so rows keep the order findDesativados returns.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tvCamposDesativados, SWT.NONE);
		tableViewerColumn.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((CampoAdicional) element).getNome();
			}
		});
		TableColumn tblclmnNome = tableViewerColumn.getColumn();
		tblclmnNome.setWidth(175);
		tblclmnNome.setText("Nome");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tvCamposDesativados, SWT.NONE);
		tableViewerColumn_1.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// getTipoCampo() is read without a check, so every listed field needs a type.
				return ((CampoAdicional) element).getTipoCampo().getDescricao();
			}
		});
		TableColumn tblclmnTipo = tableViewerColumn_1.getColumn();
		tblclmnTipo.setWidth(107);
		tblclmnTipo.setText("Tipo");
		
		Menu menu = new Menu(tableCamposDesativados);
		tableCamposDesativados.setMenu(menu);
		
		MenuItem mntmReativarCampo = new MenuItem(menu, SWT.NONE);
		mntmReativarCampo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The table lacks SWT.MULTI, so at most one row is selected and
					// getFirstElement is that row.
					IStructuredSelection selecao = (IStructuredSelection) tvCamposDesativados.getSelection();
					
					if (selecao.isEmpty()) {
						return;
					}
					
					CampoAdicional campo = (CampoAdicional) selecao.getFirstElement();
					
					// Answering no leaves the field untouched and nothing is saved.
					if (!MessageHelper.openConfirm("Deseja reativar o campo " + campo.getNome() + "?")) {
						return;
					}
					
					// The flag is changed on the row object itself before salvar; if salvar
					// throws, the catch reports it and the list is not reloaded.
					campo.setAtivo(true);
					service.setCampoAdicional(campo);
					service.salvar();
					
					NotifierHelper.notifySuccess("Reativado com sucesso", "O campo adicional foi reativado com sucesso!");
					
					// Reloads so the list reflects the save.
					actionAtualizar.run();
				} catch (Exception e1) {
					log.error(e1);
					MessageHelper.openErrorStatus("Ocorreu um erro ao reativar o campo", e1.getMessage());
				}
			}
		});
		mntmReativarCampo.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/reiniciar16.png"));
		mntmReativarCampo.setText("Reativar campo");
		
		// The refresh action goes into the form's drop-down menu, not its toolbar.
		frmCamposAdicionaisDesativados.getMenuManager().add(actionAtualizar);
	}
	
	/**
	 * Create the actions.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar lista") {
			@Override
			public void run() {
				// Replaces the whole input with a fresh query from the service.
				tvCamposDesativados.setInput(service.findDesativados());
				tvCamposDesativados.refresh();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
	}

	@Override
	public void setFocus() {
		// Also performs the first fill of the table, since createPartControl does not load it.
		actionAtualizar.run();
	}
}
