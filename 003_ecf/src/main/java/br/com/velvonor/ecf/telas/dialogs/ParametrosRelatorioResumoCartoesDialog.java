/*
 * Collects the parameters for the card-summary report: a period, a printer model, and the caixas
 * to report on. A caixa can be typed by number, which buscaCaixa looks up when the field loses
 * focus, or several can be picked in SelecionarCaixaCheckboxDialog; either way the date pickers
 * are blanked and locked. The clear button, or emptying the number after a lookup, brings back the
 * first and last day of the current month. okPressed settles listaCaixas in priority order: a
 * selector choice, then the number-found caixa, then what CaixaService.findAllByPeriodo returns
 * for the entered period.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;

public class ParametrosRelatorioResumoCartoesDialog extends VelvonorDialog {

    /**
     * Used only to give the two buttons the form look.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private static Logger log = Logger.getLogger(ParametrosRelatorioResumoCartoesDialog.class);

    private Date dataInicial;
    private Date dataFinal;
    private TipoImpressoraEnum modeloRelatorio;

    /**
     * Before OK this holds the selector's choice; after okPressed it holds whichever of the three
     * sources won.
     */
    private List<Caixa> listaCaixas = Lists.newArrayList();
    /**
     * Set by a successful number lookup or by setCaixa; nulled by the clear button and by failed
     * or empty lookups, but not by the selector.
     */
    private Caixa caixa;

    private ComboViewer cvModeloRelatorio;
    private DateChooserComboAdapter dtaPeriodoFinal;
    private DateChooserComboAdapter dtaPeriodoInicial;
    private Text txtNumeroCaixa;

    @Override
    protected Control createDialogArea(Composite parent) {
        // The list is emptied at each build, including a list passed in through setListaCaixas,
        // since the same object is cleared.
        listaCaixas.clear();
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        // Six columns: label, number field spanning 3 and two buttons; then label, start picker,
        // "até", end picker and two fillers; then label, combo spanning 3 and two fillers.
        container.setLayout(new GridLayout(6, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label label = new Label(container, SWT.NONE);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label.setText("Nº do caixa");

        txtNumeroCaixa = new Text(container, SWT.BORDER);
        txtNumeroCaixa.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                buscaCaixa();
            }
        });
        // aceita apenas dígitos, além de backspace e delete
        txtNumeroCaixa.addVerifyListener(e -> {
            // Backspace and delete pass; for other edits a non-digit first character cancels the
            // change.
            if (e.keyCode != SWT.BS && e.keyCode != SWT.DEL) {
                if (!e.text.isEmpty() && !Character.isDigit(e.text.charAt(0))) {
                    e.doit = false;
                    return;
                }
            }

        });
        txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        Button btnNumeroCaixa = new Button(container, SWT.NONE);
        btnNumeroCaixa.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                SelecionarCaixaCheckboxDialog dialog = new SelecionarCaixaCheckboxDialog(new CaixaService().findAllDtFechamentoDecrescente(), listaCaixas);
                if (dialog.open() == Dialog.OK) {
                    listaCaixas = dialog.getListaCaixasSelecionados();
                    // aqui monta string do(s) caixa(s) e joga no text
                    txtNumeroCaixa.setText(dialog.montaListaCaixas());
                    // Blanking both pickers marks that the period comes from the chosen caixas;
                    // caixa is left as it was, but okPressed ignores it because the list is
                    // non-empty.
                    if (listaCaixas != null && !listaCaixas.isEmpty()) {
                        txtNumeroCaixa.setEnabled(false);
                        dtaPeriodoInicial.setEditable(false);
                        dtaPeriodoFinal.setEditable(false);
                        dtaPeriodoFinal.setValue(null);
                        dtaPeriodoInicial.setValue(null);
                    }
                }
            }
        });
        btnNumeroCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnNumeroCaixa, true, true);

        Button btnLimparCaixa = new Button(container, SWT.NONE);
        btnLimparCaixa.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Restores the default period of the current month, first to last day, and clears
                // a caixa found earlier by number.
                listaCaixas.clear();
                caixa = null;
                txtNumeroCaixa.setText("");
                dtaPeriodoInicial.setEditable(true);
                dtaPeriodoFinal.setEditable(true);
                dtaPeriodoInicial.setEnabled(true);
                dtaPeriodoFinal.setEnabled(true);
                txtNumeroCaixa.setEnabled(true);
                // Both bounds are computed from the current date, so the restored month is the one
                // current when the button is pressed.
                dtaPeriodoFinal.setValue(DateHelper.getUltimoDiaMes(new Date()));
                dtaPeriodoInicial.setValue(DateHelper.getPrimeiroDiaMes(new Date()));
            }
        });
        btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparCaixa, true, true);

        Label lblPeriodoDe = new Label(container, SWT.NONE);
        lblPeriodoDe.setText("Período de");

        dtaPeriodoInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
        GridData gdDtaPeriodoInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdDtaPeriodoInicial.widthHint = 90;
        dtaPeriodoInicial.setLayoutData(gdDtaPeriodoInicial);

        Label lblAte = new Label(container, SWT.NONE);
        lblAte.setText("até");

        dtaPeriodoFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
        GridData gdDtaPeriodoFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdDtaPeriodoFinal.widthHint = 90;
        dtaPeriodoFinal.setLayoutData(gdDtaPeriodoFinal);

        // Two filler labels complete the six-column date row.
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);

        Label lblModelo = new Label(container, SWT.NONE);
        lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblModelo.setText("Modelo");

        cvModeloRelatorio = new ComboViewer(container, SWT.READ_ONLY);
        Combo comboModeloRelatorio = cvModeloRelatorio.getCombo();
        comboModeloRelatorio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        cvModeloRelatorio.setContentProvider(ArrayContentProvider.getInstance());
        // The model list comes from TipoImpressoraEnum.getTipoImpressaoBobina(), and index 0 is
        // preselected so a model is set even if the combo is never opened.
        cvModeloRelatorio.setInput(TipoImpressoraEnum.getTipoImpressaoBobina());
        comboModeloRelatorio.select(0);
        cvModeloRelatorio.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((TipoImpressoraEnum) element).getImpressora();
            }
        });
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        return area;
    }

    @Override
    protected void okPressed() {
        setarData();

        // Example: with no selector choice and a caixa found by number, the list becomes just that
        // caixa; with neither, the pickers' period is queried.
        if (listaCaixas.isEmpty() && caixa != null) {
            listaCaixas.add(caixa);
        } else if (listaCaixas.isEmpty() && caixa == null) {
            // Only this branch reads the dates, so pickers blanked by a lookup or selection never
            // reach the query; the start goes through zerarHoras and the end through ultimaHoras,
            // and the result replaces the list object.
            listaCaixas = new CaixaService().findAllByPeriodo(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal));
        }

        modeloRelatorio = (TipoImpressoraEnum) SelectionHelper.getObject(cvModeloRelatorio.getSelection());
        // super.okPressed closes the dialog, so every value callers read is set above it.
        super.okPressed();
    }

    private void buscaCaixa() {
        if (!txtNumeroCaixa.getText().isEmpty()) {
            try {
                CaixaService caixaService = new CaixaService();
                // Digit-only text that overflows a long makes parseLong throw; the catch only logs
                // it and leaves caixa and the pickers as they were.
                Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));

                if (cx != null) {
                    dtaPeriodoInicial.setEnabled(false);
                    dtaPeriodoFinal.setEnabled(false);
                    // Blank pickers show that the period is taken from the caixa; okPressed then
                    // uses the caixa instead of the dates.
                    dtaPeriodoFinal.setValue(null);
                    dtaPeriodoInicial.setValue(null);
                    caixa = cx;
                } else {
                    setErrorMessage("Caixa não Encontrado");
                    dtaPeriodoInicial.setEnabled(true);
                    dtaPeriodoFinal.setEnabled(true);
                    // The month is restored only when a caixa was found before, because only then
                    // were the pickers blanked; that is why caixa is nulled after this test.
                    if (caixa != null) {
                        dtaPeriodoFinal.setValue(DateHelper.getUltimoDiaMes(new Date()));
                        dtaPeriodoInicial.setValue(DateHelper.getPrimeiroDiaMes(new Date()));
                    }
                    caixa = null;
                }
            } catch (Exception ex) {
                log.error("Erro ao encontrar caixa informado.", ex);
            }
        } else {
            dtaPeriodoInicial.setEnabled(true);
            dtaPeriodoFinal.setEnabled(true);
            // Same reset as a failed lookup: the month comes back only if an earlier lookup had
            // blanked the pickers.
            if (caixa != null) {
                dtaPeriodoFinal.setValue(DateHelper.getUltimoDiaMes(new Date()));
                dtaPeriodoInicial.setValue(DateHelper.getPrimeiroDiaMes(new Date()));
            }
            caixa = null;
        }
    }

    /**
     * The dates reflect the pickers at OK time; they may be null when a caixa or selection was
     * used, since those paths blank the pickers.
     */
    public Date getDataInicial() {
        return dataInicial;
    }

    public void setDataInicial(Date dataInicial) {
        this.dataInicial = dataInicial;
    }

    public Date getDataFinal() {
        return dataFinal;
    }

    public void setDataFinal(Date dataFinal) {
        this.dataFinal = dataFinal;
    }

    public TipoImpressoraEnum getModeloRelatorio() {
        return modeloRelatorio;
    }

    public void setModeloRelatorio(TipoImpressoraEnum modeloRelatorio) {
        this.modeloRelatorio = modeloRelatorio;
    }

    private void setarData() {
        dataInicial = dtaPeriodoInicial.getValue();
        dataFinal = dtaPeriodoFinal.getValue();
    }

    @Override
    protected Point getInitialSize() {
        return new Point(421, 300);
    }

    @Override
    public String getTitleDialog() {
        return "Resumo de cartões";
    }

    @Override
    public String getMessageDialog() {
        return "Informe o período e o modelo para gerar o relatório";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }

    /**
     * After OK this holds the selector choice, the looked-up caixa or the query result, and it may
     * be a different object from the one passed to setListaCaixas.
     */
    public List<Caixa> getListaCaixas() {
        return listaCaixas;
    }

    public void setListaCaixas(List<Caixa> listaCaixas) {
        this.listaCaixas = listaCaixas;
    }

    /**
     * This may still hold a number-found caixa even when the selector's list was used for the
     * report.
     */
    public Caixa getCaixa() {
        return caixa;
    }

    public void setCaixa(Caixa caixa) {
        this.caixa = caixa;
    }
}
