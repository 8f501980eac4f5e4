/*
 * Edits the service description and the additional service value of an Orcamento through a working
 * copy. The copy, DescricaoServicoOrcamento, is bound to a multi-line text and a money field.
 * Typing updates only the copy; the values reach the Orcamento only when OK copies them back.
 * Cancel calls EntityManagerHelper.revertChanges and closes without copying.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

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
import org.eclipse.wb.swt.SWTResourceManager;

public class DescricaoServicoOrcamentoDialog extends VelvonorDialog {
	
	protected DataBindingContext bindingContext;
	private Orcamento orcamento;
	/**
	 * Working copy the widgets write into; the Orcamento itself changes only in okPressed.
	 */
	private DescricaoServicoOrcamento descricaoServicoOrcamento;
	private Text txtOrcamento;
	private MoneyTextField txtValorAdicional;
	
	public DescricaoServicoOrcamentoDialog(Orcamento orcamento) {
		this.orcamento = orcamento;
		// The copy is filled from the Orcamento when the dialog is constructed, so the widgets
		// open showing its current description and value.
		this.descricaoServicoOrcamento = new DescricaoServicoOrcamento(orcamento);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// create the top level composite for the dialog area
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		container.setLayout(new GridLayout(2, false));
		
		setTituloSection("Descrição do serviço");

		// Multi-line wrapping text spanning both grid columns; the value label and money field
		// share the row below it.
		txtOrcamento = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		txtOrcamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		Label lblValorServioAdicional = new Label(container, SWT.NONE);
		lblValorServioAdicional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblValorServioAdicional.setText("Valor serviço adicional");
		
		txtValorAdicional = new MoneyTextField(container, SWT.BORDER);
		txtValorAdicional.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gdTxtValorAdicional = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorAdicional.widthHint = 100;
		txtValorAdicional.setLayoutData(gdTxtValorAdicional);
		
		// Bindings are created only here, after both widgets exist, because initDataBindings
		// observes them.
		this.bindingContext = initDataBindings();

		return area;
	}
	
	@Override
	protected void okPressed() {
		// The description and value are copied back from the working copy only on OK.
		orcamento.setOrcamento(descricaoServicoOrcamento.getDescricaoServico());
		orcamento.setValorServicoAdicional(descricaoServicoOrcamento.getValorServicoAdicional());
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		// The dialog never wrote to the Orcamento, since edits stayed in the working copy;
		// revertChanges is called before the dialog closes.
		EntityManagerHelper.revertChanges();
		super.cancelPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(550, 350);
	}

	@Override
	public String getTitleDialog() {
		return "Descrição do serviço";
	}

	@Override
	public String getMessageDialog() {
		return "Informe a descrição do serviço";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("campoAdicional/campo32.png");
	}
	
	/**
	 * Bean read and written by PojoProperties. The property names "descricaoServico" and
	 * "valorServicoAdicional" used in initDataBindings must match these getter and setter names.
	 */
	public class DescricaoServicoOrcamento{
		private BigDecimal valorServicoAdicional;
		private String descricaoServico;
		public DescricaoServicoOrcamento(Orcamento orcamento) {
			this.descricaoServico = orcamento.getOrcamento();
			this.valorServicoAdicional = orcamento.getValorServicoAdicional();
		}
		
		public BigDecimal getValorServicoAdicional() {
			return valorServicoAdicional;
		}
		public void setValorServicoAdicional(BigDecimal valorServicoAdicional) {
			this.valorServicoAdicional = valorServicoAdicional;
		}
		public String getDescricaoServico() {
			return descricaoServico;
		}
		public void setDescricaoServico(String orcamento) {
			this.descricaoServico = orcamento;
		}
		
		
	}
	/**
	 * Both bindings listen for SWT.Modify, so the copy is updated on every keystroke. The
	 * description is bound text to text with default strategies. The value binding converts the
	 * typed string to BigDecimal on the way in and formats it back to a string on the way out,
	 * using the two DataBindHelper converters.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtOrcamentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOrcamento);
		IObservableValue<Object> descricaoServicoDescricaoServicoOrcamentoObserveValue = PojoProperties.value("descricaoServico").observe(descricaoServicoOrcamento);
		bindingContext.bindValue(observeTextTxtOrcamentoObserveWidget, descricaoServicoDescricaoServicoOrcamentoObserveValue, null, null);
		IObservableValue<String> observeTextTxtValorAdicionalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorAdicional);
		IObservableValue<Object> valorServicoAdicionalDescricaoServicoOrcamentoObserveValue = PojoProperties.value("valorServicoAdicional").observe(descricaoServicoOrcamento);
		bindingContext.bindValue(observeTextTxtValorAdicionalObserveWidget, valorServicoAdicionalDescricaoServicoOrcamentoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		return bindingContext;
	}
}
