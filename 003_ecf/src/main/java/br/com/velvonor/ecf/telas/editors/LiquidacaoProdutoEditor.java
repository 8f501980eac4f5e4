/*
 * Provides the Eclipse editor that creates or edits a product clearance (liquidação). A clearance
 * has a title, a discount percentage, observations, an active flag, a validity period, optional
 * brand, department and subdepartment filters, and an explicit product list. init stores the
 * liquidação from the editor input in LiquidacaoProdutoService. addComponents then builds the form
 * sections and ends with initDataBindings, which ties the text, date and checkbox widgets to that
 * object's properties. Products are added by typed code or EAN or from a multi-select dialog, and
 * the table columns recompute the discount from the current percentage. salvarRegistro checks the
 * discount range and that some filter exists before the service saves and the editor closes.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.LiquidacaoProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PromocaoProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.editors.editorsInput.LiquidacaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editor part built on VelvonorEditor. Every widget handler, label provider and binding reads or
 * writes the single liquidação held by service, so that object must be set in init before any
 * control is created.
 */
public class LiquidacaoProdutoEditor extends VelvonorEditor
{
    /**
     * Fully qualified class name, used as this editor's identifier string.
     */
    public static final String ID = "br.com.velvonor.ecf.telas.editors.LiquidacaoProdutoEditor";
    /**
     * Toolkit for the form look. Every section, composite and control below is created or adapted
     * through it, on the default display.
     */
    protected FormToolkit      formToolkit    = new FormToolkit(Display.getDefault());
    private static final Logger log           = LoggerFactory.getLogger(LiquidacaoProdutoEditor.class);

    /**
     * Holds the bindings made by initDataBindings; it is assigned at the end of addComponents.
     */
    protected DataBindingContext bindingContext;

    /**
     * Owns the liquidação being edited, along with its save, dirty state and date validation.
     * Handlers and label providers all go through service.getLiquidacao().
     */
    private LiquidacaoProdutoService service = new LiquidacaoProdutoService();

    // Helpers
    private ProdutoViewModel produtoViewModel = new ProdutoViewModel();

    /**
     * Mirrors the liquidação's ativo flag through a binding. It is copied into the object again
     * just before saving, and it also gates the Preço com desc. column.
     */
    private Button             checkboxAtivo;
    /**
     * Select and clear button pairs for the three filters. Selecting disables the select button
     * and enables the clear one; clearing does the reverse, so after any click at most one button
     * of each pair is enabled.
     */
    private Button             btnSelecionarDepartamento, btnSelecionarMarca;
    private Button             btnLimparMarca, btnSelecionarSubdepartamento;
    private Button             btnLimparSubdepartamento, btnLimparDepartamento;
    /**
     * Shows the liquidação's produtos list; its input is the observable list set in
     * initDataBindings.
     */
    private TableViewer        tvProdutos;
    private Text               txtTitulo;
    /**
     * Discount percentage typed as text, converted to a BigDecimal by the binding.
     */
    private Text               txtDesconto;
    /**
     * The department text is a read-only display, the produto text is the code-entry box,
     * observações is multi-line, and the two date fields are the Text controls of
     * DateChooserComboAdapter instances.
     */
    private Text               txtDepartamento, txtProduto, txtObservacoes, txtDataInicio,
            txtDataTermino;
    /**
     * Audit fields and filter displays. All of them are disabled, so the user cannot type in them;
     * they are filled from the model by bindings or by the filter handlers.
     */
    private Text               txtDataCadastro, txtUsuarioCadastro, txtDataAlteracao, txtUsuarioAlteracao,
            txtEmpresa, txtMarca, txtSubDepartamento;

    /**
     * Creates the service and the view model. The liquidação itself is not available until init
     * receives the editor input.
     */
    public LiquidacaoProdutoEditor()
    {
        service = new LiquidacaoProdutoService();
        produtoViewModel = new ProdutoViewModel();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: base validation, discount
     * above 0, discount below 100, at least one filter or product, then the service's date check.
     * A discount of 100 fails the second range test, while 99.5 passes. Only after every check
     * passes is the active flag copied, the record saved and the editor closed.
     */
    @Override
    protected void salvarRegistro()
    {
        try
        {
            // validar comes from the superclass. A ValidationException it throws skips everything
            // below and ends in the validation dialog at the bottom of the method.
            validar(service.getLiquidacao());

            // Uses compareTo rather than equals so that 0 and 0.00 both count as zero, since
            // BigDecimal.equals also compares scale.
            if (service.getLiquidacao().getDescontoPerc().compareTo(BigDecimal.ZERO) == 0)
            {
                NotifierHelper.notifyErro("Ocorreu um erro",
                        "Informe um percentual de desconto maior que '0'");

                return;
            }

            // The upper bound is exclusive: 100 or more is rejected, so a saved clearance cannot
            // reduce a positive price to zero.
            if (service.getLiquidacao().getDescontoPerc().compareTo(new BigDecimal(100)) >= 0)
            {
                NotifierHelper.notifyErro("Ocorreu um erro",
                        "Informe um percentual de desconto menor que '100'");

                return;
            }

            // A clearance needs some scope. Any one of brand, department or subdepartment, or a
            // non-empty product list, satisfies this test; a null product list counts as empty.
            if (service.getLiquidacao().getDepartamento() == null && service.getLiquidacao().getMarca() == null
                    && service.getLiquidacao().getSubDepartamento() == null
                    && (service.getLiquidacao().getProdutos() == null
                            || service.getLiquidacao().getProdutos().isEmpty()))
            {
                NotifierHelper.notifyErro("Ocorreu um erro",
                        "Informe ao menos um filtro para salvar a liquidação");

                return;
            }

            // Leaves without a notification of its own when the returned status is not OK; the
            // editor stays open with its data unchanged.
            if (!service.validaDataPromocao().isOK())
            {
                return;
            }

            // Copies the checkbox state directly instead of relying only on the binding, so the
            // saved flag matches what is on screen at save time.
            service.getLiquidacao().setAtivo(checkboxAtivo.getSelection());
            service.salvar();

            log.info("A liquidação foi salva com sucesso");
            NotifierHelper.notifySuccess("Salvo com sucesso", "O liquidação foi salva com sucesso!");

            // Closing happens only on success. Both catch blocks below leave the editor open for
            // corrections.
            closeThisEditor();
        }
        catch (ValidationException e)
        {
            // Validation failures get the superclass dialog, showing the exception message.
            showValidationDialog(e.getMessage());
        }
        catch (Exception e)
        {
            // Any other failure, including one from service.salvar(), is logged with its stack
            // trace and shown in a multi-status error dialog.
            log.error("Ocoreeu um erro ao salvar a liquidação: " + e.getMessage(), e);
            MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a liquidação.",
                    e.getLocalizedMessage());
        }
    }

