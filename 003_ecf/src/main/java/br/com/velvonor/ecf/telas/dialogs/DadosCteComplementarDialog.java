/*
 * Asks for the access key of the CT-e being complemented and stores it in the given Cte through
 * JFace data binding. The text field is bound to the Cte's chaveAcessoCteComplementado property.
 * The Selecionar button can fill that property from a picked CT-e, after which the binding is
 * rebuilt so the field shows the key. OK is refused while the key is null.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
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
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DadosCteComplementarDialog extends VelvonorDialog {

	protected DataBindingContext bindingContext;

	private Cte cte;
	private Text txtChaveCteComplementado;
	/**
	 * Toolkit para o preenchimento do formulário
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	public DadosCteComplementarDialog(Cte cte) {
		this.cte = cte;
	}

	/**
	 * Adiciona os fields do formulário
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeMain = (Composite) super.createDialogArea(parent);
		// Three columns: the label, a text field that takes the spare width, and the Selecionar
		// button.
		compositeMain.setLayout(new GridLayout(3, false));
		Label lblChaveDoCteCompl = new Label(compositeMain, SWT.NONE);
		lblChaveDoCteCompl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveDoCteCompl.setText("Chave do CT-e complementado");
		// The toolkit only restyles the label and the text field with form colours; placement
		// still follows the grid above.
		formToolkit.adapt(lblChaveDoCteCompl, true, true);
		txtChaveCteComplementado = new Text(compositeMain, SWT.BORDER);
		GridData gd_txtChaveCteComplementado = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		txtChaveCteComplementado.setLayoutData(gd_txtChaveCteComplementado);
		formToolkit.adapt(txtChaveCteComplementado, true, true);

		Button btnSelecionar = new Button(compositeMain, SWT.NONE);
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no result, the key stays as it was. The rebind then copies the Cte's key
				// into the text field, which is how a picked key becomes visible.
				Cte cteSelectionDialog = DialogHelper.openCTESelectionDialog();
				if (cteSelectionDialog != null) {
					cte.setChaveAcessoCteComplementado(cteSelectionDialog.getChaveAcesso());
				}
				initDataBinding();
			}
		});
		btnSelecionar.setText("Selecionar");

		initDataBinding();

		return compositeMain;
	}

	@Override
    protected void okPressed() {
        // Only the key is checked. Returning without calling super keeps the dialog open so the
        // user can fill it in.
        if (cte.getChaveAcessoCteComplementado() == null) {
            NotifierHelper.notifyErro("Ocorreu um erro", "Informe a chave de acesso e a data de emissão");
            return;
        }
        super.okPressed();
    }

	@Override
	protected void cancelPressed() {
		// Adds nothing to the default cancel; the Cte keeps whatever the binding has already
		// written into it.
		super.cancelPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(650, 250);
	}

	@Override
	public String getTitleDialog() {
		return "CT-e Complementado";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o CT-e Complementado";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	protected DataBindingContext initDataBinding() {
		// A fresh context on each call. Creating the binding copies the model value into the
		// widget first.
		bindingContext = new DataBindingContext();

		IObservableValue<String> observeTextTxtChaveAcessoCteComplementadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtChaveCteComplementado);

		IObservableValue<Object> chaveAcessoCteComplementadoviewModelgetCteObserveValue = PojoProperties.value("chaveAcessoCteComplementado").observe(cte);

		// Null strategies mean default update behaviour: each text change writes the key to the
		// Cte, and the Cte's key fills the field when bound.
		bindingContext.bindValue(observeTextTxtChaveAcessoCteComplementadoObserveWidget,
				chaveAcessoCteComplementadoviewModelgetCteObserveValue, null, null);
		return bindingContext;
	}

}
