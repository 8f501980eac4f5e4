/*
 * Builds the filter dialog for a sales-movement report. The user sets a period with two date
 * pickers, and can also pick a user, a cash register and a set of payment methods. Typing or
 * choosing a register looks it up through CaixaService and locks both pickers to its opening and
 * closing dates; clearing it unlocks them and resets both to the current moment. The widget
 * listeners write the usuario and caixa fields as the user works. okPressed turns the checked
 * boxes into listaM and copies the picker values into dataInicial and dataFinal before the dialog
 * closes, so callers read every result through the getters after open() returns.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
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

public class RelatorioMovimentacaoVendaDialog extends VelvonorDialog {
	/**
	 * Every label, text, button and section below is passed through this toolkit so they share the
	 * forms look. It is bound to the default Display when the dialog object is built, before any
	 * widget exists.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtUsuario;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Written only by selecionarUsuario and set to null by the user clear button or setUsuario; it
	 * stays null when no user was chosen.
	 */
	private Usuario usuario;
	private long usuarioId;
	/**
	 * Snapshots of the pickers taken by setarData during okPressed; both stay null until OK is
	 * pressed, unless a setter filled them.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Button btnPesquisar;
	private Button btnDinheiro;
	private Button btnCartaoCredito;
	private Button btnCartaoDebito;
	private Button btnCheque;
	private Button btnValeRefeicao;
	private Button btnDuplicata;
	private Button btnCreditoCliente;
	private Button btnCrediario;
	private Button btnOutros;
	private String forma;
	private Text txtCaixa;
	private Label lblCaixa;
	/**
	 * Starts empty and is filled only by listFormaPagamento, which appends to it and does not
	 * clear it.
	 */
	private List<FormaPagamentoEnum> listaM = Lists.newArrayList();
	private Button btnTodos;
	private Button btnLimpar;
	private Button btnValeAlimentacao;
	/**
	 * Holds the register found by the focus listener or by caixaExiste, and is set to null by the
	 * register clear button; when it is null the period comes from the pickers alone.
	 */
	private Caixa caixa;
	private Button btnBoleto;
	private Button btnVale;
	private Button btnPix;

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Four columns make the first row label, picker, label, picker; both sections below span
		// all four so each sits on its own full-width row.
		area.setLayout(new GridLayout(4, false));

		setTituloSection("Período");

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data Inicial");

		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblDataFinal = new Label(area, SWT.NONE);
		formToolkit.adapt(lblDataFinal, true, true);
		lblDataFinal.setText("Data Final");

		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER);
		dtFinal.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		// Section for the user and register filters; its client composite must be set with
		// setClient for the section to show it.
		Section sctnCliente = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Filtro");
		sctnCliente.setExpanded(true);

		Composite compositeCliente = new Composite(sctnCliente, SWT.NONE);
		formToolkit.adapt(compositeCliente);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		// Four columns give two rows of label, text, search button and clear button: one row for
		// the user and one for the register.
		compositeCliente.setLayout(new GridLayout(4, false));

		Label lblCliente = new Label(compositeCliente, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Usuário");

		txtUsuario = new Text(compositeCliente, SWT.BORDER);
		// Disabled so the name can only come from the selection dialog in selecionarUsuario; the
		// text is for display only and usuario holds the real selection.
		txtUsuario.setEnabled(false);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuario, true, true);

		btnPesquisar = new Button(compositeCliente, SWT.NONE);
		btnPesquisar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUsuario();
			}
		});
		btnPesquisar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnPesquisar, true, true);

		// Clears only the user filter, both the object and the shown name; the register and the
		// dates are left as they are.
		btnLimpar = formToolkit.createButton(compositeCliente, "", SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				usuario = null;
				txtUsuario.setText("");
			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		lblCaixa = new Label(compositeCliente, SWT.NONE);
		lblCaixa.setText("Caixa");
		lblCaixa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCaixa, true, true);

		// The content is parsed with Long.parseLong by both the focus listener and caixaExiste, so
		// it is expected to hold only digits.
		txtCaixa = new NumberTextField(compositeCliente, SWT.BORDER);
		txtCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Caixa informado: o período passa a ser o de abertura/fechamento do caixa
				if (txtCaixa.getText() != null && !txtCaixa.getText().isEmpty()) {
					// Unlike caixaExiste, this path sets no error message and does not re-enable
					// the pickers itself; a miss is handled by the resetDates branch.
					CaixaService cx = new CaixaService();
					caixa = cx.find(Long.parseLong(txtCaixa.getText()));
					// A found register disables both pickers and fills them with its opening and
					// closing dates. A missing register or empty text goes to resetDates, which
					// re-enables the pickers and sets both to now. Example: type 12, leave the
					// field, and no register 12 exists: any dates picked earlier are replaced by
					// the current moment.
					if (caixa != null) {
						dtInicial.setEnabled(false);
						dtInicial.setValue(caixa.getDataAbertura());
						dtFinal.setEnabled(false);
						dtFinal.setValue(caixa.getDataFechamento());
					} else resetDates();
				} else resetDates();
			}
		});
		txtCaixa.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
			}
		});
		formToolkit.adapt(txtCaixa, true, true);

		// Opens the register selection dialog; on OK the chosen id goes into the text and
		// caixaExiste runs the same lookup the focus listener does.
		Button btnPesquisarCaixa = new Button(compositeCliente, SWT.NONE);
		btnPesquisarCaixa.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// After a selection from the dialog, the field is disabled so the chosen register
				// cannot be edited by hand. Only the clear button empties the text and
				// re-enables the field.
				SelecaoCaixaDialog sel = new SelecaoCaixaDialog(false);
				if (sel.open() == Window.OK) {
					txtCaixa.setText(sel.getCaixaSelecionado());
					caixaExiste();
					txtCaixa.setEnabled(false);
				}
			}
		});
		btnPesquisarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnPesquisarCaixa, true, true);

		Button btnLimparCaixa = formToolkit.createButton(compositeCliente, "", SWT.NONE);
		btnLimparCaixa.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing drops the register and its text and makes the field and the date
				// pickers editable again.
				caixa = null;
				txtCaixa.setText("");
				txtCaixa.setEnabled(true);
				resetDates();
			}
		});
		btnLimparCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// Section for the payment-method filter; its check boxes decide which FormaPagamentoEnum
		// values reach listaM.
		Section sctnFormaPagamento = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnFormaPagamento);
		sctnFormaPagamento.setText("Forma pagamento");
		sctnFormaPagamento.setExpanded(true);

		Composite compositeFormaPagamento = new Composite(sctnFormaPagamento, SWT.NONE);
		formToolkit.adapt(compositeFormaPagamento);
		formToolkit.paintBordersFor(compositeFormaPagamento);
		sctnFormaPagamento.setClient(compositeFormaPagamento);
		compositeFormaPagamento.setLayout(new GridLayout(4, false));

		// Starts checked because all thirteen method boxes also start checked, keeping the master
		// box consistent from the first paint.
		btnTodos = new Button(compositeFormaPagamento, SWT.CHECK);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnTodos.getSelection()) {
					btnDinheiro.setSelection(true);
					btnCartaoCredito.setSelection(true);
					btnCheque.setSelection(true);
					btnCartaoDebito.setSelection(true);
					btnCrediario.setSelection(true);
					btnCreditoCliente.setSelection(true);
					btnDuplicata.setSelection(true);
					btnOutros.setSelection(true);
					btnValeRefeicao.setSelection(true);
					btnValeAlimentacao.setSelection(true);
					btnBoleto.setSelection(true);
					btnVale.setSelection(true);
					btnPix.setSelection(true);
				} else {
					btnDinheiro.setSelection(false);
					btnCartaoCredito.setSelection(false);
					btnCheque.setSelection(false);
					btnCartaoDebito.setSelection(false);
					btnCrediario.setSelection(false);
					btnCreditoCliente.setSelection(false);
					btnDuplicata.setSelection(false);
					btnOutros.setSelection(false);
					btnValeRefeicao.setSelection(false);
					btnValeAlimentacao.setSelection(false);
					btnBoleto.setSelection(false);
					btnVale.setSelection(false);
					btnPix.setSelection(false);
				}

			}
		});
		btnTodos.setText("Todos");
		formToolkit.adapt(btnTodos, true, true);

		btnDinheiro = new Button(compositeFormaPagamento, SWT.CHECK);
		btnDinheiro.setSelection(true);
		btnDinheiro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnDinheiro, true, true);
		btnDinheiro.setText("Dinheiro");

		btnCartaoCredito = new Button(compositeFormaPagamento, SWT.CHECK);
		btnCartaoCredito.setSelection(true);
		btnCartaoCredito.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnCartaoCredito, true, true);
		btnCartaoCredito.setText("Cartão de Crédito");

		btnCartaoDebito = new Button(compositeFormaPagamento, SWT.CHECK);
		btnCartaoDebito.setSelection(true);
		btnCartaoDebito.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnCartaoDebito, true, true);
		btnCartaoDebito.setText("Cartão de Débito");

		btnCheque = new Button(compositeFormaPagamento, SWT.CHECK);
		btnCheque.setSelection(true);
		btnCheque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnCheque, true, true);
		btnCheque.setText("Cheque");

		btnValeRefeicao = new Button(compositeFormaPagamento, SWT.CHECK);
		btnValeRefeicao.setSelection(true);
		btnValeRefeicao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnValeRefeicao, true, true);
		btnValeRefeicao.setText("Vale Refeição");

		btnValeAlimentacao = new Button(compositeFormaPagamento, SWT.CHECK);
		btnValeAlimentacao.setSelection(true);
		btnValeAlimentacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnValeAlimentacao, true, true);
		btnValeAlimentacao.setText("Vale Alimentação");

		btnDuplicata = new Button(compositeFormaPagamento, SWT.CHECK);
		btnDuplicata.setSelection(true);
		btnDuplicata.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnDuplicata, true, true);
		btnDuplicata.setText("Duplicata");

		btnCreditoCliente = new Button(compositeFormaPagamento, SWT.CHECK);
		btnCreditoCliente.setSelection(true);
		btnCreditoCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnCreditoCliente, true, true);
		btnCreditoCliente.setText("Crédito de Cliente");

		btnCrediario = new Button(compositeFormaPagamento, SWT.CHECK);
		btnCrediario.setSelection(true);
		btnCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnCrediario, true, true);
		btnCrediario.setText("Crediário");

		btnBoleto = new Button(compositeFormaPagamento, SWT.CHECK);
		btnBoleto.setSelection(true);
		btnBoleto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnBoleto, true, true);
		btnBoleto.setText("Boleto");

		// Here the box is adapted before its selection and listener are set; the order of these
		// calls does not change its behaviour.
		btnVale = new Button(compositeFormaPagamento, SWT.CHECK);
		formToolkit.adapt(btnVale, true, true);
		btnVale.setSelection(true);
		btnVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		btnVale.setText("Vale");

		btnOutros = new Button(compositeFormaPagamento, SWT.CHECK);
		btnOutros.setSelection(true);
		btnOutros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnOutros, true, true);
		btnOutros.setText("Outros");

		btnPix = new Button(compositeFormaPagamento, SWT.CHECK);
		btnPix.setSelection(true);
		btnPix.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnDinheiro.getSelection() && btnCartaoCredito.getSelection() && btnCheque.getSelection() && btnCartaoDebito.getSelection()
						&& btnCrediario.getSelection() && btnCreditoCliente.getSelection() && btnDuplicata.getSelection() && btnOutros.getSelection()
						&& btnValeRefeicao.getSelection() && btnValeAlimentacao.getSelection() && btnBoleto.getSelection() && btnVale.getSelection()
						&& btnPix.getSelection()) {
					btnTodos.setSelection(true);
				} else {
					btnTodos.setSelection(false);
				}

			}
		});
		formToolkit.adapt(btnPix, true, true);
		btnPix.setText("Pix");
		// Two empty labels fill the last two cells of the fourth row after Pix.
		new Label(compositeFormaPagamento, SWT.NONE);
		new Label(compositeFormaPagamento, SWT.NONE);


		return area;
	}

	/**
	 * The dialog's return value replaces usuario even when it is null. The text field is changed
	 * only for a non-null result, so a cancelled search leaves the old name shown.
	 */
	protected void selecionarUsuario() {
		this.usuario = DialogHelper.openUsuarioSelecionDialog();
		if (this.usuario != null) {
			txtUsuario.setText(usuario.getNome());
		}
	}

	/**
	 * Reads both pickers into fields; it must run while the widgets still exist, which is why
	 * okPressed calls it before closing.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Appends one enum value per checked box in a fixed order that differs from the screen order.
	 * Example: with only Dinheiro and Pix checked the list gains [DINHEIRO, PIX]; with none
	 * checked nothing is added. Values already in listaM stay in front.
	 */
	public void listFormaPagamento() {
		if (btnCartaoCredito.getSelection()) {
			listaM.add(FormaPagamentoEnum.CARTAOCREDITO);
		}
		if (btnCartaoDebito.getSelection()) {
			listaM.add(FormaPagamentoEnum.CARTAODEBITO);
		}
		if (btnCheque.getSelection()) {
			listaM.add(FormaPagamentoEnum.CHEQUE);
		}
		if (btnCrediario.getSelection()) {
			listaM.add(FormaPagamentoEnum.CREDIARIO);
		}
		if (btnCreditoCliente.getSelection()) {
			listaM.add(FormaPagamentoEnum.CREDITOCLIENTE);
		}
		if (btnDinheiro.getSelection()) {
			listaM.add(FormaPagamentoEnum.DINHEIRO);
		}
		if (btnDuplicata.getSelection()) {
			listaM.add(FormaPagamentoEnum.DUPLICATA);
		}
		if (btnOutros.getSelection()) {
			listaM.add(FormaPagamentoEnum.OUTROS);
		}
		if (btnValeRefeicao.getSelection()) {
			listaM.add(FormaPagamentoEnum.VALEREFEICAO);
		}
		if (btnValeAlimentacao.getSelection()) {
			listaM.add(FormaPagamentoEnum.VALEALIMENTACAO);
		}
		if(btnBoleto.getSelection()){
			listaM.add(FormaPagamentoEnum.BOLETO_BANCARIO);
		}
		if(btnVale.getSelection()){
			listaM.add(FormaPagamentoEnum.VALE);
		}
		if(btnPix.getSelection()){
			listaM.add(FormaPagamentoEnum.PIX);
		}
	}

	public List<FormaPagamentoEnum> getListaM() {
		return listaM;
	}

	/**
	 * Replaces the list reference, so a later listFormaPagamento appends into the list passed
	 * here.
	 */
	public void setListaM(final List<FormaPagamentoEnum> listaM) {
		this.listaM = listaM;
	}

	/**
	 * Both reads happen before super.okPressed, which sets the OK return code and closes the
	 * dialog and disposes its widgets; reading the boxes or pickers after that call would fail.
	 */
	@Override
	protected void okPressed() {
		listFormaPagamento();
		setarData();
		super.okPressed();
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(final Usuario usuario) {
		this.usuario = usuario;
	}

	public long getUsuarioId() {
		return usuarioId;
	}

	public void setUsuarioId(final long usuarioId) {
		this.usuarioId = usuarioId;
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(final Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(final Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public String getForma() {
		return forma;
	}

	public void setForma(final String forma) {
		this.forma = forma;
	}

	/**
	 * Fixed width and height in pixels for the first opening.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(545, 415);
	}

	@Override
	public String getTitleDialog() {
		return "Movimentação de vendas";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	/**
	 * No image is supplied for the dialog header.
	 */
	@Override
	public Image getImageDialog() {
		return null;
	}

	/**
	 * Null when no register was chosen, when the last lookup found none, or after the register
	 * clear button.
	 */
	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}

	/**
	 * Looks up the typed cash register id and locks the period to its opening/closing dates. It
	 * returns true when the field is empty, when the register is found, and when the lookup throws
	 * (the error is only notified). It returns false only when the id is valid but no register
	 * exists. Like the focus listener, it assigns the caixa field from the lookup.
	 */
	private boolean caixaExiste() {
		// Empty text returns true at once without changing caixa, the pickers or the error
		// message.
		if (!txtCaixa.getText().isEmpty()) {
			try {
				CaixaService caixaService = new CaixaService();
				Caixa cx = caixaService.find(Long.parseLong(txtCaixa.getText()));
				// Assigned before the null test, so a lookup that finds nothing also drops any
				// register found earlier.
				caixa = cx;
				if (cx != null) {
					dtInicial.setEnabled(false);
					dtFinal.setEnabled(false);
					dtInicial.setValue(cx.getDataAbertura());
					dtFinal.setValue(cx.getDataFechamento());
					// Removes a "not found" message left by an earlier failed lookup.
					setErrorMessage(null);
					return true;
				}
				// On a miss the pickers are re-enabled but keep their current values, unlike
				// resetDates, which would overwrite them with the current moment.
				setErrorMessage("Caixa não Encontrado");
				dtInicial.setEnabled(true);
				dtFinal.setEnabled(true);
				return false;
			} catch (Exception ex) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao buscar o caixa", ex);
				return true;
			}
		}
		return true;
	}

	/**
	 * Each picker gets its own new Date holding the current moment, so both ends of the period
	 * equal the time of the call.
	 */
	private void resetDates() {
		dtInicial.setEnabled(true);
		dtInicial.setValue(new Date());
		dtFinal.setEnabled(true);
		dtFinal.setValue(new Date());
	}
}