    /**
     * Only posts the success notification. init turns off the delete action through
     * setShowExcluir(false).
     */
    @Override
    protected void excluirDesativarRegistro()
    {
        NotifierHelper.notifySuccess("Desativado com sucesso", "A liquidação foi desativada com sucesso.");
    }

    /**
     * Builds the form in a two-column grid. Descrições and Vigência share the first row; Filtros,
     * Produtos and Log each span both columns. Every widget must exist before the final
     * initDataBindings call, which is why that call is the last step.
     */
    @Override
    protected void addComponents(Composite compositeTop)
    {
        compositeTop.setLayout(new GridLayout(2, false));
        setTitulo("Liquidação de produtos");
        setImagem(ResourceManager.getPluginImage("produto/procomao32.png"));

        // Each section gets a composite client with its own grid; the section shows that composite
        // only once it is registered with setClient.
        Section sctnDescricoes = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        GridData gdsctnDescricoes = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdsctnDescricoes.widthHint = 586;
        sctnDescricoes.setLayoutData(gdsctnDescricoes);
        formToolkit.paintBordersFor(sctnDescricoes);
        sctnDescricoes.setText("Descrições");
        sctnDescricoes.setExpanded(true);

        Composite composite = formToolkit.createComposite(sctnDescricoes, SWT.NONE);
        formToolkit.paintBordersFor(composite);
        sctnDescricoes.setClient(composite);
        composite.setLayout(new GridLayout(3, false));

        Label lblTtulo = new Label(composite, SWT.NONE);
        lblTtulo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTtulo, true, true);
        lblTtulo.setText("Título");

        txtTitulo = new Text(composite, SWT.BORDER);
        GridData gdtxtTitulo = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gdtxtTitulo.widthHint = 374;
        txtTitulo.setLayoutData(gdtxtTitulo);
        txtTitulo.setMessage("Ex: Liquidação Anual de Inverno");
        formToolkit.adapt(txtTitulo, true, true);

