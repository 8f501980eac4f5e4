/*
 * A dialog for the "inutilizar" operation on a number range. The user enters a series, a start
 * number, an end number and a reason, and the request is sent to a handler chosen by document
 * model. The constructor has the service start a new record for the given model. createDialogArea
 * builds the widgets and then binds their text to that record, so the record's fields change as
 * the user types. okPressed reads the same record back through service.getInutilizacao(), runs its
 * checks, asks for confirmation and passes the record to a model-specific view model.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.InutilizacaoConhecimentoTransporte;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.InutilizacaoNotaFiscalConsumidor;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.google.common.collect.Lists;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class InutilizarFaixaModelosDialog extends VelvonorDialog {
	
	/**
	 * Used only by the certificate and generic exception handlers in okPressed.
	 */
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Every widget passed to adapt takes the form styling of this toolkit; the toolkit is created
	 * on the default display when the dialog is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtSerie;
	private Text txtNumeroInicial;
	private Text txtNumeroFinal;
	private Text txtMotivo;
	private Label lblModeloInut;
	/**
	 * Created at field initialization, so it already exists when the constructor body calls
	 * novaInutilizacao.
	 */
	private InutilizacaoService service = new InutilizacaoService();
	private Label lblAmbienteInut;

	/**
	 * Create the dialog.
	 * @param modelo modelo do documento cuja numeração será inutilizada
	 */
	public InutilizarFaixaModelosDialog(ModeloEnum modelo) {
		// Runs before any widget exists; initDataBindings later observes whatever getInutilizacao
		// returns, so the record must be set up here first.
		service.novaInutilizacao(modelo);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		// Four columns hold one row: the "Modelo" caption, the model value, the "Ambiente" caption
		// and the environment value; both sections below span all 4.
		area.setLayout(new GridLayout(4, false));
		
		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setText("Modelo");
		
		lblModeloInut = new Label(area, SWT.NONE);
		lblModeloInut.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		GridData gdLblModeloInut = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Reserves room for the model description, which the label only receives when
		// initDataBindings runs at the end of this method.
		gdLblModeloInut.widthHint = 120;
		lblModeloInut.setLayoutData(gdLblModeloInut);
		formToolkit.adapt(lblModeloInut, true, true);
		
		Label lblAmbiente = new Label(area, SWT.NONE);
		formToolkit.adapt(lblAmbiente, true, true);
		lblAmbiente.setText("Ambiente");
		
		lblAmbienteInut = new Label(area, SWT.NONE);
		lblAmbienteInut.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblAmbienteInut, true, true);
		
		Section sctnInf = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnInf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnInf);
		sctnInf.setText("Informações");
		
		Composite compositeFaixa = formToolkit.createComposite(sctnInf, SWT.NONE);
		formToolkit.paintBordersFor(compositeFaixa);
		sctnInf.setClient(compositeFaixa);
		// A second four-column grid: the series row is padded with two empty labels, so the start
		// and end number pairs share the next row.
		compositeFaixa.setLayout(new GridLayout(4, false));
		
		Label lblSerie = new Label(compositeFaixa, SWT.NONE);
		lblSerie.setText("Série");
		
		txtSerie = new NumberTextField(compositeFaixa,SWT.BORDER);
		// Selecting everything on focus lets a typed value replace the previous one instead of
		// being appended to it.
		txtSerie.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtSerie.selectAll();
			}
		});
		formToolkit.adapt(txtSerie, true, true);
		txtSerie.forceFocus();
		
		// These placeholders fill the last two cells of the series row so "Número Inicial" starts
		// a new row.
		new Label(compositeFaixa, SWT.NONE);
		new Label(compositeFaixa, SWT.NONE);
		
		Label lblNmeroInicial = new Label(compositeFaixa, SWT.NONE);
		lblNmeroInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNmeroInicial, true, true);
		lblNmeroInicial.setText("Número Inicial");
		
		txtNumeroInicial = new NumberTextField(compositeFaixa,SWT.BORDER);
		txtNumeroInicial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumeroInicial.selectAll();
			}
		});
		txtNumeroInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtNumeroInicial, true, true);
		
		Label lblNumerofinal = new Label(compositeFaixa, SWT.NONE);
		lblNumerofinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumerofinal, true, true);
		lblNumerofinal.setText("Número Final");
		
		txtNumeroFinal = new NumberTextField(compositeFaixa,SWT.BORDER);
		txtNumeroFinal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtNumeroFinal.selectAll();
			}
		});
		txtNumeroFinal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNumeroFinal, true, true);
		
		Section sctnMotivo = formToolkit.createSection(area, Section.TITLE_BAR);
		// Grabs extra vertical space; the 111 height leaves room for the 94-pixel text box plus
		// the section title bar.
		GridData gdSctnMotivo = new GridData(SWT.FILL, SWT.TOP, false, true, 4, 1);
		gdSctnMotivo.heightHint = 111;
		sctnMotivo.setLayoutData(gdSctnMotivo);
		formToolkit.paintBordersFor(sctnMotivo);
		sctnMotivo.setText("Motivo");
		
		Composite compositeMotivo = formToolkit.createComposite(sctnMotivo, SWT.NONE);
		formToolkit.paintBordersFor(compositeMotivo);
		sctnMotivo.setClient(compositeMotivo);
		compositeMotivo.setLayout(new GridLayout(1, false));
		
		// Multi-line field whose content is bound to motivoInutilizacao, and from there reaches
		// the NFCE handler as a separate argument.
		txtMotivo = new Text(compositeMotivo, SWT.MULTI | SWT.BORDER);
		GridData gdTxtMotivo = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gdTxtMotivo.heightHint = 94;
		txtMotivo.setLayoutData(gdTxtMotivo);
		formToolkit.adapt(txtMotivo, true, true);
		// Must come after every widget is created, because each binding observes one of the fields
		// assigned above.
		initDataBindings();
		return area;
	}
	
	/**
	 * The checks run in this order: validar, then the already-voided check, then the
	 * start-versus-end comparison. A failing check returns early and leaves the dialog open with
	 * the cursor moved to a relevant field.
	 */
	@Override
	protected void okPressed() {
		
		try {
			validar(service.getInutilizacao());
			
			if(service.isInutilizada(service.getInutilizacao())){
				MessageHelper.openWarning("A faixa "+service.getInutilizacao().getNumeroInicial()+" - "+ service.getInutilizacao().getNumeroFinal() +" já foi inutilizada!");
				txtNumeroInicial.forceFocus();
				return;
			}
			
			// The comparison uses compareTo on the record's values, so "greater" follows the
			// natural ordering of their type.
			if(service.getInutilizacao().getNumeroInicial().compareTo(service.getInutilizacao().getNumeroFinal()) > 0){
				setErrorMessage("Número inicial não pode ser maior que o número final.");
				txtNumeroInicial.forceFocus();
				return;
			}
			
			// Clears any error message left by an earlier failed start-versus-end check.
			setErrorMessage(null);
			
			String quest = "Deseja inutilizar a faixa "+service.getInutilizacao().getNumeroInicial()+" até "+service.getInutilizacao().getNumeroFinal()+ " da serie "+ service.getInutilizacao().getSerie()+"?";
			
			
			// If the user declines, nothing is dispatched, but execution still reaches
			// super.okPressed and the dialog closes.
			if(MessageHelper.openConfirm(quest)){
				
				// There is no default branch; a model other than these three dispatches nothing,
				// and the dialog still closes.
				switch(service.getInutilizacao().getModeloInutilizacao()){
					case NFE:
						new NotaFiscalViewModel().inutilizarNotaFiscal(service.getInutilizacao(),null);
						break;
					case NFCE:
						// The single record is wrapped in a one-element list. Its reason is also
						// passed separately, along with a true flag and a null final argument.
						new InutilizacaoNotaFiscalConsumidor().inutilizarNumeracao(Lists.newArrayList(service.getInutilizacao()),service.getInutilizacao().getMotivoInutilizacao(),true,null);
						break;
					case CTE:
						// Besides the record, this handler receives a view identifier string.
						new InutilizacaoConhecimentoTransporte().inutilizarNumeracao(service.getInutilizacao(),"br.com.velvonor.ecf.telas.views.InutilizarCTeView");
				}
			}
			super.okPressed();
			
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
			txtSerie.forceFocus();
			
		}catch (ExpiredCertificateException e) {
			log.warn("O certificado digital está vencido" , e);
			MessageHelper.createExceptionStatus("Certificado digital está vencido", e);
			
		}catch (NoCertificateException e) {
			log.warn("O certificado digital não foi encontrado" , e);
			MessageHelper.createExceptionStatus("Não encontrado o certificado digital", e);
			
		}catch (Exception e){
			log.error("Erro ao inutilizar a faixa informada", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao inutilizar a numeração informada", e);
		}
	}
	
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size, in pixels, as width and height.
		return new Point(368, 385);
	}

	@Override
	public String getTitleDialog() {
		return "Inutilizar faixa";
	}

	@Override
	public String getMessageDialog() {
		return "Informe a série, número inicial e final e o motivo para fazer a inutilização";
	}

	@Override
	public Image getImageDialog() {
		// Returning null leaves the dialog without a title image.
		return null;
	}
	
	/**
	 * Each pair links a widget's text to a property of the record. Text fields use SWT.Modify, so
	 * the record updates on every keystroke. The null strategies keep the default conversion both
	 * ways. The returned context is not stored by createDialogArea.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtSerieObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerie);
		// PojoProperties does not listen for changes on the record. Widgets therefore receive the
		// record's values only when the binding is created, and later edits flow from widget to
		// record.
		IObservableValue<Object> serieServicegetInutilizacaoObserveValue = PojoProperties.value("serie").observe(service.getInutilizacao());
		bindingContext.bindValue(observeTextTxtSerieObserveWidget, serieServicegetInutilizacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroInicialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroInicial);
		IObservableValue<Object> numeroInicialServicegetInutilizacaoObserveValue = PojoProperties.value("numeroInicial").observe(service.getInutilizacao());
		bindingContext.bindValue(observeTextTxtNumeroInicialObserveWidget, numeroInicialServicegetInutilizacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroFinalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroFinal);
		IObservableValue<Object> numeroFinalServicegetInutilizacaoObserveValue = PojoProperties.value("numeroFinal").observe(service.getInutilizacao());
		bindingContext.bindValue(observeTextTxtNumeroFinalObserveWidget, numeroFinalServicegetInutilizacaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtMotivoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMotivo);
		IObservableValue<Object> motivoInutilizacaoServicegetInutilizacaoObserveValue = PojoProperties.value("motivoInutilizacao").observe(service.getInutilizacao());
		bindingContext.bindValue(observeTextTxtMotivoObserveWidget, motivoInutilizacaoServicegetInutilizacaoObserveValue, null, null);
		IObservableValue<String> observeTextLblModeloInutObserveWidget = WidgetProperties.text().observe(lblModeloInut);
		// A nested path: the binding reads codigoDescricao from the record's modeloInutilizacao
		// value and writes it into the label.
		IObservableValue<Object> modeloInutilizacaocodigoDescricaoServicegetInutilizacaoObserveValue = PojoProperties.value("modeloInutilizacao.codigoDescricao").observe(service.getInutilizacao());
		bindingContext.bindValue(observeTextLblModeloInutObserveWidget, modeloInutilizacaocodigoDescricaoServicegetInutilizacaoObserveValue, null, null);
		IObservableValue<String> observeTextLblAmbienteInutObserveWidget = WidgetProperties.text().observe(lblAmbienteInut);
		// Display-only binding: the label shows the record's descricaoAmbiente as it was when the
		// binding was made.
		IObservableValue<Object> descricaoAmbienteServicegetInutilizacaoObserveValue = PojoProperties.value("descricaoAmbiente").observe(service.getInutilizacao());
		bindingContext.bindValue(observeTextLblAmbienteInutObserveWidget, descricaoAmbienteServicegetInutilizacaoObserveValue, null, null);
		return bindingContext;
	}
}
