/*
 * Dialog that either opens or closes a cash register (caixa), a choice made once in the
 * constructor by whether the Caixa found for the user has an id. createDialogArea builds the
 * opening and closing sections and writes default values for the chosen mode into the view model.
 * Only after that does it bind each text field two-way to a property of viewModel.getCaixa(),
 * converting between text and BigDecimal or Date. okPressed checks the amount required by the mode
 * and that the logged-in user owns an open caixa, then lets the view model open or close it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ParametroFechamentoCaixaException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.CaixaViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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

public class AbrirFecharCaixaDialog extends VelvonorDialog {
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DataBindingContext bindingContext;

	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * The caixa being edited; when the user has none open it is a new Caixa with no id, which is
	 * what makes abrirCaixa true.
	 */
	private Caixa caixaUsuario;
	private Usuario usuarioCaixa;
	/**
	 * True means the dialog opens a caixa: the closing fields are disabled and okPressed requires
	 * valorAbertura. False means it closes one and requires valorFechamentoInformado.
	 */
	private boolean abrirCaixa = false;

	/**
	 * Holds the Caixa that every binding observes; both constructors point it at caixaUsuario
	 * before any widget exists.
	 */
	private CaixaViewModel viewModel = new CaixaViewModel();
	
	private Text txtDataAbertura;
	private MoneyTextField txtValorFechamentoCartao;
	private MoneyTextField txtValorAbertura;
	private Text txtDataFechamento;
	private MoneyTextField txtValorFechamento;
	private Label lblSituacaoCaixa;
	private Text txtValorFechamentoCheque;
	private MoneyTextField txtValorFechamentoPix;
	
	/**
	 * Works on the logged-in user's current caixa; if the helper returns null, a new unsaved Caixa
	 * is used, so the dialog starts in opening mode.
	 */
	public AbrirFecharCaixaDialog() {
		super(false);
		this.caixaUsuario = CaixaHelper.getCaixaUsuarioLogado() == null ? new Caixa() : CaixaHelper.getCaixaUsuarioLogado();
		this.usuarioCaixa = UsuarioHelper.getUsuarioLogado();
		this.viewModel.setCaixa(this.caixaUsuario);
		this.abrirCaixa = (caixaUsuario.getId() == null);
	}
	
	/**
	 * Works on the given user's caixa, looked up through the view model as that user's open caixa.
	 * When none is found it falls back to a new Caixa and opening mode, the same as the
	 * no-argument constructor.
	 */
	public AbrirFecharCaixaDialog(Usuario usuarioCaixa) {
		super(false);
		Caixa caixa = this.viewModel.findCaixaAberto(usuarioCaixa);
		this.caixaUsuario = caixa == null ? new Caixa() : caixa;
		this.usuarioCaixa = usuarioCaixa;
		this.viewModel.setCaixa(this.caixaUsuario);
		this.abrirCaixa = (caixaUsuario.getId() == null);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		lblSituacaoCaixa = new Label(area, SWT.NONE);
		lblSituacaoCaixa.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblSituacaoCaixa.setText("");
		formToolkit.adapt(lblSituacaoCaixa, true, true);
		lblSituacaoCaixa.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		
		Section sctnAbertura = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnAbertura.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnAbertura);
		sctnAbertura.setText("Abertura");
		
		Composite compositeAbertura = formToolkit.createComposite(sctnAbertura, SWT.NONE);
		formToolkit.paintBordersFor(compositeAbertura);
		sctnAbertura.setClient(compositeAbertura);
		compositeAbertura.setLayout(new GridLayout(2, false));
		
		Label lblDataAbertura = new Label(compositeAbertura, SWT.NONE);
		formToolkit.adapt(lblDataAbertura, true, true);
		lblDataAbertura.setText("Data da abertura");
		
		txtDataAbertura = new Text(compositeAbertura, SWT.BORDER);
		txtDataAbertura.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtDataAbertura.setEnabled(false);
		formToolkit.adapt(txtDataAbertura, true, true);
		
		Label lblValorAbertura = new Label(compositeAbertura, SWT.NONE);
		formToolkit.adapt(lblValorAbertura, true, true);
		lblValorAbertura.setText("Valor da abertura");
		
		txtValorAbertura = new MoneyTextField(compositeAbertura, SWT.BORDER);
		GridData gdTxtValorAbertura = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorAbertura.widthHint = 100;
		txtValorAbertura.setLayoutData(gdTxtValorAbertura);
		formToolkit.adapt(txtValorAbertura, true, true);
		
		Section sctnFechamento = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnFechamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFechamento);
		sctnFechamento.setText("Fechamento");
		
		Composite compositeFechamento = formToolkit.createComposite(sctnFechamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeFechamento);
		sctnFechamento.setClient(compositeFechamento);
		compositeFechamento.setLayout(new GridLayout(2, false));
		
		Label lblDataFechamento = new Label(compositeFechamento, SWT.NONE);
		formToolkit.adapt(lblDataFechamento, true, true);
		lblDataFechamento.setText("Data do fechamento");
		
		txtDataFechamento = new Text(compositeFechamento, SWT.BORDER);
		txtDataFechamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtDataFechamento.setEnabled(false);
		formToolkit.adapt(txtDataFechamento, true, true);
		
		Label lblValorFechamento = new Label(compositeFechamento, SWT.NONE);
		formToolkit.adapt(lblValorFechamento, true, true);
		lblValorFechamento.setText("Informe valor em dinheiro");
		
		txtValorFechamento = new MoneyTextField(compositeFechamento, SWT.BORDER);
		GridData gdTxtValorFechamento = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtValorFechamento.widthHint = 100;
		txtValorFechamento.setLayoutData(gdTxtValorFechamento);
		formToolkit.adapt(txtValorFechamento, true, true);
		
		Label lblFechamentoCheque = new Label(compositeFechamento, SWT.NONE);
		formToolkit.adapt(lblFechamentoCheque, true, true);
		lblFechamentoCheque.setText("Informe valor em cheque");
		
		this.txtValorFechamentoCheque = new MoneyTextField(compositeFechamento, SWT.BORDER);
		txtValorFechamentoCheque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(this.txtValorFechamentoCheque, true, true);
		
		Label lblPix = new Label(compositeFechamento, SWT.NONE);
		lblPix.setText("Informe valor em pix");
		formToolkit.adapt(lblPix, true, true);
		
		txtValorFechamentoPix = new MoneyTextField(compositeFechamento, SWT.BORDER);
		txtValorFechamentoPix.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorFechamentoPix, true, true);
		
		// The card field exists only when closing parameters are available and the card summary
		// report model equals "R", ignoring case. Otherwise txtValorFechamentoCartao stays null,
		// which atualizarInformacoesAbrirCaixa and initDataBinding both test for. A parameter
		// lookup exception is only logged, so the dialog still opens without the card field.
		try {
			if(EmpresaHelper.getParametrosFechamentoCaixa() != null && EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumoCartoes().equalsIgnoreCase("R")) {
				Label lblInformeValorEm = new Label(compositeFechamento, SWT.NONE);
				formToolkit.adapt(lblInformeValorEm, true, true);
				lblInformeValorEm.setText("Informe valor em cartão");

				txtValorFechamentoCartao = new MoneyTextField(compositeFechamento, SWT.BORDER);
				txtValorFechamentoCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				formToolkit.adapt(txtValorFechamentoCartao, true, true);
			}
		} catch (ParametroFechamentoCaixaException e) {
			log.error(e.getMessage());
		}

		// Aceita apenas dígitos, vírgula, backspace e delete
		this.txtValorFechamento.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {

				// Only the cash closing field gets this filter. Deletions arrive with empty text
				// and pass. Otherwise the edit is rejected unless the key is backspace, delete or
				// keyCode 44, or the first character of the inserted text is a digit. For example,
				// typing "a" sets doit to false, while typing "5" is kept.
				if ((e.keyCode != SWT.BS) && (e.keyCode != SWT.DEL) && (e.keyCode != 44)
						&& !e.text.isEmpty() && (!Character.isDigit(e.text.charAt(0)))) {
					e.doit = false;
					return;
				}
			}

		});
		
		// Must run before initDataBinding. The mode methods write defaults such as valorAbertura
		// or dataFechamento into the Caixa, and each binding copies the model value to its widget
		// when it is created. Plain POJO properties send no change events, so values written after
		// binding would not appear in the fields.
		this.atualizarInformacoesCaixa();
		
		bindingContext = initDataBinding();
		
		return area;
	}

	private void atualizarInformacoesCaixa() {
		if(this.abrirCaixa) {
			this.atualizarInformacoesAbrirCaixa();
		} else {
			this.atualizarInformacoesFecharCaixa();
		}
	}

	private void atualizarInformacoesAbrirCaixa() {
		this.setMessage("Para abrir o caixa informe o valor de abertura");
		this.setTitle("Abrir caixa");
		this.lblSituacaoCaixa.setText("Caixa fechado");
		this.lblSituacaoCaixa.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		this.txtValorFechamento.setEnabled(false);
		this.txtValorFechamentoCheque.setEnabled(false);
		this.txtValorFechamentoPix.setEnabled(false);
		if(this.txtValorFechamentoCartao != null) {
			this.txtValorFechamentoCartao.setEnabled(false);
		}
		// Suggests an opening amount equal to the closing amount of this user's last closed caixa,
		// or zero when there is none; the user can still change it through the bound field.
		Caixa caixa = new CaixaService().findUltimoCaixaFechado(this.usuarioCaixa);
		this.viewModel.getCaixa().setValorAbertura(caixa != null ? caixa.getValorFechamento() : BigDecimal.ZERO);
	}
	
	private void atualizarInformacoesFecharCaixa() {
		this.setMessage("Para fechar o caixa informe o valor de fechamento");
		this.setTitle("Fechar caixa");
		this.lblSituacaoCaixa.setText("Caixa aberto");
		this.lblSituacaoCaixa.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		this.txtValorAbertura.setEnabled(false);
		// Pre-fills the closing date with the current time and valorFechamento with the movement
		// service's total across payment forms. The cash amount the user types is bound to
		// valorFechamentoInformado instead, so the two values are kept apart.
		this.viewModel.getCaixa().setDataFechamento(new Date());
		this.viewModel.getCaixa().setValorFechamento(new MovimentacaoCaixaService().getTotalEmCaixaFormas());
	}

	@Override
	protected void okPressed() {
		// The mode-specific checks come first and keep the dialog open with an error message. Each
		// mode tests only the value bound to its cash field; cheque, pix and card amounts are not
		// checked here.
		if(this.abrirCaixa && this.viewModel.getCaixa().getValorAbertura() == null) {
			this.setErrorMessage("Informe o valor de abertura do caixa");
			return;
		}
		
		if(!this.abrirCaixa && this.viewModel.getCaixa().getValorFechamentoInformado() == null) {
			this.setErrorMessage("Informe o valor de fechamento do caixa");
			return;
		}
		
		// Ownership is checked only for an open caixa: the logged-in user's id must equal the id
		// of the caixa's user. Otherwise an error notification is shown and the dialog stays open.
		// The comparison uses the logged-in user even when the dialog was built for another user.
		if(this.viewModel.getCaixa().isAberto() && (!UsuarioHelper.getUsuarioLogado().getId().equals(this.caixaUsuario.getUsuario().getId()))) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Seu usuário não é proprietário do caixa. Operação negada.");
			return;
		}
		
		// The action follows the Caixa's own isAberto state, not abrirCaixa. Afterwards the status
		// line is refreshed and super.okPressed closes the dialog with OK.
		if(this.viewModel.getCaixa().isAberto()) {
			this.viewModel.fecharCaixa();
		} else {
			this.viewModel.abrirCaixa();
		}
		
		StatusLineHelper.update();
		
		super.okPressed();
	}
	
	public CaixaViewModel getViewModel() {
		return viewModel;
	}
	
	/**
	 * Replacing the view model after createDialogArea has run does not rebind; the existing
	 * bindings keep observing the earlier view model's Caixa.
	 */
	public void setViewModel(CaixaViewModel viewModel) {
		this.viewModel = viewModel;
	}
	@Override
	protected Point getInitialSize() {
		// Fixed initial size in pixels: width 383, height 447.
		return new Point(383, 447);
	}
	/**
	 * Each money field is bound both ways, using a text-to-BigDecimal converter and a
	 * BigDecimal-to-text converter with 2 decimal places. The two date fields use the pattern
	 * dd/MM/yyyy HH:mm:ss. Bindings listen to SWT.Modify, so the model changes on every text edit.
	 * The new context is also stored in the bindingContext field.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = this.bindingContext = new DataBindingContext();

		IObservableValue<String> txtValorAberturaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtValorAbertura);
		IObservableValue<Object> servicegetCaixaValorAberturaObserveValue = PojoProperties.value("valorAbertura").observe(viewModel.getCaixa());
		bindingContext.bindValue(txtValorAberturaObserveTextObserveWidget, servicegetCaixaValorAberturaObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtValorFechamentoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtValorFechamento);
		IObservableValue<Object> servicegetCaixaValorFechamentoObserveValue = PojoProperties.value("valorFechamentoInformado").observe(viewModel.getCaixa());
		bindingContext.bindValue(txtValorFechamentoObserveTextObserveWidget, servicegetCaixaValorFechamentoObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtValorFechamentoChequeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtValorFechamentoCheque);
		IObservableValue<Object> servicegetCaixaValorFechamentoChequeObserveValue = PojoProperties.value("valorFechamentoChequeInformado").observe(viewModel.getCaixa());
		bindingContext.bindValue(txtValorFechamentoChequeObserveTextObserveWidget, servicegetCaixaValorFechamentoChequeObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtValorFechamentoPixObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtValorFechamentoPix);
		IObservableValue<Object> servicegetCaixaValorFechamentoPixObserveValue = PojoProperties.value("valorInformadoPix").observe(viewModel.getCaixa());
		bindingContext.bindValue(txtValorFechamentoPixObserveTextObserveWidget, servicegetCaixaValorFechamentoPixObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> observeTextTxtDataAberturaObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtDataAbertura);
		IObservableValue<Object> dataAberturaViewModelgetCaixaObserveValue = PojoProperties.value("dataAbertura").observe(viewModel.getCaixa());
		bindingContext.bindValue(observeTextTxtDataAberturaObserveWidget, dataAberturaViewModelgetCaixaObserveValue, DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"),
				DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));

		IObservableValue<String> txtDataFechamentoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtDataFechamento);
		IObservableValue<Object> servicegetCaixaDataFechamentoObserveValue = PojoProperties.value("dataFechamento").observe(viewModel.getCaixa());
		bindingContext.bindValue(txtDataFechamentoObserveTextObserveWidget, servicegetCaixaDataFechamentoObserveValue, DataBindHelper.stringToDateConverter("dd/MM/yyyy HH:mm:ss"),
				DataBindHelper.dateToStringConverter("dd/MM/yyyy HH:mm:ss"));

		// Bound only when the card field was created in createDialogArea.
		if(this.txtValorFechamentoCartao != null) {
			IObservableValue<String> txtValorFechamentoCartoesObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtValorFechamentoCartao);
			IObservableValue<Object> servicegetCaixaValorFechamentoCartoesObserveValue = PojoProperties.value("valorInformadoCartoes").observe(viewModel.getCaixa());
			bindingContext.bindValue(txtValorFechamentoCartoesObserveTextObserveWidget, servicegetCaixaValorFechamentoCartoesObserveValue, DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToStringConverter(2));
		}

		return bindingContext;
	}

	public Caixa getCaixaUsuario() {
		return caixaUsuario;
	}

	/**
	 * Changes only the field used for the ownership check in okPressed; the view model keeps
	 * observing the Caixa it already holds.
	 */
	public void setCaixaUsuario(Caixa caixaUsuario) {
		this.caixaUsuario = caixaUsuario;
	}
	
	@Override
	public String getTitleDialog() {
		return "Abrir/Fechar caixa";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
