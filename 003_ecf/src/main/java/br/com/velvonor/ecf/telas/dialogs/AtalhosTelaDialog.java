/*
 * Builds a dialog where the user picks which shortcuts appear on the main toolbar and what size
 * its icons have, then stores that choice. The constructor hands the AtalhosToolbar to a service
 * and records its icon size. createDialogArea then creates one checkbox per shortcut in a grouped
 * area and an "Avulsos" section, enabling each from the logged-in user's role and creating some
 * only when their module or permission is present. It ends by calling initDataBindings, which ties
 * every checkbox that was created to a boolean property of the service's AtalhosToolbar. okPressed
 * compares the icon size with the recorded one, asks before a restart when it changed, saves
 * through the service, and restarts the workbench if needed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.services.AtalhosToolbarService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.AtalhosToolbar;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.TamanhoIconesToolbarEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Dialog whose checkboxes and radio buttons edit one AtalhosToolbar, held by the service field,
 * until OK saves it. Checkbox state travels through data binding, while icon size is written by
 * radio listeners. Widget creation order in createDialogArea is the order cells fill the
 * four-column grid.
 */
public class AtalhosTelaDialog extends VelvonorDialog {
	/**
	 * Declared for subclasses, but initDataBindings builds and returns its own local context and
	 * does not assign this field.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Adapts every widget to the forms look and creates both sections and their client composites,
	 * all on the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Holds the AtalhosToolbar being edited. The bindings, the radio listeners and okPressed all
	 * read it through getAtalhos(), and okPressed persists it with saveOrUpdate().
	 */
	private AtalhosToolbarService service= new AtalhosToolbarService();
	/**
	 * Role of the user logged in when the dialog is constructed. Its flags decide which checkboxes
	 * are enabled and which optional ones are created at all.
	 */
	private Papel papel = UsuarioHelper.getPapelUsuarioLogado();
	/**
	 * Icon size of the AtalhosToolbar at construction. The radio listeners change the size on the
	 * service's object, not this field, so okPressed can compare old and new values.
	 */
	private TamanhoIconesToolbarEnum tamanhoAtual;
	
	private Button btnPainelInformativo;
	private Button btnCaixa;
	private Button btnProdutos;
	private Button btnClientesFornecedor;
	private Button btnEstoque;
	private Button btnContas;
	private Button btnBoletos;
	private Button btnOrcamento;
	private Button btnPedido;
	private Button btnVendas;
	private Button btnServicos;
	private Button btnDelivery;
	private Button btnOrdemServicos;
	private Button btnDevolucoesTrocasProdutos;
	private Button btnControleMesa;
	private Button btnControleCartao;
	private Button btnComandas;
	private Button btnVeiculo;
	private Button btnMotorista;
	private Button btnSeguradora;
	private Button btnConhecimentoTransporte;
	private Button btnManifestoEletronico;
	private Button btnAgenda;
	private Button btnRelatorios;
	private Button btnBackup;
	private Button btnSegundaViaBoleto;
	private Button btnOfertaProdutos;
	private Button btnEmitirNfe ;
	private Button btnEmitirSat;
	private Button btnEmitirCte;
	private Button btnEmitirMdfe;
	private Button btnEmitirNfse;
	private Button btnPontoDeVendaNfce;
	private Button btnAuxiliarDeVenda;
	private Button btnSairSistema;
	private Button btnConfigurador;
	private Button btnOrdemColeta;
	private Button btnCrediario;
	private Button btnCheques;
	private Button btnMovimentacoesBancarias;
	private Button btnCozinha;
	private Button btnPainelDoGestor;
	
