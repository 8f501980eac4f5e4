/*
 * Creates or edits a TipoContato through a single description field bound to the view model's
 * object. OK validates, saves and closes. A ValidationException keeps the dialog open and shows
 * its message in the error area.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.viewmodel.TipoContatoViewModel;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class TipoContatoDialog extends VelvonorDialog {
	private TipoContatoViewModel viewModel = new TipoContatoViewModel();
	private Text txtDescricao;

	public TipoContatoDialog() {
		// A new record comes from the view model's newTipoContato rather than a plain constructor.
		viewModel.setTipoContato(viewModel.newTipoContato());
	}
	
	public TipoContatoDialog(TipoContato tipoContato) {
		// The given object is edited directly through the binding.
		viewModel.setTipoContato(tipoContato);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The image is loaded by plugin id and asset path.
		setTitleImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/call/type32.png"));
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		
		Label lblDescricao = new Label(container, SWT.NONE);
		lblDescricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescricao.setText("Descrição");
		
		txtDescricao = new Text(container, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// The binding must run after txtDescricao is created.
		initDataBindings();
		
		return container;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 200);
	}

	@Override
	public String getTitleDialog() {
		return "Tipo de Contato";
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
	protected void okPressed() {
		try {
			// Validation comes first, so a record that fails it is never saved. A
			// ValidationException from either call skips super.okPressed, which leaves the dialog
			// open.
			validar(viewModel.getTipoContato());
			viewModel.salvar();
			super.okPressed();
		} catch(ValidationException e) {
			setErrorMessage(e.getMessage());
		}
	}
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		// Binds to the object set in the constructor. As a POJO binding, it only carries typed
		// text into descricao.
		IObservableValue<Object> descricaoViewModelgetTipoContatoObserveValue = PojoProperties.value("descricao").observe(viewModel.getTipoContato());
		bindingContext.bindValue(observeTextTextObserveWidget, descricaoViewModelgetTipoContatoObserveValue, null, null);
		return bindingContext;
	}
}
