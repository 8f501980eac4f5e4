/*
 * Lets the user pick a table (Mesa) or consumption card (CartaoConsumo) and moves items and
 * advance payments between the account held by the view model and the account found for that table
 * or card. In Importar mode the other account's items come into the current account, and the other
 * account is marked TRANSFERIDA. In Exportar mode the current items go to the other account, or to
 * a new one, and the current account is marked TRANSFERIDA. Typing a value and pressing Enter or
 * Tab, or using a search button, fills the mesa or cartaoConsumo field and goes through
 * selecaoMesa or selecaoCartao. Those methods call okPressed directly, which runs transferirConta,
 * and the dialog closes only when the transfer succeeds.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaoConsumoService;
import br.com.velvonor.ecf.aplicacao.services.MesaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CartaoConsumoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaGourmetViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaoConsumo.CartaoConsumo;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.mesa.Mesa;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.wb.swt.ResourceManager;

public class ImportarContaGourmetDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtMesaOrigem;
	private Text txtCartaoOrigem;
	private Button btnImportar;
	private ContaGourmetViewModel viewModel;
	/**
	 * Both fields can be set at once, because a failed transfer leaves the first choice in place;
	 * transferirConta then looks up the table's account last, so it wins over the card's account.
	 */
	private CartaoConsumo cartaoConsumo;
	private Mesa mesa;

	private boolean importacao = true;

	public ImportarContaGourmetDialog(ContaGourmetViewModel viewModel) {
		this.viewModel = viewModel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(4, false));
		removeDefaultButtonOk();

		Label lblTipo = new Label(area, SWT.NONE);
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo:");

		btnImportar = new Button(area, SWT.RADIO);
		btnImportar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnImportar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In SWT, selecting the other radio in the same parent also fires a selection
				// event on this button with getSelection false, so choosing Exportar sets this to
				// false without a listener on btnExportar.
				importacao = btnImportar.getSelection();
			}
		});
		btnImportar.setText("Importar");
		btnImportar.setImage(ResourceManager.getPluginImage("funcoes/menuImportar.png"));
		btnImportar.setSelection(true);
		formToolkit.adapt(btnImportar, true, true);

		Button btnExportar = new Button(area, SWT.RADIO);
		btnExportar.setImage(ResourceManager.getPluginImage("funcoes/menuExportar16.png"));
		btnExportar.setText("Exportar");
		// Exportar is enabled only when the current account already has an id.
		btnExportar.setEnabled(viewModel.getContaGourmet().getId() != null);
		formToolkit.adapt(btnExportar, true, true);
		// Filler that completes the four-column row (label, two radios, filler), so the table
		// label starts a new row.
		new Label(area, SWT.NONE);

		Label lblMesaOrigem = new Label(area, SWT.NONE);
		lblMesaOrigem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMesaOrigem, true, true);
		lblMesaOrigem.setText("Mesa");

		txtMesaOrigem = new Text(area, SWT.BORDER | SWT.SEARCH | SWT.CANCEL);
		txtMesaOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtMesaOrigem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only Enter or Tab triggers the lookup; other keys just edit the text.
				if (e.character == '\r' || e.character == '\t') {
					if (StringUtils.isNotEmpty(txtMesaOrigem.getText())) {
						try {
							// Long.valueOf throws NumberFormatException for input such as "A1",
							// which the catch below reports, and the field is then cleared.
							mesa = new MesaService().findNumero(Long.valueOf(txtMesaOrigem.getText()));
							if (mesa == null) {
								NotifierHelper.notifyErro("Ocorreu um erro", "Mesa informada não existe!");
								return;
							}
							selecaoMesa();
						} catch (NumberFormatException e1) {
							NotifierHelper.notifyErro("Ocorreu um erro", "Informe somente o número para buscar a mesa!");
							txtMesaOrigem.setText("");
						}
					}
				}
			}

		});
		formToolkit.adapt(txtMesaOrigem, true, true);

		Button btnSelecionarMesa = new Button(area, SWT.NONE);
		btnSelecionarMesa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The mode picks the search dialog: import passes the whole current account, while
				// export passes only the current table.
				if (importacao)
					mesa = DialogHelper.openMesaImportacao(viewModel.getContaGourmet());
				else
					mesa = DialogHelper.openMesaSelecionDialog(viewModel.getContaGourmet().getMesa());
				if (mesa == null)
					return;
				selecaoMesa();
			}
		});
		btnSelecionarMesa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarMesa, true, true);

		Label lblCartoDeConsumo = new Label(area, SWT.NONE);
		lblCartoDeConsumo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCartoDeConsumo, true, true);
		lblCartoDeConsumo.setText("Cartão");

		txtCartaoOrigem = new Text(area, SWT.BORDER | SWT.SEARCH | SWT.CANCEL);
		txtCartaoOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtCartaoOrigem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == '\r' || e.character == '\t') {
					if (StringUtils.isNotEmpty(txtCartaoOrigem.getText())) {
						// The card number is looked up as typed text, with no numeric parsing,
						// unlike the table field.
						cartaoConsumo = new CartaoConsumoViewModel().findByNumero(txtCartaoOrigem.getText());
						if (cartaoConsumo == null) {
							NotifierHelper.notifyErro("Ocorreu um erro", "Cartão informado não existe!");
							return;
						}
						selecaoCartao();
					}
				}
			}
		});
		formToolkit.adapt(txtCartaoOrigem, true, true);

		Button btnSelecionarCartao = new Button(area, SWT.NONE);
		btnSelecionarCartao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cartaoConsumo = DialogHelper.openCartaoConsumoImportacao(viewModel.getContaGourmet());
				if (cartaoConsumo == null)
					return;
				selecaoCartao();
			}
		});
		btnSelecionarCartao.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCartao, true, true);

		// Focus starts on the card field when the current account already has a card, and on the
		// table field otherwise.
		if (viewModel.getContaGourmet().getCartaoConsumo() != null)
			txtCartaoOrigem.forceFocus();
		else
			txtMesaOrigem.forceFocus();

		return area;
	}

	/**
	 * The card must be in use in both modes; otherwise the field is cleared and the dialog stays
	 * open. On success it shows the number and submits at once through okPressed.
	 */
	private void selecaoCartao() {
		if (!new CartaoConsumoService().cartaoInUse(cartaoConsumo)) {
			setErrorMessage("Cartão não está em uso!");
			cartaoConsumo = null;
			return;
		}
		txtCartaoOrigem.setText(cartaoConsumo.getNumero());
		buttonOk.forceFocus();
		okPressed();
	}

	private void selecaoMesa() {
		// The table must be occupied only when importing. Exporting accepts a free table, and
		// transferirConta then creates a new account for it.
		if (importacao && !viewModel.findMesaOcupada(mesa)) {
			txtMesaOrigem.setText("");
			setErrorMessage("Mesa Livre. Não existe uma conta em aberto para esta mesa!");
			mesa = null;
			return;
		}
		txtMesaOrigem.setText(mesa.getNumeroDescricao());
		buttonOk.forceFocus();
		okPressed();
	}

	/**
	 * Resolves the other account from the card first and then the table, then moves items and
	 * copies advance payments in the direction set by importacao. Returns true only when an
	 * account was resolved and saved.
	 */
	private boolean transferirConta() {
		ContaGourmet contaOrigem = null;
		// Exporting an account with no products is refused before any lookup.
		if(!importacao && viewModel.getContaGourmet().getProdutos().isEmpty()) {
			setErrorMessage("Não é possível exportar uma conta vazia");
			return false;
		}
		
		if (cartaoConsumo != null) {
			// When the card already belongs to the current account, this only sets the message and
			// does not return, so the table check below still runs and may still resolve an
			// account.
			if (!cartaoConsumo.equals(viewModel.getContaGourmet().getCartaoConsumo())) {
				contaOrigem = viewModel.findContaCartao(cartaoConsumo);
			} else {
				setErrorMessage("Este cartão já pertence a essa conta!");
			}
		}

		if (mesa != null) {
			if (!mesa.equals(viewModel.getContaGourmet().getMesa())) {
				contaOrigem = viewModel.findContaMesa(mesa);
			} else {
				setErrorMessage("Esta mesa já pertence a essa conta!");
			}
		}

		// When exporting and no account was found, a new account is built from the chosen table
		// and card, either of which may be null.
		if (contaOrigem == null && !importacao) {
			contaOrigem = ContaGourmetViewModel.novaContaGourmet(mesa, cartaoConsumo);
		}

		if (contaOrigem != null) {
			// Inicio transferencia
			if (importacao) {
				// Import: the source items go to the current account, and each advance payment is
				// copied and pointed at the current account, so both totals come from the current
				// account after atualizarValoresConta.
				viewModel.transferirItens(viewModel.getContaGourmet(), contaOrigem.getProdutos());
				contaOrigem.setStatus(StatusContaGourmetEnum.TRANSFERIDA);

				if (contaOrigem.getFormasPagamentosAdiantados() != null
						&& !contaOrigem.getFormasPagamentosAdiantados().isEmpty()) {

					for (FormaPagamentoContaGourmet pagamento : contaOrigem.getFormasPagamentosAdiantados()) {
						FormaPagamentoContaGourmet pagamentoDestino = pagamento.copy();
						pagamentoDestino.setContaGourmet(viewModel.getContaGourmet());

						viewModel.getContaGourmet().getFormasPagamentosAdiantados().add(pagamentoDestino);
					}
					viewModel.getContaGourmet().atualizarValoresConta();
					viewModel.salvar(viewModel.getContaGourmet());
				}

			} else {
				// Export mirrors the import branch: the current items and payments go to
				// contaOrigem, which is saved here when payments exist, and the current account is
				// marked TRANSFERIDA.
				viewModel.transferirItens(contaOrigem, viewModel.getContaGourmet().getProdutos());
				viewModel.getContaGourmet().setStatus(StatusContaGourmetEnum.TRANSFERIDA);

				if (viewModel.getContaGourmet().getFormasPagamentosAdiantados() != null
						&& !viewModel.getContaGourmet().getFormasPagamentosAdiantados().isEmpty()) {

					for (FormaPagamentoContaGourmet pagamento : viewModel.getContaGourmet()
							.getFormasPagamentosAdiantados()) {
						FormaPagamentoContaGourmet pagamentoDestino = pagamento.copy();
						pagamentoDestino.setContaGourmet(contaOrigem);

						contaOrigem.getFormasPagamentosAdiantados().add(pagamentoDestino);
					}
					contaOrigem.atualizarValoresConta();
					viewModel.salvar(contaOrigem);
				}

			}
			// Saves the account whose status changed: the source when importing, and the current
			// account when exporting.
			viewModel.salvar(importacao ? contaOrigem : viewModel.getContaGourmet());

			return true;
			// Fim da transferencia
		}
		return false;
	}

	@Override
	protected void okPressed() {
		// Either a table or a card is required, and a failed transfer keeps the dialog open.
		if (mesa == null && cartaoConsumo == null) {
			setErrorMessage("Informe a mesa ou cartão!");
			return;
		}
		if (!transferirConta())
			return;
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 260);
	}

	@Override
	public String getTitleDialog() {
		return "Transferir conta";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o cartão ou mesa para a transferência da conta";
	}

	@Override
	public Image getImageDialog() {
		return ImageCache.getImage("estoque/exchange32.png");
	}

	public boolean isImportacao() {
		return importacao;
	}

	public void setImportacao(boolean importacao) {
		this.importacao = importacao;
	}

}
