/*
 * Lets the logged-in user edit notification settings: a layout picked in a read-only combo from
 * the available ColorNotifierEnum values, plus two checkboxes for transparency and for applying
 * the settings to all notifications. The user's stored ParametroNotificacao is looked up as the
 * dialog is built (a new one is made if none is found) and handed to the service. createDialogArea
 * builds the widgets and then binds each one to a property of the service's parameter object, so
 * edits go straight into that object. OK validates and saves it through the service.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroNotificacaoService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.notificacao.ParametroNotificacao;
import br.com.velvonor.ecf.telas.notifier.ColorNotifierEnum;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ConfigurarNotifierDialog extends VelvonorDialog {

    
    private FormToolkit formToolkit = new FormToolkit(Display.getDefault());

    private ParametroNotificacaoService service = new ParametroNotificacaoService();
    /**
     * Field initializers run before the constructor body, so this lookup has already happened when
     * the constructor checks for null. It uses its own service instance, separate from the one in
     * the field above.
     */
    private ParametroNotificacao parametro = new ParametroNotificacaoService().findParametroUsuarioLogado();
    
    private ComboViewer cvLayoutNotificacao;

    private Button btnTransparenciaNotificacao;
    private Button btnUtilizarTodasNotificacoes;    
    
    
    public ConfigurarNotifierDialog(){
        super();
        // A user with no saved settings gets a fresh object, so the bindings never observe null.
        if(parametro==null)   parametro = new ParametroNotificacao();
        // The bindings and okPressed reach the parameter through
        // service.getParametroNotificacao(), so it must be set here before createDialogArea runs.
        service.setParametroNotificacao(parametro);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        
        Label lblLayoutNotificacao = new Label(area, SWT.NONE);
        formToolkit.adapt(lblLayoutNotificacao, true, true);
        lblLayoutNotificacao.setText("Layout da notificação");
        
        // READ_ONLY limits the user to the listed enum values; free text cannot be typed.
        cvLayoutNotificacao = new ComboViewer(area, SWT.READ_ONLY);
        cvLayoutNotificacao.setLabelProvider(new LabelProvider() {
            public String getText(Object element) {
                // The cast holds because the input set below is the list from
                // ColorNotifierEnum.getAllDisponiveis().
                ColorNotifierEnum colorNotifier = (ColorNotifierEnum) element;
                return colorNotifier.getDescricao();
            };
        });
        cvLayoutNotificacao.setContentProvider(ArrayContentProvider.getInstance());
        cvLayoutNotificacao.setInput(ColorNotifierEnum.getAllDisponiveis());
        Combo comboLayoutNotificacao = cvLayoutNotificacao.getCombo();
        GridData gdComboLayoutNotificacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdComboLayoutNotificacao.widthHint = 100;
        comboLayoutNotificacao.setLayoutData(gdComboLayoutNotificacao);
        formToolkit.paintBordersFor(comboLayoutNotificacao);
        // Gives a default selection; the binding made later copies the model's layout into the
        // combo at bind time, which can replace it.
        comboLayoutNotificacao.select(0);
        
        btnTransparenciaNotificacao = new Button(area, SWT.CHECK);
        btnTransparenciaNotificacao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        formToolkit.adapt(btnTransparenciaNotificacao, true, true);
        btnTransparenciaNotificacao.setText("Habilitar transparência na notificação");
        
        btnUtilizarTodasNotificacoes = new Button(area, SWT.CHECK);
        btnUtilizarTodasNotificacoes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        formToolkit.adapt(btnUtilizarTodasNotificacoes, true, true);
        btnUtilizarTodasNotificacoes.setText("Habilitar para todas as notificações");

        // Must run after every widget exists, because each binding observes one of the fields
        // assigned above.
        initDataBinding();

        return area;
    }
    
    @Override
    protected void okPressed() {
        try {
            
            // Validation runs before saving, so an invalid parameter is never passed to salvar.
            validar(service.getParametroNotificacao());
            service.salvar();
            NotifierHelper.notifySuccess("Salvo com sucesso", "As configurações das notificações foram salvas com sucesso!");

        } catch (ValidationException e) {
            // Returning here skips super.okPressed, so the dialog stays up and the user can
            // correct the input. Exceptions other than ValidationException are not caught and
            // propagate.
            showValidationDialog(e.getMessage());
            return;
        }
        super.okPressed();
    }
    
    @Override
    protected Point getInitialSize() {
        // Fixed starting size in pixels, 350 wide by 250 high.
        return new Point(350, 250);
    }
    
    @Override
    public String getTitleDialog() {
        return "Configurações da notificação";
    }

    @Override
    public String getMessageDialog() {
        return "Configure a exibição da notificação";
    }

    @Override
    public Image getImageDialog() {
        // No image is supplied for the dialog header.
        return null;
    }
    
    @SuppressWarnings("unchecked")
    protected DataBindingContext initDataBinding() {
        DataBindingContext bindingContext = new DataBindingContext();
        IObservableValue<Boolean> observeSelectionBtnTransparenciaNotificacaoObserveWidget = WidgetProperties.selection().observe(btnTransparenciaNotificacao);
        // PojoProperties resolves the property by this string through reflection, so renaming the
        // getter or setter on ParametroNotificacao breaks the binding only at runtime.
        // PojoProperties does not listen for changes made to the object elsewhere, so only the
        // widget side pushes updates.
        IObservableValue<Object> transparenciaNotificacaoPreferenciaObserveValue = PojoProperties.value("transparenciaNotificacao").observe(service.getParametroNotificacao());
        // Null strategies use the default update in both directions: the model value fills the
        // checkbox at bind time, and later clicks write back to the object.
        bindingContext.bindValue(observeSelectionBtnTransparenciaNotificacaoObserveWidget, transparenciaNotificacaoPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> observeSelectionBtnUtilizarTodasNotificacaoObserveWidget = WidgetProperties.selection().observe(btnUtilizarTodasNotificacoes);
        IObservableValue<Object> utilizarTodasNotificacaoPreferenciaObserveValue = PojoProperties.value("utilizarTodasNotificacoes").observe(service.getParametroNotificacao());
        bindingContext.bindValue(observeSelectionBtnUtilizarTodasNotificacaoObserveWidget, utilizarTodasNotificacaoPreferenciaObserveValue, null, null);
        
        IObservableValue<Object> cvLayoutNotificacaoObserveSingleSelection = ViewerProperties.singleSelection().observe(cvLayoutNotificacao);
        // The string must match the property's accessor names on ParametroNotificacao exactly as
        // spelled here.
        IObservableValue<Object> preferenciasServicegetLayooutNotificacaoObserveValue = PojoProperties.value("layoutNotficacao").observe(service.getParametroNotificacao());
        // The combo's single selection is the ColorNotifierEnum element itself, so that object,
        // not its description, is stored in the model.
        bindingContext.bindValue(cvLayoutNotificacaoObserveSingleSelection, preferenciasServicegetLayooutNotificacaoObserveValue, null, null);
        return bindingContext;
    }
}