	/**
	 * Create the dialog.
	 * @param atalhos 
	 */
	public AtalhosTelaDialog(AtalhosToolbar atalhos) {
		// Must run before createDialogArea, which reads service.getAtalhos() for the radio
		// selections and the bindings.
		service.setAtalhos(atalhos);
		// Copies the enum value now, before any radio click can change it. okPressed uses it to
		// decide between a plain save and a save followed by a restart.
		this.tamanhoAtual = atalhos.getTamanhoIcones();
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// The parent dialog's area becomes the container for both the grouped checkboxes and the
		// two sections added below.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		setTituloSection("Agrupados");
		// Four unequal columns. Grouped checkboxes fill cells left to right in creation order, so
		// moving a block below changes where every later checkbox lands.
		container.setLayout(new GridLayout(4, false));
		

		btnCaixa = new Button(container, SWT.CHECK);
		btnCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnCaixa.setImage(ResourceManager.getPluginImage("caixa/caixa24.png"));
		formToolkit.adapt(btnCaixa, true, true);
		btnCaixa.setText("Caixa");
		// Disabled checkboxes stay on screen and remain bound. The user cannot change them, so the
		// model keeps whatever value it already had for that shortcut.
		btnCaixa.setEnabled(papel.isPermissaoFinanceiroAbrirFecharCaixa());
		
		btnBackup = new Button(container, SWT.CHECK);
		btnBackup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnBackup.setImage(ResourceManager.getPluginImage("backup/backup24.png"));
		formToolkit.adapt(btnBackup, true, true);
		btnBackup.setText("Backup");
		
		btnProdutos = new Button(container, SWT.CHECK);
		GridData gd_btnProdutos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Width hints such as this one give a minimum column width. Because columns are not equal
		// width, the widest hint in each column sets that column's size.
		gd_btnProdutos.widthHint = 104;
		btnProdutos.setLayoutData(gd_btnProdutos);
		btnProdutos.setImage(ResourceManager.getPluginImage("produto/produto24.png"));
		formToolkit.adapt(btnProdutos, true, true);
		btnProdutos.setText("Produtos");
		// Produtos and Estoque (below) are both enabled by the same role flag.
		btnProdutos.setEnabled(papel.isLancarProdutosDisponiveis());
		
		btnClientesFornecedor = new Button(container, SWT.CHECK);
		btnClientesFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnClientesFornecedor.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor24.png"));
		formToolkit.adapt(btnClientesFornecedor, true, true);
		btnClientesFornecedor.setText("Clientes/fornecedores");
		btnClientesFornecedor.setEnabled(papel.isPermissaoClienteFornecedor());
		
		btnEstoque = new Button(container, SWT.CHECK);
		btnEstoque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnEstoque.setImage(ResourceManager.getPluginImage("estoque/stock24.png"));
		formToolkit.adapt(btnEstoque, true, true);
		btnEstoque.setText("Estoque");
		btnEstoque.setEnabled(papel.isLancarProdutosDisponiveis());
		
		btnRelatorios = new Button(container, SWT.CHECK);
		GridData gd_btnRelatorios = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnRelatorios.widthHint = 112;
		btnRelatorios.setLayoutData(gd_btnRelatorios);
		btnRelatorios.setImage(ResourceManager.getPluginImage("relatorio/relatorios24.png"));
		formToolkit.adapt(btnRelatorios, true, true);
		btnRelatorios.setText("Relatórios");
		
		btnContas = new Button(container, SWT.CHECK);
		btnContas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnContas.setImage(ResourceManager.getPluginImage("contaPagarReceber/contas24.png"));
		formToolkit.adapt(btnContas, true, true);
		btnContas.setText("Contas");
		
		btnComandas = new Button(container, SWT.CHECK);
		btnComandas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnComandas.setImage(ResourceManager.getPluginImage("contaGourmet/contaMesa24.png"));
		formToolkit.adapt(btnComandas, true, true);
		btnComandas.setText("Comandas");
		btnComandas.setEnabled(papel.isControleContaGourmet());
		
		btnControleCartao = new Button(container, SWT.CHECK);
		GridData gd_btnControleCartao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnControleCartao.widthHint = 146;
		btnControleCartao.setLayoutData(gd_btnControleCartao);
		btnControleCartao.setImage(ResourceManager.getPluginImage("cartaoConsumo/cartaoConsumo24.png"));
		formToolkit.adapt(btnControleCartao, true, true);
		btnControleCartao.setText("Cartões de Consumo");
		btnControleCartao.setEnabled(papel.isControleCartaoConsumo());

		btnDelivery = new Button(container, SWT.CHECK);
		GridData gd_btnDelivery = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnDelivery.widthHint = 110;
		btnDelivery.setLayoutData(gd_btnDelivery);
		btnDelivery.setImage(ResourceManager.getPluginImage("delivery/delivery24.png"));
		formToolkit.adapt(btnDelivery, true, true);
		btnDelivery.setText("Delivery");
		btnDelivery.setEnabled(papel.isPermissaoDelivery());
		
		btnControleMesa = new Button(container, SWT.CHECK);
		GridData gd_btnControleMesa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnControleMesa.widthHint = 121;
		btnControleMesa.setLayoutData(gd_btnControleMesa);
		btnControleMesa.setImage(ResourceManager.getPluginImage("mesa/mesa24.png"));
		formToolkit.adapt(btnControleMesa, true, true);
		btnControleMesa.setText("Mesas");
		btnControleMesa.setEnabled(papel.isControleMesa());
		
		btnBoletos = new Button(container, SWT.CHECK);
		btnBoletos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnBoletos.setImage(ResourceManager.getPluginImage("boleto/barcode24.png"));
		formToolkit.adapt(btnBoletos, true, true);
		btnBoletos.setText("Boletos");

		btnOrcamento = new Button(container, SWT.CHECK);
		btnOrcamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnOrcamento.setImage(ResourceManager.getPluginImage("orcamento/orcamento24.png"));
		formToolkit.adapt(btnOrcamento, true, true);
		btnOrcamento.setText("Orçamento");
		btnOrcamento.setEnabled(papel.isLancarOrcamento());

		btnOrdemServicos = new Button(container, SWT.CHECK);
		GridData gd_btnOrdemServicos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_btnOrdemServicos.widthHint = 140;
		btnOrdemServicos.setLayoutData(gd_btnOrdemServicos);
		btnOrdemServicos.setImage(ResourceManager.getPluginImage("ordemServico/orcamentoManutencao24.png"));
		formToolkit.adapt(btnOrdemServicos, true, true);
		btnOrdemServicos.setText("Ordem de Serviço");
		btnOrdemServicos.setEnabled(papel.isPermissaoServico());

		btnPedido = new Button(container, SWT.CHECK);
		btnPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnPedido.setImage(ResourceManager.getPluginImage("pedido/pedido24.png"));
		formToolkit.adapt(btnPedido, true, true);
		btnPedido.setText("Pedido");
		btnPedido.setEnabled(papel.isLancarPedido());

		// CTE
		if(ModuloHelper.containsConhecimentoTransporte()){

			if(papel.isLancarVeiculoCte()){
				// Created only when isLancarVeiculoCte() is true, so the setEnabled call on this
				// button always passes true. Motorista and Seguradora follow the same pattern.
				btnVeiculo = new Button(container, SWT.CHECK);
				btnVeiculo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				btnVeiculo.setImage(ResourceManager.getPluginImage("veiculoCte/truck24.png"));
				formToolkit.adapt(btnVeiculo, true, true);
				btnVeiculo.setText("Veículo");
				btnVeiculo.setEnabled(papel.isLancarVeiculoCte());
			}
			
			if(papel.isLancarMotorista()){
				btnMotorista = new Button(container, SWT.CHECK);
				btnMotorista.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				btnMotorista.setImage(ResourceManager.getPluginImage("motorista/motorista24.png"));
				formToolkit.adapt(btnMotorista, true, true);
				btnMotorista.setText("Motorista");
				btnMotorista.setEnabled(papel.isLancarMotorista());
			}
			
			if(papel.isPermissaoSeguradora()){
				btnSeguradora = new Button(container, SWT.CHECK);
				btnSeguradora.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				btnSeguradora.setImage(ResourceManager.getPluginImage("seguradora/seguradora24.png"));
				formToolkit.adapt(btnSeguradora, true, true);
				btnSeguradora.setText("Seguradora");
				btnSeguradora.setEnabled(papel.isPermissaoSeguradora());
			}
			
			// The Veículo, Motorista and Seguradora buttons above are created here only, so
			// initDataBindings binds each of them only when it exists.
			btnConhecimentoTransporte = new Button(container, SWT.CHECK);
			btnConhecimentoTransporte.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			btnConhecimentoTransporte.setImage(ResourceManager.getPluginImage("cte/cteLogo24.png"));
			formToolkit.adapt(btnConhecimentoTransporte, true, true);
			btnConhecimentoTransporte.setText("Conhecimento de transporte");
		}
		
		// MDFe
		if(ModuloHelper.containsManifestoEletronico() ){
			btnManifestoEletronico = new Button(container, SWT.CHECK);
			btnManifestoEletronico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			btnManifestoEletronico.setImage(ResourceManager.getPluginImage("mdfe/mdfe24.png"));
			formToolkit.adapt(btnManifestoEletronico, true, true);
			btnManifestoEletronico.setText("Manifesto eletrônico");
			// The Manifesto checkbox is enabled by the same vehicle flag used for Veículo, not by
			// an MDF-e flag.
			btnManifestoEletronico.setEnabled(papel.isLancarVeiculoCte());
		 }
		
		
		// Ordem coleta
		if(ModuloHelper.containsManifestoEletronico() || ModuloHelper.containsConhecimentoTransporte()){
			btnOrdemColeta = new Button(container, SWT.CHECK);
			btnOrdemColeta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			btnOrdemColeta.setImage(ResourceManager.getPluginImage("ordemcoleta/ordemColeta24.png"));
			formToolkit.adapt(btnOrdemColeta, true, true);
			btnOrdemColeta.setText("Ordem de coleta");
		}

		btnVendas = new Button(container, SWT.CHECK);
		btnVendas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnVendas.setImage(ResourceManager.getPluginImage("venda/vendas24.png"));
		formToolkit.adapt(btnVendas, true, true);
		btnVendas.setText("Vendas");
		
		btnServicos = new Button(container, SWT.CHECK );
		btnServicos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnServicos.setImage(ResourceManager.getPluginImage("servico/servico24.png"));
		formToolkit.adapt(btnServicos, true, true);
		btnServicos.setText("Serviços");
		// Three empty labels pad the grid. With no transport module, the 17 grouped checkboxes
		// plus these 3 labels fill exactly 5 rows of 4. In other cases the four-column section
		// below still starts on a new row, because a span of 4 cannot fit after earlier cells in a
		// row.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		//*****************START SECTION AVULSOS******************//
		Section sctnAvulsos = formToolkit.createSection(container, Section.TITLE_BAR);
		// Spans all four columns of the container, so the section takes a full row under the
		// grouped checkboxes.
		sctnAvulsos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnAvulsos);
		sctnAvulsos.setText("Avulsos");
		sctnAvulsos.setExpanded(true);
		
