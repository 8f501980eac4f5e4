/*
 * Lets the user record a manual stock entry or exit for one product, picked by typing its EAN or
 * by choosing it from a list of all products. Whichever way it is found, the product is put into
 * `produtoService`, and `initDataBindings` then binds the EAN, description and current-quantity
 * fields to that held product. On OK the form is checked, the product's `quantidadeMinima` is
 * raised or lowered by the typed amount and saved, and then a `MovimentoEstoque` recording the
 * previous and resulting quantities, type, user and justification is saved. After a successful
 * save the form is cleared and the dialog stays open, so only Cancel closes it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Modal dialog that holds the currently chosen product in `produtoService` rather than in its own
 * widgets; every binding and the OK handler read the product from there.
 */
public class AlteracaoManualRepositoryDialog extends TitleAreaDialog {

    /**
     * Adapts each widget so the dialog's controls share the Forms toolkit look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Replaced by a fresh context on every `initDataBindings` call; it is not reused between
     * calls.
     */
    private DataBindingContext bindingContext;
    private Text txtEan;
    private Text txtEstoqueAtual;
    private Text txtNovoEstoque;
    private Text txtDescricao;
    /**
     * Last product looked up or selected; the OK handler overwrites it with the product held by
     * `produtoService`.
     */
    private Produto produto;
    private ProdutoService produtoService = new ProdutoService();
    /**
     * Rebuilt from scratch on each successful OK, so no values carry over between adjustments.
     */
    private MovimentoEstoque movimentoEstoque = new MovimentoEstoque();
    private MovimentoEstoqueService movimentoService = new MovimentoEstoqueService();
    private Text txtJustificativa;
    /**
     * Choices for the type combo: 0 is shown as "Entrada" and mapped to "EM", any other value as
     * "Saída" and "SM".
     */
    private List<Integer> tipo = Arrays.asList(0, 1);
    private ComboViewer cvTipo;
    private final Logger log = Logger.getLogger(getClass());

    public AlteracaoManualRepositoryDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle("Controle manual de estoque de produtos");
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(4, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label lblTipo = new Label(container, SWT.NONE);
        lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTipo, true, true);
        lblTipo.setText("Tipo");

