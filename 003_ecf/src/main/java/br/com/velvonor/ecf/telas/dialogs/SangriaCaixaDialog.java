/*
 * Records a withdrawal of money from the logged-in user's cash register, as the dialog's message
 * describes. createDialogArea shows the current cash total and builds value and motivo fields,
 * which initDataBindings ties to a MovimentacaoCaixa held by the service. okPressed checks the
 * entry and that the cash total covers it, then has the service generate the movement. Afterwards
 * a receipt is either printed straight away or, after a yes/no question, previewed.
 * createDialogArea must run first, because it creates the widgets and the movement that the
 * bindings and okPressed use.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovanteSangriaCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class SangriaCaixaDialog extends VelvonorDialog {
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private MoneyTextField txtValor;
	private Text txtMotivo;
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Shared state for the dialog: the service holds the movement being edited, which is read by
	 * the bindings, okPressed and both receipt commands.
	 */
	private MovimentacaoCaixaService service = new MovimentacaoCaixaService();
	
	public SangriaCaixaDialog(Shell parentShell) {
		super(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		
		Label lblTotalEmCaixa = new Label(area, SWT.NONE);
		lblTotalEmCaixa.setText("Total em caixa");
		formToolkit.adapt(lblTotalEmCaixa, true, true);
		lblTotalEmCaixa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		
		Label lblTotalCaixa = new Label(area, SWT.NONE);
		lblTotalCaixa.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));
		formToolkit.adapt(lblTotalCaixa, true, true);		
		// The total is read and formatted once, in the default locale's currency, when the area is
		// built, so it does not change while the dialog is open.
		lblTotalCaixa.setText(DecimalFormat.getCurrencyInstance().format(service.getTotalEmCaixaFormas()));
				
		Section sctnSangria = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnSangria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnSangria);
		
		Composite compositeSangria = formToolkit.createComposite(sctnSangria, SWT.NONE);
		formToolkit.paintBordersFor(compositeSangria);
		sctnSangria.setClient(compositeSangria);
		compositeSangria.setLayout(new GridLayout(2, false));
		
		Label lblValor = new Label(compositeSangria, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");
		
		txtValor = new MoneyTextField(compositeSangria, SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValor, true, true);
		
		Label lblMotivo = new Label(compositeSangria, SWT.NONE);
		lblMotivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMotivo, true, true);
		lblMotivo.setText("Motivo");
		
		txtMotivo = new Text(compositeSangria, SWT.BORDER);
		txtMotivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMotivo, true, true);
		
		// This must come before initDataBindings, because the bindings observe whatever object
		// getMovimentacao returns at binding time. A movement set later would stay unbound.
		service.setMovimentacao(new MovimentacaoCaixa());
		
		
		initDataBindings();
		return area;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial size, 450 wide by 270 high.
		return new Point(450, 270);
	}
	
	@Override
	protected void okPressed() {
		try{
			// An empty value or motivo field receives focus and the save stops there.
			if(txtValor.getText().isEmpty()){
				txtValor.forceFocus();
				return;
			}else if(txtMotivo.getText().isEmpty()){
				txtMotivo.forceFocus();
				return;
			}
			// compareTo ignores scale, so 0.00 is rejected just like 0. Only an exact zero is
			// stopped by this line.
			if(service.getMovimentacao().getValor().compareTo(BigDecimal.ZERO) == 0){
				throw new ValidationException("Valor da sangria deve ser maior que '0'.", null);
			}
			// Register, type and status are set before validar so that validation sees a complete
			// movement.
			service.getMovimentacao().setCaixa(UsuarioHelper.getCaixaUsuarioLogado());
			service.getMovimentacao().setTipoMovimentacao('S');
			service.getMovimentacao().setStatus("SA");
			validar(service.getMovimentacao());
			// The check allows an amount equal to the total. With a total of 100.00 and a value of
			// 150.00, compareTo returns a negative number, the error is shown and the dialog stays
			// open.
			if(service.getTotalEmCaixaFormas().compareTo(service.getMovimentacao().getValor()) < 0){
				setErrorMessage("O caixa não possui dinheiro suficiente para concluir esta sangria.");
				return;
			}
			// Only the bound value and the motivo text, with a prefix, are passed on; the type and
			// status codes are given again as arguments.
			service.gerarSangriaSuprimento(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA, "SA", service.getMovimentacao().getValor(), "Motivo da sangria: "+txtMotivo.getText());
			NotifierHelper.notifySuccess("Sangria salva", "A movimentação de sangria no caixa foi realizada com sucesso");
			log.info("Sangria realizada com sucesso.");
			
			// The company's printing parameter chooses between printing at once and asking whether
			// to preview.
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteComprovanteSangria()){
				imprimirComprovanteSangria();
			}else{
				if(MessageHelper.openQuestionYesNo("Deseja visualizar o comprovante da sangria?") == IDialogConstants.YES_ID){
					visualizarComprovanteSangria();
				}
			}
		}catch(ValidationException ve){
			// Returning here skips super.okPressed, so the dialog stays open with the validation
			// message.
			setErrorMessage(ve.getMessage());
			return;
		}catch(Exception e){
			log.error("Erro ao salvar a sangria de caixa", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao salvar a sangria", e);
		}
		super.okPressed();
	}
	

	
	/**
	 * Prints without a preview. A printer group is applied only when the parameter has one;
	 * otherwise the command runs with its default printer. Errors are shown to the user and not
	 * rethrown, so okPressed still closes the dialog.
	 */
	private void imprimirComprovanteSangria(){
		try{
			ShowComprovanteSangriaCommand comprovanteCommnad = new ShowComprovanteSangriaCommand(service.getMovimentacao());
			comprovanteCommnad.setImprimirAutomaticamente(true);
			comprovanteCommnad.setVisualizar(false);
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoComprovanteSangria() != null){
				comprovanteCommnad.setImpressoraPersonalizada(true);
				comprovanteCommnad.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioSuprimento());
				comprovanteCommnad.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoComprovanteSangria());
			}
			comprovanteCommnad.execute(null);
		}catch(Exception e){
			log.error("Ocorreu um erro ao imprimir o comprovante de sangria", e);
			MessageHelper.openErrorStatus("Não foi possível imprimir o comprovante", e.getMessage());
		}
	}
	/**
	 * Opens the receipt for viewing only, with automatic printing turned off.
	 */
	private void visualizarComprovanteSangria(){
		try{
			ShowComprovanteSangriaCommand comprovanteCommnad = new ShowComprovanteSangriaCommand(service.getMovimentacao());
			comprovanteCommnad.setImprimirAutomaticamente(false);
			comprovanteCommnad.setVisualizar(true);
			comprovanteCommnad.execute(null);
		}catch(Exception e){
			log.error("Ocorreu um erro ao visualizar o comprovante de sangria", e);
			MessageHelper.openErrorStatus("Não foi possível visualizar o comprovante", e.getMessage());
		}
	}
	/**
	 * Each SWT.Modify event pushes the text into the model, so the movement reflects every
	 * keystroke before okPressed reads it. The value field goes through string-to-BigDecimal
	 * converters in both directions, while motivo is bound as plain text.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> txtMotivoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMotivo);
		IObservableValue<Object> servicegetMovimentacaoMotivoObserveValue = PojoProperties.value("motivo").observe(service.getMovimentacao());
		bindingContext.bindValue(txtMotivoObserveTextObserveWidget, servicegetMovimentacaoMotivoObserveValue, null, null);
		IObservableValue<String> txtValorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> servicegetMovimentacaoValorObserveValue = PojoProperties.value("valor").observe(service.getMovimentacao());
		bindingContext.bindValue(txtValorObserveTextObserveWidget, servicegetMovimentacaoValorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		return bindingContext;
	}


	@Override
	public String getTitleDialog() {
		return "Sangria de caixa";
	}


	@Override
	public String getMessageDialog() {
		return "Informe o valor e o motivo da saída de dinheiro do caixa";
	}


	@Override
	public Image getImageDialog() {
		// No image is shown in the dialog's title area.
		return null;
	}
}
