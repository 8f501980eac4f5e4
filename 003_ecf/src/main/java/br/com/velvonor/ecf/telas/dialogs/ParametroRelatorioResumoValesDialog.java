/*
 * Dialog that collects the parameters for the vouchers summary report: an optional cash register
 * (caixa) number, a date range and a print model from a combo. The user can type the number or
 * pick one through SelecaoCaixaDialog, after which caixaExiste looks it up and, when found, locks
 * both date choosers to that caixa's opening and closing dates. On OK, okPressed checks the caixa
 * again and setarData fills dataInicial, dataFinal and tipo. Any failure keeps the dialog open
 * with a message, so callers should read the getters only after open() returns Window.OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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

public class ParametroRelatorioResumoValesDialog extends VelvonorDialog {

    /**
     * Toolkit bound to the default display, used here to adapt widgets and paint borders.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Both dates are filled by setarData just before the dialog closes with OK.
     */
    private Date dataInicial;
    private Date dataFinal;
    private String numeroCaixa;
    /**
     * Written by the combo's selection listener and written again in setarData.
     */
    private TipoImpressoraEnum tipo;
    private DateChooserComboAdapter dtInicial;
    private DateChooserComboAdapter dtFinal;
    private ComboViewer cvModeloRelatorio;
    private Combo comboModeloRelatorio;
    private Text txtNumeroCaixa;

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite area = (Composite) super.createDialogArea(parent);
        // Five columns: each row's spans add up to five (label 1 + text 3 + button 1, label +
        // start + label + end 2, label + combo 4).
        area.setLayout(new GridLayout(5, false));
        Label lblNCaixas = new Label(area, SWT.NONE);
        lblNCaixas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblNCaixas, true, true);
        lblNCaixas.setText("N° Caixas");

        txtNumeroCaixa = new Text(area, SWT.BORDER);
        txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        formToolkit.adapt(txtNumeroCaixa, true, true);

        final Button btnSelecionarCaixa = new Button(area, SWT.NONE);
        btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                SelecaoCaixaDialog sel = new SelecaoCaixaDialog(false);
                if (sel.open() == Window.OK) {
                    txtNumeroCaixa.setText(sel.getCaixaSelecionado());
                    // Called at once so the date choosers reflect the chosen caixa before OK; its
                    // boolean result is not needed here.
                    caixaExiste();
                }
            }
        });

        btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        formToolkit.adapt(btnSelecionarCaixa, true, true);

        Label lblPerodoDe = new Label(area, SWT.NONE);
        formToolkit.adapt(lblPerodoDe, true, true);
        lblPerodoDe.setText("Período de");

        dtInicial = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.INICIO);
        GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdDtInicial.widthHint = 100;
        dtInicial.setLayoutData(gdDtInicial);

        Label lblAte = new Label(area, SWT.NONE);
        formToolkit.adapt(lblAte, true, true);
        lblAte.setText("até");

        dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
        dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(dtFinal);
        formToolkit.paintBordersFor(dtFinal);

        Label lblModelo = new Label(area, SWT.NONE);
        lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblModelo, true, true);
        lblModelo.setText("Modelo");

        cvModeloRelatorio = new ComboViewer(area, SWT.READ_ONLY);
        cvModeloRelatorio.setContentProvider(ArrayContentProvider.getInstance());
        // Options come from TipoImpressoraEnum.getTipoImpressao58mm(), and the label provider
        // below shows each one's getImpressora() text.
        cvModeloRelatorio.setInput(TipoImpressoraEnum.getTipoImpressao58mm());
        comboModeloRelatorio = cvModeloRelatorio.getCombo();

        cvModeloRelatorio.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                return ((TipoImpressoraEnum) element).getImpressora();
            }
        });

        cvModeloRelatorio.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {

                tipo = (TipoImpressoraEnum) SelectionHelper.getObject(cvModeloRelatorio.getSelection());
            }
        });

        GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
        gd_combo.widthHint = 100;
        comboModeloRelatorio.setLayoutData(gd_combo);
        // Preselects the first model on the raw Combo; setarData reads the viewer selection again,
        // so tipo matches this default even if the listener has not run.
        comboModeloRelatorio.select(0);
        formToolkit.paintBordersFor(comboModeloRelatorio);

        return area;

    }

    @Override
    protected void okPressed() {

        try {
            // A caixa that is not found leaves the error in the title area and returns without
            // closing.
            if (!caixaExiste()) {
                return;
            }

            // Failures thrown by setarData, such as a missing or still open caixa, are shown in an
            // error box and the dialog stays open.
            setarData();
        } catch (Exception ve) {
            MessageHelper.openError(ve.getMessage());
            return;
        }
        // Reached only after every result field is set.
        super.okPressed();
    }

    private void setarData() throws Exception {

        // An empty field means date-range mode, and the chooser enabled state picks the range. If
        // the user selected a caixa (which disabled the choosers) and then cleared the field, the
        // range runs from the epoch to now.
        if (txtNumeroCaixa.getText().isEmpty()) {

            if (dtInicial.getEnabled()) {
                // The start date goes through DateHelper.zerarHoras and the end date through
                // DateHelper.ultimaHoras before they are stored.
                dataInicial = DateHelper.zerarHoras(dtInicial.getValue());
                dataFinal = DateHelper.ultimaHoras(dtFinal.getValue());
            } else {
                // Datas desabilitadas sem caixa informado: considera todo o período até agora
                dataInicial = new Date(0l);
                dataFinal = new Date();
            }

        } else {

            // With a number given, the range comes from the caixa record rather than from the
            // choosers; the text is trimmed before parsing.
            Caixa caixa = new CaixaService().find(Long.valueOf(txtNumeroCaixa.getText().trim()));

            // The null check comes first so that isAberto is never called on a missing caixa.
            if (caixa == null) {
                throw new Exception("Caixa não encontrado!");
            } else if (caixa.isAberto()) {
                throw new Exception("Não é possível gerar o relatório de um caixa aberto!");
            }

            // Covers exactly the period between the caixa's opening and its closing.
            dataInicial = caixa.getDataAbertura();
            dataFinal = caixa.getDataFechamento();
        }

        tipo = (TipoImpressoraEnum) SelectionHelper.getObject(cvModeloRelatorio.getSelection());
    }

    private boolean caixaExiste() {

        // No number typed means there is nothing to check, so it counts as valid.
        if (!txtNumeroCaixa.getText().isEmpty()) {
            try {
                CaixaService caixaService = new CaixaService();
                Caixa cx = caixaService.find(Long.parseLong(txtNumeroCaixa.getText()));

                if (cx != null) {
                    // The choosers are disabled so they show the caixa's own period and cannot be
                    // edited while a caixa is chosen.
                    dtInicial.setEnabled(false);
                    dtFinal.setEnabled(false);
                    dtInicial.setValue(cx.getDataAbertura());
                    dtFinal.setValue(cx.getDataFechamento());
                    setErrorMessage(null);
                    return true;
                } else {
                    // Re-enables the choosers so the user can fall back to a manual range;
                    // returning false blocks okPressed.
                    setErrorMessage("Caixa não Encontrado");
                    dtInicial.setEnabled(true);
                    dtFinal.setEnabled(true);
                    return false;
                }

            } catch (Exception ex) {
                // A lookup error is reported through NotifierHelper and returns true, so okPressed
                // goes on to setarData, which repeats the lookup.
                NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao buscar o caixa", ex);
                return true;

            }

        }
        return true;
    }

    /**
     * These getters hold the values set during okPressed and are meant to be read after the dialog
     * returns OK.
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

    public String getNumeroCaixa() {
        return numeroCaixa;
    }

    public void setNumeroCaixa(String numeroCaixa) {
        this.numeroCaixa = numeroCaixa;
    }

    public TipoImpressoraEnum getTipo() {
        return tipo;
    }

    public void setTipo(TipoImpressoraEnum tipo) {
        this.tipo = tipo;
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 450 by 270 pixels for the three rows of fields.
        return new Point(450, 270);
    }

    @Override
    public String getTitleDialog() {
        return "Resumo de vales";
    }

    @Override
    public String getMessageDialog() {
        return "Resumo de vales";
    }

    @Override
    public Image getImageDialog() {
        return null;
    }
}
