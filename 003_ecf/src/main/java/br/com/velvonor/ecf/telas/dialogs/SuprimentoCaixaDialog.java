/*
 * Records a cash supply, an entry of money into the logged-in user's cash box. createDialogArea
 * shows the current cash total, puts a fresh MovimentacaoCaixa in the service and binds the value
 * and motivo fields to it. That shared service object is what okPressed later checks and saves.
 * After a successful save, the receipt is printed automatically or, if the user agrees, displayed,
 * through ShowComprovanteSuprimentoCommand built from the same service movement.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovanteSuprimentoCommand;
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

/**
 * @category Essa classe faz o controle das movimentações de suprimento do caixa
 *           diário
 * 
 */
public class SuprimentoCaixaDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(this.getClass());
	private MoneyTextField txtValor;
	/**
	 * Holds the movement being edited; the bindings, okPressed and both receipt methods all read
	 * it through getMovimentacao.
	 */
	private MovimentacaoCaixaService service = new MovimentacaoCaixaService();
	private Text txtMotivo;

	/**
	 * The parent shell argument is not used; only false is passed to the superclass.
	 */
	public SuprimentoCaixaDialog(Shell parentShell) {
		super(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));

		Label lblTotalEmCaixa = new Label(area, SWT.NONE);
		lblTotalEmCaixa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.adapt(lblTotalEmCaixa, true, true);
		lblTotalEmCaixa.setText("Total em caixa");

		Label lblTotalCaixa = new Label(area, SWT.NONE);
		lblTotalCaixa.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));
		formToolkit.adapt(lblTotalCaixa, true, true);
		// Formatted with the default locale's currency format once, when the area is built; it is
		// not refreshed afterwards.
		lblTotalCaixa.setText(DecimalFormat.getCurrencyInstance().format(this.service.getTotalEmCaixaFormas()));

		Section sctnSuprimento = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnSuprimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnSuprimento);

		Composite compositeSuprimento = formToolkit.createComposite(sctnSuprimento, SWT.NONE);
		formToolkit.paintBordersFor(compositeSuprimento);
		sctnSuprimento.setClient(compositeSuprimento);
		compositeSuprimento.setLayout(new GridLayout(2, false));

		Label lblValor = new Label(compositeSuprimento, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(compositeSuprimento, SWT.BORDER);
		formToolkit.adapt(txtValor, true, true);

		Label lblMotivo = new Label(compositeSuprimento, SWT.NONE);
		formToolkit.adapt(lblMotivo, true, true);
		lblMotivo.setText("Motivo");

		txtMotivo = new Text(compositeSuprimento, SWT.BORDER);
		txtMotivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMotivo, true, true);

		// Must run before initDataBindings: the bindings observe whatever object getMovimentacao
		// returns at that moment, so replacing it later would detach the fields from the movement
		// that gets saved.
		service.setMovimentacao(new MovimentacaoCaixa());

		initDataBindings();
		return area;
	}

	@Override
	protected void okPressed() {
		try {
			// An empty value or motivo field receives focus and the save stops there.
			if (txtValor.getText().isEmpty()) {
				txtValor.forceFocus();
				return;
			} else if (txtMotivo.getText().isEmpty()) {
				txtMotivo.forceFocus();
				return;
			}

			// compareTo ignores scale, so both 0 and 0.00 are rejected; only a value equal to zero
			// is caught at this point.
			if (service.getMovimentacao().getValor().compareTo(BigDecimal.ZERO) == 0) {
				throw new ValidationException("Valor do suprimento deve ser maior que '0'.", null);
			}

			// Caixa, status and type are set on the bound object before validar, so validar
			// receives the movement with them already filled.
			service.getMovimentacao().setCaixa(UsuarioHelper.getCaixaUsuarioLogado());
			service.getMovimentacao().setStatus("S");
			service.getMovimentacao().setTipoMovimentacao('E');

			validar(service.getMovimentacao());
			// The service receives the entry type, the status and the value again, and the motivo
			// text with a fixed prefix.
			service.gerarSangriaSuprimento(MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA, "S", service.getMovimentacao().getValor(), "Motivo do suprimento: " + txtMotivo.getText());

			NotifierHelper.notifySuccess("Suprimento salvo", "A movimentação de suprimento no caixa foi realizada com sucesso");
			log.info("Suprimento realizada com sucesso.");

			// Automatic printing reuses the sangria (withdrawal) setting. When it is off, the
			// receipt is only shown if the dialog returns YES_ID, which is taken here as "yes".
			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteComprovanteSangria()) {
				imprimirComprovanteSuprimento();
			} else if (MessageHelper.openQuestionYesNo("Deseja visualizar o comprovante do suprimento?") == IDialogConstants.YES_ID) {
				visualizarComprovanteSuprimento();
			}

		} catch (ValidationException e) {
			// A validation failure shows its message in the dialog header and returns before
			// super.okPressed, so the dialog stays open for correction.
			setErrorMessage(e.getMessage());
			return;
		} catch (Exception e) {
			// Any other failure is logged and notified, then control falls through to
			// super.okPressed and the dialog closes anyway.
			log.error("Erro ao salvar o suprimento no caixa", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao salvar o suprimento", e);
		}

		super.okPressed();
	}

	/**
	 * Prints without a preview. When a sangria print group is configured, the command is pointed
	 * at that group with the suprimento print number; otherwise only the automatic-print flags are
	 * set. Errors are reported here and not rethrown, so okPressed still closes the dialog.
	 */
	private void imprimirComprovanteSuprimento() {
		try {
			ShowComprovanteSuprimentoCommand comprovanteCommnad = new ShowComprovanteSuprimentoCommand(service.getMovimentacao());
			comprovanteCommnad.setImprimirAutomaticamente(true);
			comprovanteCommnad.setVisualizar(false);

			if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoComprovanteSangria() != null) {
				comprovanteCommnad.setImpressoraPersonalizada(true);
				comprovanteCommnad.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioSuprimento());
				comprovanteCommnad.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoComprovanteSangria());
			}

			comprovanteCommnad.execute(null);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao imprimir o comprovante de suprimento", e);
			MessageHelper.openErrorStatus("Não foi possível imprimir o comprovante", e.getMessage());
		}
	}

	/**
	 * Shows the receipt without printing. As in the print path, an error is shown in an error
	 * dialog and does not stop the dialog from closing.
	 */
	private void visualizarComprovanteSuprimento() {
		try {
			ShowComprovanteSuprimentoCommand comprovanteCommnad = new ShowComprovanteSuprimentoCommand(service.getMovimentacao());
			comprovanteCommnad.setImprimirAutomaticamente(false);
			comprovanteCommnad.setVisualizar(true);
			comprovanteCommnad.execute(null);
		} catch (Exception e) {
			log.error("Ocorreu um erro ao visualizar o comprovante de suprimento", e);
			MessageHelper.openErrorStatus("Não foi possível visualizar o comprovante", e.getMessage());
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 270);
	}

	/**
	 * SWT.Modify makes every keystroke update the model. The value text is converted to and from
	 * BigDecimal by the DataBindHelper converters, while motivo is copied without conversion.
	 * createDialogArea does not keep the returned context.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> txtValorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> servicegetMovimentacaoValorObserveValue = PojoProperties.value("valor").observe(service.getMovimentacao());
		bindingContext.bindValue(txtValorObserveTextObserveWidget, servicegetMovimentacaoValorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> txtMotivoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMotivo);
		IObservableValue<Object> servicegetMovimentacaoMotivoObserveValue = PojoProperties.value("motivo").observe(service.getMovimentacao());
		bindingContext.bindValue(txtMotivoObserveTextObserveWidget, servicegetMovimentacaoMotivoObserveValue, null, null);
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		return "Suprimento de caixa";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o valor e o motivo da entrada de dinheiro no caixa";
	}

	@Override
	public Image getImageDialog() {
		// Returns null, so this dialog supplies no header image.
		return null;
	}
}
