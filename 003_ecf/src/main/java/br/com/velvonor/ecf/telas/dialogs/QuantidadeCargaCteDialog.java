/*
 * Shows a dialog for entering one cargo quantity: a unit-code combo, a decimal quantity field and
 * a free-text measure type with autocomplete suggestions. Each widget is bound to a property of
 * the held QuantidadeCarga, so the model changes as the user edits and the caller reads it through
 * getQuantidadeCarga after the dialog closes. On OK the model is validated, a measure type the
 * autocomplete service does not yet contain is saved as a new TipoMedidaCte, and only then does
 * the dialog close. A ValidationException shows an error and leaves the dialog open for
 * correction.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.services.TipoMedidaCteService;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoMedidaCte;
import br.com.velvonor.ecf.telas.widgets.VelvonorAutoComplete;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.util.Arrays;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.fieldassist.TextContentAdapter;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class QuantidadeCargaCteDialog extends VelvonorDialog {
	/**
	 * Created by initDataBindings and holds the three widget-to-model bindings for the dialog's
	 * lifetime.
	 */
	DataBindingContext bindingContext;
	/**
	 * The instance the bindings write into; edits reach it directly rather than a copy.
	 */
	private QuantidadeCarga quantidadeCarga;
	private VelvonorAutoComplete autoComplete;

	private Text txtTipo;
	private MoneyTextField mtfQuantidade;
	private ComboViewer cvUnidMedida;
	private Combo comboUnidMedida;

	
	/**
	 * Edits the given object in place, so the caller's instance is modified even if the user later
	 * cancels.
	 */
	public QuantidadeCargaCteDialog(QuantidadeCarga quantidadeCarga) {
		this.quantidadeCarga = quantidadeCarga;
	}
	
	public QuantidadeCargaCteDialog() {
		this.quantidadeCarga = new QuantidadeCarga();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Four columns: the first row holds the UND label, unit combo, Quantidade label and
		// quantity field, and the Tipo row then holds its label plus the type text spanning the
		// remaining three cells.
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		setTituloSection("Medida");
		
		Label lblUnidade = new Label(container, SWT.NONE);
		lblUnidade.setText("UND");

		cvUnidMedida = new ComboViewer(container, SWT.READ_ONLY);
		cvUnidMedida.setContentProvider(ArrayContentProvider.getInstance());
		// Codes "00" to "04" get their own labels; every other element, including "05", falls
		// through to MMBTU.
		cvUnidMedida.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// 00-M3, 01-KG, 02-TON, 03-UNIDADE, 04-LITROS, 05-MMBTU.
				if (element.equals("00")) {
					return "M3";
				}
				if (element.equals("01")) {
					return "KG";
				}
				if (element.equals("02")) {
					return "TON";
				}
				if (element.equals("03")) {
					return "UNIDADE";
				}
				if (element.equals("04")) {
					return "LITROS";
				}
				return "MMBTU";
			}
		});

		// The combo's elements are the raw code strings, so the selection bound to codigoMedida is
		// the code such as "01", not the label "KG".
		cvUnidMedida.setInput(Arrays.asList("00", "01", "02", "03", "04", "05"));
		comboUnidMedida = cvUnidMedida.getCombo();
		comboUnidMedida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblQuantidade = new Label(container, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");
		
		mtfQuantidade = new MoneyTextField(container, new Integer(4));
		mtfQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblTipo = new Label(container, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipo.setText("Tipo");
		
		txtTipo = new Text(container, SWT.BORDER);
		GridData gd_txtTipo = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_txtTipo.widthHint = 170;
		txtTipo.setMessage("Ex: PESO BRUTO, PESO CUBADO, LITRAGEM, CAIXAS, Etc");
		txtTipo.setLayoutData(gd_txtTipo);
		
		// Suggestions are loaded once from TipoMedidaCteService when the dialog area is built.
		autoComplete = new VelvonorAutoComplete(txtTipo, new TextContentAdapter(),
				new TipoMedidaCteService().findAutoComplete());
		autoComplete.addListener(proposal -> {
			String user = proposal.getContent();
			// Setting the text fires a Modify event, which the binding turns into an update of
			// tipoMedida.
			txtTipo.setText(user);
		});

		// Must run after the widgets exist, because each binding observes an already created
		// control.
		initDataBindings();

		return container;
	}
	
	@Override
	protected void okPressed() {
        try {
	    	// Inherited check on the model; if it throws, the type save and the close below are
	    	// both skipped.
	    	this.validar(quantidadeCarga);
			
			// Inserindo um tipo de medida novo
	        TipoMedidaCteService tipoMedidaService = new TipoMedidaCteService();
	        // Only a type absent from the autocomplete source is stored, and it is stored
	        // upper-cased.
	        if(!tipoMedidaService.containTipoInAutoComplete(quantidadeCarga.getTipoMedida())) {
	        	TipoMedidaCte novoTipo = new TipoMedidaCte();
	        	novoTipo.setDescricao(quantidadeCarga.getTipoMedida().toUpperCase());
	        	tipoMedidaService.setTipoMedida(novoTipo);
	        	tipoMedidaService.salvar();
	        }
	        
	        // Reached only after validation passed and any new type was saved.
	        super.okPressed();

        } catch (ValidationException e) {
			new ErroDialog(e.getMessage()).open();
		}
    }
	
	@Override
	protected Point getInitialSize() {
		return new Point(370, 250);
	}
	
	/**
	 * Binding on SWT.Modify pushes every keystroke to the model, so the model is current when
	 * okPressed validates it. The bindings observe whichever QuantidadeCarga is held at this call;
	 * replacing it later through setQuantidadeCarga does not move them.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		//
		IObservableValue<Object> observeTextComboUnidMedidaObserveWidget = (IObservableValue<Object>) ViewerProperties.singleSelection().observe(cvUnidMedida);
		IObservableValue<Object> codigoMedidaQuantidadeCargaObserveValue = PojoProperties.value("codigoMedida").observe(quantidadeCarga);
		bindingContext.bindValue(observeTextComboUnidMedidaObserveWidget, codigoMedidaQuantidadeCargaObserveValue, null, null);
		//
		IObservableValue<String> observeTextMtfQuantidadeObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(mtfQuantidade);
		IObservableValue<Object> quantidadeQuantidadeCargaObserveValue = PojoProperties.value("quantidade").observe(quantidadeCarga);
		// Text and the quantidade property are converted both ways by DataBindHelper's
		// string/BigDecimal converters.
		bindingContext.bindValue(observeTextMtfQuantidadeObserveWidget, quantidadeQuantidadeCargaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		//
		IObservableValue<String> observeTextTxtTipoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtTipo);
		IObservableValue<Object> tipoMedidaQuantidadeCargaObserveValue = PojoProperties.value("tipoMedida").observe(quantidadeCarga);
		bindingContext.bindValue(observeTextTxtTipoObserveWidget, tipoMedidaQuantidadeCargaObserveValue, null, null);
		//
		return bindingContext;
	}	

	public QuantidadeCarga getQuantidadeCarga() {
		return quantidadeCarga;
	}

	public void setQuantidadeCarga(QuantidadeCarga quantidadeCarga) {
		this.quantidadeCarga = quantidadeCarga;
	}
	
	@Override
	public String getTitleDialog() {
		return "Adicionar quantidade de carga";
	}

	@Override
	public String getMessageDialog() {
		return "Cadastro de quantidade de carga do CT-e normal";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
