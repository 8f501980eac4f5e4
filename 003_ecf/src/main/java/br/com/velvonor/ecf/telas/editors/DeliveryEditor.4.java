package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.tree.contentProvider.DeliveryTreeContentProvider;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.SWTResourceManager;

public class DeliveryEditor extends VelvonorEditor {

	private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TreeViewer treeViewHistorico;
	private Label lblTotalPedidosCliente;
	private Label lblValorTotalPedidosCliente;
	private Text txtTabelaPreco;
	private Button btnLimparTabelaPreco, btnSelecionarTabelaPreco;

	private void criarSelecaoTabPreco(Composite composite) {
		Composite compositeVendedorTaxaServicoRodape_1 = new Composite(composite, SWT.NONE);
		GridData gd_compositeVendedorTaxaServicoRodape_1 =
				new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gd_compositeVendedorTaxaServicoRodape_1.widthHint = 326;
		compositeVendedorTaxaServicoRodape_1.setLayoutData(gd_compositeVendedorTaxaServicoRodape_1);
		formToolkit.adapt(compositeVendedorTaxaServicoRodape_1);
		formToolkit.paintBordersFor(compositeVendedorTaxaServicoRodape_1);
		compositeVendedorTaxaServicoRodape_1.setLayout(new GridLayout(4, false));

		Label lblTabelaDePreo = new Label(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
		lblTabelaDePreo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTabelaDePreo.setText("TAB PREÇO");
		lblTabelaDePreo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblTabelaDePreo, true, true);

		txtTabelaPreco = new Text(compositeVendedorTaxaServicoRodape_1, SWT.BORDER);
		txtTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtTabelaPreco.setMessage("Digite o código e pressione enter");
		formToolkit.adapt(txtTabelaPreco, true, true);

		txtTabelaPreco.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					if (txtTabelaPreco.getText() != null
							&& !txtTabelaPreco.getText().isEmpty()) {

						// Only Enter or Tab triggers the lookup, and a blank field is ignored. The
						// typed text is passed to findByCodigo as the table code, while a
						// successful selection replaces the field with the table's name.
						TabelaPreco tabela = serviceTabelaPreco
								.findByCodigo(txtTabelaPreco.getText());
						ClienteFornecedor cliente = viewModelDelivery.getDelivery().getCliente();

						if (tabela != null) {
							if (cliente != null) {
								// the table may only be used if it is linked to the selected client
								for (ClienteFornecedorTabelaPreco tab : cliente
										.getCliforTabelasPreco()) {
									if (tab.getTabelaPreco().equals(tabela)) {
										selecionarTabelaPreco(tabela);
										txtTabelaPreco.selectAll();
										return;
									}
								}

								// A table not yet linked to the client is only applied after the
								// operator agrees to link it. The link is added to the client's
								// list and the client is saved before selectionarTabelaPreco runs,
								// so the link stays even if the later confirmation or password
								// step is refused.
								if (MessageHelper.openConfirm(
										"A tabela " + tabela.getNome() + " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {
									ClienteFornecedorTabelaPreco tab =
											new ClienteFornecedorTabelaPreco(cliente, tabela);
									cliente.getCliforTabelasPreco().add(tab);
									new ClienteFornecedorService().salvar(cliente);

									selecionarTabelaPreco(tabela);
									txtTabelaPreco.selectAll();
								}
								// Whether the link was made or declined, the handler ends here, so
								// an unlinked table never reaches the no-client path below.
								return;
							}

							// With no client on the delivery, any table found by code may be used
							// without a link check.
							selecionarTabelaPreco(tabela);
							txtTabelaPreco.selectAll();
							return;
						} else {
							// An unknown code leaves the current table and the typed text
							// unchanged.
							MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
						}
					}
				}
			}
		});

		btnSelecionarTabelaPreco = new Button(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
		btnSelecionarTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		btnSelecionarTabelaPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarTabelaPreco, true, true);

		btnSelecionarTabelaPreco.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTabelaPreco();

				// The field is locked only when a table actually ended up on the delivery; a
				// cancelled dialog or a refused confirmation leaves it editable.
				if (viewModelDelivery.getDelivery().getTabelaPreco() != null) {
					txtTabelaPreco.setText(
							viewModelDelivery.getDelivery().getTabelaPreco().getNome());
					txtTabelaPreco.setEnabled(false);
				}
			}
		});

		btnLimparTabelaPreco = new Button(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
		btnLimparTabelaPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(btnLimparTabelaPreco, true, true);

		btnLimparTabelaPreco.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the table to null first, so removerTabelaPreco, the total and the
				// binding all see a delivery with no table. The field is then unlocked so a new
				// code can be typed.
				viewModelDelivery.getDelivery().setTabelaPreco(null);
				removerTabelaPreco();
				atualizarValorTotal();
				atualizaBind();

				txtTabelaPreco.setText("");
				txtTabelaPreco.setEnabled(true);
			}
		});
	}

	public void selecionarTabelaPreco() {

		TabelaPreco selecionado;

		// A client with linked tables gets a choice from that client's tables; otherwise every
		// table of the logged company is offered. The boolean passed to the dialog differs between
		// the two cases.
		if (viewModelDelivery.getDelivery().getCliente() != null
				&& !viewModelDelivery.getDelivery().getCliente().getCliforTabelasPreco().isEmpty())
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco
					.findAll(viewModelDelivery.getDelivery().getCliente()), false);
		else
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
					serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);

		if (selecionado != null) {
			// Prices, total and binding are refreshed again here only when the change was
			// accepted; a refusal has already recalculated the total.
			if (selecionarTabelaPreco(selecionado)) {
				atualizarPrecoProdutosTabelaPreco(selecionado);
				atualizarValorTotal();
				atualizaBind();
			}
		}
	}

	private boolean selecionarTabelaPreco(TabelaPreco tabela) {
		// The price-change warning is shown only when the delivery already has products, because
		// only then can item values move.
		if (!viewModelDelivery.getDelivery().getProdutos().isEmpty())
			if (!MessageHelper
					.openConfirm(
							"Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?"))
				return false;

		SolicitacaoSenhaDialog cid =
				new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);

		// When the company preference does not require a password, the dialog is never opened.
		// When it does, only a return code of 0 from open() authorizes the change.
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()
				|| cid.open() == 0) {

			// With a null table nothing is assigned, yet the method still recalculates and returns
			// true.
			if (tabela != null) {
				viewModelDelivery.getDelivery().setTabelaPreco(tabela);
				txtTabelaPreco.setText(tabela.getNome());
				txtTabelaPreco.setEnabled(false);

				atualizarPrecoProdutosTabelaPreco(tabela);
				initDataBinding();
			}

			atualizarValorTotal();
			atualizarPrecoProdutosTabelaPreco(tabela);
			return true;
		}

		atualizarValorTotal();
		return false;
	}

	private void preencherHistoricoDelivery(ClienteFornecedor cliente) {

		// Old rows are cleared and the content provider is set again on every call, so the tree
		// always shows only the current client's history.
		treeViewHistorico.getTree().removeAll();
		treeViewHistorico.setContentProvider(new DeliveryTreeContentProvider());
		List<Delivery> list = Lists.newArrayList();

		if (cliente != null) {

			// At most 10 past deliveries of the client are listed, while the two labels use counts
			// and sums from a separate query.
			list = viewModelDelivery.findHistoricoDeliveryCliente(cliente, 10);
			Pair<BigDecimal, Long> valores =
					viewModelDelivery.getQuantidadeValorPedidosCliente(cliente);

			lblTotalPedidosCliente.setText("Total de pedidos: ".concat(valores.getRight().toString()));
			lblValorTotalPedidosCliente.setText("Valor total de pedidos: ".concat(NumberFormat
					.getCurrencyInstance().format(valores.getLeft())));

		} else {
			// Without a client, both labels are reset, and the tree is given an empty list.
			lblTotalPedidosCliente.setText("Total de pedidos: R$ 0,00");
			lblValorTotalPedidosCliente.setText("Valor total de pedidos: R$ 0,00");
		}

		treeViewHistorico.setInput(list);
		treeViewHistorico.refresh();
	}
}