			Composite compositeAvulso = formToolkit.createComposite(sctnAvulsos, SWT.NONE);
			formToolkit.paintBordersFor(compositeAvulso);
			sctnAvulsos.setClient(compositeAvulso);
			// Unlike the container, these four columns share equal width, so the widest width hint
			// in this section widens all four.
			compositeAvulso.setLayout(new GridLayout(4, true));
			// CONFIGURAÇÕES TOOLBAR
			btnConfigurador = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_btnConfigurador = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_btnConfigurador.widthHint = 244;
			btnConfigurador.setLayoutData(gd_btnConfigurador);
			btnConfigurador.setImage(ResourceManager.getPluginImage("toolbar/configureToolbar22.png"));
			formToolkit.adapt(btnConfigurador, true, true);
			btnConfigurador.setText("Configurações de atalhos");
			// PAINEL INFORMATIVO
			btnPainelInformativo = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_btnPainelInformativo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_btnPainelInformativo.widthHint = 125;
			btnPainelInformativo.setLayoutData(gd_btnPainelInformativo);
			btnPainelInformativo.setImage(ResourceManager.getPluginImage("painelInformativo/painel24.png"));
			formToolkit.adapt(btnPainelInformativo, true, true);
			btnPainelInformativo.setText("Painel informativo");
			btnPainelInformativo.setEnabled(papel.isPermissaoPainelInformativo());
			// initDataBindings later copies the model's permissaoPainelInformativo value into this
			// checkbox. The role-based selection set here is visible only until that binding is
			// made.
			btnPainelInformativo.setSelection(papel.isPermissaoPainelInformativo());
			// PAINEL DO GESTOR
			btnPainelDoGestor = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_btnPainelDoGestor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_btnPainelDoGestor.widthHint = 67;
			btnPainelDoGestor.setLayoutData(gd_btnPainelDoGestor);
			// The listener body is empty, so selecting this checkbox only changes its state
			// through the binding to permissaoPainelDoGestor.
			btnPainelDoGestor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
				}
			});
			btnPainelDoGestor.setImage(ResourceManager.getPluginImage("painelGestor/PaineldoGestor24.png"));
			formToolkit.adapt(btnPainelDoGestor, true, true);
			btnPainelDoGestor.setText("Painel do Gestor");
			btnPainelDoGestor.setEnabled(papel.isPermissaoVisualizarPainel());
			// MOVIMENTAÇÕES BANCÁRIAS
			btnMovimentacoesBancarias = new Button(compositeAvulso, SWT.CHECK);
			btnMovimentacoesBancarias.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			btnMovimentacoesBancarias.setImage(ResourceManager.getPluginImage("movimentacaoBancaria/movBancaria24.png"));
			formToolkit.adapt(btnMovimentacoesBancarias, true, true);
			btnMovimentacoesBancarias.setText("Banco");
			btnMovimentacoesBancarias.setEnabled(papel.isPermissaoFinanceiroMovimentacaoBancaria());
			// COZINHA
			btnCozinha = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_Cozinha = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_Cozinha.widthHint = 168;
			btnCozinha.setLayoutData(gd_Cozinha);
			btnCozinha.setImage(ResourceManager.getPluginImage("contaGourmet/cozinha24.png"));
			formToolkit.adapt(btnCozinha, true, true);
			btnCozinha.setText("Cozinha");
			btnCozinha.setEnabled(papel.isControleItemConsumido());

			// AGENDA
			btnAgenda = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_Agenda = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_Agenda.widthHint = 106;
			btnAgenda.setLayoutData(gd_Agenda);
			btnAgenda.setImage(ResourceManager.getPluginImage("agenda/compromisso24.png"));
			formToolkit.adapt(btnAgenda, true, true);
			btnAgenda.setText("Agenda");
			btnAgenda.setEnabled(papel.isPermissaoAgendaCompromisso());
			
			// CONTA CREDIARIO
			btnCrediario = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_btnCrediario = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_btnCrediario.widthHint = 71;
			btnCrediario.setLayoutData(gd_btnCrediario);
			btnCrediario.setImage(ResourceManager.getPluginImage("contaPagarReceber/crediario24.png"));
			formToolkit.adapt(btnCrediario, true, true);
			btnCrediario.setText("Crediário");
			btnCrediario.setEnabled(papel.isPermissaoFinanceiroConsultaContasCrediario());
			
			// CHEQUES
			btnCheques = new Button(compositeAvulso, SWT.CHECK);
			btnCheques.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			btnCheques.setImage(ResourceManager.getPluginImage("cheque/cheque24.png"));
			formToolkit.adapt(btnCheques, true, true);
			btnCheques.setText("Cheques");
			btnCheques.setEnabled(papel.isPermissaoFinanceiroCheque());
			
			// DEVOLUCOES/TROCAS
			btnDevolucoesTrocasProdutos = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_btnDevolucoesTrocasProdutos = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_btnDevolucoesTrocasProdutos.widthHint = 178;
			btnDevolucoesTrocasProdutos.setLayoutData(gd_btnDevolucoesTrocasProdutos);
			btnDevolucoesTrocasProdutos.setImage(ResourceManager.getPluginImage("devolucao/devolucao24.png"));
			formToolkit.adapt(btnDevolucoesTrocasProdutos, true, true);
			btnDevolucoesTrocasProdutos.setText("Devoluções/Trocas de produtos");
			btnDevolucoesTrocasProdutos.setEnabled(papel.isPermissaoDevolucaoTroca());
			
			// SEGUNDA VIA BOLETO
			btnSegundaViaBoleto = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_btnSegundaViaBoleto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_btnSegundaViaBoleto.widthHint = 136;
			btnSegundaViaBoleto.setLayoutData(gd_btnSegundaViaBoleto);
			btnSegundaViaBoleto.setImage(ResourceManager.getPluginImage("funcoes/honorarioVelvonor24.png")); 
			formToolkit.adapt(btnSegundaViaBoleto, true, true);
			// No setEnabled call, so this checkbox is enabled for every role. The same holds for
			// Backup, Relatórios, Contas, Boletos, Vendas, Serviços, Configurações and Ordem de
			// coleta.
			btnSegundaViaBoleto.setText("2ª via boleto");
			
			// SAIR
			btnSairSistema = new Button(compositeAvulso, SWT.CHECK);
			GridData gd_btnSairSistema = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_btnSairSistema.widthHint = 50;
			btnSairSistema.setLayoutData(gd_btnSairSistema);
			btnSairSistema.setImage(ResourceManager.getPluginImage("funcoes/sair24.png")); 
			formToolkit.adapt(btnSairSistema, true, true);
			btnSairSistema.setText("Sair");
			// Sair is enabled by the role's offer-of-products permission.
			btnSairSistema.setEnabled(papel.isPermissaoOfertaProdutos());
			
			// PONTO DE VENDA - NFCE
			if(ModuloHelper.containsNotaFiscalConsumidor() && papel.isPermissaoNfcEmitir()){
				// No layout data is set, so this checkbox and the NF-e, CT-e and MDF-e ones get
				// GridLayout's default cell data rather than the FILL layout used by the others.
				btnPontoDeVendaNfce = new Button(compositeAvulso, SWT.CHECK);
				btnPontoDeVendaNfce.setImage(ResourceManager.getPluginImage("nfc/nfceLogo24.png"));
				formToolkit.adapt(btnPontoDeVendaNfce, true, true);
				btnPontoDeVendaNfce.setText("Ponto de venda (NFC-e)");
				btnPontoDeVendaNfce.setEnabled(ModuloHelper.containsNotaFiscalConsumidor() && papel.isPermissaoNfcEmitir());
				// Like the other pre-selected fiscal checkboxes, this selection is replaced by the
				// model value once initDataBindings binds emitirNfce.
				btnPontoDeVendaNfce.setSelection(papel.isPermissaoNfcEmitir());
			}
			
			// Emissor SAT
			if(ModuloHelper.containsCupomFiscalSAT() && papel.isEmitirCupomFiscal() ){
				btnEmitirSat = new Button(compositeAvulso, SWT.CHECK);
				btnEmitirSat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				btnEmitirSat.setImage(ResourceManager.getPluginImage("sat/cfeSatLogo24.png"));
				formToolkit.adapt(btnEmitirSat, true, true);
				btnEmitirSat.setText("Emitir CF-e SAT");
				btnEmitirSat.setEnabled(papel.isEmitirCupomFiscal());
			}
			
			// EMITIR NFE
			if(ModuloHelper.containsNotaFiscal() && papel.isPermissaoNfEmitir()){
				btnEmitirNfe = new Button(compositeAvulso, SWT.CHECK);
				btnEmitirNfe.setImage(ResourceManager.getPluginImage("nfe/nfeLogo24.png"));
				formToolkit.adapt(btnEmitirNfe, true, true);
				btnEmitirNfe.setText("Emitir NF-e");
				btnEmitirNfe.setEnabled(ModuloHelper.containsNotaFiscal() && papel.isPermissaoNfEmitir());
				btnEmitirNfe.setSelection(papel.isPermissaoNfEmitir());
			}
			
			// AUXILIAR DE VENDA
			if(!ModuloHelper.containsEmissorDocumentoFiscal() ){
			btnAuxiliarDeVenda = new Button(compositeAvulso, SWT.CHECK);
			btnAuxiliarDeVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			btnAuxiliarDeVenda.setImage(ResourceManager.getPluginImage("venda/pdv24.png"));
			formToolkit.adapt(btnAuxiliarDeVenda, true, true);
			btnAuxiliarDeVenda.setText("PDV (Ponto de Venda)");
			btnAuxiliarDeVenda.setEnabled(papel.isPermissaoVendaAbrirAuxiliarVenda());
			}
			
			// CTE
			if(ModuloHelper.containsConhecimentoTransporte() && papel.isEmitirCte()){
				btnEmitirCte = new Button(compositeAvulso, SWT.CHECK);
				btnEmitirCte.setImage(ResourceManager.getPluginImage("cte/cteLogo24.png"));
				formToolkit.adapt(btnEmitirCte, true, true);
				btnEmitirCte.setText("Emitir CT-e");
				btnEmitirCte.setEnabled(ModuloHelper.containsConhecimentoTransporte() && papel.isEmitirCte());
				btnEmitirCte.setSelection(papel.isEmitirCte());
			}
			
			// MDFe
			if((ModuloHelper.containsManifestoEletronico()) && (papel.isEmitirMDFe())){
				btnEmitirMdfe = new Button(compositeAvulso, SWT.CHECK);
				btnEmitirMdfe.setImage(ResourceManager.getPluginImage("mdfe/mdfe24.png"));
				formToolkit.adapt(btnEmitirMdfe, true, true);
				btnEmitirMdfe.setText("Emitir MDF-e");
				btnEmitirMdfe.setEnabled(ModuloHelper.containsManifestoEletronico() && papel.isEmitirMDFe());
				btnEmitirMdfe.setSelection(papel.isEmitirMDFe());
			}
			// NFSe
			if(ModuloHelper.containsNotaFiscalServico() && papel.isEmitirNFSe()){
				btnEmitirNfse = new Button(compositeAvulso, SWT.CHECK);
				btnEmitirNfse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				btnEmitirNfse.setImage(ResourceManager.getPluginImage("nfse/nfseLogo24.png"));
				formToolkit.adapt(btnEmitirNfse, true, true);
				btnEmitirNfse.setText("Emitir NFS-e");
				btnEmitirNfse.setEnabled(papel.isEmitirNFSe());
			}
			// OFERTA DE PRODUTOS
			if(UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoOfertaProdutos()){
				btnOfertaProdutos = new Button(compositeAvulso, SWT.CHECK);
				btnOfertaProdutos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				btnOfertaProdutos.setImage(ResourceManager.getPluginImage("produto/ofertaProduto24.png"));
				formToolkit.adapt(btnOfertaProdutos, true, true);
				btnOfertaProdutos.setText("Ofertas de produto");
				btnOfertaProdutos.setEnabled(papel.isPermissaoOfertaProdutos());
			}
			
			// A trailing empty cell in the equal-width Avulsos grid.
			new Label(compositeAvulso, SWT.NONE);
		//*****************END SECTION AVULSOS******************//
		
		//*****************START SECTION TAMANHO ICONES******************//
			Section sctnTamanho = formToolkit.createSection(container, Section.TITLE_BAR);
			// Unlike the Avulsos section, this one grabs extra vertical space, so any spare dialog
			// height goes to the icon-size area.
			sctnTamanho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
			formToolkit.paintBordersFor(sctnTamanho);
			sctnTamanho.setText("Tamanho dos ícones");
			sctnTamanho.setExpanded(true);
			
			Composite compositeTamanhoIcones = formToolkit.createComposite(sctnTamanho, SWT.NONE);
			formToolkit.paintBordersFor(compositeTamanhoIcones);
			sctnTamanho.setClient(compositeTamanhoIcones);
			
	
			// Four columns, one per radio button, so all size options sit on one row.
			compositeTamanhoIcones.setLayout(new GridLayout(4, false));
			// SWT radio buttons in the same composite form one group, so checking one unchecks the
			// other three without extra code.
			Button btnPequeno = new Button(compositeTamanhoIcones, SWT.RADIO);
			btnPequeno.setImage(ResourceManager.getPluginImage("painelInformativo/painel16.png"));
			btnPequeno.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Writes the size directly into the service's AtalhosToolbar, not through data
					// binding. okPressed detects the change by comparing with tamanhoAtual.
					service.getAtalhos().setTamanhoIcones(TamanhoIconesToolbarEnum.PEQUENO);
				}
			});
			btnPequeno.setText("Pequeno");
			// equals is called on the model's size, so getTamanhoIcones() must not be null when
			// the dialog area is built. Exactly one radio starts checked when the size matches one
			// of the four enum values handled here.
			btnPequeno.setSelection(service.getAtalhos().getTamanhoIcones().equals(TamanhoIconesToolbarEnum.PEQUENO));
			btnPequeno.setToolTipText("A barra de ferramentas com layout pequeno");
			formToolkit.adapt(btnPequeno, true, true);
			
			Button btnMedio = new Button(compositeTamanhoIcones, SWT.RADIO);
			btnMedio.setImage(ResourceManager.getPluginImage("painelInformativo/painel24.png"));
			btnMedio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					service.getAtalhos().setTamanhoIcones(TamanhoIconesToolbarEnum.MEDIO);
				}
			});
			btnMedio.setText("Médio");
			btnMedio.setSelection(service.getAtalhos().getTamanhoIcones().equals(TamanhoIconesToolbarEnum.MEDIO));
			btnMedio.setToolTipText("A barra de ferramentas com layout médio");
			formToolkit.adapt(btnMedio, true, true);
			
			Button btnGrande = new Button(compositeTamanhoIcones, SWT.RADIO);
			btnGrande.setImage(ResourceManager.getPluginImage("painelInformativo/painel32.png"));
			btnGrande.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					service.getAtalhos().setTamanhoIcones(TamanhoIconesToolbarEnum.GRANDE);
				}
			});
			btnGrande.setText("Grande");
			btnGrande.setSelection(service.getAtalhos().getTamanhoIcones().equals(TamanhoIconesToolbarEnum.GRANDE));
			btnGrande.setToolTipText("A barra de ferramentas com layout grande");
			formToolkit.adapt(btnGrande, true, true);

			Button btnPersonalizado = new Button(compositeTamanhoIcones, SWT.RADIO);
			btnPersonalizado.setImage(ResourceManager.getPluginImage("toolbar/painelInformativoForDialog.png"));
			btnPersonalizado.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					service.getAtalhos().setTamanhoIcones(TamanhoIconesToolbarEnum.PERSONALIZADO);
				}
			});
			// This option shows only its image; the tooltip below is the only text that names it.
			btnPersonalizado.setText("");
			btnPersonalizado.setSelection(service.getAtalhos().getTamanhoIcones().equals(TamanhoIconesToolbarEnum.PERSONALIZADO));
			btnPersonalizado.setToolTipText("A barra de ferramentas com layout personalizado");
			formToolkit.adapt(btnPersonalizado, true, true);
		//*****************END SECTION TAMANHO ICONES******************//
			
		initDataBindings();
		return container;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, independent of how many optional checkboxes were created.
		return new Point(980, 750);
	}
	
	@Override
	protected void okPressed() {
		// Enum comparison with the size at construction. If the user re-picks the original size,
		// no question is asked and no restart happens.
		if(!service.getAtalhos().getTamanhoIcones().equals(tamanhoAtual) ){
			// The answer is treated as "yes" only when openQuestionWarnYesNo returns YES_ID. Any other
			// value skips the save below and simply closes the dialog.
			boolean isDesejaAplicar = MessageHelper.openQuestionWarnYesNo("Para aplicar as modificações na barra de ferramentas o sistema será reiniciado.\n" +
					"Deseja aplicar e reiniciar agora?") == IDialogConstants.YES_ID;
			if(!isDesejaAplicar){
				// Closes the dialog without calling saveOrUpdate, so checkbox changes made in this
				// session are not persisted either.
				super.okPressed();
				return;
			}
		}
		// Reached when the size is unchanged, or when it changed and the user answered yes.
		service.saveOrUpdate();
		// Both refresh steps run only after saveOrUpdate, so they act on what was just stored.
		ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus();
		ShellHelper.getActiveShell().redraw();
		// caso não alterou o tamanho, não precisa reiniciar, caso contrário, precisa reiniciar.
		if(!service.getAtalhos().getTamanhoIcones().equals(tamanhoAtual) ){
			// Eclipse 4 workbenches read clearPersistedState at startup and discard the saved
			// workbench model, so the restarted window is rebuilt rather than restored with the
			// old toolbar.
			System.setProperty("clearPersistedState", "true");
			PlatformUI.getWorkbench().restart(true);
		}
		// In code order this notification and the dialog close follow the restart call, and run
		// unconditionally when the size did not change.
		NotifierHelper.notifySuccess("Atalhos salvos", "Atalhos da barra de ferramentas salvo com sucesso!");
		super.okPressed();
	}
	
	@Override
	public String getTitleDialog() {
		// Shown by VelvonorDialog as the dialog title.
		return "Atalhos da barra de ferramentas";
	}
	
	@Override
	public String getMessageDialog() {
		return "Selecione os atalhos que deseja aparecer na barra de ferramentas da tela principal";
	}
	
	@Override
	public Image getImageDialog() {
		// Image the base dialog shows in its header next to the title and message.
		return ResourceManager.getPluginImage("toolbar/configureToolbarGrande.png");
	}

	/**
	 * Binds the selection of each checkbox to a boolean property of the AtalhosToolbar, looked up
	 * by name through PojoProperties. Renaming a property in the model breaks its binding
	 * silently. Every button bound unconditionally here is created unconditionally in
	 * createDialogArea; PDV, Ofertas and the transport and fiscal shortcuts are bound when they
	 * exist.
	 */
	protected DataBindingContext initDataBindings() {
		// Local context, separate from the bindingContext field, and returned to the caller, which
		// here ignores it.
		DataBindingContext bindingContext = new DataBindingContext();
		// Observes the checkbox's checked state as a boolean value.
		IObservableValue observeTextBtnConfiguradorObserveWidget = WidgetProperties.selection().observe(btnConfigurador);
		// PojoProperties reads and writes the property through its getter and setter, but a plain
		// object sends no change events. Updates therefore flow from checkbox to model, plus the
		// initial model-to-checkbox copy.
		IObservableValue configuradorAtalhosObserveValue = PojoProperties.value("configuradorAtalhos").observe(service.getAtalhos());
		// Null strategies use the default update policy: the checkbox is set from the model when
		// the binding is made, and every later click writes straight into the AtalhosToolbar.
		bindingContext.bindValue(observeTextBtnConfiguradorObserveWidget, configuradorAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnPainelInformativoObserveWidget = WidgetProperties.selection().observe(btnPainelInformativo);
		IObservableValue painelInformativoGetAtalhosObserveValue = PojoProperties.value("permissaoPainelInformativo").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnPainelInformativoObserveWidget, painelInformativoGetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnAbrirFecharCaixaObserveWidget = WidgetProperties.selection().observe(btnCaixa);
		IObservableValue abrirFecharCaixaServicegetAtalhosObserveValue = PojoProperties.value("caixa").observe(service.getAtalhos());
		// The local variable names do not always match the widget observed. The widget passed to
		// observe and the property string are what decide each binding.
		bindingContext.bindValue(observeTextBtnAbrirFecharCaixaObserveWidget, abrirFecharCaixaServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnVendasObserveWidget = WidgetProperties.selection().observe(btnVendas);
		IObservableValue vendasServicegetAtalhosObserveValue = PojoProperties.value("vendas").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnVendasObserveWidget, vendasServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnConsultarProdutosObserveWidget = WidgetProperties.selection().observe(btnProdutos);
		IObservableValue atalhosconsultarProdutosServiceObserveValue = PojoProperties.value("produtos").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnConsultarProdutosObserveWidget, atalhosconsultarProdutosServiceObserveValue, null, null);
		IObservableValue observeTextBtnConsultarClientesObserveWidget = WidgetProperties.selection().observe(btnClientesFornecedor);
		IObservableValue consultarClientesServicegetAtalhosObserveValue = PojoProperties.value("clientesFornecedores").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnConsultarClientesObserveWidget, consultarClientesServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnEstoqueObserveWidget = WidgetProperties.selection().observe(btnEstoque);
		IObservableValue estoqueServicegetAtalhosObserveValue = PojoProperties.value("estoque").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnEstoqueObserveWidget, estoqueServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnContasObserveWidget = WidgetProperties.selection().observe(btnContas);
		IObservableValue contasServicegetAtalhosObserveValue = PojoProperties.value("contas").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnContasObserveWidget, contasServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnBoletosObserveWidget = WidgetProperties.selection().observe(btnBoletos);
		IObservableValue boletosServicegetAtalhosObserveValue = PojoProperties.value("boletos").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnBoletosObserveWidget, boletosServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnGerenciarOrcamentosObserveWidget = WidgetProperties.selection().observe(btnOrcamento);
		IObservableValue consultarOrcamentosServicegetAtalhosObserveValue = PojoProperties.value("orcamento").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnGerenciarOrcamentosObserveWidget, consultarOrcamentosServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnServicosOrcamentosObserveWidget = WidgetProperties.selection().observe(btnServicos);
		IObservableValue servicosServicegetAtalhosObserveValue = PojoProperties.value("servico").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnServicosOrcamentosObserveWidget, servicosServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnGerenciarPedidosObserveWidget = WidgetProperties.selection().observe(btnPedido);
		IObservableValue consultarPedidosServicegetAtalhosObserveValue = PojoProperties.value("pedido").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnGerenciarPedidosObserveWidget, consultarPedidosServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnRelatoriosObserveWidget = WidgetProperties.selection().observe(btnRelatorios);
		IObservableValue relatoriosServicegetAtalhosObserveValue = PojoProperties.value("relatorios").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnRelatoriosObserveWidget, relatoriosServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnBackupObserveWidget = WidgetProperties.selection().observe(btnBackup);
		IObservableValue backupServicegetAtalhosObserveValue = PojoProperties.value("backup").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnBackupObserveWidget, backupServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnSegundaViaObserveWidget = WidgetProperties.selection().observe(btnSegundaViaBoleto);
		// The 2ª via boleto checkbox stores into segundaViaHonorario, a property name that differs
		// from its label.
		IObservableValue segundaViaServicegetAtalhosObserveValue = PojoProperties.value("segundaViaHonorario").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnSegundaViaObserveWidget, segundaViaServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnDeliveryObserveWidget = WidgetProperties.selection().observe(btnDelivery);
		IObservableValue deliveryServicegetAtalhosObserveValue = PojoProperties.value("delivery").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnDeliveryObserveWidget, deliveryServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnControleMesaObserveWidget = WidgetProperties.selection().observe(btnControleMesa);
		IObservableValue controleMesaServicegetAtalhosObserveValue = PojoProperties.value("controleMesa").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnControleMesaObserveWidget, controleMesaServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnControleCartaoObserveWidget = WidgetProperties.selection().observe(btnControleCartao);
		IObservableValue controleCartaoServicegetAtalhosObserveValue = PojoProperties.value("controleCartao").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnControleCartaoObserveWidget, controleCartaoServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnControleContaGourmetObserveWidget = WidgetProperties.selection().observe(btnComandas);
		// Comandas maps to the "comandas" property even though the role flag enabling it is
		// isControleContaGourmet.
		IObservableValue controleContaGourmetServicegetAtalhosObserveValue = PojoProperties.value("comandas").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnControleContaGourmetObserveWidget, controleContaGourmetServicegetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnConsultarServicosObserveWidget = WidgetProperties.selection().observe(btnOrdemServicos);
		IObservableValue consultarServicosServicegetAtalhosObserveValue = PojoProperties.value("ordemServico").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnConsultarServicosObserveWidget, consultarServicosServicegetAtalhosObserveValue, null, null);
		IObservableValue observeSelectionBtnCozinhaContaCrediarioObserveWidget = WidgetProperties.selection().observe(btnCozinha);
		IObservableValue cozinhaServicegetAtalhosObserveValue = PojoProperties.value("cozinha").observe(service.getAtalhos());
		bindingContext.bindValue(observeSelectionBtnCozinhaContaCrediarioObserveWidget, cozinhaServicegetAtalhosObserveValue, null, null);
		bindingContext.bindValue(observeTextBtnPainelInformativoObserveWidget, painelInformativoGetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnPainelDoGestorObserveWidget = WidgetProperties.selection().observe(btnPainelDoGestor);
		// The Painel do Gestor checkbox maps to permissaoPainelDoGestor, while its enablement
		// comes from isPermissaoVisualizarPainel on the role.
		IObservableValue PainelDoGestorGetAtalhosObserveValue = PojoProperties.value("permissaoPainelDoGestor").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnPainelDoGestorObserveWidget, PainelDoGestorGetAtalhosObserveValue, null, null);
		IObservableValue observeTextBtnSairSistemaObserveWidget = WidgetProperties.selection().observe(btnSairSistema);
		IObservableValue sairSistemaServicegetAtalhosObserveValue = PojoProperties.value("sairSistema").observe(service.getAtalhos());
		bindingContext.bindValue(observeTextBtnSairSistemaObserveWidget, sairSistemaServicegetAtalhosObserveValue, null, null);
		// One-line form of the same binding: checkbox selection to a named boolean property on the
		// service's AtalhosToolbar.
		bindingContext.bindValue(WidgetProperties.selection().observe(btnAgenda), PojoProperties.value("agenda").observe(service.getAtalhos()), null, null);
		bindingContext.bindValue(WidgetProperties.selection().observe(btnCheques), PojoProperties.value("cheques").observe(service.getAtalhos()), null, null);
		bindingContext.bindValue(WidgetProperties.selection().observe(btnCrediario), PojoProperties.value("crediario").observe(service.getAtalhos()), null, null);
		// Devoluções/Trocas stores into consultarDevolucaoTrocas.
		bindingContext.bindValue(WidgetProperties.selection().observe(btnDevolucoesTrocasProdutos), PojoProperties.value("consultarDevolucaoTrocas").observe(service.getAtalhos()), null, null);
		bindingContext.bindValue(WidgetProperties.selection().observe(btnMovimentacoesBancarias), PojoProperties.value("movimentacoesBancarias").observe(service.getAtalhos()), null, null);
		// PDV, Ofertas and the transport and fiscal shortcuts exist only with their module /
		// permission (createDialogArea)
		if (btnAuxiliarDeVenda != null) {
			bindingContext.bindValue(WidgetProperties.selection().observe(btnAuxiliarDeVenda), PojoProperties.value("auxiliarVenda").observe(service.getAtalhos()), null, null);
		}
		if (btnOfertaProdutos != null) {
			// Ofertas is created only for roles with the offer-of-products permission.
			bindingContext.bindValue(WidgetProperties.selection().observe(btnOfertaProdutos), PojoProperties.value("ofertasProduto").observe(service.getAtalhos()), null, null);
		}
		if (btnVeiculo != null) {
			// Each transport checkbox here is non-null only when the CTE module is present and,
			// for Veículo, Motorista and Seguradora, the matching role flag is true.
			bindingContext.bindValue(WidgetProperties.selection().observe(btnVeiculo), PojoProperties.value("veiculo").observe(service.getAtalhos()), null, null);
		}
		if (btnMotorista != null) {
			bindingContext.bindValue(WidgetProperties.selection().observe(btnMotorista), PojoProperties.value("motorista").observe(service.getAtalhos()), null, null);
		}
		if (btnSeguradora != null) {
			bindingContext.bindValue(WidgetProperties.selection().observe(btnSeguradora), PojoProperties.value("seguradora").observe(service.getAtalhos()), null, null);
		}
		if (btnConhecimentoTransporte != null) {
			bindingContext.bindValue(WidgetProperties.selection().observe(btnConhecimentoTransporte), PojoProperties.value("conhecimentoTransporte").observe(service.getAtalhos()), null, null);
		}
		if (btnManifestoEletronico != null) {
			// The Manifesto eletrônico checkbox stores into "manifesto"; the separate Emitir MDF-e
			// checkbox below stores into "emitirMdfe".
			bindingContext.bindValue(WidgetProperties.selection().observe(btnManifestoEletronico), PojoProperties.value("manifesto").observe(service.getAtalhos()), null, null);
		}
		if (btnOrdemColeta != null) {
			// Set when either the MDF-e or the CT-e module is present.
			bindingContext.bindValue(WidgetProperties.selection().observe(btnOrdemColeta), PojoProperties.value("ordemColeta").observe(service.getAtalhos()), null, null);
		}
		if (btnPontoDeVendaNfce != null) {
			// Binding copies emitirNfce from the model into the checkbox, replacing the
			// pre-selection from the role made in createDialogArea.
			bindingContext.bindValue(WidgetProperties.selection().observe(btnPontoDeVendaNfce), PojoProperties.value("emitirNfce").observe(service.getAtalhos()), null, null);
		}
		if (btnEmitirSat != null) {
			// The SAT checkbox stores into emitirCupomFiscal and exists only with the SAT module
			// and the role's cupom permission.
			bindingContext.bindValue(WidgetProperties.selection().observe(btnEmitirSat), PojoProperties.value("emitirCupomFiscal").observe(service.getAtalhos()), null, null);
		}
		if (btnEmitirNfe != null) {
			bindingContext.bindValue(WidgetProperties.selection().observe(btnEmitirNfe), PojoProperties.value("emitirNfe").observe(service.getAtalhos()), null, null);
		}
		if (btnEmitirCte != null) {
			// A CT-e shortcut exists in both areas: "conhecimentoTransporte" from the grouped
			// checkbox and "emitirCte" from this Avulsos one. Each has its own guard.
			bindingContext.bindValue(WidgetProperties.selection().observe(btnEmitirCte), PojoProperties.value("emitirCte").observe(service.getAtalhos()), null, null);
		}
		if (btnEmitirMdfe != null) {
			bindingContext.bindValue(WidgetProperties.selection().observe(btnEmitirMdfe), PojoProperties.value("emitirMdfe").observe(service.getAtalhos()), null, null);
		}
		if (btnEmitirNfse != null) {
			// The last optional binding. An unavailable module leaves its property untouched,
			// because no checkbox was ever created or bound for it.
			bindingContext.bindValue(WidgetProperties.selection().observe(btnEmitirNfse), PojoProperties.value("emitirNfse").observe(service.getAtalhos()), null, null);
		}
		// Holds every binding made above. The caller in createDialogArea discards it, and the
		// bindings stay active as long as their widgets exist.
		return bindingContext;
	}
	
}
