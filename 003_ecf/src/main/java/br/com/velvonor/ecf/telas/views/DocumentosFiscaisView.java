/*
 * Shows fiscal documents in a sortable table backed by DocumentoFiscalViewModel, which supplies
 * the rows through findAll and performs deletion. The constructor builds the toolbar actions
 * before any widget exists. createPartControl then builds the table, its five columns, a context
 * menu and the toolbar, and finally asks for a first load. Every reload goes through
 * atualizarDocumentos, which posts the query and setInput to the display thread. Reloads run at
 * creation, on each focus, from the refresh action and after a deletion. Double-clicking a row and
 * the new-document action open the same editor, with or without an existing document.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.DocumentoFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.DocumentoFiscalEditorInput;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.text.DateFormat;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class DocumentosFiscaisView extends ViewPart {
	
	
	public static String ID = "br.com.velvonor.ecf.telas.views.DocumentosFiscaisView";
	
	/**
	 * Created once per view on the default display; it styles the form, the composite and the
	 * table so they share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Form frmNewForm;
	private Composite composite;
	private Table tableDocumento;
	private TableViewer tvDocumento;
	private TableColumn tblclmnTipoDoc;
	private TableColumn tblclmnNumeroDoc;
	private TableColumn tblclmnFornecedor;
	private TableColumn tblclmnValorDocumento;
	private TableColumn tblclmnDataEmissao;
	
	private TableViewerColumn tvcTipoDoc;
	private TableViewerColumn tvcNumeroDoc;
	private TableViewerColumn tvcFornecedor;
	private TableViewerColumn tvcValorDocumento;
	private TableViewerColumn tvcDataEmissao;
	private Action acaoAtualizar;
	private Action acaoNovo;
	
	/**
	 * excluirDocumento stores the chosen document in this view model before asking it to delete,
	 * so setDocumentoFiscal must come before excluir.
	 */
	private DocumentoFiscalViewModel viewModel;
		
	/**
	 * Actions are created here, before any widget exists, so their run methods have to cope with
	 * tvDocumento still being null.
	 */
	public DocumentosFiscaisView() {
		viewModel = new DocumentoFiscalViewModel();
		createActions();
	}

	private void createActions() {
		
		acaoAtualizar = new Action("Atualizar lista de Documentos") {
			@Override
			public void run() {
				// The refresh is wrapped in a job titled with the given text. Both the background
				// and the UI callbacks call atualizarDocumentos, which itself defers the load onto
				// the display thread.
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando os Documentos") {
					@Override
					protected void runInUIThread() {
						// Guards against the action firing before createPartControl has built the
						// viewer, or after the view was closed and its table disposed.
						if (tvDocumento != null && !tvDocumento.getTable().isDisposed()) {
							atualizarDocumentos();
						}	
					}
					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						monitor.beginTask("Buscando Documentos", IProgressMonitor.UNKNOWN );
						atualizarDocumentos();
						monitor.done();
					}
				};
				// setUser(true) marks the job as started by the user, so the platform can show its
				// progress instead of running it silently.
				process.setUser(true);
				process.schedule();
			}
		};
		
		acaoAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));		
		
		acaoNovo = new Action("Lançar novo Documento Fiscal") {
			@Override
			public void run() {
				// An input built with no document stands for a new entry. The editor ID matches
				// the one used on double-click, so both paths open the same editor.
				VelvonorEditor.abrirEditor(new DocumentoFiscalEditorInput(), "br.com.velvonor.ecf.telas.editors.DocumentoFiscalEditor");
			}
		};
		acaoNovo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));				
		
	}

	@Override
	public void createPartControl(Composite parent) {
		frmNewForm = formToolkit.createForm(parent);
		frmNewForm.setImage(ResourceManager.getPluginImage("relatorio/report32.png"));
		formToolkit.paintBordersFor(frmNewForm);
		frmNewForm.setText("Documentos Fiscais");
		frmNewForm.getBody().setLayout(new GridLayout(1, false));
				
		composite = new Composite(frmNewForm.getBody(), SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		
		tvDocumento = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		
		tvDocumento.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// The selected element is handed to the same editor used for new documents, so an
				// existing document opens for editing.
				DocumentoFiscal documentoFiscal = SelectionHelper.getObject(tvDocumento.getSelection());
				VelvonorEditor.abrirEditor(new DocumentoFiscalEditorInput(documentoFiscal), "br.com.velvonor.ecf.telas.editors.DocumentoFiscalEditor");
			}
		});
				
		// ArrayContentProvider lets setInput take the collection returned by viewModel.findAll
		// directly, with one row per element.
		tvDocumento.setContentProvider(ArrayContentProvider.getInstance());
		tableDocumento = tvDocumento.getTable();
		tableDocumento.setLinesVisible(true);
		tableDocumento.setHeaderVisible(true);
		tableDocumento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableDocumento);
		
		
		
		//TIPO DOCUMENTO 
		tvcTipoDoc = new TableViewerColumn(tvDocumento, SWT.NONE);
		// Columns appear in the order they are created: type, number, value, issue date and then
		// supplier, which differs from the field declaration order.
		tblclmnTipoDoc = tvcTipoDoc.getColumn();
		tblclmnTipoDoc.setWidth(158);
		// Each column pairs a label provider for the shown text with a TableViewerColumnSorter,
		// whose getValue gives the key compared when the header is clicked; here both use the
		// species description.
		tvcTipoDoc.setLabelProvider(new ColumnLabelProvider(){
			 @Override
			public String getText(Object element) {
				 DocumentoFiscal documentoFiscal = (DocumentoFiscal) element;
				 return documentoFiscal.getEspecie().getDescricao();
			}
	
		});
		
		new TableViewerColumnSorter(tvcTipoDoc) {
			 @Override
			protected Object getValue(Object o) {
				DocumentoFiscal documentoFiscal = (DocumentoFiscal) o;
				 return documentoFiscal.getEspecie().getDescricao();
			}
		};
		tblclmnTipoDoc.setText("Tipo Documento");
		
		
		//NÚMERO DOCUMENTO 
		tvcNumeroDoc = new TableViewerColumn(tvDocumento, SWT.NONE);
		tblclmnNumeroDoc = tvcNumeroDoc.getColumn();
		tblclmnNumeroDoc.setWidth(163);
		tvcNumeroDoc.setLabelProvider(new ColumnLabelProvider(){
			 @Override
			public String getText(Object element) {
				 DocumentoFiscal documentoFiscal = (DocumentoFiscal) element;
				 return documentoFiscal.getNumeroDoc();
			}
	
		});
		
		new TableViewerColumnSorter(tvcNumeroDoc) {
			 @Override
			protected Object getValue(Object o) {
				DocumentoFiscal documentoFiscal = (DocumentoFiscal) o;
				 return documentoFiscal.getNumeroDoc();
			}
		};
		tblclmnNumeroDoc.setText("Número Documento");
		
		//VALOR DO DOCUMENTO 
		tvcValorDocumento = new TableViewerColumn(tvDocumento, SWT.NONE);
		tblclmnValorDocumento = tvcValorDocumento.getColumn();
		tblclmnValorDocumento.setWidth(136);
		tvcValorDocumento.setLabelProvider(new ColumnLabelProvider(){
			 @Override
			public String getText(Object element) {
				 DocumentoFiscal documentoFiscal = (DocumentoFiscal) element;
				 // The total is formatted as currency in the FormatterHelper.BRAZIL locale, for
				 // display only.
				 return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(documentoFiscal.getValorTotalDocumento());
			}
	
		});
		
		// The sorter returns the unformatted total, so the order does not depend on the currency
		// text; as text, 9 would sort after 10.
		new TableViewerColumnSorter(tvcValorDocumento) {
			 @Override
			protected Object getValue(Object o) {
				 DocumentoFiscal documentoFiscal = (DocumentoFiscal) o;
				 return documentoFiscal.getValorTotalDocumento();
			}
		};
		tblclmnValorDocumento.setText("Valor documento");	
				
		
		//DATA EMISSÃO
		tvcDataEmissao = new TableViewerColumn(tvDocumento, SWT.NONE);
		tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(124);
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider(){
			 @Override
			public String getText(Object element) {
				 DocumentoFiscal documentoFiscal = (DocumentoFiscal) element;
				 // getDateInstance uses the default locale and medium style, unlike the value
				 // column's fixed locale. The sorter below compares the date object itself.
				 return  DateFormat.getDateInstance().format(documentoFiscal.getDataEmissaoDocumento());
			}
	
		});
		
		new TableViewerColumnSorter(tvcDataEmissao) {
			 @Override
			protected Object getValue(Object o) {
				 DocumentoFiscal documentoFiscal = (DocumentoFiscal) o;
				 return documentoFiscal.getDataEmissaoDocumento();
			}
		};
		tblclmnDataEmissao.setText("Data Emissão");
		
		//FORNECEDOR
		tvcFornecedor = new TableViewerColumn(tvDocumento, SWT.NONE);
		tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(100);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider(){
			 @Override
			public String getText(Object element) {
				 DocumentoFiscal documentoFiscal = (DocumentoFiscal) element;
				 return documentoFiscal.getFornecedor().getNomeFantasia();
			}
	
		});
		
		new TableViewerColumnSorter(tvcFornecedor) {
			 @Override
			protected Object getValue(Object o) {
				 DocumentoFiscal documentoFiscal = (DocumentoFiscal) o;
				 return documentoFiscal.getFornecedor().getNomeFantasia();
			}
		};
		tblclmnFornecedor.setText("Fornecedor");
		
		// The menu is attached to the table widget, so a right-click in the table offers the
		// single delete entry, which acts on the current selection.
		Menu menu = new Menu(tableDocumento);
		tableDocumento.setMenu(menu);
		
		MenuItem mntmExcluir = new MenuItem(menu, SWT.NONE);
		mntmExcluir.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				excluirDocumento();
			}
		});
		mntmExcluir.setText("Excluir");
		
		// update(true) makes the toolbar rebuild so that the two actions added after the form was
		// created actually appear.
		frmNewForm.getToolBarManager().add(acaoNovo);
		frmNewForm.getToolBarManager().add(acaoAtualizar);
		frmNewForm.getToolBarManager().update(true);
				
		// First load. Because atualizarDocumentos uses asyncExec, the rows arrive only after
		// createPartControl returns.
		atualizarDocumentos();
	}
	
	/**
	 * Posts the query and the input change to the display thread, so a background job can call
	 * this too. setInput replaces the whole row list, and refresh re-reads the labels.
	 */
	public void atualizarDocumentos() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				tvDocumento.setInput(viewModel.findAll());
				tvDocumento.refresh();
			}
		});
	}

	public void excluirDocumento() {
		// Only the first selected element is deleted; without SWT.MULTI the table allows a single
		// selection anyway.
		IStructuredSelection selecao = (IStructuredSelection)tvDocumento.getSelection();
		if (selecao.isEmpty()) {
			MessageHelper.openInformation("Selecione um documento");
		} else {
			try {
				DocumentoFiscal doc = (DocumentoFiscal)selecao.getFirstElement();				
				viewModel.setDocumentoFiscal(doc);
				viewModel.excluir();
				// Runs the refresh action directly, which schedules its job so the deleted row
				// disappears. The success message opens without waiting for that job.
				acaoAtualizar.run();
				MessageHelper.openInformation("Documento excluído com sucesso.");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	public void setFocus() {
		// Reloads from the view model each time the view gains focus, so documents saved in the
		// editor show up when the user comes back.
		atualizarDocumentos();
	}
	
}
