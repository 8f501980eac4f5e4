/*
 * An SWT/JFace dialog that collects the parameters for the receipts-issued report: a required date
 * range and an optional client/supplier. The client/supplier is stored as soon as the search
 * button returns a choice, and the clear button removes it. The two dates are read from their
 * choosers only when OK is pressed. OK closes the dialog only when both dates are present;
 * otherwise it shows an error and the dialog stays open. The caller reads the results through the
 * getters after the dialog returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ParametrosRelatorioRecibosEmitidosDialog extends
        VelvonorDialog {

    /**
     * Filled from the date choosers only in okPressed, so any value passed to the setters is
     * replaced when OK is pressed.
     */
    private Date dataInicial;
    private Date dataFinal;
    /**
     * Stays null when no client/supplier was picked or after the clear button; the search and
     * clear handlers keep it in step with txtClifor.
     */
    private ClienteFornecedor clifor;

    private Text txtClifor;

    private DateChooserComboAdapter dtInicial;

    private DateChooserComboAdapter dtFinal;

    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    @Override
    public String getTitleDialog() {
        return "Relatório de recibos emitidos";
    }

    @Override
    public String getMessageDialog() {
        return null;
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        // The cast assumes the inherited dialog area uses a GridLayout; any other layout would
        // throw ClassCastException here.
        final GridLayout gridLayout = (GridLayout) area.getLayout();
        // Two columns pair each label with its date chooser; the section below spans both columns
        // to take a full row.
        gridLayout.numColumns = 2;

        final Label lblDataInicial = new Label(area, SWT.NONE);
        lblDataInicial.setText("Data Inicial");

        dtInicial = new DateChooserComboAdapter(area, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);

        final Label lblDataFinal = new Label(area, SWT.NONE);
        lblDataFinal.setText("Data Final");

        dtFinal = new DateChooserComboAdapter(area, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);

        final Section sctnClientefornecedor = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
        sctnClientefornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        formToolkit.paintBordersFor(sctnClientefornecedor);
        sctnClientefornecedor.setText("Cliente/Fornecedor");

        final Composite composite = formToolkit.createComposite(sctnClientefornecedor, SWT.NONE);
        formToolkit.paintBordersFor(composite);
        sctnClientefornecedor.setClient(composite);
        composite.setLayout(new GridLayout(3, false));

        txtClifor = new Text(composite, SWT.BORDER);
        txtClifor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Disabled so the user cannot type into it; only the search and clear buttons change its
        // text, which keeps it matching the clifor field.
        txtClifor.setEnabled(false);

        final Button btnSelecionarClifor = formToolkit.createButton(composite, "", SWT.NONE);
        btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                final ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
                // A null result means nothing was chosen, and the earlier selection and its text
                // are then left as they were.
                if (cf != null) {
                    setClifor(cf);
                    // Shows the trade name and the CPF/CNPJ joined by " - ", for example "Loja
                    // Centro - 12345678000199".
                    txtClifor.setText(clifor.getNomeFantasia() + " - " + clifor.getCpfCnpj());
                }
            }
        });
        btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        final Button btnLimpar = formToolkit.createButton(composite, "", SWT.NONE);
        btnLimpar.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The qualified this reaches the dialog's field from inside the anonymous
                // listener; the field and the text are cleared together.
                ParametrosRelatorioRecibosEmitidosDialog.this.clifor = null;
                txtClifor.setText("");
            }
        });
        btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());

        setTituloSection("Período");

        return area;
    }

    @Override
    protected void okPressed() {
        // Copies both chooser values into the fields first, so the null check below sees the
        // current choice.
        setarData();
        // Only presence is checked, not that the start date comes before the end date; on failure
        // the error shows and the dialog stays open.
        if (dataInicial != null && dataFinal != null) {
            super.okPressed();
        } else {
            setErrorMessage("Informe o período!");
        }
    }

    @Override
    protected Point getInitialSize() {
        return new Point(416, 294);
    }

    private void setarData() {
        dataInicial = dtInicial.getValue();
        dataFinal = dtFinal.getValue();
    }

    public Date getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(final Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(final Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public ClienteFornecedor getClifor() {
        return clifor;
    }

    public void setClifor(final ClienteFornecedor clifor) {
        this.clifor = clifor;
    }
}
