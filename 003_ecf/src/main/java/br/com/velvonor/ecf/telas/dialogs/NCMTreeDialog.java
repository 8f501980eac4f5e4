/*
 * Lets the user pick one leaf NCM from a filterable tree of the entries that
 * NCMService.findAllVigente returns. A FilteredTree inside a ScrolledComposite shows the entries.
 * OK, or a double-click on a leaf, stores the chosen NCM. An empty selection, or an entry that has
 * children, shows an error and keeps the dialog open. After the dialog closes, getNCMSelecionado
 * returns the stored NCM, or null when none was accepted.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.telas.tree.contentProvider.NCMTreeContentProvider;
import br.com.velvonor.ecf.telas.tree.labelProvider.NCMLabelProvider;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class NCMTreeDialog extends TitleAreaDialog {
	private TreeViewer treeViewer;
	/**
	 * Set only after a selection passes the leaf check; it stays null when the dialog is cancelled
	 * without an accepted choice.
	 */
	private NCM ncm;

	public NCMTreeDialog() {
		super(ShellHelper.getModalShell());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Selecione um NCM");
		setTitle("NCM");

		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		ScrolledComposite scrolledComposite = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// Each click on the vertical scroll arrows moves 50 pixels.
		scrolledComposite.getVerticalBar().setIncrement(50);
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setBounds(0, 0, 85, 85);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// SWT.MULTI allows several rows to be selected, but both handlers read a single object
		// from the selection through SelectionHelper.
		FilteredTree ftree = new FilteredTree(scrolledComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter(), true);
		Tree ncmTree = ftree.getViewer().getTree();
		ncmTree.setLinesVisible(true);
		ncmTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// treeViewer is assigned further down in this method, but the listener runs only
				// after the dialog is open, so the field is set by then.
				NCM ncm = (NCM) SelectionHelper.getObject(treeViewer.getSelection());
				if (ncm == null)
					return;
				// Only leaf NCMs can be chosen; a parent entry gets the same error that the OK
				// path shows.
				if (ncm.hasChildren()) {
					setErrorMessage("Não é possivel selecionar este NCM pois ele não é de último nível.");
					return;
				}
				setNCMSelecionado(ncm);
				// Button id 0 is IDialogConstants.OK_ID, so a double-click goes through the same
				// checks in buttonPressed and then closes the dialog as OK.
				buttonPressed(0);
			}
		});

		// space in the filter becomes a wildcard
		ftree.getFilterControl().addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.SPACE) {
					// The typed space is cancelled and an asterisk is appended to the end of the
					// text, wherever the caret was. The caret then moves to the end so typing
					// continues after it. For example, typing "car vivo" yields "car*vivo".
					e.doit = false;
					ftree.getFilterControl().setText(ftree.getFilterControl().getText().concat("*"));
					ftree.getFilterControl().setSelection(ftree.getFilterControl().getText().length());
				}
			}
		});

		ftree.setInitialText("Digite a descrição do NCM ou sua classificação");
		// With a leading wildcard, the pattern can match anywhere in a label and not only at its
		// start.
		ftree.getPatternFilter().setIncludeLeadingWildcard(true);
		treeViewer = ftree.getViewer();
		treeViewer.setContentProvider(new NCMTreeContentProvider());
		treeViewer.setLabelProvider(new NCMLabelProvider());

		scrolledComposite.setContent(ftree);
		// The minimum size is the tree's preferred size, so the scrollbars appear when the shell
		// is smaller than that.
		scrolledComposite.setMinSize(ftree.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// The input is set last, after the content and label providers, because the viewer needs
		// the content provider to read the input.
		treeViewer.setInput(new NCMService().findAllVigente());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// With nothing selected, plano is null and the user is asked to select an item.
			NCM plano = (NCM) SelectionHelper.getObject(treeViewer.getSelection());
			if (plano == null) {
				setErrorMessage("Selecione um NCM");
				return;
			}
			if (plano.hasChildren()) {
				setErrorMessage("Não é possivel selecionar este NCM pois ele não é de último nível.");
				return;
			}
			setNCMSelecionado(plano);
		}
		// Non-OK ids, and an OK whose checks passed, reach the default handling, which closes the
		// dialog.
		super.buttonPressed(buttonId);
	}

	private void setNCMSelecionado(NCM plano) {
		this.ncm = plano;
	}

	public NCM getNCMSelecionado() {
		return ncm;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(660, 479);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// The window title differs from the title-area title "NCM" set in createDialogArea.
		newShell.setText("Selecionar um NCM");
		super.configureShell(newShell);
	}
}
