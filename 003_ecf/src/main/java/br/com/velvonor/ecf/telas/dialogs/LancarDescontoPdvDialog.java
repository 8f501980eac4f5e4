/*
 * Asks for a discount amount and whether it is a percentage or a currency value. The type combo
 * lists the TipoDescontoEnum values by symbol. It is preselected from the logged-in company's
 * preference, or limited to percent for unit discounts. okPressed parses the typed amount, checks
 * it and the selected type, and stores both for the caller to read through getValor and
 * getTipoDesconto.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Arrays;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class LancarDescontoPdvDialog extends VelvonorDialog {
    private Text txtValor;

    private ComboViewer cvTipoDesconto;

    /**
     * When true, the type combo is reduced to percent only.
     */
    private boolean descontoUnitario;

    /**
     * Holds the saldo given to the constructor until okPressed overwrites it with the typed
     * amount.
     */
    private BigDecimal valor;
    private TipoDescontoEnum tipoDesconto;

    public LancarDescontoPdvDialog(BigDecimal saldo) {
        this.valor = saldo;
    }

    public LancarDescontoPdvDialog(BigDecimal saldo, boolean descontoUnitario) {
        this.valor = saldo;
        this.descontoUnitario = descontoUnitario;
    }

    /**
     * Create contents of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);

        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(3, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label lblNumero = new Label(container, SWT.NONE);
        lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblNumero.setText("Desconto");

        cvTipoDesconto = new ComboViewer(container, SWT.READ_ONLY);
        cvTipoDesconto.setContentProvider(ArrayContentProvider.getInstance());
        cvTipoDesconto.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                TipoDescontoEnum tipo = (TipoDescontoEnum) element;
                return tipo.getSimbolo();
            }
        });
        cvTipoDesconto.setInput(TipoDescontoEnum.values());

        Combo comboTipoDesconto = cvTipoDesconto.getCombo();
        // Choosing a type moves focus to the amount and selects its text, so typing replaces it.
        comboTipoDesconto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                txtValor.setFocus();
                txtValor.selectAll();
            }
        });
        comboTipoDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
        GridData gdComboTipoDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdComboTipoDesconto.widthHint = 35;
        comboTipoDesconto.setLayoutData(gdComboTipoDesconto);

        txtValor = new MoneyTextField(container, SWT.BORDER);
        txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtValor.selectAll();
        txtValor.forceFocus();

        // The preference is applied first; the unit-discount branch below then replaces the input,
        // so it wins over the preference.
        verificarTipoPadraoDesconto();
        
        if(descontoUnitario) {
        	cvTipoDesconto.setInput(Arrays.asList(TipoDescontoEnum.PERCENTUAL));
        	cvTipoDesconto.getCombo().select(0);
        }
        
        return area;
    }

    private void verificarTipoPadraoDesconto() {
        // Selects by index, relying on PERCENTUAL being at index 0 and REAIS at index 1 in the
        // enum input. With no preference or no default type, nothing is selected and tipoDesconto
        // stays null until okPressed reads the selection.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
            if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoDescontoPadrao() != null) {
                if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoDescontoPadrao().equals(TipoDescontoEnum.PERCENTUAL)) {
                    setTipoDesconto(TipoDescontoEnum.PERCENTUAL);
                    cvTipoDesconto.getCombo().select(0);
                }else {
                    setTipoDesconto(TipoDescontoEnum.REAIS);
                    cvTipoDesconto.getCombo().select(1);
                }
            }
        }
    }

    /**
     * Returns the symbol text the combo shows, not the enum value.
     */
    public String getTipoTaxaDesconto() {
        String tipoTaxaDesconto = cvTipoDesconto.getCombo().getText();
        if (tipoTaxaDesconto != null) {
            return tipoTaxaDesconto;
        }
        return tipoTaxaDesconto;
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels: 240 wide by 220 high.
        return new Point(240, 220);
    }

    @Override
    protected void okPressed() {
        if (txtValor.getText().isEmpty()) {
            this.setErrorMessage("Informe o valor do desconto");
            return;
        }

        // Converts Brazilian formatting to a decimal: "1.234,56" loses the thousands dot to become
        // "1234,56", then the comma becomes a point, giving 1234.56.
        valor = new BigDecimal(txtValor.getText().replace(".", "").replace(",", "."));
        // compareTo ignores scale, so "0,00", parsed as 0.00, is still rejected as zero.
        if (getValor() == null || getValor().compareTo(BigDecimal.ZERO) == 0) {
            setErrorMessage("Informe um valor superior a '0'");
            return;
        }

        // The type comes from the current selection, not from the preset field, so a change the
        // user makes after the preset is honoured.
        tipoDesconto = (TipoDescontoEnum) SelectionHelper.getObject(cvTipoDesconto.getSelection());
        if (tipoDesconto == null) {
            setErrorMessage("Informe o tipo do desconto");
            return;
        }
        if (tipoDesconto.equals(TipoDescontoEnum.PERCENTUAL)) {
            // Percent discounts above 100 are refused; exactly 100 is accepted.
            if (getValor().compareTo(MoneyHelper.ONE_HUNDRED) > 0) {
                setErrorMessage("Informe um valor inferior a '100'");
                return;
            }
        }

        super.okPressed();
    }

    public BigDecimal getValor() {
        return valor;
    }

    public TipoDescontoEnum getTipoDesconto() {
        return tipoDesconto;
    }

    public void setTipoDesconto(TipoDescontoEnum tipoDesconto) {
        this.tipoDesconto = tipoDesconto;
    }

    public void setFocus() {
        // asyncExec defers the focus change until the event loop runs it after the current UI
        // work, so it takes effect once pending processing is done.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                txtValor.forceFocus();
                txtValor.selectAll();
            }
        });
    }

    @Override
    public String getTitleDialog() {
        return "Descontos";
    }

    @Override
    public String getMessageDialog() {
        return "Informe o valor do desconto";
    }

    @Override
    public Image getImageDialog() {
        return ResourceManager.getPluginImage("produto/procomao32.png");
    }
}
