/*
 * Edits one currency quote (a Cotacao) in a dialog with a currency, a date and a value. The
 * currency is picked through a selection dialog. The date and value widgets are bound to the
 * quote's "dataCotacao" and "valor" properties. When a currency is chosen or the date field loses
 * focus, verificarCotacao asks CotacaoService for a stored quote with that date and currency. If
 * one exists, it is swapped in and the widgets are rebound, so the dialog edits the stored record
 * rather than a new one. OK runs the inherited validation and stays open on failure. The caller
 * reads the result through getCotacao.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.CotacaoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.moeda.Cotacao;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class CotacaoDialog extends  VelvonorDialog {
	/**
	 * Replaced by a new context on every initDataBinding call, including each time
	 * verificarCotacao swaps the quote.
	 */
	DataBindingContext bindingContext;
	/**
	 * Model the widgets are bound to; verificarCotacao may replace it with a different instance.
	 */
	private Cotacao cotacao;
	private Text txtMoeda;
	private Text txtDataCotacao;
	private DateChooserComboAdapter gfDataCotacao;
	private MoneyTextField txtValor;

	/**
	 * Starts a blank quote whose company is the logged-in one; this constructor sets nothing else.
	 */
	public CotacaoDialog() {
		super();
		this.cotacao = new Cotacao();
		this.cotacao.setEmpresa(EmpresaHelper.getEmpresaLogada());
		
	}
	
	/**
	 * Edits the caller's quote in place; its company is left as given.
	 */
	public CotacaoDialog(Cotacao cotacao) {
		super();
		this.cotacao = cotacao;
		
		
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Four columns per row: label, field, then two cells used by the currency buttons or
		// filled with empty labels.
		final Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(4, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblMoeda = new Label(container, SWT.NONE);
		lblMoeda.setText("Moeda");
		lblMoeda.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false,false, 1, 1));
		
		 
				
				
		this.txtMoeda = new Text(container, SWT.BORDER );
		final GridData gdTxtDepartamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtDepartamento.widthHint = 350;
		// Disabled because the currency changes only through the search and clear buttons, which
		// keep the model and this text in step.
		txtMoeda.setEnabled(false);
		txtMoeda.setLayoutData(gdTxtDepartamento);
		txtMoeda.setText((this.cotacao.getMoeda() == null) ? "" : cotacao.getMoeda().getDescricao());
		
		Button btnSelecionarDepartamento = new Button(container, SWT.NONE);
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selection must come first so the lookup sees the new currency; if the selection
				// was cancelled, the lookup uses the previous currency.
				selecionarMoeda();
				verificarCotacao();
			}
		});
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparDepartamento = new Button(container, SWT.NONE);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing resets both the model and the text and does not run the lookup.
				cotacao.setMoeda(null);
				txtMoeda.setText("");
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblData = new Label(container, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblData.setText("Data");

		gfDataCotacao = new DateChooserComboAdapter(container);
		
		// The date reaches the model through the binding, so by focus loss the lookup can use the
		// date just entered.
		gfDataCotacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				verificarCotacao();
			}
		});

		gfDataCotacao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,false, 1, 1));
		txtDataCotacao = gfDataCotacao.getControl();

		
		
		GridData gdTxtDataNascimento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataNascimento.widthHint = 61;
		txtDataCotacao.setLayoutData(gdTxtDataNascimento);
		txtDataCotacao.setEnabled(false);
		txtDataCotacao.setToolTipText("Informe a data de nascimento");
		
		// Empty labels pad the date and value rows to the four grid columns.
		Label label = new Label(container, SWT.NONE);
		
		new Label(container, SWT.NONE);
		
		Label lblValor = new Label(container, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false,false, 1, 1));
		lblValor.setText("Valor");
		
		// Uses the same preference-driven decimal count as the value converter in initDataBinding,
		// so typed and displayed values match.
		txtValor = new MoneyTextField(container, SWT.BORDER, new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaMoeda()));
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		
		Label label_1 = new Label(container, SWT.NONE);
		
		Label label_2 = new Label(container, SWT.NONE);
		
		initDataBinding();
		return area;
	}
	
	public void selecionarMoeda(){
		// A null result leaves the model and the text untouched.
		final Moeda moeda = DialogHelper.openMoedaSelectionDialog();
		if (moeda != null) {
			cotacao.setMoeda(moeda);
			txtMoeda.setText(moeda.getDescricao());
		}
	}
	
	private void verificarCotacao() {
		// The lookup needs both keys; with either one missing nothing happens.
		if(cotacao.getDataCotacao() != null && cotacao.getMoeda() != null){
			Cotacao cot = new CotacaoService().findBy(cotacao.getDataCotacao(), cotacao.getMoeda());
			if(cot != null){
				// The stored quote replaces the edited one, so values typed so far are dropped.
				// Rebinding points the widgets at the new object, and the initial model-to-widget
				// update shows its stored value and date.
				cotacao = cot;
				txtMoeda.setText(cotacao.getMoeda().getDescricao());
				initDataBinding();	
			}
	
		}
		
	}

	@Override
	protected Point getInitialSize() {
		return new Point(393, 286);
	}

	
	@Override
	protected void okPressed() {
		// Errors go to the dialog's message area, and returning early keeps the dialog open for
		// correction.
		try {
		      validar(cotacao);
		} catch (ValidationException ex) {
		      setErrorMessage(ex.getMessage());
		      return;
		}
		super.okPressed();
	}
	
	/**
	 * May return a different instance from the one given to the constructor, if a lookup found a
	 * stored quote.
	 */
	public Cotacao getCotacao() {
		return cotacao;
	}

	@Override
	public String getTitleDialog() {
		return "Cotação do Dia";
	}

	@Override
	public String getMessageDialog() {
		return "Insira os dados da cotação";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("produto/tabelaPreco32.png");
	}
	
	
	
	
	
	/**
	 * Binds to whatever quote is current. The value binding passes a converter only for the
	 * model-to-widget direction. The date converts string to Date and back.
	 */
	protected DataBindingContext initDataBinding() {

		bindingContext = new DataBindingContext();
		IObservableValue<String> txtValorObserveTextObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> cotacaoValorObserveValue = PojoProperties.value("valor").observe(cotacao);
		bindingContext.bindValue(txtValorObserveTextObserveWidget, cotacaoValorObserveValue, null, DataBindHelper.bigDecimalToStringConverter(new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaMoeda())));

		IObservableValue<String> observeTextTxtDataCotacaoObserveWidget = (IObservableValue<String>)WidgetProperties.text(SWT.Modify).observe(txtDataCotacao);
		IObservableValue<Object> dataCotacaoviewModelObserveValue = PojoProperties.value("dataCotacao").observe(cotacao);
		bindingContext.bindValue(observeTextTxtDataCotacaoObserveWidget, dataCotacaoviewModelObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		return bindingContext;
	}
	
}
