/*
 * Edits one ProdutoFornecedor: the chosen supplier and that supplier's internal code for the
 * product. The widgets are bound directly to the object passed to the constructor, so typing a
 * code or picking a supplier changes that object at once. buttonPressed only checks that both
 * values are set before letting OK close the dialog, and the caller reads the edited object back
 * through getProdutoFornecedor.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class EditarProdutoFornecedorDialog extends TitleAreaDialog {

	protected DataBindingContext bindingContext;
	private ProdutoFornecedor produtoFornecedor;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtFornecedor;
	private Text txtCodInterno;
	
	/**
	 * The dialog is modal over ShellHelper's shell, and the given object is stored by reference
	 * and edited in place.
	 */
	public EditarProdutoFornecedorDialog(ProdutoFornecedor produtoFornecedor) {
		super(ShellHelper.getModalShell());
		this.produtoFornecedor = produtoFornecedor;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage("Visualização/edição de codigo interno do fornecedor do produto");
		setTitle("Fornecedor do produto");
		Composite container = (Composite) super.createDialogArea(parent);
		
		Section sctnFornecedorproduto = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnFornecedorproduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnFornecedorproduto);
		
		Composite composite = formToolkit.createComposite(sctnFornecedorproduto, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnFornecedorproduto.setClient(composite);
		composite.setLayout(new GridLayout(4, false));
		
		Label lblFornecedor = new Label(composite, SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFornecedor, true, true);
		lblFornecedor.setText("Fornecedor");
		
		txtFornecedor = new Text(composite, SWT.BORDER);
		// Disabled because the supplier is set only through the search button; the field just
		// displays clienteFornecedor.codigoDescricao through the binding.
		txtFornecedor.setEnabled(false);
		txtFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtFornecedor, true, true);
		
		Button btnSelecionar = new Button(composite, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor fornecedor = DialogHelper.openFornecedoresSelectionDialog();
				if (fornecedor != null) {
					produtoFornecedor.setClienteFornecedor(fornecedor);
					// Pojo observables do not notice changes made directly on the object, so the
					// bindings are rebuilt to push the new supplier's description into the text
					// field.
					bindingContext = initDataBindings();
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionar, true, true);
		
		Label lblCdigoInterno = new Label(composite, SWT.NONE);
		lblCdigoInterno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoInterno, true, true);
		lblCdigoInterno.setText("Cod Interno");
		
		txtCodInterno = new Text(composite, SWT.BORDER);
		GridData gdTxtCodInterno = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodInterno.widthHint = 115;
		txtCodInterno.setLayoutData(gdTxtCodInterno);
		formToolkit.adapt(txtCodInterno, true, true);
		// Two empty labels complete the four-column grid. Row one holds the caption, the supplier
		// text spanning two columns and the button; row two holds the caption, the code text and
		// these two fillers.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Bindings are made here because JFace builds the button bar after the dialog area, so
		// both text fields already exist.
		bindingContext = initDataBindings();
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// On OK, a missing value shows an error in the title area and returns without calling
		// super, which keeps the dialog open. For example, an empty code string fails the second
		// check just as null does. Cancel skips both checks.
		if (buttonId == IDialogConstants.OK_ID) {
			if (this.produtoFornecedor.getClienteFornecedor() == null) {
				setErrorMessage("Informe o fornecedor!");
				return;
			}
			
			if (this.produtoFornecedor.getCodigoInternoFornecedor() == null || this.produtoFornecedor.getCodigoInternoFornecedor().isEmpty()) {
				setErrorMessage("Informe o código interno do fornecedor!");
				return;
			}
			
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Returns the same object given to the constructor, carrying whatever the user typed or
	 * selected; this holds even after Cancel, because the bindings wrote to it directly.
	 */
	public ProdutoFornecedor getProdutoFornecedor() {
		return produtoFornecedor;
	}

	public void setProdutoFornecedor(ProdutoFornecedor produtoFornecedor) {
		this.produtoFornecedor = produtoFornecedor;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 260);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Velvonor :: Fornecedor do Produto");
		super.configureShell(newShell);
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// SWT.NONE for the supplier text, since it is never typed into. SWT.Modify on the code
		// text pushes every keystroke to codigoInternoFornecedor, which is why the OK check sees
		// the current value.
		IObservableValue<String> observeTextTxtFornecedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtFornecedor);
		IObservableValue<Object> clienteFornecedorProdutoFornecedorObserveValue = PojoProperties.value("clienteFornecedor.codigoDescricao").observe(produtoFornecedor);
		bindingContext.bindValue(observeTextTxtFornecedorObserveWidget, clienteFornecedorProdutoFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtCodInternoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodInterno);
		IObservableValue<Object> codigoInternoFornecedorProdutoFornecedorObserveValue = PojoProperties.value("codigoInternoFornecedor").observe(produtoFornecedor);
		bindingContext.bindValue(observeTextTxtCodInternoObserveWidget, codigoInternoFornecedorProdutoFornecedorObserveValue, null, null);
		return bindingContext;
	}
}
