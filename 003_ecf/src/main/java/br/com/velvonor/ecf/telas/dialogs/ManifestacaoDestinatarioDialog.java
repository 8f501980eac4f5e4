/*
 * Collects an access key, a manifestation event type and, for one type, a justification into a
 * ManifestacaoDestinatario through two-way data binding, so each keystroke or selection updates
 * the object. Picking a type in the combo enables the justification field only for
 * OPERACAO_NAO_REALIZADA. okPressed runs the base validation, then checks that the key is numeric,
 * has no earlier manifestation and is within six months of the note's emission. It also requires a
 * justification when that type is chosen, and closes with OK only when every check passes.
 * getManifestacao exposes the filled object.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum;
import br.com.velvonor.ecf.aplicacao.services.NotaDestinadaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ManifestacaoDestinatarioViewModel;
import br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario.ManifestacaoDestinatario;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Tela para cadastro de manifestacao do destinatário
 *
 */
public class ManifestacaoDestinatarioDialog extends VelvonorDialog {
    protected DataBindingContext bindingContext;
    /**
     * Shared by the bindings, the combo listener and okPressed. It is created when the dialog is
     * constructed so the key constructor can fill it before any widget exists.
     */
    private ManifestacaoDestinatario manifestacao = new ManifestacaoDestinatario();
    /**
     * When null, isDentroDataLimite looks the emission date up by the typed key.
     */
    private Date dataEmissao;
    private Text txtChaveAcesso;
    private ComboViewer cvTipo;
    private Text txtJustificativa;

    public ManifestacaoDestinatarioDialog() {
        super();

    }