        // Read-only with no default selection, so the user must pick a type before OK passes
        // validation.
        cvTipo = new ComboViewer(container, SWT.READ_ONLY);
        Combo comboTipo = cvTipo.getCombo();
        GridData gdComboTipo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        gdComboTipo.widthHint = 113;
        comboTipo.setLayoutData(gdComboTipo);
        formToolkit.adapt(comboTipo, true, true);
        cvTipo.setContentProvider(ArrayContentProvider.getInstance());
        cvTipo.setInput(tipo);
        cvTipo.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                // `element` is a boxed Integer from `tipo`, so `equals(0)` compares it with
                // autoboxed 0 rather than by identity.
                if (element.equals(0)) {
                    return "Entrada";
                } else {
                    return "Saída";
                }
            }
        });

        Label lblProduto = new Label(container, SWT.NONE);
        lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblProduto, true, true);
        lblProduto.setText("Produto");

        txtEan = new Text(container, SWT.BORDER);
        txtEan.setToolTipText("Código EAN do produto");
        // Looking up on focus loss, instead of on each keystroke, loads the product once the user
        // leaves the EAN field.
        txtEan.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                // An empty field skips the lookup, leaving any earlier product and error message
                // in place.
                if (!txtEan.getText().isEmpty()) {
                    try {
                        produto = produtoService.findByEan(txtEan.getText());

                        // With no match the error is shown but the service keeps its previous
                        // product and the bindings are not rebuilt.
                        if (produto == null) {
                            setErrorMessage("Produto não encontrado");
                        } else {
                            setErrorMessage(null);
                            // Bindings observe the product object present when they are created,
                            // so the service must hold the new product before rebinding.
                            produtoService.setProduto(produto);
                            initDataBindings();
                        }
                    } catch (Exception ex) {
                        log.error("Erro ao buscar o código do produto", ex);
                    }

                }

            }

        });
        GridData gdTxtEan = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdTxtEan.widthHint = 312;
        txtEan.setLayoutData(gdTxtEan);
        formToolkit.adapt(txtEan, true, true);

        Button btnListarTodos = new Button(container, SWT.NONE);
        btnListarTodos.setToolTipText("Lista todos os produtos");
        btnListarTodos.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnListarTodos.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Returns null when the list dialog is cancelled, which leaves the current product
                // and bindings unchanged.
                produto = abrirSelecaoProduto();
                if (produto != null) {
                    produtoService.setProduto(produto);
                    initDataBindings();
                }

            }
        });
        btnListarTodos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        btnListarTodos.setText("Selecionar");
        formToolkit.adapt(btnListarTodos, true, true);

        Label lblDescrio = new Label(container, SWT.NONE);
        lblDescrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDescrio, true, true);
        lblDescrio.setText("Descrição");

        // Read-only because its value comes from the bound product's description.
        txtDescricao = new Text(container, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        txtDescricao.setToolTipText("Descrição do produto");
        GridData gdTxtDescricao = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gdTxtDescricao.heightHint = 34;
        txtDescricao.setLayoutData(gdTxtDescricao);
        formToolkit.adapt(txtDescricao, true, true);

        Label lblJustificativa = new Label(container, SWT.NONE);
        lblJustificativa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblJustificativa, true, true);
        lblJustificativa.setText("Justificativa");

        txtJustificativa = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP);
        txtJustificativa.setToolTipText("Justificativa para a alteração manual");
        // Multi-line Text would otherwise insert the TAB key as text, which would trap keyboard
        // focus in this field.
        txtJustificativa.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // TAB passa para o próximo campo em vez de inserir tabulação no texto
                if (e.keyCode == SWT.TAB) {
                    e.doit = false;
                    txtJustificativa.traverse(SWT.TRAVERSE_TAB_NEXT);
                }
            }
        });

        GridData gdTxtJustificativa = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gdTxtJustificativa.heightHint = 41;
        gdTxtJustificativa.widthHint = 166;

        txtJustificativa.setLayoutData(gdTxtJustificativa);
        formToolkit.adapt(txtJustificativa, true, true);

        Label lblEstoqueAtual = new Label(container, SWT.NONE);
        lblEstoqueAtual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEstoqueAtual, true, true);
        lblEstoqueAtual.setText("Quantidade Atual");

        // Shows the bound `quantidadeMinima` of the held product, formatted by the converters in
        // `initDataBindings`.
        txtEstoqueAtual = new Text(container, SWT.BORDER | SWT.READ_ONLY);
        txtEstoqueAtual.setToolTipText("Quantidade de itens em estoque");
        GridData gdTxtEstoqueAtual = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        gdTxtEstoqueAtual.widthHint = 140;
        txtEstoqueAtual.setLayoutData(gdTxtEstoqueAtual);
        formToolkit.adapt(txtEstoqueAtual, true, true);

        Label lblEstoque = new Label(container, SWT.NONE);
        lblEstoque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEstoque, true, true);
        lblEstoque.setText("Quantidade");

        // Holds the amount to add or subtract, not an absolute new total; OK parses it as a
        // decimal.
        txtNovoEstoque = new Text(container, SWT.BORDER);
        GridData gdTxtNovoEstoque = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
        gdTxtNovoEstoque.widthHint = 140;
        txtNovoEstoque.setLayoutData(gdTxtNovoEstoque);
        txtNovoEstoque.setToolTipText("Nova quantidade de itens para o estoque");
        txtNovoEstoque.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent e) {
                // Selecting everything on focus lets a typed value replace the old amount instead
                // of being appended to it.
                txtNovoEstoque.selectAll();
            }
        });
        formToolkit.adapt(txtNovoEstoque, true, true);

        // First binding pass, against whatever product the service holds when the dialog opens.
        initDataBindings();

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        Button button = createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);

        // Força para que exiba o texto "Cancelar".
        button.setText("Cancelar");

        // Binds once more after the button bar exists and keeps the resulting context in
        // `bindingContext`.
        bindingContext = initDataBindings();
    }

    @Override
    protected void buttonPressed(int buttonId) {

        // Runs for every button, Cancel included, so the widgets are rebound to the service's
        // current product before any check is made.
        initDataBindings();
        if (buttonId == IDialogConstants.OK_ID) {

            try {

                produto = produtoService.getProduto();
                IStructuredSelection tipoSelecionado = (IStructuredSelection) cvTipo.getSelection();

                // Checks run in order and the first failure sets the title-area error and returns,
                // so the dialog stays open with the user's input kept.
                if (txtEan.getText().equals("") || produto == null) {
                    setErrorMessage("Informe o código do produto.");
                    return;
                } else if (txtJustificativa.getText().isEmpty() || txtJustificativa.getText().trim().equals("")) {
                    setErrorMessage("Informe a justificativa.");
                    return;
                } else if (txtNovoEstoque == null || txtNovoEstoque.getText().isEmpty()) {
                    setErrorMessage("Informe a nova quantidade.");
                    return;
                } else if (tipoSelecionado.isEmpty()) {
                    setErrorMessage("Selecione um tipo de movimentação.");
                    return;
                }
                Integer tipoMov = (Integer) tipoSelecionado.getFirstElement();
                // Brazilian-style input is normalised: "1.234,56" loses its dots to give
                // "1234,56", then the comma becomes a point, giving 1234.56. Text that still is
                // not a number throws, and the catch block below reports it.
                BigDecimal qtMov = new BigDecimal(txtNovoEstoque.getText().replace(".", "").replace(",", "."));
                // The value shown as "Quantidade Atual" is the product's `quantidadeMinima`, so
                // that value is the base the movement changes.
                BigDecimal quantidadeMinima = produto.getQuantidadeMinima();

                movimentoEstoque = new MovimentoEstoque();
                // The movement's previous quantity comes from the movement service and not from
                // the product, so the two bases can differ.
                movimentoEstoque.setQuantAnterior(movimentoService.buscaEstoqueAnterior(produto));

                // Example: if `quantidadeMinima` is 10, the previous quantity is 10 and qtMov is
                // 3, an entry gives 13 for both, while an exit gives 7.
                if (tipoMov.equals(0)) {
                    produto.setQuantidadeMinima(quantidadeMinima.add(qtMov));
                    movimentoEstoque.setQuantAtual(movimentoEstoque.getQuantAnterior().add(qtMov));
                } else {
                    produto.setQuantidadeMinima(quantidadeMinima.subtract(qtMov));
                    movimentoEstoque.setQuantAtual(movimentoEstoque.getQuantAnterior().subtract(qtMov));
                }

                // The product is saved before the movement is built and saved, so a failure in the
                // later steps happens after the product change is already stored.
                produtoService.setProduto(produto);
                produtoService.saveOrUpdate();

                // Timestamp is taken at save time from the local clock.
                movimentoEstoque.setDataMovimentacao(Calendar.getInstance().getTime());
                movimentoEstoque.setProduto(produto);

                if (tipoMov.equals(0)) {
                    // These type codes are stored exactly as written; the two branches must stay
                    // in step with the two arithmetic branches above.
                    movimentoEstoque.setTipoMovimento("EM");
                } else {
                    movimentoEstoque.setTipoMovimento("SM");
                }

                // The movement stores qtMov after `MoneyHelper.arredondarQuatroCasas`, while the
                // product and resulting quantities above use the unrounded value.
                movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(qtMov));
                // Records the logged-in user returned by `UsuarioHelper` as the user who made the
                // adjustment.
                movimentoEstoque.setUsuario(UsuarioHelper.getUsuarioLogado());
                movimentoEstoque.setJustificativa(txtJustificativa.getText());
                movimentoService.setMovimentoEstoque(movimentoEstoque);
                movimentoService.saveOrUpdate();

                MessageHelper.openInformation("Estoque alterado manualmente com sucesso.");

            } catch (Exception ex) {
                // Any failure during saving is logged and shown to the user, and the form is kept
                // so the values can be corrected.
                log.error("Erro ao fazer a alteração manaul", ex);
                // Any exception from parsing or saving is logged and shown, and the return keeps
                // the form open for correction.
                setErrorMessage("Erro ao fazer a alteração manual.");
                return;

            }

            // Reached only after both saves succeed; OK never calls super, so the dialog stays
            // open for the next adjustment.
            limparTela();

        } else if (buttonId == IDialogConstants.CANCEL_ID) {
            // Only Cancel passes to the default handling, which closes the dialog.
            super.buttonPressed(buttonId);
        }
    }

    /**
     * Resets the form for another adjustment; the type selection is left as it was.
     */
    private void limparTela() {

        // Clears the held product so the next rebinding no longer points at the saved one.
        produtoService.setProduto(null);
        txtJustificativa.setText("");
        txtNovoEstoque.setText("");
        // Rebinds so the EAN, description and quantity fields follow the service's cleared
        // product.
        initDataBindings();
    }

    @Override
    protected Point getInitialSize() {
        // Fixed opening size in pixels, 530 wide and 370 high.
        return new Point(530, 370);
    }

    /**
     * Shows every product in a filterable list and returns the one chosen, or null if the list is
     * cancelled.
     */
    protected Produto abrirSelecaoProduto() {

        ElementListSelectionDialog dialog = new ElementListSelectionDialog(
                PlatformUI.getWorkbench().getModalDialogShellProvider().getShell(),
                new LabelProvider() {

                    @Override
                    public String getText(Object element) {
                        Produto p = (Produto) element;

                        // Each row reads as internal code, a dash, then description, and the list
                        // filter matches against this text.
                        return p.getCodigoInterno() + " - " + p.getDescricao();
                    }
                });

        dialog.setTitle("Lista de produtos");
        dialog.setMessage("Selecione um produto (utilize * como caracter coringa)");
        // A separate `ProdutoService` loads the list, so the product held by the dialog's own
        // service is not touched while browsing.
        dialog.setElements(new ProdutoService().findAll().toArray());
        if (dialog.open() == Window.OK) {
            // Only the first result is used, even if the dialog allows more than one selection.
            return (Produto) dialog.getFirstResult();
        } else {
            return null;
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        // The window title is set before the superclass configures the shell.
        newShell.setText("Velvonor :: Controle manual de estoque");
        super.configureShell(newShell);
    }

    /**
     * Builds a new context and binds three widget/property pairs to `produtoService.getProduto()`
     * as it is at this moment, so it must be called again whenever the service's product changes.
     */
    protected DataBindingContext initDataBindings() {

        bindingContext = new DataBindingContext();

        IObservableValue<String> observeTextTxtEanObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEan);
        IObservableValue<Object> codigoInternoProdutoObserveValue = PojoProperties.value("codigoInterno").observe(produtoService.getProduto());
        // Null update strategies give default two-way binding, so editing the EAN text writes
        // `codigoInterno` on the held product.
        bindingContext.bindValue(observeTextTxtEanObserveWidget, codigoInternoProdutoObserveValue, null, null);

        IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDescricao);
        IObservableValue<Object> descricaoProdutoObserveValue = PojoProperties.value("descricao").observe(produtoService.getProduto());
        bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoProdutoObserveValue, null, null);

        IObservableValue<String> observeTextTxtEstoqueAtualObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEstoqueAtual);
        IObservableValue<Object> quantidadeMinimaProdutoObserveValue = PojoProperties.value("quantidadeMinima").observe(produtoService.getProduto());
        // Target-to-model converts the text to BigDecimal and model-to-target formats it back,
        // using the helper's two numeric arguments 2 and 14.
        bindingContext.bindValue(observeTextTxtEstoqueAtualObserveWidget, quantidadeMinimaProdutoObserveValue,
                DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter(2, 14));

        return bindingContext;
    }
}
