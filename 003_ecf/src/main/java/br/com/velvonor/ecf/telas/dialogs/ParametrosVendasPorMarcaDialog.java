package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog whose public getters expose the validated choices. The date and origin fields are filled
 * only by a successful okPressed. The brand field changes as soon as the user picks or clears a
 * brand.
 */
public class ParametrosVendasPorMarcaDialog extends VelvonorDialog {
    /**
     * Read-only display of the chosen brand's description. It is disabled, so only the search and
     * clear buttons change its text, through atualizarTextoMarca.
     */
    private Text txtVendedor;

    /**
     * Stays null when no brand is chosen, which the dialog message presents to the user as all
     * brands.
     */
    private Marca marca = null;

    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    /**
     * Filled by setarData at the start of okPressed. Before OK is pressed they are null.
     */
    private Date dataInicial;
    private Date dataFinal;
    /**
     * Created on the default display when the dialog is constructed. It creates the sections and
     * composites and gives the widgets the forms look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Button btnAuxiliarDeVenda;
    private Button btnNotaFiscalConsumidor;
    private Button btnNotaFiscal;
    private Button btnTodos;
    private Button btnSat;
    /**
     * Copied from the checkboxes only after okPressed passes validation. Until then each flag
     * keeps its Java default of false or a value set through a setter.
     */
    private boolean sat;
    private boolean auxiliarVenda;
    private boolean notaFiscal;
    private boolean notaFiscalConsumidor;
    private boolean trocaDevolucao;
    private Button btnTrocaDevolucao;

    public ParametrosVendasPorMarcaDialog(Shell parentShell) {
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Section sctnDialog = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnDialog.setTouchEnabled(true);
        sctnDialog.setText("Período");
        sctnDialog.setExpanded(true);
        sctnDialog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnDialog);

        Composite compositeArea = formToolkit.createComposite(sctnDialog, SWT.NONE);
        sctnDialog.setClient(compositeArea);
        formToolkit.paintBordersFor(compositeArea);
        // Eight columns fit one row: label (1) + start picker spanning 5 + label (1) + end picker
        // (1) = 8.
        compositeArea.setLayout(new GridLayout(8, false));

