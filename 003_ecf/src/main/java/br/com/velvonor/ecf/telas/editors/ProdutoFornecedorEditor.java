/*
 * Edits one product–supplier link (ProdutoFornecedor) taken from the editor input in init, which
 * runs before the base class builds the form and calls addComponents. The supplier and product
 * fields are read-only and change only through the selection dialogs, which set them on the model
 * and refresh both fields. The supplier's product code is bound two-way to the model. Saving
 * validates, requires both links, saves and closes the editor. Deleting removes the record and
 * closes the editor.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoFornecedorEditorInput;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor do vínculo de um produto com um fornecedor (ProdutoFornecedor), aberto pela
 * ProdutoFornecedorView: o fornecedor e o produto vêm dos diálogos de seleção, o código do produto
 * no fornecedor é digitado. Salvar ou excluir fecha o editor.
 */
public class ProdutoFornecedorEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.produtoFornecedorEditor";

	private Logger log = Logger.getLogger(ProdutoFornecedorEditor.class);
	/**
	 * The base class keeps its toolkit private, so this editor adapts its widgets with its own
	 * toolkit.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private final ProdutoFornecedorService service = new ProdutoFornecedorService();
	/**
	 * Set in init before addComponents runs, and dereferenced everywhere without a null check.
	 */
	private ProdutoFornecedor produtoFornecedor;
	private Text txtFornecedor;
	private Text txtCodigoFornecedor;
	private Text txtProduto;

	@Override
	protected void addComponents(Composite compositeTop) {
		// Three columns per row: label, field and search button; the code row has no button, so
		// its field spans two columns.
		compositeTop.setLayout(new GridLayout(3, false));
		// The form already exists here because the base creates it before calling addComponents;
		// both calls do nothing when the preference hides form titles.
		setImagem(ResourceManager.getPluginImage("produto/box32.png"));
		setTitulo("Produto por fornecedor");

		Label lblFornecedor = new Label(compositeTop, SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFornecedor, true, true);
		lblFornecedor.setText("Fornecedor");
		txtFornecedor = new Text(compositeTop, SWT.BORDER);
		GridData gdTxtFornecedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFornecedor.widthHint = 350;
		txtFornecedor.setLayoutData(gdTxtFornecedor);
		// Disabled so the text can't diverge from the model; only the dialog button replaces the
		// supplier.
		txtFornecedor.setEnabled(false);
		formToolkit.adapt(txtFornecedor, true, true);
		Button btnSelecionarFornecedor = new Button(compositeTop, SWT.NONE);
		btnSelecionarFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor fornecedor = DialogHelper.openFornecedoresSelectionDialog();
				// A null result leaves the model and the field unchanged.
				if (fornecedor != null) {
					produtoFornecedor.setClienteFornecedor(fornecedor);
					atualizarFornecedorProduto();
				}
			}
		});
		btnSelecionarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarFornecedor, true, true);

		Label lblCodigoFornecedor = new Label(compositeTop, SWT.NONE);
		lblCodigoFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigoFornecedor, true, true);
		lblCodigoFornecedor.setText("Código do fornecedor");
		txtCodigoFornecedor = new Text(compositeTop, SWT.BORDER);
		GridData gdTxtCodigoFornecedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtCodigoFornecedor.widthHint = 150;
		txtCodigoFornecedor.setLayoutData(gdTxtCodigoFornecedor);
		formToolkit.adapt(txtCodigoFornecedor, true, true);

		Label lblProduto = new Label(compositeTop, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");
		txtProduto = new Text(compositeTop, SWT.BORDER);
		GridData gdTxtProduto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtProduto.widthHint = 350;
		txtProduto.setLayoutData(gdTxtProduto);
		txtProduto.setEnabled(false);
		formToolkit.adapt(txtProduto, true, true);
		Button btnSelecionarProduto = new Button(compositeTop, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = DialogHelper.openProdutoSelectionDialog(false);
				if (produto != null) {
					produtoFornecedor.setProduto(produto);
					atualizarFornecedorProduto();
				}
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarProduto, true, true);

		// Shows an existing record's supplier and product before binding; a new record shows two
		// empty fields.
		atualizarFornecedorProduto();
		// Must run after txtCodigoFornecedor and produtoFornecedor exist, because the binding
		// observes both at once.
		initDataBinding();
	}

	/** O fornecedor e o produto ficam fora do data binding: só os botões de seleção os trocam. */
	private void atualizarFornecedorProduto() {
		ClienteFornecedor fornecedor = produtoFornecedor.getClienteFornecedor();
		// A supplier whose nomeFantasia is null shows an empty field, just like no supplier.
		txtFornecedor.setText(fornecedor == null || fornecedor.getNomeFantasia() == null ? "" : fornecedor.getNomeFantasia());
		Produto produto = produtoFornecedor.getProduto();
		// Example: product code 123 with description "Caixa" shows "123 - Caixa".
		txtProduto.setText(produto == null ? "" : produto.getCodigoInterno() + " - " + produto.getDescricao());
	}

	@Override
	protected void setAsyncFocus() {
		// Runs asynchronously after activation, so the editor may already be closed and the field
		// disposed.
		if (txtCodigoFornecedor != null && !txtCodigoFornecedor.isDisposed()) {
			txtCodigoFornecedor.setFocus();
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ProdutoFornecedorEditorInput pfei = (ProdutoFornecedorEditorInput) input;
		produtoFornecedor = pfei.getFornecedor();
		// Only a persisted record (non-null id) gets the Excluir button; setShowExcluir also
		// clears Desativar, and it must run before createPartControl.
		setShowExcluir(produtoFornecedor.getId() != null);
		setSite(site);
		setInput(pfei);
	}

	@Override
	public boolean isDirty() {
		// Only an unsaved record with at least one of the three fields filled counts as dirty.
		// Example: a new record with only a typed code is dirty, so the workbench asks on close. A
		// saved record is never dirty, so edits to it are not prompted.
		return produtoFornecedor.getId() == null && (produtoFornecedor.getClienteFornecedor() != null
				|| produtoFornecedor.getProduto() != null || produtoFornecedor.getCodigoInternoFornecedor() != null);
	}

	@Override
	protected void salvarRegistro() {
		try {
			// Annotation validation and the system-lock check come first; their
			// ValidationException goes to the catch below.
			validar(produtoFornecedor);
			// The links are checked after validar, and each failure returns with the editor still
			// open.
			if (produtoFornecedor.getClienteFornecedor() == null) {
				showValidationDialog("Selecione o fornecedor.");
				return;
			}
			if (produtoFornecedor.getProduto() == null) {
				showValidationDialog("Selecione o produto.");
				return;
			}
			service.saveOrUpdate(produtoFornecedor);
			NotifierHelper.notifySuccess("Salvo com sucesso", "O produto do fornecedor foi salvo com sucesso.");
			// Closes without a save prompt, which also drops the binding's widgets.
			closeThisEditor();
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
		} catch (Exception e) {
			log.error("Erro ao salvar o produto do fornecedor", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao salvar o produto do fornecedor", e);
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		try {
			// The base's button listener asks for confirmation before calling this, but
			// doDeleteDisable (F11) calls it directly.
			service.excluir(produtoFornecedor);
			NotifierHelper.notifySuccess("Excluído com sucesso", "O produto do fornecedor foi excluído com sucesso.");
			closeThisEditor();
		} catch (Exception e) {
			log.error("Erro ao excluir o produto do fornecedor", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao excluir o produto do fornecedor", e);
		}
	}

	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoFornecedorObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCodigoFornecedor);
		IObservableValue<Object> codigoInternoFornecedorObserveValue = PojoProperties.value("codigoInternoFornecedor")
				.observe(produtoFornecedor);
		// Null strategies give default two-way updating; SWT.Modify pushes every keystroke into
		// codigoInternoFornecedor, which also feeds isDirty.
		bindingContext.bindValue(observeTextTxtCodigoFornecedorObserveWidget, codigoInternoFornecedorObserveValue, null, null);
		return bindingContext;
	}
}
