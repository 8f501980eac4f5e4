/*
 * Opens a dialog that moves a cash amount from the logged-in user's register to another user's
 * open register. The balance is read once from MovimentacaoCaixaService when the dialog is built.
 * createDialogArea then gives the service a fresh MovimentacaoCaixa whose valor is bound to the
 * money field. okPressed picks or opens the destination register and refuses the user's own
 * register. It then validates the movement, checks the balance and asks the service for two
 * transfers of the same amount: an entry on the destination and an exit on the current register.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioCaixa;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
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
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class TransferenciaEntreCaixasDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());

	// campos de usuario da tela
	private Text txtCaixaDestino;

	private MoneyTextField txtValorTransferencia;
	/**
	 * Shared by the data binding and okPressed: the bound MovimentacaoCaixa is held by this
	 * service, so both read the same typed amount.
	 */
	private MovimentacaoCaixaService service = new MovimentacaoCaixaService();

	/**
	 * Set only by the selection button and null until a user is chosen or when the selection
	 * dialog returns nothing; okPressed refuses to continue while it is null.
	 */
	private Usuario usuarioDestino;
	/**
	 * Evaluated once in the field initializer, before createDialogArea runs, and never re-read, so
	 * the label and the check in okPressed use the same figure.
	 */
	private BigDecimal valorDisponivelEmCaixa = service.getTotalEmCaixaFormas();


	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Section sctnDialog = formToolkit.createSection(area, Section.NO_TITLE);
		sctnDialog.setLayoutData(new GridData(GridData.FILL_BOTH));
		formToolkit.paintBordersFor(sctnDialog);
		sctnDialog.setExpanded(true);

		Composite compositeDialog = formToolkit.createComposite(sctnDialog, SWT.NONE);
		formToolkit.paintBordersFor(compositeDialog);
		sctnDialog.setClient(compositeDialog);
		compositeDialog.setLayout(new GridLayout(2, false));

		Label lblTotalEmCaixa = new Label(compositeDialog, SWT.NONE);
		lblTotalEmCaixa.setText("Total em caixa");
		formToolkit.adapt(lblTotalEmCaixa, true, true);
		lblTotalEmCaixa.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));

		Label lblTotalCaixa = new Label(compositeDialog, SWT.NONE);
		lblTotalCaixa.setFont(SWTResourceManager.getFont("Tahoma", 10, SWT.BOLD));
		formToolkit.adapt(lblTotalCaixa, true, true);
		// Formatted with the default locale's currency format.
		lblTotalCaixa.setText(DecimalFormat.getCurrencyInstance().format(valorDisponivelEmCaixa));

		Section sctnTransf = formToolkit.createSection(compositeDialog, Section.TITLE_BAR);
		sctnTransf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTransf);

		Composite compositeTransf = formToolkit.createComposite(sctnTransf, SWT.NONE);
		formToolkit.paintBordersFor(compositeTransf);
		sctnTransf.setClient(compositeTransf);
		compositeTransf.setLayout(new GridLayout(3, false));

		Label lblCaixaDestino = new Label(compositeTransf, SWT.NONE);
		lblCaixaDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCaixaDestino, true, true);
		lblCaixaDestino.setText("Caixa destino");

		txtCaixaDestino = new Text(compositeTransf, SWT.BORDER);
		txtCaixaDestino.setEnabled(false);
		formToolkit.adapt(txtCaixaDestino, true, true);
		txtCaixaDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionar = new Button(compositeTransf, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection result replaces any earlier choice. On null the field is cleared
				// so it never shows a stale name, and in both cases focus moves to the amount
				// field.
				usuarioDestino = DialogHelper.openUsuarioSelecionDialog();
				if (usuarioDestino != null) {
					txtCaixaDestino.setText(usuarioDestino.getNome());
				} else {
					txtCaixaDestino.setText("");
				}
				txtValorTransferencia.forceFocus();
			}
		});
		formToolkit.adapt(btnSelecionar, true, true);
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Label lblValorTransferencia = new Label(compositeTransf, SWT.NONE);
		lblValorTransferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorTransferencia, true, true);
		lblValorTransferencia.setText("Valor da transferência");

		txtValorTransferencia = new MoneyTextField(compositeTransf);
		txtValorTransferencia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValorTransferencia, true, true);

		txtValorTransferencia.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				// Lets through backspace, delete, key code 44 and empty text (deletions). For
				// inserted text only its first character is tested, and it must be a digit;
				// anything else is vetoed by clearing doit.
				if (e.keyCode == SWT.BS || e.keyCode == SWT.DEL || e.keyCode == 44 || e.text.isEmpty() || Character.isDigit(e.text.charAt(0))) {
					return;
				}

				e.doit = false;
			}
		});

		// Empty filler so the amount row fills all three grid columns.
		new Label(compositeTransf, SWT.NONE);

		// Must run before initDataBindings, which observes whatever getMovimentacao() returns at
		// that moment; a later setMovimentacao would leave the field bound to the old object.
		service.setMovimentacao(new MovimentacaoCaixa());

		initDataBindings();

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(366, 303);
	}

	@Override
	protected void okPressed() {

		try {

			// Each early return after setErrorMessage keeps the dialog open, because
			// super.okPressed at the end is not reached.
			if (usuarioDestino == null) {
				setErrorMessage("Selecione um caixa destino");
				return;
			}

			// A closed destination register can be opened here. After the user confirms, the
			// destination user must log in and then open the register. Cancelling either dialog
			// stops with an error message; otherwise the newly opened register becomes the
			// destination.
			Caixa caixaDestino = new CaixaService().findCaixaAberto(usuarioDestino);
			if (caixaDestino == null) {

				if (!MessageHelper.openConfirm("O caixa " + usuarioDestino.getNome() + " está fechado.\n" + "Deseja abrir o caixa?")) {
					setErrorMessage("caixa do destinatario continua fechado.");
					return;
				}

				LoginCaixaDialog lcd = new LoginCaixaDialog(usuarioDestino);
				if (lcd.open() != OK) {
					setErrorMessage("A venda não pode ser concluida se o caixa do destinatario não estiver aberto");
					return;
				}

				AbrirFecharCaixaDialog afcd = new AbrirFecharCaixaDialog(usuarioDestino);
				if (afcd.open() != OK) {
					setErrorMessage("caixa do destinatario continua fechado.");
					return;
				}

				caixaDestino = afcd.getCaixaUsuario();
			}

			// Refused when the destination equals any register the logged-in user has open in the
			// logged company; the same register under another company does not block the transfer.
			for (UsuarioCaixa usuarioCaixa : UsuarioHelper.getUsuarioLogado().getCaixasAbertos()) {
				if (usuarioCaixa.getCaixa().equals(caixaDestino) && usuarioCaixa.getEmpresa().equals(EmpresaHelper.getEmpresaLogada())) {
					setErrorMessage("Caixa de destino é o mesmo que o caixa atual.");
					return;
				}
			}

			// The bound movement already holds the typed amount; its caixa and motivo are filled
			// in here so validation sees a complete movement.
			final MovimentacaoCaixa movimentoEntrada = service.getMovimentacao();
			movimentoEntrada.setCaixa(caixaDestino);
			movimentoEntrada.setMotivo("Transferência do caixa de " + UsuarioHelper.getUsuarioLogado().getNome());

			validar(service.getMovimentacao()); // NAO REMOVER ESSE VALIDAR

			// compareTo below zero means the amount exceeds the balance: with 100.00 available,
			// 150.00 is refused while exactly 100.00 passes.
			if (valorDisponivelEmCaixa.compareTo(movimentoEntrada.getValor()) < 0) {
				setErrorMessage("O caixa não possui dinheiro suficiente para concluir esta transferência.");
				return;
			}

			// Two separate service calls with the same value and type code "T": first the entry on
			// the destination register, then the exit on the current user's register.
			service.gerarTransferencia(caixaDestino
					, movimentoEntrada.getMotivo()
					, MovimentacaoCaixa.TIPOMOVIMENTACAOENTRADA
					, "T"
					, service.getMovimentacao().getValor()
				);

			service.gerarTransferencia(UsuarioHelper.getCaixaUsuarioLogado()
					, "Transferência para o caixa de " + caixaDestino.getUsuario().getNome()
					, MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA
					, "T"
					, movimentoEntrada.getValor()
				);

			MessageHelper.openInformation("Transferência concluída com sucesso");

		} catch (ValidationException ve) {
			setErrorMessage(ve.getMessage());
			return;
		} catch (Exception ex) {
			log.error("Erro ao lançar a transferência entre caixas", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao lançar a transferência", ex);
		}

		super.okPressed();
	}


	/**
	 * Binds the money field's text, updated on every modify event, to the valor property of the
	 * service's current movement; the null strategies mean default update strategies in both
	 * directions.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> txtValorTransferenciaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTransferencia);
		IObservableValue<Object> servicegetMovimentacaoValorObserveValue = PojoProperties.value("valor").observe(service.getMovimentacao());
		bindingContext.bindValue(txtValorTransferenciaObserveTextObserveWidget, servicegetMovimentacaoValorObserveValue, null, null);
		return bindingContext;
	}

	@Override
	public String getTitleDialog() {
		return "Transferência entre caixas";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o caixa de destino e valor a ser transferido";
	}

	@Override
	public Image getImageDialog() {
		// The dialog shows no header image.
		return null;
	}
}
