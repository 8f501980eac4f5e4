/*
 * Lets the user pick one client or dependent from a filterable tree built from every record that
 * ClienteFornecedorService.findAll returns. Double-clicking a row acts like OK. okPressed stores
 * the first selected element before closing, and the caller then reads it through getSelecionado.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.telas.tree.contentProvider.ClienteFornecedorTreeContentProvider;
import br.com.velvonor.ecf.telas.tree.labelProvider.ClienteFornecedorLabelProvider;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class ClienteFornecedorDependenteDialog  extends TitleAreaDialog {
	
	private Tree tree;
	private TreeViewer treeViewer;
	/**
	 * Stays null until OK is pressed. It is also null when OK is pressed with nothing selected,
	 * because getFirstElement returns null on an empty selection.
	 */
	private Object selecionado;

	public ClienteFornecedorDependenteDialog() {
		super(ShellHelper.getModalShell());
		
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Selecione um cliente ou um dependente");
		setTitle("Cliente");
		
		Composite area = (Composite) super.createDialogArea(parent);
		 area.setLayout(new GridLayout(1, false));
		 

		 ScrolledComposite scrolledComposite = new ScrolledComposite(area, SWT.H_SCROLL | SWT.V_SCROLL);
		 scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		 scrolledComposite.setExpandHorizontal(true);
		 scrolledComposite.setExpandVertical(true);
		 
		 // SWT.MULTI allows several rows to be selected, but okPressed keeps only the first.
		 // PatternFilter matches the typed text against the labels from the label provider.
		 FilteredTree ftree = new FilteredTree(scrolledComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter(), true);
		 ftree.setInitialText("Digite o nome ou o CPF do cliente/dependente");
         treeViewer = ftree.getViewer();
         treeViewer.addDoubleClickListener(event -> okPressed());
         treeViewer.setContentProvider(new ClienteFornecedorTreeContentProvider());
         treeViewer.setLabelProvider(new ClienteFornecedorLabelProvider());
         // The whole list is loaded once, when the dialog area is created. The filter then narrows
         // it in memory without calling the service again.
         treeViewer.setInput(new ClienteFornecedorService().findAll());
			
		 tree = treeViewer.getTree();
		 tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			
		 // The FilteredTree, not the bare Tree, becomes the scrolled content, so the filter text
		 // box scrolls together with the tree.
		 scrolledComposite.setContent(ftree);
		 scrolledComposite.setAlwaysShowScrollBars(true);
         
		 
		return area;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(350, 400);
	}
	
	
	@Override
	protected void okPressed() {
		// The cast holds because a TreeViewer's selection is an IStructuredSelection.
		IStructuredSelection sel = (IStructuredSelection) treeViewer.getSelection();
		this.selecionado = sel.getFirstElement();
		super.okPressed();
	}
	
	public Object getSelecionado() {
		return selecionado;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Seleção de cliente");
		super.configureShell(newShell);
	}
}