        Label lblDesconto = new Label(composite, SWT.NONE);
        lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDesconto, true, true);
        lblDesconto.setText("Desconto");

        // A MoneyTextField holds the percentage. Its text feeds descontoPerc through the binding,
        // which listens to SWT.Modify.
        txtDesconto = new MoneyTextField(composite, SWT.BORDER);
        GridData gdtxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtDesconto.widthHint = 45;
        txtDesconto.setLayoutData(gdtxtDesconto);
        // By keyReleased, the Modify-driven binding has already pushed the new text into
        // descontoPerc. Refreshing the table then makes the Desconto and Preço com desc. columns
        // show the new amounts. The refresh is skipped when no products are listed.
        txtDesconto.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                if (service.getLiquidacao().getProdutos() != null
                        && !service.getLiquidacao().getProdutos().isEmpty())
                {
                    tvProdutos.refresh();
                }
            }
        });
        formToolkit.adapt(txtDesconto, true, true);

        // Plain % sign filling the third grid column beside the discount field.
        Label lblPercentual = new Label(composite, SWT.NONE);
        lblPercentual.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
        formToolkit.adapt(lblPercentual, true, true);
        lblPercentual.setText("%");

        Label lblObservacoes = new Label(composite, SWT.NONE);
        formToolkit.adapt(lblObservacoes, true, true);
        lblObservacoes.setText("Observações");

        // Multi-line wrapped text spanning the two remaining columns; heightHint 50 gives it
        // several visible lines.
        txtObservacoes = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
        GridData gdtxtObservacoes = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gdtxtObservacoes.heightHint = 50;
        gdtxtObservacoes.widthHint = 511;
        txtObservacoes.setLayoutData(gdtxtObservacoes);
        formToolkit.adapt(txtObservacoes, true, true);

        Section sctnVigncia = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnVigncia.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnVigncia);
        sctnVigncia.setText("Vigência");
        sctnVigncia.setExpanded(true);

        Composite composite1 = formToolkit.createComposite(sctnVigncia, SWT.NONE);
        formToolkit.paintBordersFor(composite1);
        sctnVigncia.setClient(composite1);
        composite1.setLayout(new GridLayout(2, false));

        Label lblDescontoAtivo = new Label(composite1, SWT.NONE);
        lblDescontoAtivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDescontoAtivo, true, true);
        lblDescontoAtivo.setText("Desconto ativo");

        // Checkbox bound to the ativo property. Its state also decides whether the Preço com desc.
        // column applies the discount.
        checkboxAtivo = new Button(composite1, SWT.CHECK);
        GridData gdcheckboxAtivo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
        gdcheckboxAtivo.widthHint = 241;
        checkboxAtivo.setLayoutData(gdcheckboxAtivo);
        formToolkit.adapt(checkboxAtivo, true, true);

        Label lblInicio = new Label(composite1, SWT.NONE);
        lblInicio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblInicio, true, true);
        lblInicio.setText("Início da vigência");

        // The adapter wraps a date chooser and exposes its Text control, which is what the binding
        // observes. setValue seeds it with the stored start date before any bindings exist.
        DateChooserComboAdapter dateChooserDataInicio = new DateChooserComboAdapter(composite1);
        txtDataInicio = dateChooserDataInicio.getControl();
        GridData gdtxtDataInicio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtDataInicio.widthHint = 63;
        txtDataInicio.setLayoutData(gdtxtDataInicio);
        formToolkit.adapt(txtDataInicio, true, true);
        dateChooserDataInicio.setValue(service.getLiquidacao().getInicioVigencia());

        Label lblTermino = new Label(composite1, SWT.NONE);
        formToolkit.adapt(lblTermino, true, true);
        lblTermino.setText("Término da vigência");

        // Same pattern as the start date, seeded with terminoVigencia.
        DateChooserComboAdapter dateChooserDataTermino = new DateChooserComboAdapter(composite1);
        txtDataTermino = dateChooserDataTermino.getControl();
        GridData gdtxtDataTermino = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtDataTermino.widthHint = 63;
        txtDataTermino.setLayoutData(gdtxtDataTermino);
        formToolkit.adapt(txtDataTermino, true, true);
        dateChooserDataTermino.setValue(service.getLiquidacao().getTerminoVigencia());

        Section sctnDepartamento = formToolkit.createSection(compositeTop,
                Section.TITLE_BAR);
        sctnDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        formToolkit.paintBordersFor(sctnDepartamento);
        sctnDepartamento.setText("Filtros");
        sctnDepartamento.setExpanded(true);

        Composite composite2 = formToolkit.createComposite(sctnDepartamento, SWT.NONE);
        formToolkit.paintBordersFor(composite2);
        sctnDepartamento.setClient(composite2);
        // Four columns per row: label, read-only text, select button and clear button, repeated
        // for brand, department and subdepartment.
        composite2.setLayout(new GridLayout(4, false));

        Label lblMarca = new Label(composite2, SWT.NONE);
        lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblMarca, true, true);
        lblMarca.setText("Marca");

        // Disabled so the brand can be changed only through the select and clear buttons.
        txtMarca = new Text(composite2, SWT.BORDER);
        txtMarca.setEnabled(false);
        GridData gdTxtMarca = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtMarca.widthHint = 182;
        txtMarca.setLayoutData(gdTxtMarca);
        formToolkit.adapt(txtMarca, true, true);
        txtMarca.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));

        btnSelecionarMarca = new Button(composite2, SWT.NONE);
        // A null result means the dialog was dismissed without a choice, and nothing changes.
        // Otherwise the handler sets the widget text as well as the model, because the POJO
        // binding does not notice setMarca on its own.
        btnSelecionarMarca.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Marca marca = DialogHelper.openMarcaSelectionDialog();

                if (marca == null)
                {
                    return;
                }

                txtMarca.setText(marca.getNomeExibicao());
                service.getLiquidacao().setMarca(marca);
                btnSelecionarMarca.setEnabled(false);
                btnLimparMarca.setEnabled(true);
            }
        });
        formToolkit.adapt(btnSelecionarMarca, true, true);
        btnSelecionarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        btnLimparMarca = new Button(composite2, SWT.NONE);
        // Starts disabled, matching a form where no brand has been picked through the button.
        btnLimparMarca.setEnabled(false);
        formToolkit.adapt(btnLimparMarca, true, true);
        btnLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        // Clears both the displayed name and the model's brand, then swaps the button states back,
        // so the filter check in salvarRegistro no longer counts the brand.
        btnLimparMarca.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                txtMarca.setText("");
                service.getLiquidacao().setMarca(null);
                btnSelecionarMarca.setEnabled(true);
                btnLimparMarca.setEnabled(false);
            }
        });

        Label lblDepartamento = new Label(composite2, SWT.NONE);
        lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDepartamento, true, true);
        lblDepartamento.setText("Departamento");

        txtDepartamento = new Text(composite2, SWT.BORDER);
        txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtDepartamento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        txtDepartamento.setEnabled(false);
        formToolkit.adapt(txtDepartamento, true, true);

        btnSelecionarDepartamento = new Button(composite2, SWT.NONE);
        // Same flow as the brand button: a null from the dialog leaves everything as it was.
        btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Departamento depto = DialogHelper.openDepartamentoSelectionDialog();

                if (depto == null)
                    return;

                txtDepartamento.setText(depto.getNomeExibicao());
                service.getLiquidacao().setDepartamento(depto);
                btnSelecionarDepartamento.setEnabled(false);
                btnLimparDepartamento.setEnabled(true);
            }
        });
        btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarDepartamento.setEnabled(true);
        formToolkit.adapt(btnSelecionarDepartamento, true, true);

        btnLimparDepartamento = new Button(composite2, SWT.NONE);
        // Reverses a department selection, removing it from the model and from the filter check on
        // save.
        btnLimparDepartamento.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                txtDepartamento.setText("");
                service.getLiquidacao().setDepartamento(null);
                btnSelecionarDepartamento.setEnabled(true);
                btnLimparDepartamento.setEnabled(false);
            }
        });
        btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        btnLimparDepartamento.setEnabled(false);
        formToolkit.adapt(btnLimparDepartamento, true, true);

        Label lblSubdepartamento = new Label(composite2, SWT.NONE);
        lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblSubdepartamento, true, true);
        lblSubdepartamento.setText("Subdepartamento");

        txtSubDepartamento = new Text(composite2, SWT.BORDER);
        txtSubDepartamento.setEnabled(false);
        txtSubDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtSubDepartamento, true, true);
        txtSubDepartamento.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));

        btnSelecionarSubdepartamento = new Button(composite2, SWT.NONE);
        formToolkit.adapt(btnSelecionarSubdepartamento, true, true);
        btnSelecionarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        // Same flow as the other filters; the model setter here is setSubDepartamento.
        btnSelecionarSubdepartamento.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Subdepartamento subdepartamento = DialogHelper.openSubdepartamentoSelectionDialog();

                if (subdepartamento == null)
                {
                    return;
                }

                txtSubDepartamento.setText(subdepartamento.getNomeExibicao());
                service.getLiquidacao().setSubDepartamento(subdepartamento);
                btnSelecionarSubdepartamento.setEnabled(false);
                btnLimparSubdepartamento.setEnabled(true);
            }

        });

        btnLimparSubdepartamento = new Button(composite2, SWT.NONE);
        btnLimparSubdepartamento.setEnabled(false);
        formToolkit.adapt(btnLimparSubdepartamento, true, true);
        btnLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        // Removes the subdepartment from the model and re-enables selection.
        btnLimparSubdepartamento.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                txtSubDepartamento.setText("");
                service.getLiquidacao().setSubDepartamento(null);
                btnSelecionarSubdepartamento.setEnabled(true);
                btnLimparSubdepartamento.setEnabled(false);
            }
        });

        Section sctnProdutos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        formToolkit.paintBordersFor(sctnProdutos);
        sctnProdutos.setText("Produtos");
        sctnProdutos.setExpanded(true);

        Composite composite3 = formToolkit.createComposite(sctnProdutos, SWT.NONE);
        formToolkit.paintBordersFor(composite3);
        sctnProdutos.setClient(composite3);
        // Three columns: label, code text and an empty filler label, so the table below can span
        // all three.
        composite3.setLayout(new GridLayout(3, false));

        Label lblCdigoDoProduto = new Label(composite3, SWT.NONE);
        lblCdigoDoProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCdigoDoProduto, true, true);
        lblCdigoDoProduto.setText("Produto");

        txtProduto = new Text(composite3, SWT.BORDER);
        GridData gdtxtProduto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtProduto.widthHint = 116;
        txtProduto.setLayoutData(gdtxtProduto);
        // Enter or Tab on non-empty text triggers the lookup. Any exception from it, including one
        // from the product lookup or the promotion check, is shown with its stack trace and logged
        // instead of escaping the listener.
        txtProduto.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                if ((e.character == SWT.CR || e.character == SWT.TAB)
                        && txtProduto.getText() != null && !txtProduto.getText().isEmpty())
                {
                    try
                    {
                        buscarAdicionarProduto();
                    }
                    catch (Exception e2)
                    {
                        MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)",
                                e2.getMessage(), ExceptionHelper.getStackTrace(e2));
                        log.error("Ocorreu um erro ao adicionar o produto", e2);
                    }
                }
            }
        });
        formToolkit.adapt(txtProduto, true, true);

        // Empty cell that completes the three-column row.
        new Label(composite3, SWT.NONE);

        tvProdutos = new TableViewer(composite3, SWT.BORDER | SWT.FULL_SELECTION);
        // ArrayContentProvider accepts the List given as input. Each element is a Produto, which
        // every label provider below casts to.
        tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

        Table tableProdutos = tvProdutos.getTable();
        GridData gdtableProdutos = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
        gdtableProdutos.heightHint = 131;
        tableProdutos.setLayoutData(gdtableProdutos);
        formToolkit.adapt(tableProdutos, true, true);
        tableProdutos.setLinesVisible(true);
        tableProdutos.setHeaderVisible(true);

        tableProdutos.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                // The Delete key removes the selected row just like the
                // context menu does.
                if (e.character == SWT.DEL)
                {
                    removerProduto();
                }
            }
        });

        TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Produto p = (Produto) element;
                return p.getCodigoInterno();
            }
        });

        TableColumn tblclmnCdigo = tvcCodigo.getColumn();
        tblclmnCdigo.setWidth(100);
        tblclmnCdigo.setText("Código");

        TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcDescricao.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Produto p = (Produto) element;
                return p.getDescricao();
            }
        });

        TableColumn tblclmnDescrio = tvcDescricao.getColumn();
        tblclmnDescrio.setWidth(250);
        tblclmnDescrio.setText("Descrição");

        TableViewerColumn tvcPrecoUnit = new TableViewerColumn(tvProdutos, SWT.NONE);
        tvcPrecoUnit.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Produto p = (Produto) element;
                // Formats with the currency instance of the default locale, fetched anew for each
                // cell.
                return NumberFormat.getCurrencyInstance().format(p.getValorUnitarioComercial());
            }
        });

        TableColumn tblclmnPreoUnit = tvcPrecoUnit.getColumn();
        tblclmnPreoUnit.setWidth(100);
        tblclmnPreoUnit.setText("Preço unit.");

        TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
        // Discount amount per unit: the price divided by 100, then multiplied by the percent. For
        // a price of 50.00 at 10%, 50.00 / 100 = 0.50 and 0.50 × 10 = 5.00, shown as currency.
        // Dividing by 100 always gives an exact decimal result, so divide without a scale cannot
        // throw here. A null or non-positive percent leaves the cell blank.
        tvcDesconto.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Produto p = (Produto) element;

                if (service.getLiquidacao().getDescontoPerc() != null
                        && service.getLiquidacao().getDescontoPerc().compareTo(BigDecimal.ZERO) > 0)
                {
                    BigDecimal valorDesc = p.getValorUnitarioComercial()
                            .divide(new BigDecimal(100));
                    valorDesc = service.getLiquidacao().getDescontoPerc().compareTo(BigDecimal.ZERO) != 0
                            ? valorDesc.multiply(service.getLiquidacao().getDescontoPerc())
                            : BigDecimal.ZERO;
                    return NumberFormat.getCurrencyInstance().format(valorDesc);
                }

                return "";
            }
        });

        TableColumn tblclmnDesconto = tvcDesconto.getColumn();
        tblclmnDesconto.setWidth(100);
        tblclmnDesconto.setText("Desconto");

        TableViewerColumn tvcPrecoComDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
        // Final unit price: the same discount amount subtracted from the price, applied only while
        // the active checkbox is ticked and the percent is above zero. At 50.00 and 10%, 50.00 −
        // 5.00 = 45.00. In every other case the cell shows the price through BigDecimal.toString
        // rather than as currency. The value is read at each refresh.
        tvcPrecoComDesconto.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Produto p = (Produto) element;
                if (service.getLiquidacao().getDescontoPerc() != null
                        && service.getLiquidacao().getDescontoPerc().compareTo(BigDecimal.ZERO) > 0
                        && checkboxAtivo.getSelection())
                {
                    BigDecimal valorDesc = p.getValorUnitarioComercial()
                            .divide(new BigDecimal(100));
                    valorDesc = service.getLiquidacao().getDescontoPerc().compareTo(BigDecimal.ZERO) != 0
                            ? valorDesc.multiply(service.getLiquidacao().getDescontoPerc())
                            : BigDecimal.ZERO;
                    BigDecimal valorComDesc = p.getValorUnitarioComercial().subtract(valorDesc);

                    return NumberFormat.getCurrencyInstance().format(valorComDesc);
                }

                return p.getValorUnitarioComercial().toString();
            }
        });

        TableColumn tblclmnPreoComDesconto = tvcPrecoComDesconto.getColumn();
        tblclmnPreoComDesconto.setWidth(100);
        tblclmnPreoComDesconto.setText("Preço com desc.");

        TableViewerColumn tvcDepartamento = new TableViewerColumn(tvProdutos, SWT.NONE);
        // Products without a department show an empty cell.
        tvcDepartamento.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                Produto p = (Produto) element;

                if (p.getDepartamento() != null)
                    return p.getDepartamento().getNomeExibicao();

                return "";
            }
        });

        TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();
        tblclmnDepartamento.setWidth(100);
        tblclmnDepartamento.setText("Departamento");

        // Right-click menu on the table with a single Remover entry, leading to the same
        // confirm-and-remove path as the Delete key.
        Menu menuProdutos = new Menu(tableProdutos);
        tableProdutos.setMenu(menuProdutos);

        MenuItem mntmRemover = new MenuItem(menuProdutos, SWT.NONE);
        mntmRemover.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                removerProduto();
            }
        });

        mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmRemover.setText("Remover");

        // Created with EXPANDED and then collapsed by setExpanded(false), so the audit section
        // opens closed but can be expanded with the twistie.
        Section sctnLog = formToolkit.createSection(compositeTop,
                Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
        sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        formToolkit.paintBordersFor(sctnLog);
        sctnLog.setText("Log");
        sctnLog.setExpanded(false);

        Composite composite4 = formToolkit.createComposite(sctnLog, SWT.NONE);
        formToolkit.paintBordersFor(composite4);
        sctnLog.setClient(composite4);
        composite4.setLayout(new GridLayout(4, false));

        Label lblDataCadastro = new Label(composite4, SWT.NONE);
        lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDataCadastro, true, true);
        lblDataCadastro.setText("Data cadastro");

        // The formatted date wrapper supplies the Text control that the binding observes. It is
        // disabled because these audit values are only displayed.
        VelvonorFormattedDateText txtDateDataCadastro = new VelvonorFormattedDateText(composite4);
        txtDataCadastro = txtDateDataCadastro.getControl();
        GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdtxtDataCadastro.widthHint = 98;
        txtDataCadastro.setLayoutData(gdtxtDataCadastro);
        txtDataCadastro.setEnabled(false);
        formToolkit.adapt(txtDataCadastro, true, true);

        Label lblUsuarioCadastro = new Label(composite4, SWT.NONE);
        lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblUsuarioCadastro, true, true);
        lblUsuarioCadastro.setText("Usuário cadastro");

        txtUsuarioCadastro = new Text(composite4, SWT.BORDER);
        GridData gdtxtUsuarioCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdtxtUsuarioCadastro.widthHint = 402;
        txtUsuarioCadastro.setLayoutData(gdtxtUsuarioCadastro);
        txtUsuarioCadastro.setEnabled(false);
        formToolkit.adapt(txtUsuarioCadastro, true, true);

        Label lblDataAlteracao = new Label(composite4, SWT.NONE);
        lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDataAlteracao, true, true);
        lblDataAlteracao.setText("Data alteração");

        VelvonorFormattedDateText txtDateDataAlteracao = new VelvonorFormattedDateText(composite4);
        txtDataAlteracao = txtDateDataAlteracao.getControl();
        txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        txtDataAlteracao.setEnabled(false);
        formToolkit.adapt(txtDataAlteracao, true, true);

        Label lblUsuarioAlteracao = new Label(composite4, SWT.NONE);
        lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblUsuarioAlteracao, true, true);
        lblUsuarioAlteracao.setText("Usuário alteração");

        txtUsuarioAlteracao = new Text(composite4, SWT.BORDER);
        txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtUsuarioAlteracao.setEnabled(false);
        formToolkit.adapt(txtUsuarioAlteracao, true, true);

        Label lblEmpresa = new Label(composite4, SWT.NONE);
        lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblEmpresa, true, true);
        lblEmpresa.setText("Empresa");

        // Spans the three remaining columns of the four-column log grid.
        txtEmpresa = new Text(composite4, SWT.BORDER);
        txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        txtEmpresa.setEnabled(false);
        formToolkit.adapt(txtEmpresa, true, true);

        // Adds the editor action labelled Produtos | F6, which opens the multi-selection dialog.
        // The trailing arguments are an icon path and a flag passed on to addBotao.
        addBotao("Produtos | F6", new Action()
        {
            @Override
            public void run()
            {
                selecionarProduto();
            }
        }, "assets/produto/produto32.png", true);

        // Must come last: the bindings observe the widgets created above and, on binding, copy the
        // model's current values into them.
        bindingContext = initDataBindings();
    }

    /**
     * Adiciona um produto na TableViewer a partir de o código interno digitado
     */
    protected void buscarAdicionarProduto()
    {
        // Spaces are removed before the lookup, so a code typed as "789 123" is searched as
        // "789123". The result is matched either as an internal code or as an EAN.
        String ean = txtProduto.getText().replace(" ", "");

        Produto p = produtoViewModel.findByCodigoInternoOrEAN(ean);

        if (p != null)
        {
            // The list is created on the first addition when the liquidação had none.
            if (service.getLiquidacao().getProdutos() == null)
            {
                service.getLiquidacao().setProdutos(new ArrayList<>());
            }

            // The duplicate test relies on Produto's equals through List.contains. A repeat only
            // warns and keeps the typed text in the box.
            if (service.getLiquidacao().getProdutos().contains(p))
            {
                NotifierHelper.notifyWarn("Atenção!", "Produto já vinculado!");
                return;
            }

            // Runs after the duplicate test, so a duplicate never reaches the promotion prompt. A
            // product already in an active promotion can still be added, but only after the
            // warning and an explicit Yes.
            if (new PromocaoProdutoService().getPromocaoAtivoByProduto(p) != null)
            {
                MessageHelper.openWarning(
                        "ATENÇÃO.\nExiste uma promoção lançada para este produto.\nSe deseja vincular este produto a liquidação, recomenda-se desativar a promoção primeiro.");
                // Any answer other than YES_ID from the Yes/No/Cancel dialog abandons the add.
                if (MessageHelper.openQuestionYesNoCancel(
                        "Deseja vincular este produto à liquidação mesmo assim?") != IDialogConstants.YES_ID)
                    return;
            }

            // Adds to the model list directly, then refreshes so the viewer re-reads the rows. The
            // box is emptied and focused for the next code.
            service.getLiquidacao().getProdutos().add(p);
            tvProdutos.refresh();
            txtProduto.setText("");
            txtProduto.forceFocus();
        }
        else
        {
            // Unknown code: the warning names the stripped code, and focus returns to the box with
            // the text kept for correction.
            NotifierHelper.notifyWarn("Atenção!",
                    "Nenhum produto com o código interno (" + ean + ") encontrado");
            txtProduto.forceFocus();
        }
    }

    /**
     * Remove o produto selecionado
     */
    public void removerProduto()
    {
        // SelectionHelper returns the selected element or null; with nothing selected, the method
        // returns without asking.
        Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());

        if (produto == null)
            return;

        // Removes only after the user confirms: the product is taken out of the model list and the
        // table is refreshed.
        if (MessageHelper.openConfirm("Deseja excluir o produto selecionado?"))
        {
            service.getLiquidacao().getProdutos().remove(produto);
            tvProdutos.refresh();
            // setFocus here only schedules the empty async runnable defined below.
            setFocus();
            NotifierHelper.notifySuccess("Desativado com sucesso",
                    "O produto foi excluido com sucesso.");
        }
    }

    /**
     * Abre uma janela de seleção para produtos e adiciona-os na TableViewer
     */
    public void selecionarProduto()
    {
        // Opens the multi-selection dialog, passing false as its argument, and walks the returned
        // products in order.
        List<Produto> produtos = DialogHelper.openProdutoMultipleSelectionDialog(false);
        for (Produto produto : produtos)
        {
            // Null entries are skipped.
            if (produto == null)
                continue;

            if (service.getLiquidacao().getProdutos() == null)
            {
                service.getLiquidacao().setProdutos(new ArrayList<>());
            }

            // A product already listed is reported with its code and description, and the loop
            // moves on to the next one.
            if (service.getLiquidacao().getProdutos().contains(produto))
            {
                NotifierHelper.notifyWarn("Atenção!",
                        "Produto já vinculado! [" + produto.getCodigoDescricao() + "]");
                continue;
            }

            // Declining the promotion prompt returns from the whole method. Products earlier in
            // the selection stay added; later ones are not processed.
            if (new PromocaoProdutoService().getPromocaoAtivoByProduto(produto) != null)
            {
                MessageHelper.openWarning(
                        "ATENÇÃO.\nExiste uma promoção lançada para este produto.\nSe deseja vincular este produto a liquidação, recomenda-se desativar a promoção primeiro.");
                if (MessageHelper.openQuestionYesNoCancel(
                        "Deseja vincular este produto à liquidação mesmo assim?") != IDialogConstants.YES_ID)
                    return;
            }

            service.getLiquidacao().getProdutos().add(produto);
            // The refresh runs once per added product, so each one appears as soon as it is added,
            // before any later prompt.
            tvProdutos.refresh();
            txtProduto.setText("");
            txtProduto.forceFocus();
        }
    }

    /**
     * The workbench calls init before the editor's controls are built, so the liquidação from
     * LiquidacaoProdutoEditorInput is in the service before addComponents and the bindings read
     * it. Any other input type fails the cast with a ClassCastException. setSite and setInput are
     * the standard EditorPart steps for accepting the site and input.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        LiquidacaoProdutoEditorInput lpei = (LiquidacaoProdutoEditorInput) input;
        service.setLiquidacao(lpei.getLiquidacaoProduto());
        setShowExcluir(false);

        setSite(site);
        setInput(lpei);
    }

    /**
     * Posts an empty runnable to the UI thread; focusing the title is done in setAsyncFocus.
     */
    @Override
    public void setFocus()
    {
        Display.getDefault().asyncExec(() -> {});
    }

    /**
     * Focuses the title field only when it has been created and not yet disposed, so the call does
     * nothing before addComponents runs or after the editor's widgets are gone.
     */
    @Override
    protected void setAsyncFocus()
    {
        if (txtTitulo != null && !txtTitulo.isDisposed())
        {
            txtTitulo.setFocus();
        }
    }

    /**
     * Delegates to the service; the workbench uses this value to decide whether to offer saving.
     */
    public boolean isDirty()
    {
        return service.isDirty();
    }

    /**
     * Pairs each widget observable (the target) with a POJO property of the liquidação (the
     * model). Text observed with SWT.Modify pushes every keystroke into the model, while the
     * filter texts use SWT.NONE and so only receive the model's value at bind time. Pojo
     * observables do not listen for changes made through setters elsewhere, which is why the
     * filter handlers also set the widget text themselves.
     */
    protected DataBindingContext initDataBindings()
    {
        bindingContext = new DataBindingContext();
        IObservableValue<String> observeTextTxtTituloObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtTitulo);
        IObservableValue<Object> tituloServicegetLiquidacaoObserveValue = PojoProperties.value("titulo")
                .observe(service.getLiquidacao());
        bindingContext.bindValue(observeTextTxtTituloObserveWidget, tituloServicegetLiquidacaoObserveValue,
                null, null);
        IObservableValue<String> observeTextTxtDescontoObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtDesconto);
        IObservableValue<Object> descontoPercServicegetLiquidacaoObserveValue = PojoProperties
                .value("descontoPerc").observe(service.getLiquidacao());
        // The discount passes through helper converters: text to BigDecimal with argument 2 on the
        // way in, and BigDecimal to text with arguments 2 and 14 on the way out.
        bindingContext.bindValue(observeTextTxtDescontoObserveWidget,
                descontoPercServicegetLiquidacaoObserveValue,
                DataBindHelper.stringToBigDecimalConverter(2),
                DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtObservacoesObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtObservacoes);
        IObservableValue<Object> observacaoServicegetLiquidacaoObserveValue = PojoProperties
                .value("observacao").observe(service.getLiquidacao());
        bindingContext.bindValue(observeTextTxtObservacoesObserveWidget,
                observacaoServicegetLiquidacaoObserveValue, null, null);
        IObservableValue<String> observeTextTxtDataInicioObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtDataInicio);
        IObservableValue<Object> inicioVigenciaServicegetLiquidacaoObserveValue = PojoProperties
                .value("inicioVigencia").observe(service.getLiquidacao());
        // Dates use the helper date converters in both directions.
        bindingContext.bindValue(observeTextTxtDataInicioObserveWidget,
                inicioVigenciaServicegetLiquidacaoObserveValue,
                DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
        IObservableValue<String> observeTextTxtDataTerminoObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtDataTermino);
        IObservableValue<Object> terminoVigenciaServicegetLiquidacaoObserveValue = PojoProperties
                .value("terminoVigencia").observe(service.getLiquidacao());
        bindingContext.bindValue(observeTextTxtDataTerminoObserveWidget,
                terminoVigenciaServicegetLiquidacaoObserveValue,
                DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
        IObservableValue<String> observeSingleSelectionCvDepartamento = WidgetProperties.text(SWT.NONE)
                .observe(txtDepartamento);
        // The nested path reads the department's nomeExibicao through the liquidação.
        IObservableValue<Object> departamentoProdutoServicegetProdutoObserveValue = PojoProperties
                .value("departamento.nomeExibicao").observe(service.getLiquidacao());
        bindingContext.bindValue(observeSingleSelectionCvDepartamento,
                departamentoProdutoServicegetProdutoObserveValue, null, null);
        IObservableValue<String> observeSingleSelectionCvMarca = WidgetProperties.text(SWT.NONE).observe(txtMarca);
        IObservableValue<Object> marcaProdutoServicegetProdutoObserveValue = PojoProperties
                .value("marca.nomeExibicao").observe(service.getLiquidacao());
        bindingContext.bindValue(observeSingleSelectionCvMarca, marcaProdutoServicegetProdutoObserveValue,
                null, null);
        IObservableValue<String> observeSingleSelectionCvSubDepartamento = WidgetProperties.text(SWT.NONE)
                .observe(txtSubDepartamento);
        IObservableValue<Object> subdepartamentoProdutoServicegetProdutoObserveValue = PojoProperties
                .value("subdepartamento.nomeExibicao").observe(service.getLiquidacao());
        bindingContext.bindValue(observeSingleSelectionCvSubDepartamento,
                subdepartamentoProdutoServicegetProdutoObserveValue, null, null);
        IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtDataCadastro);
        // Audit fields are read from the nested log object. The widgets are disabled and cannot be
        // edited, so these bindings only display values.
        IObservableValue<Object> logdataCadastroServicegetLiquidacaoObserveValue = PojoProperties
                .value("log.dataCadastro").observe(service.getLiquidacao());
        bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget,
                logdataCadastroServicegetLiquidacaoObserveValue, DataBindHelper.stringToDateConverter(),
                DataBindHelper.dateToStringConverter());
        IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtDataAlteracao);
        IObservableValue<Object> logdataAlteracaoServicegetLiquidacaoObserveValue = PojoProperties
                .value("log.dataAlteracao").observe(service.getLiquidacao());
        bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget,
                logdataAlteracaoServicegetLiquidacaoObserveValue, DataBindHelper.stringToDateConverter(),
                DataBindHelper.dateToStringConverter());
        IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties
                .text(SWT.Modify).observe(txtUsuarioCadastro);
        IObservableValue<Object> logusuarioCadastroServicegetLiquidacaoObserveValue = PojoProperties
                .value("log.usuarioCadastro.nome").observe(service.getLiquidacao());
        bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget,
                logusuarioCadastroServicegetLiquidacaoObserveValue, null, null);
        IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties
                .text(SWT.Modify).observe(txtUsuarioAlteracao);
        IObservableValue<Object> logusuarioAlteracaoServicegetLiquidacaoObserveValue = PojoProperties
                .value("log.usuarioAlteracao.nome").observe(service.getLiquidacao());
        bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget,
                logusuarioAlteracaoServicegetLiquidacaoObserveValue, null, null);
        IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify)
                .observe(txtEmpresa);
        IObservableValue<Object> empresaServicegetLiquidacaoObserveValue = PojoProperties.value("empresa")
                .observe(service.getLiquidacao());
        bindingContext.bindValue(observeTextTxtEmpresaObserveWidget,
                empresaServicegetLiquidacaoObserveValue, null, null);
        // Checkbox selection bound to ativo, with no converters.
        IObservableValue<Boolean> observeSelectionBtnDescontoAtivoApsObserveWidget = WidgetProperties
                .selection().observe(checkboxAtivo);
        IObservableValue<Object> descontoAtivoServiceGetPreferenciaObserveValue = PojoProperties.value("ativo").observe(service.getLiquidacao());
        bindingContext.bindValue(observeSelectionBtnDescontoAtivoApsObserveWidget,
                descontoAtivoServiceGetPreferenciaObserveValue, null, null);
        // The product list is observed as a list and handed to the viewer as its input;
        // ArrayContentProvider reads its elements on each refresh.
        IObservableList<Object> selfListProdutos = PojoProperties.list("produtos")
                .observe(service.getLiquidacao());
        tvProdutos.setInput(selfListProdutos);
        return bindingContext;
    }

}
