/*
 * Dialog that fills one InformacaoCorrecao: the changed XML group, the changed field within it,
 * the new value and the item number. Group and field are chosen from read-only combo viewers over
 * enums, and the field list is rebuilt from CartaCorrecaoTagsCteEnum.getTagsPorGrupo whenever a
 * group is picked. All four inputs reach the model through bindings made once at the end of
 * createDialogArea. okPressed closes the dialog only after ValidatorHelper.validar accepts the
 * model, and the caller then reads it through getInformacaoCorrecao.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.cce.InformacaoCorrecao;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CartaCorrecaoTagsCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CartaCorrecaoTagsCteEnum.CartaCorrecaoGrupoCteEnum;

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
 * Classe que representa tela para informar dados referentes a correção
 */
public class AdicionarInformacaoCorrecaoDialog extends VelvonorDialog {
	
	/**
	 * Holds the context built by the latest initDataBindings call.
	 */
	DataBindingContext bindingContext;
	/**
	 * Model the widgets write into; it is created with the dialog and returned as is by
	 * getInformacaoCorrecao.
	 */
	private InformacaoCorrecao informacaoCorrecao = new InformacaoCorrecao();

	private Text txtValor;
	private Text txtNumero;
	private ComboViewer cvGrupoAlterado;
	private ComboViewer cvCampoAlterado;
	

	public AdicionarInformacaoCorrecaoDialog() {
		super();
		// Turns off the help control for this dialog.
		setHelpAvailable(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		// Two columns, so each label is followed by its input on the same row.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblGrupoAlterado = new Label(container, SWT.NONE);
		lblGrupoAlterado.setText("Grupo alterado");
		
		cvGrupoAlterado = new ComboViewer(container, SWT.READ_ONLY);
		cvGrupoAlterado.setContentProvider(ArrayContentProvider.getInstance());
		cvGrupoAlterado.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				// The cast holds because the viewer's input is CartaCorrecaoGrupoCteEnum.values().
				CartaCorrecaoGrupoCteEnum grupo = (CartaCorrecaoGrupoCteEnum) element;
				return grupo.getDescricao();
			}
			
		});
		cvGrupoAlterado.setInput(CartaCorrecaoGrupoCteEnum.values());
		Combo comboGrupoAlterado = cvGrupoAlterado.getCombo();
		comboGrupoAlterado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the group from the model rather than from the combo, so it depends on the
				// selection binding having already written the newly picked group.
				cvCampoAlterado.setInput(CartaCorrecaoTagsCteEnum.getTagsPorGrupo(informacaoCorrecao.getGrupoAlterado()));
			}
		});
		comboGrupoAlterado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblCampoAlterado = new Label(container, SWT.NONE);
		lblCampoAlterado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCampoAlterado.setText("Campo alterado");
		
		cvCampoAlterado = new ComboViewer(container, SWT.READ_ONLY);
		cvCampoAlterado.setContentProvider(ArrayContentProvider.getInstance());
		cvCampoAlterado.setLabelProvider(new LabelProvider() {
			
			@Override
			public String getText(Object element) {
				CartaCorrecaoTagsCteEnum tag = (CartaCorrecaoTagsCteEnum) element;
				return tag.getDescricao();
			}
			
		});
		// Until a group is chosen, the field list shows the tags of the IDE group while
		// grupoAlterado is still unset.
		cvCampoAlterado.setInput(CartaCorrecaoTagsCteEnum.getTagsPorGrupo(CartaCorrecaoGrupoCteEnum.IDE));
		Combo comboCampoAlterado = cvCampoAlterado.getCombo();
		comboCampoAlterado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblValorAlterado = new Label(container, SWT.NONE);
		lblValorAlterado.setText("Valor alterado");
		
		txtValor = new Text(container, SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The new value is capped at 500 characters.
		txtValor.setTextLimit(500);
		
		Label lblNmeroDoItem = new Label(container, SWT.NONE);
		lblNmeroDoItem.setText("Número do item");
		
		txtNumero = new Text(container, SWT.BORDER);
		// Left-aligned with a 100-pixel width hint, unlike the other inputs, which fill their
		// cell.
		GridData gdTxtNumero = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtNumero.widthHint = 100;
		txtNumero.setLayoutData(gdTxtNumero);
		// Must run after both viewers and both text fields exist, since each binding observes one
		// of them.
		initDataBindings();
		return area;
	}
	
	@Override
	protected void okPressed() {
		try {
			// On failure the message shows in the dialog, and the early return keeps it open with
			// the entered data.
			ValidatorHelper.validar(informacaoCorrecao);
		} catch (ValidationException e) {
			setErrorMessage(e.getMessage());
			return;
		}
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(510, 310);
	}

	@Override
	public String getTitleDialog() {
		return "Adicionar informação";
	}

	@Override
	public String getMessageDialog() {
		return "ATENÇÃO: O grupo e campo alterado são referentes as tags do XML. Caso tenha duvida, entre em contato com o suporte";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	public InformacaoCorrecao getInformacaoCorrecao() {
		return informacaoCorrecao;
	}
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		// Viewer selections are bound to the enum properties, so the model gets the selected enum
		// constant itself rather than its label; an empty selection gives null.
		IObservableValue<Object> observeTextComboGrupoAlteradoObserveWidget = ViewerProperties.singleSelection().observe(cvGrupoAlterado);
		IObservableValue<Object> grupoAlteradoServiceCtegetCteObserveValue = PojoProperties.value("grupoAlterado").observe(informacaoCorrecao);
		bindingContext.bindValue(observeTextComboGrupoAlteradoObserveWidget, grupoAlteradoServiceCtegetCteObserveValue, null, null);
		IObservableValue<Object> observeTextComboCampoAlteradoObserveWidget = ViewerProperties.singleSelection().observe(cvCampoAlterado);
		IObservableValue<Object> campoAlteradoServiceCtegetCteObserveValue = PojoProperties.value("campoAlterado").observe(informacaoCorrecao);
		bindingContext.bindValue(observeTextComboCampoAlteradoObserveWidget, campoAlteradoServiceCtegetCteObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> valorAlteradoInformacaoCorrecaoObserveValue = PojoProperties.value("valorAlterado").observe(informacaoCorrecao);
		bindingContext.bindValue(observeTextTxtValorObserveWidget, valorAlteradoInformacaoCorrecaoObserveValue, null, null);
		// The item number is bound from plain text with no converter given, so conversion to the
		// model's property type is left to the default binding strategy.
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroItemAlteradoInformacaoCorrecaoObserveValue = PojoProperties.value("numeroItemAlterado").observe(informacaoCorrecao);
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroItemAlteradoInformacaoCorrecaoObserveValue, null, null);
		return bindingContext;
	}
}
