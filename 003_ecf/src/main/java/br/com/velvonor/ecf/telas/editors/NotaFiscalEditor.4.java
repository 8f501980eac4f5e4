package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.EstadoService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.notaReferenciada.ChaveAcessoReferenciada;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.google.common.collect.Lists;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class NotaFiscalEditor extends VelvonorEditor {
	private static Logger log = Logger.getLogger(NotaFiscalEditor.class);

	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private TabFolder tabFolder;
	private Text txtValorFrete;
	private TableViewer tvProdutos;
	private DataBindingContext bindingContext;
	private Composite compositePrincipal;
	private Text txtPedido;
	private Text txtDataHoraSaida;

	private ItemNotaFiscal notaFiscalItem;
	private List<Pedido> pedidoList = Lists.newArrayList();
	private ComboViewer cvFinalidade;

	private TabItem tbiDocumentoReferenciado;

	private TabItem tabItemExportacao;

	private ComboViewer cvUfSaida;

	private Text txtLocalDespacho;

	private Text txtLocalExportacao;

	private Text txtVendedor;

	private Text txtChaveAcessoReferenciadaExportacao;

	private Button btnInfCliente;
	private Button btnConsumidorFinal;

	private Composite compositeExportacao;

	public void selecionarDestinatarioNota(){

		Funcionario funcionario = null;

		// The client list is restricted to the logged-in employee's clients only when the company
		// preference is on, the user has an employee and the user lacks permission to see all
		// clients.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirApenasClientesVinculadosAoFuncionario() && UsuarioHelper.getUsuarioLogado().getFuncionario() != null &&
			!UsuarioHelper.getUsuarioLogado().isVisualizarTodosClientes()){
			funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();
		}

		ClienteFornecedor clifor;

		// For finalidade "4" the dialog is opened with no type filter. Any other finalidade limits
		// the selection with "C/CF".
		if(SelectionHelper.getObject(cvFinalidade.getSelection()).equals("4")){
			clifor = DialogHelper.openClienteSelectionDialogOptimized(null, funcionario, false);
		} else {
			clifor = DialogHelper.openClienteSelectionDialogOptimized("C/CF", funcionario, false);
		}

		if(clifor != null){
			// Names longer than 60 characters are rejected before the recipient is set, so the
			// note never holds such a recipient.
			if(clifor.getRazaoSocial() != null && clifor.getRazaoSocial().length() > 60){
				NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres na razão social. Altere o cadastro para prosseguir.");
				return;
			}

			if(clifor.getNomeFantasia() != null && clifor.getNomeFantasia().length() > 60){
				NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres no Nome. Altere o cadastro para prosseguir.");
				return;
			}

			clienteSetFornecedor(clifor);

			btnInfCliente.setEnabled(true);

			btnConsumidorFinal.setEnabled(true);

			// A non-contributor recipient forces consumidor final on and locks the checkbox.
			// Otherwise the user can toggle it.
			if(clifor.getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)){
				viewModel.getNotaFiscal().setConsumidorFinalBoolean(true);
				btnConsumidorFinal.setEnabled(false);
				bindingContext.updateTargets();
			}

			// Interstate ICMS depends on the recipient, so the items are recalculated after every
			// recipient change.
			viewModel.recalcularICMSInteresdatualItensNota();
			bindingContext.updateTargets();

			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente())
				openObservacaoClienteDialog();
		}
	}

	private void clienteSetFornecedor(ClienteFornecedor clifor) {
		viewModel.getNotaFiscal().setDestinatario(clifor);
		if(clifor.getFuncionario() != null && clifor.getFuncionario().getAtivo()){
			atualizarVendedor(clifor.getFuncionario());
		}

		// Price tables are only re-evaluated while no payment forms exist on the note. Once
		// payments are set, changing prices would leave them out of step with the totals.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco() && viewModel.getNotaFiscal().getFormasPagamento().isEmpty()) {
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(clifor);

			// Operator precedence splits this into two cases. If the note has no price table yet,
			// the client's default is applied without asking. If a different table is already set,
			// the user is asked to confirm. Both cases need the client to have an active price
			// table. When the note already has a table equal to the default, nothing changes.
			if(!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva() && viewModel.getNotaFiscal().getTabelaPreco() == null ||
					!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva() && !viewModel.getNotaFiscal().getTabelaPreco().equals(tabelaPrecoPadrao) &&
					MessageHelper.openConfirm(new StringBuilder("A tabela de preço do cliente ").append(clifor.getRazaoSocial()).append(" difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?").toString())){

				// The client has active tables but no default one. The user picks from the
				// client's tables, and cancelling leaves the current table in place.
				if(tabelaPrecoPadrao == null){
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAllSemUsuario(clifor), false);
				}

				if(tabelaPrecoPadrao != null){
					selecionarTabelaPreco(tabelaPrecoPadrao);
				}

				calcularValores();
				bindingContext.updateTargets();

			}
		}

		// Any address chosen for the previous recipient is cleared first. This way a stale
		// additional address never carries over to a new client.
		if(viewModel.getNotaFiscal() != null && viewModel.getNotaFiscal().getEnderecoDestinatario() != null){
			viewModel.getNotaFiscal().setEnderecoDestinatario(null);
		}

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()){

			List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());

			Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);

			// A selection without an id is treated the same as no selection, and the recipient's
			// main address is used.
			if(endereco != null && endereco.getId() != null){
				viewModel.getNotaFiscal().setEnderecoDestinatario(endereco);
			}
			else {
				viewModel.getNotaFiscal().setEnderecoDestinatario(null);
			}
		}

		atualizarCamposCliFor();

		ativarDesativarTabItemExportacao();

	}

	public void atualizarVendedor(Funcionario funcionario) {
		viewModel.getNotaFiscal().setVendedorFuncionario(funcionario);
		txtVendedor.setText(viewModel.getNotaFiscal().getVendedorFuncionario().getCodigoNome());
	}

	public void ativarDesativarTabItemExportacao(){

		// The export tab is always torn down and rebuilt. Its export fields are reset so values
		// from a previous recipient do not stay on a note that is no longer foreign.
		if(tabItemExportacao != null){
			tabItemExportacao.dispose();
			viewModel.getNotaFiscal().setUFSaidaPais(null);
			viewModel.getNotaFiscal().setLocDespacho(null);
			viewModel.getNotaFiscal().setLocExporta(null);
			// Referenced keys are shared with the referenced-document tab. They are only cleared
			// when that tab is absent, so its keys are not lost.
			if(tbiDocumentoReferenciado == null || tbiDocumentoReferenciado.isDisposed())
				viewModel.getNotaFiscal().setChavesAcessoReferenciadas(null);
		}

		if((NotaFiscalViewModel.isNotaExterior(viewModel.getNotaFiscal())) && !viewModel.getNotaFiscal().isEntrada()){
			createTabItemExportacao();
		}

		compositePrincipal.layout(true);

		// Bindings are rebuilt because the export widgets may have been recreated and the old
		// bindings point at disposed controls.
		initDataBinding();
	}

	private void createTabItemExportacao() {

		tabItemExportacao = new TabItem(tabFolder, 0);
		tabItemExportacao.setImage(ResourceManager.getPluginImage("estoque/exchange16.png"));
		tabItemExportacao.setText("Exportação");

		compositeExportacao = new Composite(tabFolder, SWT.NONE);
		tabItemExportacao.setControl(compositeExportacao);
		compositeExportacao.setLayout(new GridLayout(2, false));

		Label lblUfSaida = new Label(compositeExportacao, SWT.NONE);
		lblUfSaida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUfSaida.setText("UF Saída");

		cvUfSaida = new ComboViewer(compositeExportacao, SWT.READ_ONLY);
		cvUfSaida.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((Estado) element).getNome()+" - "+((Estado) element).getSigla();
			}
		});
		cvUfSaida.setContentProvider(ArrayContentProvider.getInstance());
		cvUfSaida.setInput(new EstadoService().findAll());
		Combo combo = cvUfSaida.getCombo();
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCombo.widthHint = 175;
		combo.setLayoutData(gdCombo);

		Label lblLocalDespacho = new Label(compositeExportacao, SWT.NONE);
		lblLocalDespacho.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLocalDespacho.setText("Local Despacho");

		txtLocalDespacho = new Text(compositeExportacao, SWT.BORDER);
		txtLocalDespacho.setMessage("Informe a cidade, Ex.: Paranaguá");
		txtLocalDespacho.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblLocalExportao = new Label(compositeExportacao, SWT.NONE);
		lblLocalExportao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLocalExportao.setText("Local Exportação");

		txtLocalExportacao = new Text(compositeExportacao, SWT.BORDER);
		txtLocalExportacao.setMessage("Informe o local da exportação, Ex.: Porto de Paranaguá");
		txtLocalExportacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblChaveAcessoReferenciada = new Label(compositeExportacao, SWT.NONE);
		lblChaveAcessoReferenciada.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveAcessoReferenciada.setText("Chave de acesso referenciada");

		txtChaveAcessoReferenciadaExportacao = new NumberTextField(compositeExportacao, SWT.BORDER);
		txtChaveAcessoReferenciadaExportacao.setMessage("Informe a chave de acesso da NF-e recebida para exportação");
		txtChaveAcessoReferenciadaExportacao.setToolTipText("A chave de acesso da NF-e recebida para exportação");
		txtChaveAcessoReferenciadaExportacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// An access key has exactly 44 digits.
		txtChaveAcessoReferenciadaExportacao.setTextLimit(44);
		txtChaveAcessoReferenciadaExportacao.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				// An empty field replaces the key list with a new empty list. This also drops any
				// keys that came from other sources.
				if(txtChaveAcessoReferenciadaExportacao.getText() == null || StringUtils.isEmpty(txtChaveAcessoReferenciadaExportacao.getText())){
					viewModel.getNotaFiscal().setChavesAcessoReferenciadas(Lists.<ChaveAcessoReferenciada>newArrayList());
				}
				else{
					// The export tab edits only the first referenced key, either creating it or
					// overwriting it.
					if(viewModel.getNotaFiscal().getChavesAcessoReferenciadas().isEmpty()){
						ChaveAcessoReferenciada chaveReferenciada = new ChaveAcessoReferenciada();
						chaveReferenciada.setNotaFiscal(viewModel.getNotaFiscal());
						chaveReferenciada.setChaveAcesso(txtChaveAcessoReferenciadaExportacao.getText().toString().trim());
						viewModel.getNotaFiscal().adicionarChaveAcessoReferenciada(chaveReferenciada);
					}
					else{
						viewModel.getNotaFiscal().getChavesAcessoReferenciadas().get(0).setChaveAcesso(txtChaveAcessoReferenciadaExportacao.getText().toString().trim());
					}
				}
			}

			public void focusGained(FocusEvent e) {
			}
		});

		// The key is shown when the note already has a number or already holds keys. When a
		// numbered note has no keys, the field is set to empty.
		if(viewModel.getNotaFiscal().getNotaFiscalId().getNumero() != null ||
				(viewModel.getNotaFiscal().getChavesAcessoReferenciadas() != null && !viewModel.getNotaFiscal().getChavesAcessoReferenciadas().isEmpty()))
			txtChaveAcessoReferenciadaExportacao.setText(viewModel.getNotaFiscal().getChavesAcessoReferenciadas().isEmpty() ? "" :
					viewModel.getNotaFiscal().getChavesAcessoReferenciadas().get(0).getChaveAcesso());
	}

	private void atualizarTabelaProdutos() {
		tvProdutos.setInput(PojoProperties.list("itensNotaFiscal").observe(viewModel.getNotaFiscal()));
		tvProdutos.refresh();
	}

	private void setarDataHoraSaida() {
		txtDataHoraSaida.setText(FormatterHelper.formatDateHour(viewModel.getNotaFiscal().getDataHoraSaida()));
	}

	protected void carregarPedido(){
		try{
			// Non-numeric input is only logged, and no message is shown to the user.
			Long numero = Long.parseLong(txtPedido.getText());

			Pedido pedido = new PedidoService().findByNumero(numero);

			if(pedido != null && pedido.getStatusPedido().equals(Status.FECHADO)){
				NotifierHelper.notifyWarn("Atenção!", new StringBuilder("O pedido ").append(numero).append(" está fechado!").toString());
				return;
			}

			if(pedido != null && pedido.getStatusPedido().equals(Status.CANCELADO)){
				NotifierHelper.notifyWarn("Atenção!", new StringBuilder("O pedido ").append(numero).append(" está cancelado!").toString());
				return;
			}

			// A pedido can only be imported when the note has no recipient yet or the pedido
			// belongs to that same recipient.
			if(pedido != null && viewModel.getNotaFiscal().getDestinatario() != null && !viewModel.getNotaFiscal().getDestinatario().equals(pedido.getCliente())){
				NotifierHelper.notifyWarn("Atenção!", "O pedido informado não é do mesmo cliente informado na nota fiscal!");
				return;
			}

			// Duplicate check against pedidos already imported during this editor session.
			if(pedido != null && pedidoList.contains(pedido)){
				NotifierHelper.notifyWarn("Atenção!", new StringBuilder("O pedido ").append(numero).append(" já foi incluído na nota fiscal!").toString());
				return;
			}

			// Items need a CFOP to be generated. The pedido's CFOP is used when present, otherwise
			// the user must pick one.
			if(pedido != null && viewModel.getNotaFiscal().getNatureza() == null){
				if(pedido.getNatureza() != null)
					atualizarCFOP(pedido.getNatureza());
				else if(!openDialogCFOP()){
					NotifierHelper.notifyWarn("Atenção!", "O pedido não possui CFOP, você precisa informá-lo primeiro para fazer a importação");
					return;
				}
			}

			if(pedido != null){
				// The recipient is overwritten with the pedido's client. This bypasses the
				// 60-character checks applied in selecionarDestinatarioNota.
				viewModel.getNotaFiscal().setDestinatario(pedido.getCliente());
				atualizarCamposCliFor();

				//Atualiza o vendedor
				if(pedido.getVendedorFuncionario() != null)
					atualizarVendedor(pedido.getVendedorFuncionario());

				if(pedido.getValorFrete() != null){
					viewModel.getNotaFiscal().setValorFrete(pedido.getValorFrete());
					txtValorFrete.setText(FormatterHelper.formatarValorSemSimbolo(pedido.getValorFrete()));
				}

				List<Produto> np = new ProdutoService().findAllNaoParametrizado();

				PedidoViewModel pedidoViewModel = new PedidoViewModel();

				for (ItemPedido itemPedido : pedido.getProdutosPedido()) {
					try{
						// A non-parameterized product is allowed only when an active general
						// taxation is configured. Otherwise the import aborts at this item. Items
						// added before it stay on the note, and the pedido is not recorded in
						// pedidoList.
						if(np.contains(itemPedido.getProduto()) && (EmpresaHelper.getParametrosEmpresaLogada().getTributacaoGeral() == null || !EmpresaHelper.getParametrosEmpresaLogada().getTributacaoGeral().isAtivo())){
							MessageHelper.openErrorStatus(new StringBuilder("O produto [").append(itemPedido.getProduto().getCodigoDescricao())
									.append("] não pode ser vendido").toString(), "O produto ou seu NCM não possui parametrização. Verifique");
							return;
						}
						notaFiscalItem = pedidoViewModel.gerarItemNotaFiscal(viewModel.getNotaFiscal(), itemPedido , viewModel.getNotaFiscal().getNatureza(), null);
						viewModel.getNotaFiscal().getItensNotaFiscal().add(notaFiscalItem);
						tvProdutos.refresh();
					} catch (Exception e) {
						log.error(e);
						MessageHelper.openError("Ocorreu um erro", e.getMessage());
					}
				}

				calcularValores();

				initDataBinding();

				bloquearFormaPagamento();

				verificaBtnDescontoCancelarItem();

				bloquearBtnSalvar();

				// The pedido is recorded only after all its items were processed, so an aborted
				// import can be retried.
				pedidoList.add(pedido);
			}else{
				NotifierHelper.notifyWarn("Atenção!", "Nenhum pedido encontrado com esse número ou o pedido já foi finalizado");
			}
		}catch(NumberFormatException e){
			log.error(e);
		}
	}

}
