/*
 * Collects a new panel password sequence into a LoteSenhaPainel. It has a read-only combo of all
 * TipoSenha values and a start field, both linked to lote's tipoSenha and inicioSequencia through
 * JFace data binding. The constructor sets the type on lote first, so when the binding is created
 * the combo shows that type. The start field is enabled only while the type is SEQUENCIAL. OK asks
 * for confirmation, and the caller then reads the filled-in lote through getLote.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet.TipoSenha;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NovaSequenciaSenhaPainelDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * The single model object that the bindings edit in place and getLote returns.
	 */
	private LoteSenhaPainel			lote = new LoteSenhaPainel();
	private Text 					txtInicioSequencia;
	private ComboViewer 			cvTipoSequencia;


	/**
	 * Create the dialog.
	 * 
	 * @param tipoSenha
	 */
	public NovaSequenciaSenhaPainelDialog(TipoSenha tipoSenha) {
		super();
		this.lote.setTipoSenha(tipoSenha);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		formToolkit.paintBordersFor(area);
		area.setLayout(new GridLayout(2, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblTipo = new Label(area, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo sequência");

		cvTipoSequencia = new ComboViewer(area, SWT.READ_ONLY);
		cvTipoSequencia.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoSequencia.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The cast is safe because the input is TipoSenha.values(), so every element is a
				// TipoSenha.
				return ((TipoSenha)element).getDescricao();
			}
		});
		cvTipoSequencia.setInput(TipoSenha.values());
		final Combo comboTipo = cvTipoSequencia.getCombo();
		comboTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Reads the type from lote, not from the event, so it depends on the binding in
		// initDataBindings having already copied the selection into the model.
		cvTipoSequencia.addPostSelectionChangedListener(event -> {
			txtInicioSequencia.setEnabled(lote.getTipoSenha().equals(TipoSenha.SEQUENCIAL));
		});

		Label lblInicioSequencia = new Label(area, SWT.NONE);
		lblInicioSequencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInicioSequencia.setText("Início da sequência");

		// Starts enabled; only the listener above changes that.
		txtInicioSequencia = new Text(area, SWT.BORDER);
		txtInicioSequencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// Must run after both widgets exist, because the observables are made from cvTipoSequencia
		// and txtInicioSequencia.
		initDataBindings();

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(324, 395);
	}

	
	@Override
	protected void okPressed() {
		// Any answer other than YES returns without closing, and the values already bound into
		// lote are kept.
		if (MessageHelper.openQuestionYesNo("Ao iniciar nova sequência, você finaliza a que está aberta atualmente. Deseja confirmar?") != IDialogConstants.YES_ID)
			return;
		super.okPressed();
	}
	
	/**
	 * Returns the same instance the bindings updated, so it reflects the last edits even if the
	 * dialog was cancelled.
	 */
	public LoteSenhaPainel getLote() {
		return lote;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitleDialog() {
		return "Iniciar sequência senha painel";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageDialog() {
		return "Informe os dados da nova sequência";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Both bindings use the default update strategies (null), so they copy values in both
	 * directions and first push the model values into the widgets.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<Object> observeSingleSelectionCvTipo = ViewerProperties.singleSelection().observe(cvTipoSequencia);
		IObservableValue<Object> tipoDocumentoDocumentoObserveValue = PojoProperties.value("tipoSenha").observe(lote);
		bindingContext.bindValue(observeSingleSelectionCvTipo, tipoDocumentoDocumentoObserveValue, null, null);
		// SWT.Modify pushes every keystroke into lote.inicioSequencia, not just the text left when
		// focus leaves the field.
		IObservableValue<String> observeTextTxtSubserieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInicioSequencia);
		IObservableValue<Object> subserieDocumentoObserveValue = PojoProperties.value("inicioSequencia").observe(lote);
		bindingContext.bindValue(observeTextTxtSubserieObserveWidget, subserieDocumentoObserveValue, null, null);
		return bindingContext;
	}
}