        Label lblDataInicial = new Label(compositeArea, SWT.NONE);
        lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDataInicial, true, true);
        lblDataInicial.setText("Data inicial");

        dtInicial = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.INICIO);
        dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));

        Label lblDataFinal = new Label(compositeArea, SWT.NONE);
        lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        lblDataFinal.setText("Data final");

        dtFinal = new DateChooserComboAdapter(compositeArea, DateChooserComboAdapter.TipoDateChooser.FIM);

        Section sctnOrigem = formToolkit.createSection(container, Section.TITLE_BAR);
        GridData gdSctnOrigem = new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1);
        gdSctnOrigem.heightHint = 79;
        gdSctnOrigem.widthHint = 423;
        sctnOrigem.setLayoutData(gdSctnOrigem);
        formToolkit.paintBordersFor(sctnOrigem);
        sctnOrigem.setText("Origem");
        sctnOrigem.setExpanded(true);

        Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
        formToolkit.paintBordersFor(compositeOrigem);
        sctnOrigem.setClient(compositeOrigem);
        // Four columns hold six checkboxes plus the two empty labels added later, so 8 cells fill
        // exactly two rows.
        TableWrapLayout twlCompositeOrigem = new TableWrapLayout();
        twlCompositeOrigem.numColumns = 4;
        compositeOrigem.setLayout(twlCompositeOrigem);

        btnTodos = new Button(compositeOrigem, SWT.CHECK);
        btnTodos.setSelection(true);

        btnTodos.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTodos.getSelection()) {
                    btnNotaFiscal.setSelection(true);
                    btnNotaFiscalConsumidor.setSelection(true);
                    btnAuxiliarDeVenda.setSelection(true);
                    btnSat.setSelection(true);
                    btnTrocaDevolucao.setSelection(true);
                } else {
                    btnNotaFiscal.setSelection(false);
                    btnNotaFiscalConsumidor.setSelection(false);
                    btnAuxiliarDeVenda.setSelection(false);
                    btnSat.setSelection(false);
                    btnTrocaDevolucao.setSelection(false);
                }
            }
        });

        btnTodos.setText("Todos");

        btnTrocaDevolucao = new Button(compositeOrigem, SWT.CHECK);
        btnTrocaDevolucao.setSelection(true);
        btnTrocaDevolucao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor
                    .getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });
        btnTrocaDevolucao.setText("Troca/Devolução");

        btnNotaFiscalConsumidor = new Button(compositeOrigem, SWT.CHECK);
        btnNotaFiscalConsumidor.setSelection(true);
        btnNotaFiscalConsumidor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor
                    .getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });
        btnNotaFiscalConsumidor.setText("Nota fiscal consumidor");

        btnAuxiliarDeVenda = new Button(compositeOrigem, SWT.CHECK);
        btnAuxiliarDeVenda.setSelection(true);
        btnAuxiliarDeVenda.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor
                    .getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });

        btnAuxiliarDeVenda.setText("Auxiliar de vendas");

        btnNotaFiscal = new Button(compositeOrigem, SWT.CHECK);
        btnNotaFiscal.setSelection(true);
        btnNotaFiscal.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor
                    .getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });

        btnNotaFiscal.setText("Nota fiscal");

        btnSat = new Button(compositeOrigem, SWT.CHECK);
        btnSat.setSelection(true);
        btnSat.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btnTrocaDevolucao.getSelection() && btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor
                    .getSelection() && btnAuxiliarDeVenda.getSelection() && btnSat.getSelection()) {
                    btnTodos.setSelection(true);
                } else {
                    btnTodos.setSelection(false);
                }
            }
        });
        btnSat.setText("Cupom fiscal SAT");

        // Two empty cells complete the second row of the four-column layout.
        new Label(compositeOrigem, SWT.NONE);
        new Label(compositeOrigem, SWT.NONE);

        Section sctnVendedorCliente = formToolkit.createSection(container, Section.TITLE_BAR);
        sctnVendedorCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 6, 1));
        formToolkit.paintBordersFor(sctnVendedorCliente);
        sctnVendedorCliente.setText("Marca");
        sctnVendedorCliente.setExpanded(true);

        Composite compositeMarca = new Composite(sctnVendedorCliente, SWT.NONE);
        formToolkit.adapt(compositeMarca);
        formToolkit.paintBordersFor(compositeMarca);
        sctnVendedorCliente.setClient(compositeMarca);
        // Four columns: label, brand text, search button and clear button.
        compositeMarca.setLayout(new GridLayout(4, false));

        Label lblVendedor = new Label(compositeMarca, SWT.NONE);
        lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        lblVendedor.setText("Marca");

        txtVendedor = new Text(compositeMarca, SWT.BORDER);
        GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtVendedor.widthHint = 188;
        txtVendedor.setLayoutData(gdTxtVendedor);
        txtVendedor.setEnabled(false);

        Button btnSelecionarVendedor = new Button(compositeMarca, SWT.NONE);
        btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The result of the selection dialog replaces the current brand directly, and the
                // text is refreshed so the display matches the field.
                marca = DialogHelper.openMarcaSelectionDialog();
                atualizarTextoMarca();
            }
        });

        btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarVendedor, true, true);

        Button btnLimparVendedor = new Button(compositeMarca, SWT.NONE);
        btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing returns to the no-brand state, which the dialog message presents as all
                // brands.
                marca = null;
                atualizarTextoMarca();
            }
        });
        btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparVendedor, true, true);

        return area;
    }

    protected void atualizarTextoMarca() {
        // A null brand shows as an empty box, so the text never shows a stale description after
        // clearing.
        txtVendedor.setText(marca != null ? marca.getDescricao() : "");
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 550 by 400 pixels. The width leaves room for the origin section's
        // 423-pixel width hint.
        return new Point(550, 400);
    }

    @Override
    protected void okPressed() {
        // The picker values are read first so the null check below sees what the user entered now,
        // not an earlier attempt.
        setarData();

        // A missing start or end date sets an error and returns before super.okPressed, so the
        // dialog stays open and no result flags change.
        if (dataInicial == null || dataFinal == null) {
            setErrorMessage("Informe o período");
            return;
        }

        if (!btnTrocaDevolucao.getSelection() && !btnAuxiliarDeVenda.getSelection() && !btnNotaFiscal.getSelection() && !btnNotaFiscalConsumidor
            .getSelection() && !btnSat.getSelection()) {
            setErrorMessage("Selecione pelo menos 1 origem");

            return;
        }

        // Reached only when both checks pass. The getters then return exactly the checkbox states
        // confirmed at OK.
        sat = btnSat.getSelection();
        auxiliarVenda = btnAuxiliarDeVenda.getSelection();
        notaFiscal = btnNotaFiscal.getSelection();
        notaFiscalConsumidor = btnNotaFiscalConsumidor.getSelection();
        trocaDevolucao = btnTrocaDevolucao.getSelection();

        super.okPressed();
    }

    /**
     * Copies both picker values into the fields. Each may be null when the picker has no date,
     * which okPressed checks right after.
     */
    private void setarData() {
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
    }

    /**
     * Returns the end date from the last successful OK, or null if OK never passed validation.
     */
    public Date getDataFinal() {
        return dataFinal;
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    /**
     * The brand is live, not captured at OK: it reflects the last search or clear, and null means
     * no brand.
     */
    public Marca getMarca() {
        return marca;
    }

    public boolean isAuxiliarVenda() {
        return auxiliarVenda;
    }

    /**
     * Changes only the field, not the checkbox. A later successful OK overwrites it with the
     * checkbox state.
     */
    public void setAuxiliarVenda(boolean auxiliarVenda) {
        this.auxiliarVenda = auxiliarVenda;
    }

    public boolean isNotaFiscal() {
        return notaFiscal;
    }

    /**
     * Like the other setters, the value holds only until the next successful okPressed copies the
     * checkbox.
     */
    public void setNotaFiscal(boolean notaFiscal) {
        this.notaFiscal = notaFiscal;
    }

    public boolean isNotaFiscalConsumidor() {
        return notaFiscalConsumidor;
    }

    public void setNotaFiscalConsumidor(boolean notaFiscalConsumidor) {
        this.notaFiscalConsumidor = notaFiscalConsumidor;
    }

    public boolean isSat() {
        return sat;
    }

    public void setSat(boolean sat) {
        this.sat = sat;
    }

    public boolean isTrocaDevolucao() {
        return trocaDevolucao;
    }

    public void setTrocaDevolucao(boolean trocaDevolucao) {
        this.trocaDevolucao = trocaDevolucao;
    }

    @Override
    public String getTitleDialog() {
        return "Relatório de vendas por marca";
    }

    @Override
    public String getMessageDialog() {
        // The wording matches the rule that a null brand means no brand filter.
        return "Selecione uma marca (ou nenhuma para todas) para gerar o relatório das vendas";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }
}