    /**
     * Construtor com a chave de acesso e a data de emissão já informadas.
     *
     * @param chaveAcesso chave de acesso da nota
     * @param dataEmissao data de emissão da nota
     */
    public ManifestacaoDestinatarioDialog(String chaveAcesso, Date dataEmissao) {
        // Set on the model before the widgets exist; the binding's first sync copies it from the
        // model into the text field, so the key appears prefilled.
        manifestacao.setChaveAcesso(chaveAcesso);
        this.dataEmissao = dataEmissao;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label lblChaveAcesso = new Label(container, SWT.NONE);
        lblChaveAcesso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblChaveAcesso.setText("Chave de acesso");

        txtChaveAcesso = new Text(container, SWT.BORDER);
        txtChaveAcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label lblTipo = new Label(container, SWT.NONE);
        lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblTipo.setText("Tipo do evento");

        cvTipo = new ComboViewer(container, SWT.READ_ONLY);
        cvTipo.setContentProvider(ArrayContentProvider.getInstance());
        // Only the types from getEventosManifestacao are offered, each shown by its description.
        cvTipo.setInput(TipoEventoEnum.getEventosManifestacao());
        cvTipo.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                TipoEventoEnum tipo = (TipoEventoEnum) element;
                return tipo.getDescricao();
            }
        });

        Combo comboTipo = cvTipo.getCombo();
        comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboTipo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Extrai a descrição do evento do texto do SelectionEvent
                String retorno = (e.toString().substring(22, 65));
                // The slice is cut at its first closing brace, and what is left is compared with
                // the three manifestation descriptions; a match sets tipoEvento, and no match
                // makes this listener set nothing.
                int ultimaPosicao = retorno.indexOf("}");
                retorno = retorno.substring(0, ultimaPosicao);

                if (retorno.equals(br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum.DESCONHECIMENTO_OPERACAO.getDescricao())) {
                    manifestacao.setTipoEvento(br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum.DESCONHECIMENTO_OPERACAO);
                }
                if (retorno.equals(br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum.CIENCIA_EMISSAO.getDescricao())) {
                    manifestacao.setTipoEvento(br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum.CIENCIA_EMISSAO);
                }
                if (retorno.equals(br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum.OPERACAO_NAO_REALIZADA.getDescricao())) {
                    manifestacao.setTipoEvento(br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEventoEnum.OPERACAO_NAO_REALIZADA);
                }

                // Enabled first, then disabled for every type except OPERACAO_NAO_REALIZADA.
                // setText fires Modify, which the binding turns into an empty justification on the
                // model, so null is set afterwards to leave null instead of an empty string.
                txtJustificativa.setEnabled(true);
                if (!manifestacao.getTipoEvento().equals(TipoEventoEnum.OPERACAO_NAO_REALIZADA)) {
                    txtJustificativa.setEnabled(false);
                    txtJustificativa.setText("");
                    manifestacao.setJustificativa(null);
                }

            }


        });

        Label lblJustificativa = new Label(container, SWT.NONE);
        lblJustificativa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblJustificativa.setText("Justificativa");

        txtJustificativa = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP);
        GridData gdTxtJustificativa = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gdTxtJustificativa.heightHint = 50;
        txtJustificativa.setLayoutData(gdTxtJustificativa);
        // select(0) just below does not fire widgetSelected, so the field stays disabled until the
        // user picks a type.
        txtJustificativa.setEnabled(false);
        comboTipo.select(0);
        // Runs only after all three fields exist, because the bindings observe them.
        initDataBinding();

        return area;
    }

    @Override
    protected void okPressed() {
        try {
            // Base validation of the object. Its ValidationException goes to a separate dialog,
            // while the checks that follow use setErrorMessage.
            validar(manifestacao);

            // isNumeric is false for null, empty or any non-digit character, so a key with spaces
            // or punctuation is refused before any lookup.
            if (!StringUtils.isNumeric(manifestacao.getChaveAcesso())) {
                setErrorMessage("A chave de acesso deve conter apenas números!");
                return;
            }

            // An existing manifestation is checked first, and because || stops at the first true,
            // the date check runs only when there is none; both failures share one message.
            if (new ManifestacaoDestinatarioViewModel().getChaveAcessoManifestada(manifestacao.getChaveAcesso()) != null
                    || !isDentroDataLimite()) {
                setErrorMessage("Já foi lançada uma manifestação para esta chave de acesso, ou passou do prazo maximo de 6 meses!");
                return;
            }

            // isBlank counts null, empty and whitespace-only as missing.
            if (manifestacao.getTipoEvento().equals(TipoEventoEnum.OPERACAO_NAO_REALIZADA)
                    && StringUtils.isBlank(manifestacao.getJustificativa())) {
                setErrorMessage("Informar a justificativa porque a operação não foi realizada!");
                return;
            }

        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return;
        }
        // Reached only when every check has passed.
        super.okPressed();

    }

    /**
     * The emission date is the constructor value, else the stored note of the key now typed, else
     * now. The lookup is not cached, so a key corrected after a refusal is checked on its own note.
     */
    private boolean isDentroDataLimite() {
        // Six months are added to the emission date, or to the current time when no date is found,
        // and today must not be later than the result. Example: a note emitted five months ago
        // gives a limit one month ahead and passes; seven months ago gives a limit one month past
        // and fails. With no date the check always passes.
        Date dataLimite = new Date();
        Calendar cal = Calendar.getInstance();
        if (dataEmissao != null) {
            cal.setTime(dataEmissao);
        } else {
            NotaDestinadaService service = new NotaDestinadaService();
            NotaDestinada nota = service.findByChaveAcesso(manifestacao.getChaveAcesso());
            if (nota != null && nota.getDataEmissao() != null) {
                cal.setTime(nota.getDataEmissao());
            }
        }
        cal.add(Calendar.MONTH, 6);
        dataLimite = cal.getTime();

        // compareTo <= 0 counts the exact limit instant as still inside.
        if (new Date().compareTo(dataLimite) <= 0) {
            return true;
        }

        return false;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(470, 300);
    }

    @Override
    public String getTitleDialog() {
        return "Manifestação do destinatário";
    }

    @Override
    public String getMessageDialog() {
        return "Informe os dados para enviar a manifestação do destinatário";
    }

    @Override
    public Image getImageDialog() {
        return ImageCache.getImage("nfe/manifestacao32.png");
    }

    public ManifestacaoDestinatario getManifestacao() {
        // This is the same object the bindings update, so it holds the last typed values even
        // after a cancel.
        return manifestacao;
    }

    /**
     * Null strategies mean defaults in both directions: model values are copied into the widgets
     * once when bound, and widget changes flow back. PojoProperties does not listen to the object,
     * so later setter calls such as setJustificativa(null) do not reach the widgets.
     */
    protected DataBindingContext initDataBinding() {
        bindingContext = new DataBindingContext();

        // SWT.Modify updates chaveAcesso on every keystroke, so okPressed checks exactly what is
        // typed.
        IObservableValue<String> observeTextTxtChaveAcessoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtChaveAcesso);
        IObservableValue<Object> chaveAcessoManifestacaoObserveValue = PojoProperties.value("chaveAcesso").observe(manifestacao);
        bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget, chaveAcessoManifestacaoObserveValue, null, null);

        // The selected enum element is bound to tipoEvento, working alongside the description
        // match in the selection listener.
        IObservableValue<Object> observeTextComboTipoObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvTipo);
        IObservableValue<Object> tipoEventoManifestacaoObserveValue = PojoProperties.value("tipoEvento").observe(manifestacao);
        bindingContext.bindValue(observeTextComboTipoObserveWidget, tipoEventoManifestacaoObserveValue, null, null);

        // Bind txtJustificativa > manifestacao.justificativa
        IObservableValue<String> observeTextTxtJustificativaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtJustificativa);
        IObservableValue<Object> justificativaManifestacaoObserveValue = PojoProperties.value("justificativa").observe(manifestacao);
        bindingContext.bindValue(observeTextTxtJustificativaObserveWidget, justificativaManifestacaoObserveValue, null, null);

        return bindingContext;
    }

}
